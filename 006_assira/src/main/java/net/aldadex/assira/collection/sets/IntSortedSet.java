package net.aldadex.assira.collection.sets;

import java.util.SortedSet;

/**
 * Sorted set of primitive ints that also acts as SortedSet&lt;Integer&gt;.
 */
public interface IntSortedSet extends IntSet, SortedSet<Integer> {
}
