/*
 * Exposes a byte array as a SeekableByteChannel with one position shared by reads and writes. Its
 * size is the array's length, and every method except isOpen and close throws
 * ClosedChannelException once close has cleared the open flag.
 */
package net.aldadex.assira.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SeekableByteChannel;
import java.util.Arrays;

public class MemoryChannel implements SeekableByteChannel {

	private byte[] data;
	private boolean opened;
	private int position;

	public MemoryChannel(byte[] data) {
		// The caller's array is used directly, so writes show up in it until truncate replaces it
		// with a shorter copy.
		this.data = data;
		this.opened = true;
		this.position = 0;
	}

	public MemoryChannel(int size) {
		this(new byte[size]);
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		this.opencheck();

		// With 10 bytes and position 8, a 5-byte destination receives 2 bytes, the position
		// becomes 10, and the next read returns -1.
		if (this.position >= this.data.length) {
			return -1;
		}
		int n = Math.min(dst.remaining(), this.data.length - this.position);
		dst.put(this.data, this.position, n);
		this.position += n;
		return n;
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
		this.opencheck();

		// The array never grows: position plus src.remaining() must fit within data.length, or
		// ByteBuffer.get throws IndexOutOfBoundsException.
		int n = src.remaining();
		src.get(this.data, this.position, n);
		this.position += n;
		return n;
	}

	@Override
	public long position() throws IOException {
		this.opencheck();
		return this.position;
	}

	@Override
	public SeekableByteChannel position(long newPosition) throws IOException {
		this.opencheck();
		if (newPosition < 0) {
			throw new IllegalArgumentException("position negative.");
		}
		if (newPosition > Integer.MAX_VALUE) {
			throw new IOException("position limit.");
		}

		this.position = (int) newPosition;
		return this;
	}

	@Override
	public long size() throws IOException {
		this.opencheck();
		return this.data.length;
	}

	@Override
	public SeekableByteChannel truncate(long size) throws IOException {
		this.opencheck();
		if (size < 0) {
			throw new IllegalArgumentException("size negative.");
		}
		if (size > Integer.MAX_VALUE) {
			throw new IOException("size limit.");
		}
		// A larger size leaves the data as it is. With 10 bytes at position 7, truncate(4) keeps a
		// 4-byte copy and moves the position to 4.
		if (size < this.data.length) {
			this.data = Arrays.copyOf(this.data, (int) size);
		}
		if (this.position > size) {
			this.position = (int) size;
		}
		return this;
	}

	@Override
	public boolean isOpen() {
		return this.opened;
	}

	@Override
	public void close() throws IOException {
		this.opened = false;
	}

	private void opencheck() throws ClosedChannelException {
		if (!this.opened) {
			throw new ClosedChannelException();
		}
	}

}
