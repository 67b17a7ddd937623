package net.aldadex.assira.collection.sets;

import java.util.Set;

import net.aldadex.assira.collection.IntCollection;

/**
 * Set of primitive ints that also acts as Set&lt;Integer&gt;.
 */
public interface IntSet extends IntCollection, Set<Integer> {
}
