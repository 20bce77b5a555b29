/*
 * Growable byte buffer that appends single bytes, byte runs, and shorts or ints in little- or
 * big-endian order, then reads bytes back by index or through a moving read offset. m_used counts
 * the valid bytes at the front of m_data, and pushes grow the array by doubling and copy the used
 * part across. wrap, copy and move create or hand over buffers, while the stream-type and in-use
 * flags are only stored and returned here.
 */
package com.tornenex.tracker.datamanager;

import java.util.Arrays;

public class ByteStream {
	public static final byte STREAM_TYPE_NORMAL = (byte) 0;
	public static final byte STREAM_TYPE_CIRC = (byte) 1;
	private byte[] m_data = null;
	private final int DEFAULT_BUFFERSIZE = 200;
	private int m_used = 0;
	private int m_readOffset = 0;
	private byte mStreamType = STREAM_TYPE_NORMAL;
	private boolean mIsUsing = false;

	public ByteStream() {
		m_data = new byte[DEFAULT_BUFFERSIZE];
	}

	public ByteStream(int initalSize) {
		m_data = new byte[initalSize];
	}

	/**
	 * Adopts data itself as the buffer, without copying, and treats its first actural bytes as
	 * used; the array allocated by the constructor is discarded.
	 */
	public static ByteStream wrap(byte[] data, int actural) {
		ByteStream bs = new ByteStream(actural);
		bs.m_used = actural;
		bs.m_data = data;
		return bs;
	}

	/**
	 * Only the used bytes are copied into a new array of the same capacity; the read offset,
	 * stream type and in-use flag start at their defaults.
	 */
	public ByteStream copy() {
		ByteStream bs = new ByteStream(this.m_data.length);
		bs.m_used = this.m_used;
		System.arraycopy(this.m_data, 0, bs.m_data, 0, this.m_used);
		return bs;
	}

	/**
	 * Hands the buffer to the other stream and leaves this one with no array, so this stream must
	 * not be pushed to or read until it is given a buffer again.
	 */
	public void move(ByteStream to) {
		to.m_used = this.m_used;
		to.m_data = this.m_data;
		this.m_used = 0;
		this.m_data = null;
	}

	public void push(byte b) {
		if (this.m_used >= this.m_data.length) {
			byte[] tempData = m_data;
			m_data = new byte[m_data.length * 2];
			System.arraycopy(tempData, 0, m_data, 0, m_used);
		}
		this.m_data[this.m_used] = b;
		this.m_used++;
	}

	public void push(byte[] v, int len) {
		// Doubles until the run fits with room to spare: with a capacity of 200, 190 bytes used
		// and len 10, 200 >= 200 holds, so the buffer grows to 400.
		while (m_used + len >= m_data.length) {
			byte[] tempData = m_data;
			m_data = new byte[m_data.length == 0 ? DEFAULT_BUFFERSIZE : m_data.length * 2];
			System.arraycopy(tempData, 0, m_data, 0, m_used);
		}
		System.arraycopy(v, 0, this.m_data, this.m_used, len);
		this.m_used += len;
	}

	/**
	 * Low byte first: 0x1234 is pushed as 0x34 then 0x12.
	 */
	public void push(short v) {
		push((byte) (v & 0XFF));
		push((byte) ((v >> 8) & 0XFF));
	}

	public void push(int v) {
		push((byte) (v & 0XFF));
		push((byte) ((v >> 8) & 0XFF));
		push((byte) ((v >> 16) & 0XFF));
		push((byte) ((v >> 24) & 0XFF));
	}

	public void push(int v, boolean isBigEndian) {
		if (isBigEndian) {
			push((byte) ((v >> 24) & 0XFF));
			push((byte) ((v >> 16) & 0XFF));
			push((byte) ((v >> 8) & 0XFF));
			push((byte) (v & 0XFF));
		} else {
			push(v);
		}
	}
	public void push(short v, boolean isBigEndian) {
		if (isBigEndian) {
			push((byte) ((v >> 8) & 0XFF));
			push((byte) (v & 0XFF));
		} else {
			push(v);
		}
	}


	public void pop() {
		if (this.m_used == 0) {
			return;
		}
		this.m_used--;
	}

	public byte[] array() {
		return this.m_data;
	}

	public byte at(int index) throws IndexOutOfBoundsException {
		if (index > this.m_used || index < 0) {
			throw new IndexOutOfBoundsException();
		}
		return this.m_data[index];
	}

	public void set(int index, byte value) throws IndexOutOfBoundsException {
		if (index > this.m_used || index < 0) {
			throw new IndexOutOfBoundsException();
		}
		this.m_data[index] = value;
	}

	public boolean isEmpty() {
		return (this.m_used == 0);
	}

	public void clear() {
		Arrays.fill(this.m_data, (byte) 0);
		this.m_used = 0;
	}

	public int size() {
		return this.m_used;
	}

	public void setOffset(int os) {
		this.m_readOffset = os;
	}

	/**
	 * Reads the byte at the read offset and advances the offset by one; setOffset rewinds or moves
	 * it.
	 */
	public byte at() {
		byte v = at(this.m_readOffset);
		this.m_readOffset++;
		return v;
	}
	public boolean isUsing() {
		return mIsUsing;
	}

	public void setUsing(boolean mIsUsing) {
		this.mIsUsing = mIsUsing;
	}

	public byte getStreamType() {
		return mStreamType;
	}

	public void setStreamType(byte t) {
		this.mStreamType = t;
	}
}
