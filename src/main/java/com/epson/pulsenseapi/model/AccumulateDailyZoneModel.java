/*
 * Parses five accumulated durations, in seconds, from a little-endian record and keeps the raw
 * array for getBytes. setBytes reads five consecutive three-byte groups, 15 bytes in all, one
 * group for each field in declaration order.
 */
package com.epson.pulsenseapi.model;

import com.epson.pulsenseview.wellnesscommunication.utility.BinaryUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 1日のゾーンの蓄積
 *
 */
public final class AccumulateDailyZoneModel implements IBinaryModel {

	/**
	 * 心拍ゾーン未満の累積時間
	 */
	private Long accumulateBelowTime = 0L;

	/**
	 * ファットバーンゾーンの累積時間
	 */
	private Long accumulateFatburnTime = 0L;

	/**
	 * エアロビックゾーンの累積時間
	 */
	private Long accumulateAerobicTime = 0L;

	/**
	 * アネロビックゾーンの累積時間
	 */
	private Long accumulateNonAerobicTime = 0L;

	/**
	 * 最大心拍ゾーンの累積時間
	 */
	private Long accumulateMaximumTime = 0L;

	/**
	 * Bytes
	 */
	private byte[] bytes;

	private AccumulateDailyZoneModel() {
	}

	@Override
	public void setBytes(byte[] bytes) {

		this.bytes = bytes;

		// Bytes are consumed in sequence from index 0; an array of fewer than 15 bytes throws
		// BufferUnderflowException part way through, after the earlier fields have already been
		// assigned.
		ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

		// Each group holds seconds, minutes and hours in one byte apiece, combined into seconds:
		// bytes 0, 45 and 1 give 0 + 2700 + 3600 = 6300.
		this.accumulateBelowTime = (long) BinaryUtils.unsigned(bb.get());
		this.accumulateBelowTime += BinaryUtils.unsigned(bb.get()) * 60;
		this.accumulateBelowTime += BinaryUtils.unsigned(bb.get()) * 60 * 60;
		this.accumulateFatburnTime = (long) BinaryUtils.unsigned(bb.get());
		this.accumulateFatburnTime += BinaryUtils.unsigned(bb.get()) * 60;
		this.accumulateFatburnTime += BinaryUtils.unsigned(bb.get()) * 60 * 60;
		this.accumulateAerobicTime = (long) BinaryUtils.unsigned(bb.get());
		this.accumulateAerobicTime += BinaryUtils.unsigned(bb.get()) * 60;
		this.accumulateAerobicTime += BinaryUtils.unsigned(bb.get()) * 60 * 60;
		this.accumulateNonAerobicTime = (long) BinaryUtils.unsigned(bb.get());
		this.accumulateNonAerobicTime += BinaryUtils.unsigned(bb.get()) * 60;
		this.accumulateNonAerobicTime += BinaryUtils.unsigned(bb.get()) * 60 * 60;
		this.accumulateMaximumTime = (long) BinaryUtils.unsigned(bb.get());
		this.accumulateMaximumTime += BinaryUtils.unsigned(bb.get()) * 60;
		this.accumulateMaximumTime += BinaryUtils.unsigned(bb.get()) * 60 * 60;
	}

	/**
	 * Returns the array passed to setBytes, or null before setBytes has run.
	 */
	@Override
	public byte[] getBytes() {
		return this.bytes;
	}

	public Long getAccumulateBelowTime() {
		return accumulateBelowTime;
	}

	public Long getAccumulateFatburnTime() {
		return accumulateFatburnTime;
	}

	public Long getAccumulateAerobicTime() {
		return accumulateAerobicTime;
	}

	public Long getAccumulateNonAerobicTime() {
		return accumulateNonAerobicTime;
	}

	public Long getAccumulateMaximumTime() {
		return accumulateMaximumTime;
	}

	@Override
	public String toString() {
		return new StringBuilder("AccumulateDailyZoneModel(").append("accumulateBelowTime=").append(getAccumulateBelowTime()).append(", accumulateFatburnTime=").append(getAccumulateFatburnTime()).append(", accumulateAerobicTime=").append(getAccumulateAerobicTime()).append(", accumulateNonAerobicTime=").append(getAccumulateNonAerobicTime()).append(", accumulateMaximumTime=").append(getAccumulateMaximumTime()).append(")").toString();
	}
}
