/*
 * Byte output contract for single bytes, whole arrays, or an offset-and-length slice of an array.
 */
package net.aldadex.assira.io;

import java.io.IOException;

public interface ByteWriter {

    void writeByte(byte value) throws IOException;

    void writeBytes(byte[] buffer) throws IOException;

    void writeBytes(byte[] buffer, int offset, int length) throws IOException;


}
