/*
 * Parses one day's accumulated steps and distance from the first 8 bytes of a little-endian
 * record, and keeps the raw array for getBytes.
 */
package com.epson.pulsenseapi.model;

import com.epson.pulsenseview.wellnesscommunication.utility.BinaryUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 1日の運動の蓄積
 *
 */
public final class AccumulateDailyExerciseModel implements IBinaryModel {

	/**
	 * 歩数
	 */
	private Long accumulateSteps = 0L;

	/**
	 * 歩行距離
	 */
	private Long accumulateDistance = 0L;

	/**
	 * Bytes
	 */
	private byte[] bytes;

	private AccumulateDailyExerciseModel() {
	}

	@Override
	public void setBytes(byte[] bytes) {

		this.bytes = bytes;

		ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

		// Two 32-bit words in order, steps then distance, each taken through BinaryUtils.unsigned
		// without scaling; fewer than 8 bytes throw BufferUnderflowException.
		this.accumulateSteps = BinaryUtils.unsigned(bb.getInt());
		this.accumulateDistance = BinaryUtils.unsigned(bb.getInt());
	}

	@Override
	public byte[] getBytes() {
		return this.bytes;
	}

	public Long getAccumulateSteps() {
		return accumulateSteps;
	}

	public Long getAccumulateDistance() {
		return accumulateDistance;
	}

	@Override
	public String toString() {
		return new StringBuilder("AccumulateDailyExerciseModel(").append("accumulateSteps=").append(getAccumulateSteps()).append(", accumulateDistance=").append(getAccumulateDistance()).append(")").toString();
	}
}
