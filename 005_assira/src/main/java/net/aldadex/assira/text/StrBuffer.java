/*
 * Builds text in a fixed char array that is never enlarged: size marks how much is in use, and
 * each append writes at size and moves it forward, so writing past capacity ends in an index
 * exception instead of growth. One BuilderState holds the open, close, separator and end-of-line
 * strings plus an item counter, read by open, item, close and the joining helpers. SWriter and
 * SReader are live views over the same array and size, so writes through the Writer land in the
 * buffer and the Reader sees later appends.
 */
package net.aldadex.assira.text;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.arrays.NativeArrayUtils;
import net.aldadex.assira.math.MathUtils;

public class StrBuffer implements Appendable, CharSequence, Serializable {

    private static final long serialVersionUID = 1L;
    protected static final char[] EMPTY = new char[0];
    protected final char[] buffer;
    protected int size;
    /**
     * Exposed by options() as StrBuilderOptions; its counter decides whether item() writes a
     * separator.
     */
    private final BuilderState options = new BuilderState();

    public StrBuffer(int capacity) {
        this.buffer = new char[capacity];
    }

    public StrBuilderOptions options() {
        return options;
    }

    @Override
    public int length() {
        return this.size;
    }

    public int capacity() {
        return this.buffer.length;
    }

    /**
     * Growing fills the new slots with c; shrinking only lowers size and leaves the old chars in
     * the array. Example: "abc" with resize(5, '-') gives "abc--", then resize(1, '-') gives "a".
     */
    public StrBuffer resize(int length, char c) {
        if (length < 0) {
            throw new IllegalArgumentException("negative size: " + length);
        }

        if (length > capacity()) {
            throw new IllegalArgumentException(length + " is greater than " + capacity());
        }

        if (length > size) {
            ArrayUtils.fill(buffer, size, length, (Character) c);
        }

        this.size = length;
        return this;
    }

    public StrBuffer clear() {
        this.size = 0;
        return this;
    }

    @Override
    public char charAt(int index) {
        return buffer[index];
    }

    public StrBuffer setCharAt(int index, char value) {
        buffer[index] = value;
        return this;
    }

    @Override
    public CharSequence subSequence(int begin, int end) {
        return StringUtils.wrap(buffer, begin, end);
    }

    public char[] getChars() {
        return getChars(0, size);
    }

    public char[] getChars(int begin, int end) {
        // An empty range returns the shared EMPTY array instead of a new one.
        if (end == begin) {
            return EMPTY;
        }

        return ArrayUtils.slice(buffer, begin, end);
    }

    public char[] getChars(char[] target) {
        return getChars(0, size, target, 0);
    }

    /**
     * Copies end - begin chars into target at offset and returns target; the ranges are checked
     * only by System.arraycopy.
     */
    public char[] getChars(int begin, int end, char[] target, int offset) {
        System.arraycopy(buffer, begin, target, offset, end - begin);
        return target;
    }

    public String getHeadFragment(int length) {
        // length is clipped to 0..size, so with "hello", 8 gives "hello" and -1 gives "".
        return new String(buffer, 0, MathUtils.clip(length, 0, size));
    }

    public String getTailFragment(int length) {
        // With "hello" and length 2, n is 2 and the copy starts at index 3, giving "lo".
        int n = MathUtils.clip(length, 0, size);
        return new String(buffer, size - n, n);
    }

    public StrBuffer reverse() {
        NativeArrayUtils.reverse(NativeArray.wrap(buffer), size);
        return this;
    }

    /**
     * Resets the item counter before writing the opening string, so the first item() after open()
     * writes no separator.
     */
    public StrBuffer open() {
        return append(this.options.reset().open());
    }

    /**
     * Strings set here stay in options for later open() and close() calls until set again.
     */
    public StrBuffer open(String open) {
        options.open(open);

        return open();
    }

    public StrBuffer open(String open, String close) {
        options.open(open)
                .close(close);

        return open();
    }

    public StrBuffer open(String open, String close, String separator) {
        options.open(open)
                .close(close)
                .separator(separator);

        return open();
    }

    public StrBuffer close() {
        return this.append(this.options.close());
    }

    public StrBuffer item() {
        // The post-increment compares the old count: the first call after open() sees 0 and writes
        // nothing. Example: open("[", "]", ";"), item(), append("a"), item(), append("b"), close()
        // yields "[a;b]".
        if (0 != this.options.counter++) {
            this.append(this.options.separator());
        }
        return this;
    }

    public StrBuffer endl() {
        return this.append(this.options.endl());
    }

    public StrBuffer append() {
        return this;
    }

    @Override
    public StrBuffer append(CharSequence value) {
        return append(value, 0, value.length());
    }

