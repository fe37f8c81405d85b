/*
 * Views a raw settings array as consecutive six-byte alarm slots and converts one slot to or from
 * an Alarm. setAlarm and clearAlarm edit the array from setBytes in place, so getBytes returns the
 * changed bytes.
 */
package com.epson.pulsenseapi.model;

/**
 * アラーム設定情報
 *
 */
public class AlarmSettingModel implements IBinaryModel {

	private byte[] bytes;

	/**
	 * 1つアラームの配列の要素数
	 */
	private static final int ALARM_SIZE = 6;

	/**
	 * アラーム有効化OFFSET
	 */
	private static final int ENABLE_OFFSET = 0;

	/**
	 * 曜日OFFSET
	 */
	private static final int WEEK_OFFSET = 1;

	/**
	 * 時OFFSET
	 */
	private static final int HOUR_OFFSET = 2;

	/**
	 * 分OFFSET
	 */
	private static final int MINUTE_OFFSET = 3;


	/**
	 * ゆらぎウィンドウOFFSET
	 */
	private static final int WINDOW_OFFSET = 4;

	private AlarmSettingModel() {
	}

	@Override
	public byte[] getBytes() {
		return this.bytes;
	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * A slot starts at byte index * 6, so for index 2 the hour sits at byte 14; the enabled flag
	 * is true only for a byte of exactly 1.
	 */
	public Alarm getAlarm(int index) {

		Alarm alarm = new Alarm();

		alarm.setEnabled(BinUtils.getByte(bytes, index * ALARM_SIZE + ENABLE_OFFSET) == 1);
		alarm.setWeeks(BinUtils.getByte(bytes, index * ALARM_SIZE + WEEK_OFFSET));
		alarm.setHour(BinUtils.getByte(bytes, index * ALARM_SIZE + HOUR_OFFSET));
		alarm.setMinute(BinUtils.getByte(bytes, index * ALARM_SIZE + MINUTE_OFFSET));
		alarm.setWindow(BinUtils.getByte(bytes, index * ALARM_SIZE + WINDOW_OFFSET));

		return alarm;
	}

	public void setAlarm(int index, Alarm alarm) {

		// Bytes 0 to 4 of the slot are overwritten and byte 5 keeps its value; the array must
		// already cover the slot.
		BinUtils.setByte(bytes, index * ALARM_SIZE + ENABLE_OFFSET, alarm.isEnabled() ? 1 : 0);
		BinUtils.setByte(bytes, index * ALARM_SIZE + WEEK_OFFSET, alarm.getWeeks());
		BinUtils.setByte(bytes, index * ALARM_SIZE + HOUR_OFFSET, alarm.getHour());
		BinUtils.setByte(bytes, index * ALARM_SIZE + MINUTE_OFFSET, alarm.getMinute());
		BinUtils.setByte(bytes, index * ALARM_SIZE + WINDOW_OFFSET, alarm.getWindow());
	}
	
	public void clearAlarm(int index) {

		// Only the enable byte is zeroed; the weeks, time and window bytes stay in the slot.
		BinUtils.setByte(bytes, index * ALARM_SIZE + ENABLE_OFFSET, 0);
	}
}
