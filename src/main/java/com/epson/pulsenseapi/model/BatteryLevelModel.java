/*
 * Holds the raw battery report and exposes its first byte as a level.
 */
package com.epson.pulsenseapi.model;

/**
 * Battery Level model
 *
 */
public class BatteryLevelModel implements IBinaryModel {

	private static final int BATTERY_LEVEL_MAX = 100;
	private static final int BATTERY_LEVEL_MIN = 0;
	private byte[] mBytes;
	
	public BatteryLevelModel() {
		
		super();
	}
	
	@Override
	public byte[] getBytes() {
		return mBytes;
	}

	@Override
	public void setBytes(byte[] bytes) {
		mBytes = bytes;
	}

	/**
	 * get the battery level.
	 * 
	 * @return battery level
	 */
	public int getBatteryLevel() {
		
		int batteryLevel = 0;
		// A null or empty array gives 0; otherwise the signed first byte is clamped to 0..100, so
		// 120 gives 100, and any byte of 0x80 or more reads as negative and gives 0.
		if (mBytes != null && mBytes.length > 0 ) {

			batteryLevel = Math.min(mBytes[0], BATTERY_LEVEL_MAX);
			batteryLevel = Math.max(batteryLevel, BATTERY_LEVEL_MIN);
		}
		return batteryLevel;
	}

}
