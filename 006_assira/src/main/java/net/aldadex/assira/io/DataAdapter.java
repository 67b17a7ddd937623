/*
 * Adapts DataInput and DataOutput objects to the java.io byte stream and character types, so code
 * that expects an InputStream, OutputStream, Reader or Writer can use them. Each factory wraps its
 * argument in a private adapter that forwards every call without buffering. Bytes pass through one
 * to one. The character adapters carry each char as a two-byte unit through writeChar and
 * readChar, so what the Writer produces is what the Reader reads back. On input, an EOFException
 * from the wrapped object becomes the -1 end signal that the java.io contracts use.
 */
package net.aldadex.assira.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.function.Consumer;

import net.aldadex.assira.generic.ValueUtils;

public final class DataAdapter {

    private DataAdapter() {
        // no instances
    }

    public static OutputStream asOutput(DataOutput output) {
        return new DOStream(output);
    }

    public static InputStream asInput(DataInput output) {
        return new DIStream(output);
    }

    public static Writer asWriter(DataOutput output) {
        return new DOWriter(output);
    }

    public static Reader asReader(DataInput input) {
        return new DIReader(input);
    }

    private static class DOStream extends OutputStream {
        private final DataOutput odata;

        public DOStream(DataOutput odata) {
            this.odata = odata;
        }

        @Override
        public void write(int data) throws IOException {
            // writeByte keeps only the low eight bits of the int, as OutputStream.write(int)
            // requires.
            odata.writeByte(data);
        }

        @Override
        public void write(byte[] data, int offset, int len) throws IOException {
            odata.write(data, offset, len);
        }

        @Override
        public void write(byte[] data) throws IOException {
            odata.write(data);
        }

        @Override
        public void close() throws IOException {
            // Closes the wrapped object through IOUtils.close, with IOUtils::rethrow as the
            // failure handler; the cast fixes the handler's type as Consumer<Exception>.
            IOUtils.close(odata, (Consumer<Exception>) IOUtils::rethrow);
        }
    }

    private static class DIStream extends InputStream {
        private final DataInput idata;

        public DIStream(DataInput idata) {
            this.idata = idata;
        }

        @Override
        public int read() throws IOException {
            try {
                // readUnsignedByte yields 0 to 255, which keeps real data apart from the -1
                // returned at end of input.
                return idata.readUnsignedByte();
            } catch (EOFException cause) {
                return -1;
            }
        }

        @Override
        public int read(byte[] target, int offset, int len) throws IOException {
            int ret = 0;
            // A zero length returns 0 without touching the input, as the InputStream contract
            // requires.
            if (len == 0) {
                return 0;
            }

            // The first byte is read on its own so that reaching the end before any byte gives -1,
            // while an end reached later only stops the loop and the count so far is returned.
            // With 3 bytes left and len 5 the call returns 3, and the next call returns -1.
            try {
                target[offset++] = idata.readByte();
                ret++;
            } catch (EOFException cause) {
                return -1;
            }

            try {
                for (; ret < len; ret++) {
                    target[offset++] = idata.readByte();
                }
            } catch (EOFException ignored) {
            }

            return ret;
        }

        @Override
        public int read(byte[] target) throws IOException {
            return this.read(target, 0, target.length);
        }

        @Override
        public long skip(long count) throws IOException {
            // The count must fit in an int, and the check runs only when assertions are enabled;
            // the result is whatever skipBytes reports.
            assert count == (int) count;
            return idata.skipBytes((int) count);
        }

        @Override
        public int available() {
            return 0; // DataInput idata has no 'private' information on underlying size
        }

        @Override
        public void close() throws IOException {
            IOUtils.close(idata, (Consumer<Exception>) IOUtils::rethrow);
        }
    }

    private static class DOWriter extends Writer {
        private final DataOutput odata;

        public DOWriter(DataOutput odata) {
            this.odata = odata;
        }

        @Override
        public void flush() {
            // no writer data required
        }

