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
import net.aldadex.assira.math.MathUtils;

/**
 * Growable char buffer with the API of {@link StrBuffer}, plus a stack of option levels: open()
 * starts a level with a copy of the current options, close() writes its closing text and brings
 * the enclosing level back. A null value is written as the blank text of the options.
 */
public class StrBuilder implements Appendable, CharSequence, Serializable {

    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_CAPACITY = 16;

    /**
     * Only the first size chars count; the rest of the array is spare capacity.
     */
    private char[] buffer;
    private int size;
    private Level options = new Level(null);

    public StrBuilder() {
        this(DEFAULT_CAPACITY);
    }

    public StrBuilder(int capacity) {
        this.buffer = new char[capacity];
    }

    /**
     * Options of the current level.
     */
    public StrBuilderOptions options() {
        return options;
    }

    @Override
    public int length() {
        return size;
    }

    public int capacity() {
        return buffer.length;
    }

    /**
     * Makes room for at least capacity chars. The capacity never shrinks here; it at least
     * doubles, or takes the requested value when that is more than double.
     */
    public StrBuilder reserve(int capacity) {
        if (capacity > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(capacity, 2 * buffer.length));
        }
        return this;
    }

    /**
     * Lowers the capacity to the given value, but never below the length.
     */
    public StrBuilder trim(int capacity) {
        int n = Math.max(capacity, size);
        if (n != buffer.length) {
            buffer = Arrays.copyOf(buffer, n);
        }
        return this;
    }

    public StrBuilder trim() {
        return trim(size);
    }

    /**
     * Cuts the content to length, or pads it with c up to length.
     */
    public StrBuilder resize(int length, char c) {
        if (length < 0) {
            throw new IllegalArgumentException("negative size: " + length);
        }

        if (length > size) {
            reserve(length);
            Arrays.fill(buffer, size, length, c);
        }

        size = length;
        return this;
    }

    /**
     * Empties the content and drops every open level; the options of the current level stay as
     * the root options.
     */
    public StrBuilder clear() {
        size = 0;
        options.parent = null;
        options.counter = 0;
        return this;
    }

    @Override
    public char charAt(int index) {
        Objects.checkIndex(index, size);
        return buffer[index];
    }

    public StrBuilder setCharAt(int index, char value) {
        Objects.checkIndex(index, size);
        buffer[index] = value;
        return this;
    }

    @Override
    public CharSequence subSequence(int begin, int end) {
        StringUtils.checkRange(size, begin, end);
        return StringUtils.wrap(Arrays.copyOfRange(buffer, begin, end));
    }

    public char[] getChars() {
        return Arrays.copyOf(buffer, size);
    }

    public char[] getChars(int begin, int end) {
        Objects.checkFromToIndex(begin, end, size);
        return Arrays.copyOfRange(buffer, begin, end);
    }

    public char[] getChars(char[] target) {
        return getChars(0, size, target, 0);
    }

    public char[] getChars(int begin, int end, char[] target, int offset) {
        Objects.checkFromToIndex(begin, end, size);
        System.arraycopy(buffer, begin, target, offset, end - begin);
        return target;
    }

    /**
     * The first length chars; a length past the content gives the whole content.
     */
    public String getHeadFragment(int length) {
        return new String(buffer, 0, MathUtils.clip(length, 0, size));
    }

    /**
     * The last length chars; a length past the content gives the whole content.
     */
    public String getTailFragment(int length) {
        int n = MathUtils.clip(length, 0, size);
        return new String(buffer, size - n, n);
    }

    public StrBuilder reverse() {
        for (int i = 0, j = size - 1; i < j; i++, j--) {
            char c = buffer[i];
            buffer[i] = buffer[j];
            buffer[j] = c;
        }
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
        Objects.checkFromToIndex(begin, end, size);
        int length = size - (end - begin) + value.length;
        reserve(length);
        System.arraycopy(buffer, end, buffer, begin + value.length, size - end);
        System.arraycopy(value, 0, buffer, begin, value.length);
        size = length;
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
        options = new Level(options);
        return append(options.open);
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
        append(options.close);
        options = options.parent;
        return this;
    }

    /**
     * Writes the separator before every item of the level but the first.
     */
    public StrBuilder item() {
        if (0 != options.counter++) {
            append(options.separator);
        }
        return this;
    }

    public StrBuilder endl() {
        return append(options.endl);
    }

    public StrBuilder append() {
        return this;
    }

    @Override
    public StrBuilder append(CharSequence value) {
        if (null == value) {
            return append(options.blank);
        }
        return append(value, 0, value.length());
    }

    @Override
    public StrBuilder append(CharSequence value, int begin, int end) {
        if (null == value) {
            return append(options.blank);
        }
        reserve(size + end - begin);
        for (int i = begin; i < end; i++) {
            buffer[size++] = value.charAt(i);
        }
        return this;
    }

    public StrBuilder append(String value) {
        if (null == value) {
            value = options.blank;
        }
        return append(value, 0, value.length());
    }

    public StrBuilder append(String value, int begin, int end) {
        if (null == value) {
            return append(options.blank);
        }
        reserve(size + end - begin);
        value.getChars(begin, end, buffer, size);
        size += end - begin;
        return this;
    }

    public StrBuilder append(StringBuffer value) {
        if (null == value) {
            return append(options.blank);
        }
        return append(value, 0, value.length());
    }

    public StrBuilder append(StringBuffer value, int begin, int end) {
        if (null == value) {
            return append(options.blank);
        }
        reserve(size + end - begin);
        value.getChars(begin, end, buffer, size);
        size += end - begin;
        return this;
    }

    public StrBuilder append(StringBuilder value) {
        if (null == value) {
            return append(options.blank);
        }
        return append(value, 0, value.length());
    }

    public StrBuilder append(StringBuilder value, int begin, int end) {
        if (null == value) {
            return append(options.blank);
        }
        reserve(size + end - begin);
        value.getChars(begin, end, buffer, size);
        size += end - begin;
        return this;
    }

    public StrBuilder append(char[] value) {
        if (null == value) {
            return append(options.blank);
        }
        return append(value, 0, value.length);
    }

    public StrBuilder append(char[] value, int begin, int end) {
        if (null == value) {
            return append(options.blank);
        }
        reserve(size + end - begin);
        System.arraycopy(value, begin, buffer, size, end - begin);
        size += end - begin;
        return this;
    }

    @Override
    public StrBuilder append(char c) {
        reserve(size + 1);
        buffer[size++] = c;
        return this;
    }

    public StrBuilder append(Object value) {
        return append(null == value ? null : value.toString());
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
        if (!values.hasNext()) {
            return this;
        }

        final String separator = options.separator;

        append(function.apply(values.next()));

        while (values.hasNext()) {
            append(separator).append(function.apply(values.next()));
        }

        return this;
    }

    public <T> StrBuilder append(T[] values) {
        return append(values, StrBuilder::text);
    }

    public <T> StrBuilder append(T[] values, Function<? super T, String> function) {
        return append(values.length, i -> function.apply(values[i]));
    }

    public StrBuilder append(NativeArray values) {
        return append(values.size(), i -> text(values.get(i)));
    }

    /**
     * Appends function(0) to function(size - 1), joined by the separator of the current level.
     */
    public StrBuilder append(int size, IntFunction<String> function) {
        if (0 == size) {
            return this;
        }

        final String separator = options.separator;

        append(function.apply(0));

        for (int i = 1; i < size; i++) {
            append(separator).append(function.apply(i));
        }

        return this;
    }

    /**
     * A null item stays null, so that append(String) writes the blank text for it.
     */
    private static String text(Object value) {
        return null == value ? null : value.toString();
    }

    /**
     * Content equality with any CharSequence; capacity and options do not count.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof CharSequence)) {
            return false;
        }

        CharSequence other = (CharSequence) object;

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

    /**
     * Same value as Arrays.hashCode of the content chars.
     */
    @Override
    public int hashCode() {
        int hash = 1;
        for (int i = 0; i < size; i++) {
            hash = 31 * hash + buffer[i];
        }
        return hash;
    }

    @Override
    public String toString() {
        return new String(buffer, 0, size);
    }

    public StringBuilder toBuilder() {
        return new StringBuilder(size).append(buffer, 0, size);
    }

    public Writer asWriter() {
        return new SWriter();
    }

    public Reader asReader() {
        return new SReader();
    }

    private static final class Level extends StrBuilderOptions {

        private static final long serialVersionUID = 1L;

        private Level parent;
        private int counter;
        private String blank = "";
        private String endl = StringUtils.ENDL;
        private String separator = ",";
        private String open = "";
        private String close = "";

        /**
         * A level takes a copy of the options of its parent; the root (no parent) takes the
         * defaults.
         */
        Level(Level parent) {
            this.parent = parent;
            if (null != parent) {
                this.blank = parent.blank;
                this.endl = parent.endl;
                this.separator = parent.separator;
                this.open = parent.open;
                this.close = parent.close;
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

        @Override
        public String endl() {
            return endl;
        }

        @Override
        public Level endl(String value) {
            endl = value;
            return this;
        }

        @Override
        public String separator() {
            return separator;
        }

        @Override
        public Level separator(String value) {
            separator = value;
            return this;
        }

        @Override
        public String open() {
            return open;
        }

        @Override
        public Level open(String value) {
            open = value;
            return this;
        }

        @Override
        public String close() {
            return close;
        }

        @Override
        public Level close(String value) {
            close = value;
            return this;
        }
    }

    private final class SWriter extends Writer {

        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void write(int c) {
            StrBuilder.this.append((char) c);
        }

        @Override
        public void write(char[] buffer) {
            StrBuilder.this.append(buffer);
        }

        /**
         * As in append, the range is begin and end, not offset and length.
         */
        @Override
        public void write(char[] buffer, int begin, int end) {
            StrBuilder.this.append(buffer, begin, end);
        }

        @Override
        public void write(String str) {
            StrBuilder.this.append(str);
        }

        @Override
        public void write(String str, int begin, int end) {
            StrBuilder.this.append(str, begin, end);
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
            return ready() ? StrBuilder.this.buffer[pos++] : -1;
        }

        @Override
        public int read(char[] target, int offset, int length) {
            if (0 == length) {
                return 0;
            }
            if (pos >= size) {
                return -1;
            }
            int n = Math.min(length, size - pos);
            System.arraycopy(StrBuilder.this.buffer, pos, target, offset, n);
            pos += n;
            return n;
        }

        @Override
        public long skip(long n) {
            long k = Math.max(0L, Math.min(n, size - pos));
            pos += (int) k;
            return k;
        }

        @Override
        public boolean ready() {
            return pos < size;
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public void mark(int readAheadLimit) {
            mark = pos;
        }

        @Override
        public void reset() {
            pos = mark;
        }
    }

}
