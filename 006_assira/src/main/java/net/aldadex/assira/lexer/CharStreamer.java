package net.aldadex.assira.lexer;

import java.util.Arrays;
import java.util.function.BiConsumer;

/**
 * Char buffer between a producer and a token consumer. Chunks are added with put(); a cursor walks
 * over them with peek(), get() and forward(). The chars between the last send (or mark) and the
 * cursor are pending, and send() hands them, with a token type, to the consumer.
 *
 * @param <T> token type
 */
public class CharStreamer<T> {

    /**
     * Shared by every instance and by close(); it has length 0, so the first put() always
     * allocates a new array.
     */
    private static final char[] EMPTY = new char[0];

    private final BiConsumer<T, char[]> consumer;

    private char[] buffer = EMPTY;

    /**
     * Number of chars in the buffer.
     */
    private int size;

    /**
     * Start of the pending chars.
     */
    private int mark;

    /**
     * Cursor: the next char to read.
     */
    private int pos;

    public CharStreamer(BiConsumer<T, char[]> consumer) {
        this.consumer = consumer;
    }

    /**
     * Adds a chunk after the chars already buffered. Chars sent before are dropped from the
     * buffer first.
     */
    public CharStreamer<T> put(char[] data) {
        // Compaction happens only here, so mark and pos stay valid between puts. With size 10,
        // mark 6 and pos 8, four chars are kept and pos becomes 2.
        if (mark > 0) {
            System.arraycopy(buffer, mark, buffer, 0, size - mark);
            size -= mark;
            pos -= mark;
            mark = 0;
        }

        // Growth at least doubles, so many small puts copy the buffer only a few times. The first
        // put on an empty buffer allocates exactly data.length.
        if (size + data.length > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(size + data.length, 2 * buffer.length));
        }

        System.arraycopy(data, 0, buffer, size, data.length);
        size += data.length;
        return this;
    }

    /**
     * Whether the cursor has reached the end of the buffered chars.
     */
    public boolean end() {
        return pos >= size;
    }

    /**
     * Number of chars after the cursor.
     */
    public int available() {
        return size - pos;
    }

    /**
     * The char at the cursor, which does not move; '\0' at the end of the buffered chars.
     */
    public char peek() {
        // A real '\0' in the input looks the same as the end, so use end() to tell them apart.
        return pos < size ? buffer[pos] : '\0';
    }

    /**
     * The char at the cursor; the cursor moves past it.
     *
     * @throws IllegalStateException at the end of the buffered chars
     */
    public char get() {
        if (pos >= size) {
            throw new IllegalStateException("end of stream");
        }
        return buffer[pos++];
    }

    public CharStreamer<T> forward() {
        return forward(1);
    }

    /**
     * Moves the cursor n chars on.
     *
     * @throws IllegalStateException when fewer than n chars are available; the cursor stays
     */
    public CharStreamer<T> forward(int n) {
        if (n > available()) {
            throw new IllegalStateException("cannot forward " + n + " chars, " + available() + " available");
        }
        pos += n;
        return this;
    }

    /**
     * Drops the pending chars: they will not be sent.
     */
    public CharStreamer<T> mark() {
        mark = pos;
        return this;
    }

    /**
     * Sends the pending chars.
     */
    public CharStreamer<T> send(T type) {
        return send(type, 0, 0);
    }

    /**
     * Sends data in place of the pending chars, which are dropped.
     */
    public CharStreamer<T> send(T type, char[] data) {
        // data goes to the consumer as given and is not copied; the pending chars are skipped.
        mark = pos;
        consumer.accept(type, data);
        return this;
    }

    /**
     * Sends the pending chars without the first headSkip and the last tailSkip of them.
     */
    public CharStreamer<T> send(T type, int headSkip, int tailSkip) {
        // With mark 2, pos 7 and both skips 1, buffer[3..6) is sent, which is 3 of the 5 pending
        // chars. When the skips add up to more than the pending chars, copyOfRange throws.
        char[] data = Arrays.copyOfRange(buffer, mark + headSkip, pos - tailSkip);
        mark = pos;
        consumer.accept(type, data);
        return this;
    }

    /**
     * Releases the buffer; chars not sent are dropped.
     */
    public void close() {
        buffer = EMPTY;
        size = 0;
        mark = 0;
        pos = 0;
    }

}
