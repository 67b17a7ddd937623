package net.aldadex.assira.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes every call to the wrapped stream, whole arrays included; subclasses override what they
 * need, as close to release what the stream came from.
 */
public class OutputStreamWrapper extends FilterOutputStream {

    public OutputStreamWrapper(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // FilterOutputStream writes a byte array one byte at a time through write(int). This
        // override passes the whole range in one call.
        out.write(b, off, len);
    }
}
