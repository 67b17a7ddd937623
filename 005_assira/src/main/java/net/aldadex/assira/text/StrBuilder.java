package net.aldadex.assira.text;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.aldadex.assira.collection.arrays.NativeArray;

/**
 * Growable char buffer with the API of {@link StrBuffer}, plus a stack of option levels: open()
 * starts a level with a copy of the current options, close() writes its closing text and brings
 * the enclosing level back. A null value is written as the blank text of the options.
 */
public class StrBuilder implements Appendable, CharSequence, Serializable {

    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_CAPACITY = 16;

    /**
     * Holds the chars and does the work StrBuilder shares with StrBuffer; when it runs out of room
     * it is swapped for a larger copy.
     */
    private StrBuffer content;
    /**
     * The root level has no parent, so close() on it throws until open() has been called.
     */
    private Level options = new Level(null);

    public StrBuilder() {
        this(DEFAULT_CAPACITY);
    }

    public StrBuilder(int capacity) {
        this.content = new StrBuffer(capacity);
    }

    /**
     * Options of the current level.
     */
    public StrBuilderOptions options() {
        return options;
    }

    @Override
    public int length() {
        return content.length();
    }

    public int capacity() {
        return content.capacity();
    }

    /**
     * Makes room for at least capacity chars. The capacity never shrinks here; it at least
     * doubles, or takes the requested value when that is more than double.
     */
    public StrBuilder reserve(int capacity) {
        if (capacity > content.capacity()) {
            // Doubling keeps repeated appends cheap. With capacity 16, reserve(20) gives 32 and
            // reserve(40) gives 40.
            copy(Math.max(capacity, 2 * content.capacity()));
        }
        return this;
    }

    /**
     * Lowers the capacity to the given value, but never below the length.
     */
    public StrBuilder trim(int capacity) {
        // Trimming to less than the length keeps the length; with 10 chars, trim(4) gives capacity
        // 10.
        int n = Math.max(capacity, content.size);
        if (n != content.capacity()) {
            copy(n);
        }
        return this;
    }

    public StrBuilder trim() {
        return trim(content.size);
    }

    /**
     * Moves the content into a buffer of the given capacity. The whole array is copied, as with
     * Arrays.copyOf, not only the first size chars.
     */
    private void copy(int capacity) {
        StrBuffer next = new StrBuffer(capacity);
        // The smaller of the two capacities bounds the copy, because trim can make the new buffer
        // shorter than the old one.
        System.arraycopy(content.buffer, 0, next.buffer, 0, Math.min(capacity, content.capacity()));
        // The new buffer starts at size 0, so the length must be carried over by hand.
        next.size = content.size;
        content = next;
    }

    /**
     * Makes room for length more chars and gives the buffer to write them to.
     */
    private StrBuffer room(int length) {
        // The buffer is fetched after reserve, since reserve may swap content for a larger copy.
        reserve(content.size + length);
        return content;
    }

    /**
     * The range overloads of append: a null value writes the blank text, any other value has its
     * chars from begin to end copied by the matching append of StrBuffer.
     */
    private <V> StrBuilder write(V value, int begin, int end, Copy<V> copy) {
        // For null, begin and end are ignored and the whole blank text is written.
        if (null == value) {
            return append(options.blank);
        }
        copy.copy(room(end - begin), value, begin, end);
        return this;
    }

    /**
     * Cuts the content to length, or pads it with c up to length. A negative length throws
     * IllegalArgumentException.
     */
    public StrBuilder resize(int length, char c) {
        // Growing first lets content.resize pad in place without running out of room.
        reserve(length);
        content.resize(length, c);
        return this;
    }

    /**
     * Empties the content and drops every open level; the options of the current level stay as
     * the root options.
     */
    public StrBuilder clear() {
        content.clear();
        // Cutting the parent makes the current level the root, so a later close() throws.
        options.parent = null;
        options.reset();
        return this;
    }

