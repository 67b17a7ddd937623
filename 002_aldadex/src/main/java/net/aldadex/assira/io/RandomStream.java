/*
 * Positioning contract: read or set the position, skip ahead, and query the total size.
 */
package net.aldadex.assira.io;

public interface RandomStream {

    long position(long position);

    long position();

    long skip(long count);

    long size();

}
