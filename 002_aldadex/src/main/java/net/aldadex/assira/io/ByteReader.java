/*
 * Random-access byte input: adds single-byte, array and slice reads to RandomStream positioning.
 */
package net.aldadex.assira.io;

import java.io.IOException;

public interface ByteReader extends RandomStream {

    byte readByte() throws IOException;

    void readBytes(byte[] buffer) throws IOException;

    void readBytes(byte[] buffer, int offset, int length) throws IOException;

}