    @Override
    public char charAt(int index) {
        // Only indexes below the length are valid; the buffer past it may hold old chars.
        Objects.checkIndex(index, content.size);
        return content.charAt(index);
    }

    public StrBuilder setCharAt(int index, char value) {
        Objects.checkIndex(index, content.size);
        content.setCharAt(index, value);
        return this;
    }

    @Override
    public CharSequence subSequence(int begin, int end) {
        StringUtils.checkRange(content.size, begin, end);
        // The returned sequence is built from a copy, so later edits here do not show in it.
        return StringUtils.wrap(Arrays.copyOfRange(content.buffer, begin, end));
    }

    public char[] getChars() {
        return Arrays.copyOf(content.buffer, content.size);
    }

    public char[] getChars(int begin, int end) {
        Objects.checkFromToIndex(begin, end, content.size);
        return Arrays.copyOfRange(content.buffer, begin, end);
    }

    public char[] getChars(char[] target) {
        return getChars(0, content.size, target, 0);
    }

    public char[] getChars(int begin, int end, char[] target, int offset) {
        Objects.checkFromToIndex(begin, end, content.size);
        return content.getChars(begin, end, target, offset);
    }

    /**
     * The first length chars; a length past the content gives the whole content.
     */
    public String getHeadFragment(int length) {
        return content.getHeadFragment(length);
    }

    /**
     * The last length chars; a length past the content gives the whole content.
     */
    public String getTailFragment(int length) {
        return content.getTailFragment(length);
    }

    public StrBuilder reverse() {
        content.reverse();
        return this;
    }

    public StrBuilder insert(int index, String value) {
        return replace(index, index, value);
    }

    public StrBuilder insert(int index, char[] value) {
        return replace(index, index, value);
    }

    /**
     * Replaces the chars from begin to end with value, which may be of any length.
     */
    public StrBuilder replace(int begin, int end, String value) {
        return replace(begin, end, value.toCharArray());
    }

    public StrBuilder replace(int begin, int end, char[] value) {
        int size = content.size;
        Objects.checkFromToIndex(begin, end, size);
        // New length: size 10, replacing 2..5 (3 chars) with 4 chars gives 10 - 3 + 4 = 11.
        int length = size - (end - begin) + value.length;
        reserve(length);
        // Read after reserve, which may have replaced the buffer.
        char[] buffer = content.buffer;
        // The tail is moved before value is written, or value would overwrite chars still to be
        // moved. arraycopy handles the overlap in either direction.
        System.arraycopy(buffer, end, buffer, begin + value.length, size - end);
        System.arraycopy(value, 0, buffer, begin, value.length);
        // Set last, once every char is in place.
        content.size = length;
        return this;
    }

    /**
     * Appends String.format(format, args).
     */
    public StrBuilder printf(String format, Object... args) {
        return append(String.format(format, args));
    }

    /**
     * Starts a level with a copy of the current options and writes its opening text. The item
     * counter of the new level starts at 0.
     */
    public StrBuilder open() {
        // The new level copies the current options, so open() writes the opening text inherited
        // from the parent.
        options = new Level(options);
        return append(options.open());
    }

    public StrBuilder open(String open) {
        options = new Level(options);
        options.open(open);
        return append(open);
    }

    public StrBuilder open(String open, String close) {
        options = new Level(options);
        options.open(open).close(close);
        return append(open);
    }

    public StrBuilder open(String open, String close, String separator) {
        options = new Level(options);
        options.open(open).close(close).separator(separator);
        return append(open);
    }

    /**
     * Writes the closing text of the current level and brings back the enclosing one.
     *
     * @throws IllegalStateException when no level is open
     */
    public StrBuilder close() {
        if (null == options.parent) {
            throw new IllegalStateException("no open level to close");
        }
        // The closing text comes from the level being closed, so it is written before the parent
        // comes back.
        append(options.close());
        options = options.parent;
        return this;
    }

