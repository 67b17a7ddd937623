/*
 * Query result tied to an origin and a numeric id, readable as a list or stream, where filter, map
 * and join each return a further EQList.
 */
package net.aldadex.esb.query;

import java.util.List;
import java.util.stream.Stream;

import net.aldadex.assira.collection.query.CQuery;

public interface EQList {

	EQOrigin origin();
	
	long qid();
	
	List<Object> list();

	Stream<Object> stream();

	CQuery<Object> cstream();

	EQList filter(String expr, Object... args);

	EQList map(String expr, Object... args);

	EQList join(EQList query);

	EQList join(String field, EQList query);

}
