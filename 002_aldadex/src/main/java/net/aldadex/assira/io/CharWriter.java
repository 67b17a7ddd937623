/*
 * Character output contract that writes single chars, whole arrays or slices, strings, and strings
 * as lines.
 */
package net.aldadex.assira.io;

import java.io.IOException;

public interface CharWriter {

    void writeChar(char value) throws IOException;

    void writeChars(char[] buffer) throws IOException;

    void writeChars(char[] buffer, int offset, int length) throws IOException;

    void writeString(String buffer) throws IOException;

    void writeLine(String buffer) throws IOException;
}