        @Override
        public void close() throws IOException {
            this.flush();
            IOUtils.close(odata, (Consumer<Exception>) IOUtils::rethrow);
        }

        @Override
        public Writer append(char c) throws IOException {
            odata.writeChar(c);
            return this;
        }

        @Override
        public Writer append(CharSequence value) throws IOException {
            // Writer.append requires a null sequence to be written as the four characters "null",
            // and ValueUtils.or is given that string as the alternative.
            CharSequence svalue = ValueUtils.or(value, "null");
            return append(svalue, 0, svalue.length());
        }

        @Override
        public Writer append(CharSequence value, int start, int end) throws IOException {
            // The range runs from start inclusive to end exclusive, and each char goes out as two
            // bytes.
            CharSequence svalue = ValueUtils.or(value, "null");

            for (int i = start; i < end; i++) {
                odata.writeChar(svalue.charAt(i));
            }
            return this;
        }

        @Override
        public void write(int c) throws IOException {
            // writeChar takes the low 16 bits of c, so any higher bits are dropped.
            odata.writeChar(c);
        }

        @Override
        public void write(char[] target) throws IOException {
            this.write(target, 0, target.length);
        }

        @Override
        public void write(char[] target, int offset, int len) throws IOException {
            for (int i = offset, n = offset + len; i < n; i++) {
                odata.writeChar(target[i]);
            }
        }

        @Override
        public void write(String value) throws IOException {
            // writeChars puts each char as two bytes with the high byte first, the same layout the
            // char loops produce.
            odata.writeChars(value);
        }

        @Override
        public void write(String value, int offset, int len) throws IOException {
            // Turns the length into the exclusive end index that append expects: offset 2 with len
            // 3 gives the range 2 to 5.
            this.append(value, offset, offset + len);
        }
    }

    private static class DIReader extends Reader {
        private final DataInput idata;
        /**
         * Holds one character already read ahead by ready(); both read methods hand it out before
         * taking more from the input, and null means nothing is pending.
         */
        private Character last;

        public DIReader(DataInput idata) {
            this.idata = idata;
        }

        @Override
        public void close() throws IOException {
            IOUtils.close(idata, (Consumer<Exception>) IOUtils::rethrow);
        }

        @Override
        public int read() throws IOException {
            if (last != null) {
                int ret = last;
                last = null;
                return ret;
            }

            try {
                return idata.readChar();
            } catch (EOFException cause) {
                return -1;
            }
        }

        @Override
        public int read(char[] target, int offset, int len) throws IOException {
            int ret = 0;
            if (len == 0) {
                return 0;
            }

            if (last != null) {
                target[offset++] = last;
                ret++;
                last = null;
            } else {
                try {
                    target[offset++] = idata.readChar();
                    ret++;
                } catch (EOFException cause) {
                    return -1;
                }
            }

            try {
                for (; ret < len; ret++) {
                    target[offset++] = idata.readChar();
                }
            } catch (EOFException ignored) {
            }

            return ret;
        }

        @Override
        public long skip(long count) throws IOException {
            // Each character takes two bytes, so the count is doubled for skipBytes and the result
            // is halved, which rounds an odd byte count down.
            assert (count == (int) count);

            if (count <= 0) {
                return 0;
            }

            // The pending character counts as one skipped char without touching the input: count 3
            // skips 4 bytes and, if all of them are skipped, returns 2 + 1 = 3.
            if (last != null) {
                last = null;
                return (idata.skipBytes(2 * (int) count - 2) / 2) + 1;
            }

            return (idata.skipBytes(2 * (int) count) / 2);
        }

        @Override
        public boolean ready() throws IOException {
            if (last != null) {
                return true;
            }

            // DataInput cannot report what is available, so one character is read ahead and kept
            // in last. True means the next read() returns it at once; false means the input has
            // ended.
            try {
                last = idata.readChar();
                return true;
            } catch (EOFException cause) {
                return false;
            }
        }
    }

}