    /**
     * Writes the separator before every item of the level but the first.
     */
    public StrBuilder item() {
        // The post-increment makes the first item see 0 and skip the separator; every later item
        // gets one.
        if (0 != options.counter++) {
            append(options.separator());
        }
        return this;
    }

    public StrBuilder endl() {
        return append(options.endl());
    }

    public StrBuilder append() {
        return this;
    }

    /*
     * The overloads without a range hand a null value on to the one with a range, which writes
     * the blank text for it.
     */

    @Override
    public StrBuilder append(CharSequence value) {
        // A null value passes a range of 0 to 0, and write then puts the blank text in its place.
        return append(value, 0, null == value ? 0 : value.length());
    }

    @Override
    public StrBuilder append(CharSequence value, int begin, int end) {
        return write(value, begin, end, StrBuffer::append);
    }

    public StrBuilder append(String value) {
        // Null becomes the blank text here, so the range append below never sees null.
        if (null == value) {
            value = options.blank;
        }
        return append(value, 0, value.length());
    }

    public StrBuilder append(String value, int begin, int end) {
        return write(value, begin, end, StrBuffer::append);
    }

    public StrBuilder append(StringBuffer value) {
        return append(value, 0, null == value ? 0 : value.length());
    }

    public StrBuilder append(StringBuffer value, int begin, int end) {
        return write(value, begin, end, StrBuffer::append);
    }

    public StrBuilder append(StringBuilder value) {
        return append(value, 0, null == value ? 0 : value.length());
    }

    public StrBuilder append(StringBuilder value, int begin, int end) {
        return write(value, begin, end, StrBuffer::append);
    }

    public StrBuilder append(char[] value) {
        return append(value, 0, null == value ? 0 : value.length);
    }

    public StrBuilder append(char[] value, int begin, int end) {
        return write(value, begin, end, StrBuffer::append);
    }

    @Override
    public StrBuilder append(char c) {
        room(1).append(c);
        return this;
    }

    public StrBuilder append(Object value) {
        return append(text(value));
    }

    public StrBuilder append(boolean value) {
        return append(value ? "true" : "false");
    }

    public StrBuilder append(int value) {
        return append(String.valueOf(value));
    }

    public StrBuilder append(long value) {
        return append(String.valueOf(value));
    }

    public StrBuilder append(float value) {
        return append(String.valueOf(value));
    }

    public StrBuilder append(double value) {
        return append(String.valueOf(value));
    }

    /**
     * Items are joined by the separator of the current level; an empty collection writes nothing.
     */
    public StrBuilder append(Iterable<?> values) {
        return append(values.iterator(), StrBuilder::text);
    }

    public <T> StrBuilder append(Iterable<? extends T> values, Function<? super T, String> function) {
        return append(values.iterator(), function);
    }

    public StrBuilder append(Iterator<?> values) {
        return append(values, StrBuilder::text);
    }

    public <T> StrBuilder append(Iterator<? extends T> values, Function<? super T, String> function) {
        StrBuffer.join(this::append, options, values, function);
        return this;
    }

    public <T> StrBuilder append(T[] values) {
        return append(values, StrBuilder::text);
    }

    public <T> StrBuilder append(T[] values, Function<? super T, String> function) {
        // Items are read only when the function asks for index i.
        return append(values.length, i -> function.apply(values[i]));
    }

    public StrBuilder append(NativeArray values) {
        return append(values.size(), i -> text(values.get(i)));
    }

    /**
     * Appends function(0) to function(size - 1), joined by the separator of the current level.
     */
    public StrBuilder append(int size, IntFunction<String> function) {
        StrBuffer.join(this::append, options, size, function);
        return this;
    }

    /**
     * A null item stays null, so that append(String) writes the blank text for it.
     */
    private static String text(Object value) {
        // Not String.valueOf, which would write "null" instead of the blank text.
        return null == value ? null : value.toString();
    }

