/*
 * Narrows the SortedMap views to this library's types: range views come back as SortedLookup, and
 * the entry, fast-entry and key sets as ASortedSet, so callers keep the int methods.
 */
package net.aldadex.assira.collection.lookups;

import java.util.Map;
import java.util.SortedMap;

import net.aldadex.assira.collection.sets.ASortedSet;

/**
 * {@link Lookup} kept in key order.
 *
 * @param <K> key type
 */
public interface SortedLookup<K> extends Lookup<K>, SortedMap<K, Integer> {

    @Override
    ASortedSet<Map.Entry<K, Integer>> entrySet();

    @Override
    ASortedSet<LookupEntry<K>> fastEntrySet();

    @Override
    ASortedSet<K> keySet();

    @Override
    SortedLookup<K> subMap(K fromKey, K toKey);

    @Override
    SortedLookup<K> headMap(K toKey);

    @Override
    SortedLookup<K> tailMap(K fromKey);
}
