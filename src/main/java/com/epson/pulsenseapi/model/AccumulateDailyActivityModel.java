/*
 * Parses a little-endian record of one day's activity into two calorie totals and four accumulated
 * durations in seconds. setBytes keeps the raw array for getBytes and decodes every field from its
 * first 20 bytes in order. The setters change only the decoded fields and never rewrite the stored
 * bytes.
 */
package com.epson.pulsenseapi.model;

import com.epson.pulsenseview.wellnesscommunication.utility.BinaryUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 1日の活動の蓄積
 *
 */
public final class AccumulateDailyActivityModel implements IBinaryModel {

	/**
	 * 非運動カロリー
	 */
	private Long nonExerciseCalorie = 0L;

	/**
	 * 運動カロリー
	 */
	private Long exerciseCalorie = 0L;

	/**
	 * 昂揚状態の累積時間
	 */
	private Long accumulateExcitedTime = 0L;

	/**
	 * リラックス状態の累積時間
	 */
	private Long accumulateRelaxedTime = 0L;

	/**
	 * 落ち着きのない睡眠状態の累積時間
	 */
	private Long accumulateRestressSleepTime = 0L;

	/**
	 * 完全に安静状態の累積時間
	 */
	private Long accumulateStillSleepTime = 0L;

	/**
	 * Bytes
	 */
	private byte[] bytes;

	private AccumulateDailyActivityModel() {
	}

	@Override
	public void setBytes(byte[] bytes) {

		this.bytes = bytes;

		// Reading is strictly sequential, so the order of the assignments below is the field order
		// in the array. An array shorter than 20 bytes throws BufferUnderflowException after the
		// earlier fields have already been assigned.
		ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

		// Each calorie value is a 32-bit word taken through BinaryUtils.unsigned and divided by 10
		// with the fraction dropped, so a raw 12345 becomes 1234.
		this.nonExerciseCalorie = BinaryUtils.unsigned(bb.getInt()) / 10;
		this.exerciseCalorie = BinaryUtils.unsigned(bb.getInt()) / 10;
		// Each duration is three single bytes read as seconds, minutes and hours and summed into
		// seconds; bytes 30, 15 and 2 give 30 + 900 + 7200 = 8130.
		this.accumulateExcitedTime = (long) BinaryUtils.unsigned(bb.get());
		this.accumulateExcitedTime += BinaryUtils.unsigned(bb.get()) * 60;
		this.accumulateExcitedTime += BinaryUtils.unsigned(bb.get()) * 60 * 60;
		this.accumulateRelaxedTime = (long) BinaryUtils.unsigned(bb.get());
		this.accumulateRelaxedTime += BinaryUtils.unsigned(bb.get()) * 60;
		this.accumulateRelaxedTime += BinaryUtils.unsigned(bb.get()) * 60 * 60;
		this.accumulateRestressSleepTime = (long) BinaryUtils.unsigned(bb.get());
		this.accumulateRestressSleepTime += BinaryUtils.unsigned(bb.get()) * 60;
		this.accumulateRestressSleepTime += BinaryUtils.unsigned(bb.get()) * 60 * 60;
		this.accumulateStillSleepTime = (long) BinaryUtils.unsigned(bb.get());
		this.accumulateStillSleepTime += BinaryUtils.unsigned(bb.get()) * 60;
		this.accumulateStillSleepTime += BinaryUtils.unsigned(bb.get()) * 60 * 60;
	}

	public void setNonExerciseCalorie(Long nonExerciseCalorie) {
		this.nonExerciseCalorie = nonExerciseCalorie;
	}

	public void setExerciseCalorie(Long exerciseCalorie) {
		this.exerciseCalorie = exerciseCalorie;
	}

	public void setAccumulateExcitedTime(Long accumulateExcitedTime) {
		this.accumulateExcitedTime = accumulateExcitedTime;
	}

	public void setAccumulateRelaxedTime(Long accumulateRelaxedTime) {
		this.accumulateRelaxedTime = accumulateRelaxedTime;
	}

	public void setAccumulateRestressSleepTime(Long accumulateRestressSleepTime) {
		this.accumulateRestressSleepTime = accumulateRestressSleepTime;
	}

	public void setAccumulateStillSleepTime(Long accumulateStillSleepTime) {
		this.accumulateStillSleepTime = accumulateStillSleepTime;
	}

	/**
	 * Returns the array passed to setBytes, or null before setBytes has run.
	 */
	@Override
	public byte[] getBytes() {
		return this.bytes;
	}

	public Long getNonExerciseCalorie() {
		return nonExerciseCalorie;
	}

	public Long getExerciseCalorie() {
		return exerciseCalorie;
	}

	public Long getAccumulateExcitedTime() {
		return accumulateExcitedTime;
	}

	public Long getAccumulateRelaxedTime() {
		return accumulateRelaxedTime;
	}

	public Long getAccumulateRestressSleepTime() {
		return accumulateRestressSleepTime;
	}

	public Long getAccumulateStillSleepTime() {
		return accumulateStillSleepTime;
	}

	@Override
	public String toString() {
		// Prints the decoded values only, not the raw bytes.
		return new StringBuilder("AccumulateDailyActivityModel(").append("nonExerciseCalorie=").append(getNonExerciseCalorie()).append(", exerciseCalorie=").append(getExerciseCalorie()).append(", accumulateExcitedTime=").append(getAccumulateExcitedTime()).append(", accumulateRelaxedTime=").append(getAccumulateRelaxedTime()).append(", accumulateRestressSleepTime=").append(getAccumulateRestressSleepTime()).append(", accumulateStillSleepTime=").append(getAccumulateStillSleepTime()).append(")").toString();
	}
}
