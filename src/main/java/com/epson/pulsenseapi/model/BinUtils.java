/*
 * Reads and writes fixed-size fields at byte offsets in the models' raw arrays; the multi-byte
 * helpers use little-endian order and work directly on the array they are given.
 */
package com.epson.pulsenseapi.model;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Byte操作ユーティリティクラス 
 *
 */
class BinUtils {

	static final String getString(byte[] src, int offset, int length) {

		return getString(src, offset, length, true);
	}

	/**
	 * Copies length bytes from offset and decodes them as UTF-8; when trim is set, characters up
	 * to and including space are stripped from both ends.
	 */
	static final String getString(byte[] src, int offset, int length, boolean trim) {

		byte[] tmp = new byte[length];
		System.arraycopy(src, offset, tmp, 0, length);

		String str = null;

		try {

			str = new String(tmp, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		if (trim) {

			str = str.trim();
		}

		return str;
	}

	static final int getByte(byte[] src, int offset) {

		// Masked to 0..255, so a stored byte of 0xFF reads as 255 rather than -1.
		return (src[offset] & 0xFF);
	}

	static final int getShort(byte[] src, int offset) {
		ByteBuffer bb = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
		// Signed: the bytes FF FF read as -1, where getUnsignedShort masks the same bytes to
		// 65535.
		return bb.getShort(offset);
	}

	public static final int getUnsignedShort(byte[] src, int offset) {
		ByteBuffer bb = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
		return bb.getShort(offset) & 0xFFFF;
	}

	static final int getInt(byte[] src, int offset) {

		ByteBuffer bb = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
		return bb.getInt(offset);
	}

	public static final long getLong(byte[] src, int offset) {
		ByteBuffer bb = ByteBuffer.allocate(8);
		// A source shorter than 8 bytes is read from its start and padded with zeros; otherwise 8
		// bytes are read from offset.
		if (src.length < 8) {
			byte[] zero = new byte[8 - src.length];
			bb.put(src);
			bb.put(zero);
		} else {
			bb.put(src, offset, 8);
		}
		return ByteBuffer.wrap(bb.array()).order(ByteOrder.LITTLE_ENDIAN).getLong();
	}

	static final void setString(byte[] dst, int offset, int length, String str) {

		// Pads with spaces unless another padding character is given.
		setString(dst, offset, length, str, ' ');
	}

	/**
	 * Fills a field of length bytes at offset, encoding str with the platform default charset
	 * through String.getBytes.
	 */
	static final void setString(byte[] dst, int offset, int length, String str, char padding) {

		byte[] tmp = new byte[length];
		Arrays.fill(tmp, (byte) padding);
		// At most length bytes of the string are copied; the rest of the field keeps the padding.
		byte[] bytes = str.getBytes();
		System.arraycopy(bytes, 0, tmp, 0, Math.min(bytes.length, length));
		System.arraycopy(tmp, 0, dst, offset, length);
	}

	static final void setByte(byte[] dst, int offset, int value) {

		// Only the low 8 bits are kept, so 300 is stored as 44.
		dst[offset] = (byte) value;
	}

	static final void setShort(byte[] dst, int offset, int value) {

		// Wrapping shares dst, so the put writes straight into the caller's array; the value is
		// cut to 16 bits first.
		ByteBuffer bb = ByteBuffer.wrap(dst).order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort(offset, (short) value);
	}

	static final void setInt(byte[] dst, int offset, int value) {

		ByteBuffer bb = ByteBuffer.wrap(dst).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(offset, value);
	}
}
