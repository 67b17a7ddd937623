/*
 * Combines random-access byte reading and byte writing in one type.
 */
package net.aldadex.assira.io;

public interface ByteStream extends ByteReader, ByteWriter {

}
