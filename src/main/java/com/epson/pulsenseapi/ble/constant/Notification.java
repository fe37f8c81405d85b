package com.epson.pulsenseapi.ble.constant;

import java.util.EnumSet;

/**
 * 通知機能で使用する機能定数
 */
public enum Notification {
	
	/**
	 * 電話通知
	 */
	PHONE, 
	
	/**
	 * メール通知
	 */
	MAIL,

	/**
	 * スケジュール通知
	 */
	SCHEDULE, 
	
	/**
	 * アプリケーション通知
	 */
	APPLICATION;
	
	/**
	 * 定数から Notification を取得する。
	 * @param coefficient 設定値
	 * @return 設定値に対応する Notification
	 */
	public static Notification order(int coefficient) {
		// The argument is an ordinal; a value below 0 or not less than the number of constants
		// throws ArrayIndexOutOfBoundsException.
		return values()[coefficient];
	}
	
	/**
	 * ビットフラグを作成する
	 * @param set 対象項目
	 * @return ビットフラグ値
	 */
	public static int makeBitFlags(EnumSet<Notification> set) {
		
		int bitFlags = 0;
		for (Notification notification : Notification.values()) {
			if (set.contains(notification)) { 
				// Bit position equals ordinal, for example {PHONE, SCHEDULE} gives 1 | 4 = 5, so
				// reordering constants changes stored flags.
				bitFlags = bitFlags | (1<<notification.ordinal());
			}
		}
		return bitFlags;
	}

	/**
	 * ビットフラグから EnumSet<Notification> を作成する
	 * @param flags Notification のビットフラグ情報
	 * @return  EnumSet<Notification>
	 */
	public static EnumSet<Notification> makeEnumSet(int flags){
	
    	EnumSet<Notification> notifications = EnumSet.noneOf(Notification.class);
		for (Notification notification : Notification.values()) {
			// Bits above the highest ordinal are ignored; a flag of 0 gives an empty set.
			if ((flags & (1 << notification.ordinal())) != 0){ 
				notifications.add(notification);
			}
		}				
		return notifications;
	}

}
