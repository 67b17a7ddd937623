/*
 * A fixed-capacity character buffer: the array is allocated once and never replaced, and size
 * counts the leading chars that are content. Every append writes at size and advances it, so
 * writing past capacity fails with the array's index exception instead of growing the buffer.
 * BuilderState adds list formatting on top. open() resets an item counter and writes the opening
 * text, item() writes the separator before every item but the first, and close() writes the
 * closing text. The reader and writer views work directly on this array and size, so they see and
 * make changes live.
 */
package net.aldadex.assira.text;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.arrays.NativeArrayUtils;
import net.aldadex.assira.math.MathUtils;

public class StrBuffer implements Appendable, CharSequence, Serializable
{

	private static final long serialVersionUID = 1L;

	protected static final char[] EMPTY = new char[0];

	protected final char[] buffer;
	protected int size;

	/**
	 * Options persist between open() calls; only the item counter is reset.
	 */
	private final BuilderState options = new BuilderState();

	public StrBuffer(int capacity)
	{
		this.buffer = new char[capacity];
	}

	/**
	 * Returns the live state, so setters called on it change later separators and open or close
	 * texts.
	 */
	public StrBuilderOptions options()
	{
		return this.options;
	}

	@Override
	public int length()
	{
		return this.size;
	}

	public int capacity()
	{
		return this.buffer.length;
	}

	public StrBuffer resize(int length, char fill)
	{
		if (length < 0) {
			throw new IllegalArgumentException("negative size: " + length);
		}
		if (length > capacity()) {
			throw new IllegalArgumentException(length + " is greater than " + capacity());
		}

		// Growing fills the new chars from the old size up to length; shrinking only lowers size
		// and leaves the old chars in the array. Example: with size 3, resize(6, '-') writes '-'
		// at indexes 3, 4 and 5.
		if (length > this.size) {
			ArrayUtils.fill(this.buffer, this.size, length, Character.valueOf(fill));
		}

		this.size = length;

		return this;
	}

	public StrBuffer clear()
	{
		// Only the length is reset; the chars stay in the array until they are overwritten.
		this.size = 0;
		return this;
	}

	@Override
	public char charAt(int index)
	{
		// The index is checked only against the array, so indexes from size up to capacity return
		// leftover chars instead of failing.
		return this.buffer[index];
	}

	public StrBuffer setCharAt(int index, char c)
	{
		this.buffer[index] = c;

		return this;
	}

	@Override
	public CharSequence subSequence(int begin, int end)
	{
		return StringUtils.wrap(this.buffer, begin, end);
	}

	public char[] getChars()
	{
		return getChars(0, this.size);
	}

	public char[] getChars(int begin, int end)
	{
		// An empty range returns the shared EMPTY array instead of a new one.
		if (end == begin) {
			return EMPTY;
		}

		return ArrayUtils.slice(this.buffer, begin, end);
	}

	public char[] getChars(char[] target)
	{
		return getChars(0, this.size, target, 0);
	}

	public char[] getChars(int begin, int end, char[] target, int offset)
	{
		// The target must have room for end - begin chars from offset; begin and end are not
		// checked against size here.
		System.arraycopy(this.buffer, begin, target, offset, end - begin);

		return target;
	}

	public String getRightFragment(int length)
	{
		int n = MathUtils.clip(length, 0, this.size);
		// Takes the n chars just before size; for "hello" with length 2 the string starts at index
		// 3 and holds 2 chars, giving "lo".
		return new String(this.buffer, this.size - n, n);
	}

	public String getLeftFragment(int length)
	{
		return new String(this.buffer, 0, MathUtils.clip(length, 0, this.size));
	}

	public StrBuffer reverse()
	{
		NativeArrayUtils.reverse(NativeArray.wrap(this.buffer), this.size);
		return this;
	}

	// resets the item counter and appends the opening text
	public StrBuffer open()
	{
		return append(options.reset().open());
	}

	public StrBuffer open(String open)
	{
		this.options.open(open);
		return open();
	}

	public StrBuffer open(String open, String stop)
	{
		this.options.open(open).close(stop);
		return open();
	}

	public StrBuffer open(String open, String close, String separator)
	{
		this.options.open(open).close(close).separator(separator);
		return open();
	}

	public StrBuffer close()
	{
		return append(options.close());
	}

	// appends the separator before every item except the first since open()
	public StrBuffer item()
	{
		// The counter is post-incremented, so the first call after open() sees 0 and writes no
		// separator. Example: open("[", "]", ", "), then item().append("a"), item().append("b")
		// and close() give "[a, b]".
		if (0 != this.options.counter++) {
			append(this.options.separator());
		}
		return this;
	}

