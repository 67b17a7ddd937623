/*
 * Typed output contract: adds boolean, int, short, long, float and double writes to byte and char
 * writing.
 */
package net.aldadex.assira.io;

import java.io.IOException;

public interface DataWriter extends ByteWriter, CharWriter {

    void writeBool(boolean value) throws IOException;

    void writeInt(int value) throws IOException;

    void writeShort(short value) throws IOException;

    void writeLong(long value) throws IOException;

    void writeFloat(float value) throws IOException;

    void writeDouble(double value) throws IOException;
}
