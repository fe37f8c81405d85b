package com.epson.pulsenseapi.ble.constant;

/**
 * 距離の単位
 */
public enum Unit{

	/**
	 * メートル
	 */
	METER,
	/**
	 * ヤード
	 */
	YARD;

	/**
	 * 定数から単位を取得する。
	 * @param coefficient 設定値
	 * @return 設定値に対応する単位
	 */
	public static Unit order(int coefficient) {
		// 0 is METER and 1 is YARD; other values throw ArrayIndexOutOfBoundsException.
		return values()[coefficient];
	}
	
}