	public StrBuffer endl()
	{
		return append(this.options.endl());
	}

	public StrBuffer append()
	{
		return this;
	}

	@Override
	public StrBuffer append(CharSequence value)
	{
		return append(value, 0, value.length());
	}

	@Override
	public StrBuffer append(CharSequence value, int begin, int end)
	{
		for (int i = begin; i < end; i++) {
			// Chars are copied one at a time, so on overflow the chars written before the failure
			// are kept and counted in size.
			this.buffer[this.size++] = value.charAt(i);
		}

		return this;
	}

	public StrBuffer append(String value)
	{
		return append(value, 0, value.length());
	}

	public StrBuffer append(String value, int begin, int end)
	{
		int n = end - begin;

		// String.getChars writes straight into the array at size; size advances only after the
		// copy returns.
		value.getChars(begin, end, this.buffer, this.size);
		this.size += n;

		return this;
	}

	public StrBuffer append(StringBuffer value)
	{
		return append(value, 0, value.length());
	}

	public StrBuffer append(StringBuffer value, int begin, int end)
	{
		int n = end - begin;
		value.getChars(begin, end, this.buffer, this.size);
		this.size += n;

		return this;
	}

	public StrBuffer append(StringBuilder value)
	{
		return append(value, 0, value.length());
	}

	public StrBuffer append(StringBuilder value, int begin, int end)
	{
		int n = end - begin;
		value.getChars(begin, end, this.buffer, this.size);
		this.size += n;

		return this;
	}

	public StrBuffer append(char[] value)
	{
		return append(value, 0, value.length);
	}

	public StrBuffer append(char[] value, int begin, int end)
	{
		int n = end - begin;
		System.arraycopy(value, begin, this.buffer, this.size, n);
		this.size += n;

		return this;
	}

	@Override
	public StrBuffer append(char value)
	{
		this.buffer[this.size++] = value;

		return this;
	}

	public StrBuffer append(Object object)
	{
		// A null object throws NullPointerException at the toString call.
		return append(object.toString());
	}

	public StrBuffer append(boolean value)
	{
		return append(value ? "true" : "false");
	}

	public StrBuffer append(int value)
	{
		return append(String.valueOf(value));
	}

	public StrBuffer append(long value)
	{
		return append(String.valueOf(value));
	}

	public StrBuffer append(float value)
	{
		return append(String.valueOf(value));
	}

	public StrBuffer append(double value)
	{
		return append(String.valueOf(value));
	}

	public StrBuffer append(Iterable<?> values)
	{
		return append(values.iterator(), Object::toString);
	}

	public <T> StrBuffer append(Iterable<? extends T> values, Function<? super T, String> function)
	{
		return append(values.iterator(), function);
	}

	public <T> StrBuffer append(Iterator<? extends T> values)
	{
		return append(values, Object::toString);
	}

	public <T> StrBuffer append(Iterator<? extends T> values, Function<? super T, String> function)
	{
		if (!values.hasNext()) {
			return this;
		}

		// The separator is read once per call. Items are joined with it, with none after the last
		// item and nothing at all for an empty iterator. These list appends do not use open(),
		// close() or the item counter.
		String separator = options().separator();

		for (;;) {
			final T item = values.next();
			append(function.apply(item));
			if (!values.hasNext()) {
				return this;
			}
			append(separator);
		}
	}

	public <T> StrBuffer append(T[] values)
	{
		return append(values, Object::toString);
	}

	public <T> StrBuffer append(T[] values, Function<? super T, String> function)
	{
		if (0 == values.length) {
			return this;
		}

		final String separator = options().separator();

		append(function.apply(values[0]));

		for (int i = 1; i < values.length; i++) {
			append(separator).append(function.apply(values[i]));
		}

		return this;
	}

	public <T> StrBuffer append(NativeArray values)
	{
		return append(values.size(), i -> String.valueOf(values.get(i)));
	}

	/**
	 * Example: size 3 with separator "," writes f(0),f(1),f(2); size 0 writes nothing.
	 */
	public <T> StrBuffer append(int size, IntFunction<String> function)
	{
		if (0 == size) {
			return this;
		}

		final String separator = options().separator();

		append(function.apply(0));

		for (int i = 1; i < size; i++) {
			append(separator).append(function.apply(i));
		}

		return this;
	}

