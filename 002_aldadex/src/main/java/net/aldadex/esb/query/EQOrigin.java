/*
 * Names the source that a query result comes from, as returned by EQList.origin().
 */
package net.aldadex.esb.query;

public interface EQOrigin {
	String name();
}
