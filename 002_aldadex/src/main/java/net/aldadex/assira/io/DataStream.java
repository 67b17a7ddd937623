/*
 * Pairs typed data reading with typed data writing in a single type.
 */
package net.aldadex.assira.io;

public interface DataStream extends DataReader, DataWriter {

}