	@Override
	public boolean equals(Object object)
	{
		if (this == object) {
			return true;
		}

		// Compares content over the first size chars only, against another StrBuffer or any
		// CharSequence; capacity and leftover chars past size play no part.
		if (object instanceof StrBuffer) {
			return equalsSB((StrBuffer) object);
		}

		if (object instanceof CharSequence) {
			return equalsCS((CharSequence) object);
		}

		return false;
	}

	private boolean equalsSB(StrBuffer other)
	{
		if (size != other.size) {
			return false;
		}

		for (int i = 0; i < size; i++) {
			if (buffer[i] != other.buffer[i]) {
				return false;
			}
		}

		return true;
	}

	private boolean equalsCS(CharSequence other)
	{
		if (size != other.length()) {
			return false;
		}

		for (int i = 0; i < size; i++) {
			if (buffer[i] != other.charAt(i)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Hashes only the first size chars, in line with equals.
		return NativeArray.wrap(buffer).hashCode(0, size);
	}

	@Override
	public String toString()
	{
		return new String(this.buffer, 0, this.size);
	}

	public StringBuilder toBuilder()
	{
		return new StringBuilder(this.size).append(this.buffer, 0, this.size);
	}

	public Writer asWriter()
	{
		return new SWriter();
	}

	public Reader asReader()
	{
		return new SReader();
	}

	/**
	 * Each reader keeps its own position and mark but reads the shared array and size, so chars
	 * appended after creation become readable; close() does nothing, so reading still works
	 * afterwards.
	 */
	private final class SReader extends Reader
	{

		private int pos;
		private int mark;

		@Override
		public void close()
		{
		}

		@Override
		public int read()
		{
			if (!ready()) {
				return -1;
			}
			return buffer[pos++];
		}

		@Override
		public int read(char[] target, int offset, int length)
		{
			if (pos >= StrBuffer.this.length()) {
				return -1;
			}
			// Clamps the request to what is left: with size 10, pos 8 and length 5, it copies 2
			// chars and returns 2.
			if (pos + length > StrBuffer.this.length()) {
				length = StrBuffer.this.length() - pos;
			}
			getChars(pos, pos + length, target, offset);
			pos += length;
			return length;
		}

		@Override
		public long skip(long n)
		{
			if (pos + n > size) {
				n = size - pos;
			}
			// A negative n, or a position already past size, ends up here and returns 0, so the
			// position never moves backwards.
			if (n < 0) {
				return 0;
			}
			pos += n;
			return n;
		}

		@Override
		public boolean ready()
		{
			return pos < size;
		}

		@Override
		public boolean markSupported()
		{
			return true;
		}

		@Override
		public void mark(int readAheadLimit)
		{
			// The read-ahead limit is ignored and the mark never expires; the mark starts at 0, so
			// reset() before any mark() rewinds to the start.
			mark = pos;
		}

		@Override
		public void reset()
		{
			pos = mark;
		}

	}

	private final class SWriter extends Writer
	{

		@Override
		public void close()
		{
		}

		@Override
		public void flush()
		{
		}

		@Override
		public void write(int c)
		{
			StrBuffer.this.append((char) c);
		}

		@Override
		public void write(char[] buffer)
		{
			StrBuffer.this.append(buffer);
		}

		@Override
		public void write(char[] buffer, int offset, int length)
		{
			// Turns offset and length into the begin and end that append expects.
			StrBuffer.this.append(buffer, offset, offset + length);
		}

		@Override
		public void write(String str)
		{
			StrBuffer.this.append(str);
		}

		@Override
		public void write(String str, int offset, int length)
		{
			StrBuffer.this.append(str, offset, offset + length);
		}

	}

	private static final class BuilderState extends StrBuilderOptions
	{

		private static final long serialVersionUID = 1L;
		/**
		 * Counts item() calls since the last reset; zero means the next item gets no separator.
		 */
		protected int counter;

		private String endl = StringUtils.ENDL;
		private String separator = ",";
		private String open = "";
		private String close = "";

		@Override
		public String endl()
		{
			return this.endl;
		}

		@Override
		public BuilderState endl(String value)
		{
			this.endl = value;
			return this;
		}

		@Override
		public String separator()
		{
			return this.separator;
		}

		@Override
		public BuilderState separator(String value)
		{
			this.separator = value;
			return this;
		}

		@Override
		public String open()
		{
			return this.open;
		}

		@Override
		public BuilderState open(String value)
		{
			this.open = value;
			return this;
		}

		@Override
		public String close()
		{
			return this.close;
		}

		@Override
		public BuilderState close(String value)
		{
			this.close = value;
			return this;
		}

		protected BuilderState reset()
		{
			// Only the counter is cleared; open, close, separator and endl keep their values.
			this.counter = 0;
			return this;
		}
	}

}