    @Override
    public StrBuffer append(CharSequence value, int begin, int end) {
        // Copies one char at a time, as a general CharSequence offers no bulk copy.
        for (int i = begin; i < end; i++) {
            buffer[size++] = value.charAt(i);
        }
        return this;
    }

    public StrBuffer append(String value) {
        return append(value, 0, value.length());
    }

    /**
     * String.getChars throws before size changes when the range does not fit in the remaining
     * capacity; the StringBuffer and StringBuilder variants behave the same way.
     */
    public StrBuffer append(String value, int begin, int end) {
        int n = end - begin;
        value.getChars(begin, end, buffer, size);
        size += n;
        return this;
    }

    public StrBuffer append(StringBuffer value) {
        return append(value, 0, value.length());
    }

    public StrBuffer append(StringBuffer value, int begin, int end) {
        int n = end - begin;
        value.getChars(begin, end, buffer, size);
        size += n;
        return this;
    }

    public StrBuffer append(StringBuilder value) {
        return append(value, 0, value.length());
    }

    public StrBuffer append(StringBuilder value, int begin, int end) {
        int n = end - begin;
        value.getChars(begin, end, buffer, size);
        size += n;
        return this;
    }

    public StrBuffer append(char[] value) {
        return append(value, 0, value.length);
    }

    /**
     * The range arrives as begin and end and is turned into the length System.arraycopy takes.
     */
    public StrBuffer append(char[] value, int begin, int end) {
        int n = end - begin;
        System.arraycopy(value, begin, buffer, size, n);
        size += n;
        return this;
    }

    @Override
    public StrBuffer append(char c) {
        buffer[size++] = c;
        return this;
    }

    public StrBuffer append(Object value) {
        return append(value.toString());
    }

    public StrBuffer append(boolean value) {
        return append(value ? "true" : "false");
    }

    public StrBuffer append(int value) {
        return append(String.valueOf(value));
    }

    public StrBuffer append(long value) {
        return append(String.valueOf(value));
    }

    public StrBuffer append(float value) {
        return append(String.valueOf(value));
    }

    public StrBuffer append(double value) {
        return append(String.valueOf(value));
    }

    /**
     * Items are joined with the options' separator only; open, close and the item counter are not
     * used.
     */
    public StrBuffer append(Iterable<?> values) {
        return append(values.iterator(), Object::toString);
    }

    public <T> StrBuffer append(Iterable<? extends T> values, Function<? super T, String> function) {
        return append(values.iterator(), function);
    }

    public StrBuffer append(Iterator<?> values) {
        return append(values, Object::toString);
    }

    public <T> StrBuffer append(Iterator<? extends T> values, Function<? super T, String> function) {
        join(this::append, options(), values, function);
        return this;
    }

    /**
     * Writes the items to out with the separator of the options between them; StrBuilder joins
     * with this code too.
     */
    static <T> void join(Consumer<String> out, StrBuilderOptions options, Iterator<? extends T> values,
            Function<? super T, String> function) {
        // Reads the separator once, then writes it after every item but the last: "a", "b", "c"
        // with the default "," give "a,b,c"; an empty iterator writes nothing.
        if (!values.hasNext()) {
            return;
        }

        final String separator = options.separator();

        for (;;) {
            T item = values.next();

            out.accept(function.apply(item));

            if (!values.hasNext()) {
                return;
            }

            out.accept(separator);
        }
    }

    public <T> StrBuffer append(T[] values) {
        return append(values, Object::toString);
    }