    /**
     * Content equality with any CharSequence; capacity and options do not count.
     */
    @Override
    public boolean equals(Object object) {
        return this == object || content.equals(object);
    }

    /**
     * Same value as Arrays.hashCode of the content chars.
     */
    @Override
    public int hashCode() {
        return content.hashCode();
    }

    @Override
    public String toString() {
        return content.toString();
    }

    public StringBuilder toBuilder() {
        return content.toBuilder();
    }

    public Writer asWriter() {
        return new SWriter();
    }

    public Reader asReader() {
        return new SReader();
    }

    /**
     * One of the range appends of StrBuffer, for write.
     */
    private interface Copy<V> {

        void copy(StrBuffer target, V value, int begin, int end);
    }

    /**
     * A level keeps its options in the state StrBuffer uses, plus the blank text and the level it
     * was opened in.
     */
    private static final class Level extends StrBuffer.BuilderState {

        private static final long serialVersionUID = 1L;

        private Level parent;
        private String blank = "";

        /**
         * A level takes a copy of the options of its parent; the root (no parent) takes the
         * defaults, with ", " between items.
         */
        Level(Level parent) {
            this.parent = parent;
            if (null != parent) {
                // The blank text is not part of BuilderState, so it is copied here by hand along
                // with the other options.
                this.blank = parent.blank;
                endl(parent.endl()).separator(parent.separator())
                        .open(parent.open()).close(parent.close());
            } else {
                separator(", ");
            }
        }

        @Override
        public String blank() {
            return blank;
        }

        @Override
        public Level blank(String value) {
            blank = value;
            return this;
        }
    }

    private final class SWriter extends Writer {

        /**
         * Does nothing, so the builder stays usable after the writer is closed.
         */
        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void write(int c) {
            // Keeps the low 16 bits of c, as Writer.write(int) does.
            StrBuilder.this.append((char) c);
        }

        @Override
        public void write(char[] buffer) {
            StrBuilder.this.append(buffer);
        }

        /**
         * As in Writer, the range is an offset and a length, not begin and end.
         */
        @Override
        public void write(char[] buffer, int offset, int length) {
            // Writer ranges are offset and length; append takes begin and end, so 2 and 3 become 2
            // to 5.
            StrBuilder.this.append(buffer, offset, offset + length);
        }

        @Override
        public void write(String str) {
            StrBuilder.this.append(str);
        }

        @Override
        public void write(String str, int offset, int length) {
            StrBuilder.this.append(str, offset, offset + length);
        }
    }

    /**
     * The reader keeps its own position, so text appended after it was opened is read too.
     */
    private final class SReader extends Reader {

        private int pos;
        private int mark;

        @Override
        public void close() {
        }

        @Override
        public int read() {
            // Reads content anew each call, so it sees the current buffer after a reserve has
            // swapped it.
            return ready() ? content.buffer[pos++] : -1;
        }

        @Override
        public int read(char[] target, int offset, int length) {
            if (0 == length) {
                return 0;
            }
            // End of stream only when a read asks for at least one char and none is left.
            if (pos >= content.size) {
                return -1;
            }
            int n = Math.min(length, content.size - pos);
            content.getChars(pos, pos + n, target, offset);
            pos += n;
            return n;
        }

        @Override
        public long skip(long n) {
            // Clamped to 0 up to the chars left: with pos 3 and 10 chars, skip(20) skips 7 and
            // skip(-5) skips 0.
            long k = Math.max(0L, Math.min(n, content.size - pos));
            // The cast cannot overflow, since k is at most the number of chars left, an int.
            pos += (int) k;
            return k;
        }

        @Override
        public boolean ready() {
            return pos < content.size;
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public void mark(int readAheadLimit) {
            // readAheadLimit is ignored; the whole content stays in memory, so any mark stays
            // valid.
            mark = pos;
        }

        @Override
        public void reset() {
            // Without an earlier mark this goes back to 0.
            pos = mark;
        }
    }

}
