/*
 * Defines one request type per stream operation as Serializable Event values: close, flush, skip,
 * reset, mark, single-byte and array reads, and single-byte and array writes. Outside subclasses,
 * the static factories are the way to obtain requests, because every subclass constructor is
 * protected. Close, Flush and Reset carry no data, and each factory call returns the same shared
 * instance. The other factories build a new object that holds the operation's argument. Write
 * requests copy the caller's bytes, so later changes to the caller's array do not alter a request
 * already made.
 */
package net.aldadex.assira.io;

import java.io.Serializable;
import java.util.Arrays;

import net.aldadex.assira.events.Event;

@edu.umd.cs.findbugs.annotations.SuppressWarnings({"EI_EXPOSE_REP","PMD"})
public abstract class IORequest implements Event, Serializable {

	private static final long serialVersionUID = 1L;
	
	// Holder class: the three shared requests are created on the first use of close(), flush() or
	// reset(). Requests that pass through serialization come back as new objects, not as these
	// instances.
	private static final class Singletons {
		static final Close CLOSE = new Close();
		static final Flush FLUSH = new Flush();
		static final Reset RESET = new Reset();
	}
	
	public static Close close() {
		return Singletons.CLOSE;
	}
	
	public static Flush flush() {
		return Singletons.FLUSH;
	}

	public static Skip skip(long delta) {
		return new Skip(delta);
	}
	
	public static Reset reset() {
		return Singletons.RESET;
	}
	
	public static Mark mark(int limit) {
		return new Mark(limit);
	}
	
	public static ReadByte read() {
		return new ReadByte();
	}
	
	public static ReadByteArray read(int count) {
		return new ReadByteArray(count);
	}
	
	@Deprecated
	public static ReadByteBuffer read(byte[] buffer, int offset, int count) {
		return new ReadByteBuffer(buffer, offset, count);
	}
	
	public static WriteByte write(int value) {
		return new WriteByte(value);
	}
	
	public static WriteByteArray write(byte[] array) {
		return new WriteByteArray(Arrays.copyOf(array, array.length));
	}
	
	public static WriteByteArray write(byte[] array, int offset, int length) {
		// Copies indices offset to offset+length-1, so offset 2 and length 3 take array[2],
		// array[3] and array[4]. A negative length makes copyOfRange throw
		// IllegalArgumentException, and a range that runs past the end is padded with zero bytes.
		return new WriteByteArray(Arrays.copyOfRange(array, offset, offset + length));
	}
	
	public static class Close extends IORequest {

		private static final long serialVersionUID = 1L;

		protected Close() { }
		
		@Override
		public String toString() {
			return "IORequest.Close";
		}
	}
	
	public static class Flush extends IORequest {

		private static final long serialVersionUID = 1L;

		protected Flush() { }
		
		@Override
		public String toString() {
			return "IORequest.Flush";
		}
	}
	
	public static class Skip extends IORequest {

		private static final long serialVersionUID = 1L;
		
		private final long delta;

		/**
		 * delta is stored as given, negative values included; no check is made.
		 */
		protected Skip(long delta) { this.delta = delta; }
		
		public long delta() {
			return delta;
		}
		
		@Override
		public String toString() {
			return "IORequest.Skip";
		}
	}
	
	public static class Reset extends IORequest {

		private static final long serialVersionUID = 1L;
		
		protected Reset() { }
		
		@Override
		public String toString() {
			return "IORequest.Reset";
		}
	}
	
	public static class Mark extends IORequest {

		private static final long serialVersionUID = 1L;
		
		private final int limit;
		
		protected Mark(int limit) {
			this.limit = limit;
		}
		
		public int limit() {
			return limit;
		}
		
		@Override
		public String toString() {
			return "IORequest.Mark";
		}
	}
	
	public static class ReadByte extends IORequest {

		private static final long serialVersionUID = 1L;
		
		protected ReadByte() { }
		
		@Override
		public String toString() {
			return "IORequest.ReadByte";
		}
	}
	
	public static class ReadByteArray extends IORequest {

		private static final long serialVersionUID = 1L;

		private final int count;
		
		protected ReadByteArray(int count) {
			this.count = count;
		}
		
		public final int count() {
			return this.count;
		}
		
		@Override
		public String toString() {
			return "IORequest.ReadByteArray: " + this.count;
		}
	}
	
	@Deprecated
	public static class ReadByteBuffer extends IORequest {

		private static final long serialVersionUID = 1L;
		
		private final byte[] buffer;
		private final int offset;
		private final int count;
		
		protected ReadByteBuffer(byte[] buffer, int offset, int count) {
			this.buffer = buffer;
			this.offset = offset;
			this.count = count;
		}
		
		public byte[] buffer() {
			return this.buffer;
		}
		
		public int offset() {
			return this.offset;
		}
		
		public final int count() {
			return this.count;
		}
		
		@Override
		public String toString() {
			return "IORequest.ReadByteBuffer: " + this.count;
		}
	}
	
	public static class WriteByte extends IORequest {

		private static final long serialVersionUID = 1L;

		private final int data;
		
		protected WriteByte(int data) {
			this.data = data;
		}
		
		public final int data() {
			return this.data;
		}
		
		@Override
		public String toString() {
			return "IORequest.WriteByte: " + this.data;
		}
	}
	
	public static class WriteByteArray extends IORequest {

		private static final long serialVersionUID = 1L;

		private final byte[] data;
		
		protected WriteByteArray(byte[] data) {
			this.data = data;
		}
		
		
		/**
		 * Returns the stored array itself, so a caller that modifies it changes the request's
		 * bytes.
		 */
		public byte[] data() {
			return this.data;
		}
		
		@Override
		public String toString() {
			// Reports the byte count, not the content.
			return "IORequest.WriteByteArray: " + this.data.length;
		}		
	}
}