    /**
     * Same joining rule as join, applied directly to an array.
     */
    public <T> StrBuffer append(T[] values, Function<? super T, String> function) {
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

    public StrBuffer append(NativeArray values) {
        return append(values.size(), i -> String.valueOf(values.get(i)));
    }

    public StrBuffer append(int size, IntFunction<String> function) {
        join(this::append, options(), size, function);
        return this;
    }

    /**
     * Writes function(0) to function(size - 1) to out with the separator of the options between
     * them; StrBuilder joins with this code too.
     */
    static void join(Consumer<String> out, StrBuilderOptions options, int size,
            IntFunction<String> function) {
        // With size 3 the output is function(0), separator, function(1), separator, function(2);
        // size 0 writes nothing.
        if (0 == size) {
            return;
        }

        final String separator = options.separator();

        out.accept(function.apply(0));

        for (int i = 1; i < size; i++) {
            out.accept(separator);
            out.accept(function.apply(i));
        }
    }

    @Override
    public boolean equals(Object object) {
        // A StrBuffer counts as equal to any CharSequence, such as a String, holding the same
        // chars as its used part; chars past size are ignored.
        if (this == object) {
            return true;
        }

        if (object instanceof StrBuffer) {
            return equalsSB((StrBuffer) object);
        }

        if (object instanceof CharSequence) {
            return equalsCS((CharSequence) object);
        }

        return false;
    }

    private boolean equalsSB(StrBuffer other) {
        if (this.size != other.size) {
            return false;
        }

        for (int i = 0; i < this.size; i++) {
            if (this.buffer[i] != other.buffer[i]) {
                return false;
            }
        }

        return true;
    }

    private boolean equalsCS(CharSequence other) {
        if (this.size != other.length()) {
            return false;
        }

        for (int i = 0; i < this.size; i++) {
            if (this.buffer[i] != other.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Only the first size chars are hashed, matching equalsSB, which also ignores the rest of
        // the array.
        return NativeArray.wrap(buffer).hashCode(0, size);
    }

    @Override
    public String toString() {
        return new String(buffer, 0, size);
    }

    public StringBuilder toBuilder() {
        return new StringBuilder(size).append(buffer, 0, size);
    }

    /**
     * Each call makes a new view over this buffer, not over a copy.
     */
    public Writer asWriter() {
        return new SWriter();
    }

    public Reader asReader() {
        return new SReader();
    }

    /**
     * Not private, so that the levels of StrBuilder can keep their options in it too.
     */
    static class BuilderState extends StrBuilderOptions {

        private static final long serialVersionUID = 1L;
        /**
         * Number of item() calls since the last reset(); only reset() sets it back to 0.
         */
        protected int counter;
        private String endl = StringUtils.ENDL;
        /**
         * With these defaults, open() and close() write nothing until strings are set.
         */
        private String separator = ",";
        private String open = "";
        private String close = "";

        @Override
        public String endl() {
            return endl;
        }

        @Override
        public BuilderState endl(String value) {
            endl = value;
            return this;
        }

        @Override
        public String separator() {
            return separator;
        }

        @Override
        public BuilderState separator(String value) {
            separator = value;
            return this;
        }

        @Override
        public String open() {
            return open;
        }

        @Override
        public BuilderState open(String value) {
            open = value;
            return this;
        }

        @Override
        public String close() {
            return close;
        }

        @Override
        public BuilderState close(String value) {
            close = value;
            return this;
        }

        /**
         * Clears only the counter; the strings set earlier remain.
         */
        protected BuilderState reset() {
            counter = 0;
            return this;
        }

    }

    /**
     * close and flush do nothing, as every write goes straight into the buffer.
     */
    private final class SWriter extends Writer {

        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        /**
         * The int is cast to char, keeping only its low 16 bits, as Writer.write(int) specifies.
         */
        @Override
        public void write(int c) {
            StrBuffer.this.append((char) c);
        }

        @Override
        public void write(char[] buffer) {
            StrBuffer.this.append(buffer);
        }

        @Override
        public void write(char[] buffer, int offset, int length) {
            // Turns Writer's offset and length into the begin and end that append takes.
            StrBuffer.this.append(buffer, offset, offset + length);
        }

        @Override
        public void write(String str) {
            StrBuffer.this.append(str);
        }

        @Override
        public void write(String str, int offset, int length) {
            StrBuffer.this.append(str, offset, offset + length);
        }
    }

    private final class SReader extends Reader {

        /**
         * pos is the next index to read and mark the index reset() returns to; both start at 0.
         */
        private int pos;
        private int mark;

        @Override
        public void close() {
        }

        @Override
        public int read() {
            // A char read is 0 to 65535, so -1 can only mean the end of the used part.
            if (!ready()) {
                return -1;
            }
            return StrBuffer.this.buffer[this.pos++];
        }

        @Override
        public int read(char[] target, int offset, int length) {
            if (this.pos >= StrBuffer.this.length()) {
                return -1;
            }
            // Length is clipped to what is left: with size 10, pos 8 and length 5, two chars are
            // copied and 2 is returned.
            if (this.pos + length > StrBuffer.this.length()) {
                length = StrBuffer.this.length() - this.pos;
            }

            StrBuffer.this.getChars(this.pos, this.pos + length, target, offset);

            this.pos += length;
            return length;
        }

        @Override
        public long skip(long n) {
            // n is clipped so pos never passes size; a negative n, given or produced by clipping
            // after pos passed size, skips nothing and returns 0.
            if (this.pos + n > StrBuffer.this.size) {
                n = StrBuffer.this.size - this.pos;
            }
            if (n < 0L) {
                return 0L;
            }

            this.pos = (int) (this.pos + n);
            return n;
        }

        @Override
        public boolean ready() {
            // size is read on each call, so chars appended after the reader was created can still
            // be read.
            return this.pos < StrBuffer.this.size;
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public void mark(int readAheadLimit) {
            // readAheadLimit is ignored; the mark stays valid at any distance since all the text
            // is in memory.
            this.mark = this.pos;
        }

        @Override
        public void reset() {
            this.pos = this.mark;
        }
    }

}
