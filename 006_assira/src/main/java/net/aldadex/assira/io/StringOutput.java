package net.aldadex.assira.io;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Output stream collecting bytes in memory; toString() decodes them as UTF-8.
 */
public class StringOutput extends ByteArrayOutputStream {

    @Override
    public synchronized String toString() {
        // Malformed bytes decode to the replacement character. The method stays synchronized, like
        // its superclass.
        return toString(StandardCharsets.UTF_8);
    }

}
