package net.aldadex.assira.io;

import java.io.IOException;

/**
 * Adds primitive values to byte and character reads.
 */
public interface DataReader extends ByteReader, CharReader {

    /**
     * Every read is declared to throw IOException. A primitive result has no null to stand for
     * missing data.
     */
    boolean readBool() throws IOException;

    int readInt() throws IOException;

    short readShort() throws IOException;

    long readLong() throws IOException;

    float readFloat() throws IOException;

    double readDouble() throws IOException;
}
