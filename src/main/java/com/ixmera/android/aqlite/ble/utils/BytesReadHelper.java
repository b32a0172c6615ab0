/*
 * Sequential reader over a byte array. A cursor starts at the given index, and each read call
 * decodes at the cursor through BytesUtils, low byte first, then advances by the width it read.
 * Fields must therefore be read in the order they were written. A read past the end throws
 * ArrayIndexOutOfBoundsException, so callers check getLeave or hasNext first.
 */
package com.ixmera.android.aqlite.ble.utils;

import java.io.UnsupportedEncodingException;

public class BytesReadHelper {

	private final static String TAG = BytesReadHelper.class.getSimpleName();
	private int beginIndex = 0;
	private byte[] data;

	public BytesReadHelper(byte[] data, int begin) {
		this.beginIndex = begin;
		this.data = data;
	}

	public BytesReadHelper(byte[] data) {
		this(data, 0);
	}

	/**
	 * Bytes left after the cursor; this goes negative once skipCursor has moved past the end.
	 */
	public int getLeave() {
		return data.length - beginIndex;
	}

	/**
	 * Moves the cursor without a bounds check; a negative count moves it back.
	 */
	public void skipCursor(int count) {
		beginIndex = beginIndex + count;
	}

	public boolean hasNext() {
		if (beginIndex < data.length) {
			// only until the end of bytes array or will throw a
			// ArrayIndexOutOfBoundsException
			return true;
		} else {
			return false;
		}
	}

	public byte readByte() {
		return BytesUtils.readByte(data, beginIndex++);
	}

	/**
	 * Reads four bytes as a dotted IPv4 address. Each byte is taken as 0..255, so 0xC0 gives 192
	 * rather than -64.
	 */
	public String readIp() {
		return (readByte() & 0xFF) + "." + (readByte() & 0xFF) + "." + (readByte() & 0xFF) + "." + (readByte() & 0xFF);
	}

	/**
	 * Reads two bytes, low first, so 0x34 then 0x12 gives 0x1234.
	 */
	public short readShort() {
		short i = BytesUtils.readShort(data, beginIndex);
		skipCursor(2);
		return i;
	}

	public float readFloat() {
		float f = BytesUtils.readFloat(data, beginIndex);
		skipCursor(4);
		return f;
	}

	public int readInt() {
		int i = BytesUtils.readInt(data, beginIndex);
		skipCursor(4);
		return i;
	}

	public long readLong() {
		long i = BytesUtils.readLong(data, beginIndex);
		skipCursor(8);
		return i;
	}

	/**
	 * Copies len bytes and advances; if fewer than len remain, it throws before the cursor moves.
	 * It returns null only if UTF-8 were unsupported.
	 */
	public String readString(int len) {
		byte[] bs = new byte[len];
		System.arraycopy(data, beginIndex, bs, 0, len);
		skipCursor(len);
		try {
			return new String(bs, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] readbytes(int len) {
		byte[] bs = new byte[len];
		System.arraycopy(data, beginIndex, bs, 0, len);
		skipCursor(len);
		return bs;
	}

	/**
	 * Returns everything after the cursor and leaves the cursor at the end, so hasNext becomes
	 * false.
	 */
	public byte[] readToEnd() {
		byte[] temp = new byte[data.length - beginIndex];
		System.arraycopy(data, beginIndex, temp, 0, data.length - beginIndex);
		skipCursor(data.length - beginIndex);
		return temp;
	}

	/**
	 * Returns the backing array itself, not a copy.
	 */
	public byte[] getData() {
		return data;
	}

}
