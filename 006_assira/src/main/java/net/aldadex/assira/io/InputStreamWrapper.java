package net.aldadex.assira.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Passes every call to the wrapped stream; subclasses override what they need, as close to
 * release what the stream came from.
 */
public class InputStreamWrapper extends FilterInputStream {

    public InputStreamWrapper(InputStream in) {
        // FilterInputStream already passes bulk reads to the wrapped stream in one call.
        super(in);
    }
}
