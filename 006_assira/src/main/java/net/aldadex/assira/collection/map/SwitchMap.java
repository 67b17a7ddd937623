package net.aldadex.assira.collection.map;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import net.aldadex.assira.collection.ArrayUtils;

/**
 * Efficient data structure for storing mappings of Comparable keys to any kind values.
 *
 * Map of constant length, as length of sorted keys and values are equal.
 *
 * @param <K> - type of the key
 * @param <V> - type of the value
 */
public final class SwitchMap<K extends Comparable<K>, V> implements Map<K, V> {


    private static final String TEXT_IMMUTABLE = "list of keys is immutable.";
    /**
     * keys stays sorted so get, put and containsKey can use binary search; values[i] always
     * belongs to keys[i].
     */
    private final K[] keys;
    private final V[] values;

    private SwitchMap(int keys, int values) {
	if (keys != values) {
            throw new IllegalArgumentException("length of keys & values must be equal");
        }

	// Keys are created as a Comparable array; values as an Object array, so any value type can be
	// stored.
	this.keys = (K[]) new Comparable[keys];
	this.values = (V[]) new Object[values];
    }

    /**
     * initialize switch map using keys and values.
     * Both arrays must be equal in length.
     * Elements of both arrays are paired with each other and both arrays are sorted together.
     *
     * @param keys
     * @param values
     * @throws IllegalArgumentException
     */
    public SwitchMap(K[] keys, V[] values) {
	this(keys.length, values.length);

	System.arraycopy(keys, 0, this.keys, 0, keys.length);
	System.arraycopy(values, 0, this.values, 0, values.length);

	// Sorts the key array and moves each value along with its key, keeping the pairing.
	ArrayUtils.sort(this.values, this.keys);
    }

    /**
     * initialize switch map using array of entries.
     * Keys and values of the entries are paired with each other and sorted together.
     *
     * @param entries
     */
    public SwitchMap(Entry<K, V>[] entries) {
	this(entries.length, entries.length);

	int index = 0;
	for (Entry<K, V> entry : entries) {
            this.keys[index] = entry.getKey();
            this.values[index] = entry.getValue();
            index++;
        }

	ArrayUtils.sort(values, keys);
    }

    /**
     * initialize switch map using entries of sorted map, in the order of the map.
     *
     * @param tree
     */
    public SwitchMap(SortedMap<? extends K, ? extends V> tree) {
        // A sorted map with natural ordering already yields its keys in order; others are sorted below.
        this(tree.size(), tree.size());

	int i = 0;
	for (Map.Entry<? extends K, ? extends V> entry : tree.entrySet()) {
            this.keys[i] = entry.getKey();
            this.values[i] = entry.getValue();
            i++;
        }

	if (tree.comparator() != null) {
            ArrayUtils.sort(this.values, this.keys);
        }
    }

    /**
     * keys array, then ordered accordingly.
     * all values are initially null.
     * newly created map will have the same length as keys array.
     * 
     * @param keys
     */
    public SwitchMap(K[] keys) {
	this(keys.length, keys.length);

	System.arraycopy(keys, 0, this.keys, 0, keys.length);
	// Only keys are given here, so all values start as null.
	Arrays.sort(this.keys);
    }

    /**
     * keys collection, then ordered accordingly.
     * all values are initially null.
     * newly created map will have the same length as keys collection.
     * 
     * @param keys
     */
    public SwitchMap(Collection<K> keys) {
	this(keys.size(), keys.size());

	int index = 0;
	for (K key : keys) {
            this.keys[index++] = key;
        }

	Arrays.sort(this.keys);
    }

    @Override
    public int size() {
	return keys.length;
    }

    @Override
    public boolean isEmpty() {
	return keys.length == 0;
    }

    @Override
    public boolean containsKey(Object key) {
	// This relies on the keys being sorted; it compares the given key with the stored ones, so it
	// must be comparable with them.
	return Arrays.binarySearch(keys, key) >= 0;
    }

    @Override
    public boolean containsValue(Object value) {
	// Null values are matched by identity, all others with equals.
	if (value == null) {
            for (int i = 0; i < values.length; i++) {
		if (values[i] == null) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < values.length; i++) {
		if (value.equals(values[i])) {
                    return true;
                }
            }
        }

	return false;
    }

    @Override
    public V get(Object key) {
	int index = Arrays.binarySearch(keys, key);
	return index < 0 ? null : values[index];
    }

    @Override
    public V put(K key, V value) {
	int index = Arrays.binarySearch(keys, key);

	// Only existing keys can be updated; the key set is fixed once the map is built.
	if (index < 0) {
            throw new UnsupportedOperationException(TEXT_IMMUTABLE);
        }

	V prev = values[index];
	values[index] = value;

	return prev;
    }

    @Override
    public V remove(Object key) {
	throw new UnsupportedOperationException(TEXT_IMMUTABLE);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
	// A larger map must contain a key not in this one, so it is rejected before any change; a
	// smaller map can still fail partway through and leave earlier puts in place.
	if (map.size() > size()) {
            throw new UnsupportedOperationException(TEXT_IMMUTABLE);
        }

	for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
	throw new UnsupportedOperationException(TEXT_IMMUTABLE);
    }

    @Override
    public Set<K> keySet() {
	return new KeySet();
    }

    @Override
    public Collection<V> values() {
	// Backed by the values array, so set on this list changes the map, but add and remove are not
	// supported.
	return Arrays.asList(values);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
	return new EntrySet();
    }

    private class KeyIterator implements Iterator<K> {

	/**
	 * Starts before the first key; next moves forward first and then reads.
	 */
	private int index = -1;

	@Override
	public boolean hasNext() {
            return index + 1 < keys.length;
	}

	@Override
	public K next() {
            return keys[++index];
	}

	@Override
	public void remove() {
            throw new UnsupportedOperationException(TEXT_IMMUTABLE);
	}
    }

    private class EntryIterator implements Iterator<Entry<K, V>> {

	private int index = -1;

	@Override
	public boolean hasNext() {
            return index + 1 < keys.length;
	}

	@Override
	public Entry<K, V> next() {
            index++;
            return new AbstractMap.SimpleImmutableEntry<K, V>(keys[index], values[index]);
	}

	@Override
	public void remove() {
            throw new UnsupportedOperationException(TEXT_IMMUTABLE);
	}
    }

    private class KeySet extends AbstractSet<K> {

	@Override
	public int size() {
            return keys.length;
	}

	@Override
	public boolean contains(Object key) {
            return SwitchMap.this.containsKey(key);
	}

	@Override
	public Iterator<K> iterator() {
            return new KeyIterator();
	}
    }

    private class EntrySet extends AbstractSet<Entry<K, V>> {

	@Override
	public int size() {
            return keys.length;
	}

	@Override
	public boolean contains(Object object) {
            if (!(object instanceof Entry<?, ?>)) {
                return false;
            }

            Entry<K, V> entry = (Entry<K, V>) object;
            V value = SwitchMap.this.get(entry.getKey());

            // A null value here may mean either a missing key or a key mapped to null; both match
            // only an entry whose value is null.
            if (null == value) {
                return entry.getValue() == null;
            }

            return value.equals(entry.getValue());
	}

	@Override
	public Iterator<Entry<K, V>> iterator() {
            return new EntryIterator();
	}
    }
}
