/*
 * Joins character reading and character writing into one two-way type.
 */
package net.aldadex.assira.io;

public interface CharStream extends CharReader, CharWriter {

}
