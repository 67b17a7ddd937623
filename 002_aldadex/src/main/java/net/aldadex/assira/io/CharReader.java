/*
 * Character input contract that reads single chars, whole arrays or slices, strings of unbounded
 * or given length, and lines.
 */
package net.aldadex.assira.io;

import java.io.IOException;

public interface CharReader {

    char readChar() throws IOException;

    void readChars(char[] buffer) throws IOException;

    void readChars(char[] buffer, int offset, int length) throws IOException;

    String readString() throws IOException;

    String readString(int length) throws IOException;

    String readLine() throws IOException;

}
