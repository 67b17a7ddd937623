/*
 * Stores values under pairs of keys as a HashMap of row HashMaps, keyed first by x and then by y.
 * put creates a row on first use, and remove deletes a row once it is empty. data therefore holds
 * only non-empty rows, and contains and get answer false or null when a row is missing. size sums
 * the row sizes on each call.
 */
package net.aldadex.assira.collection.map;

import java.util.ArrayList;
import java.util.HashMap;

public class CrossHashMap<KX, KY, V> implements CrossMap<KX, KY, V> {

    private static final long serialVersionUID = 3L;

    private final HashMap<KX, HashMap<KY, V>> data;

    public CrossHashMap() {
        this.data = new HashMap<>();
    }

    @Override
    public boolean contains(KX x, KY y) {
        // Checks for the row first so containsKey is never called on a missing row.
        return data.containsKey(x) && data.get(x).containsKey(y);
    }

    @Override
    public V put(KX x, KY y, V value) {
        if (!this.data.containsKey(x)) {
            // Creates the row the first time an x key is used.
            this.data.put(x, new HashMap<>());
        }
        return this.data.get(x).put(y, value);
    }

    @Override
    public V remove(KX x, KY y) {
        if (!this.data.containsKey(x)) {
            return null;
        }
        var value = this.data.get(x).remove(y);
        // Dropping empty rows keeps reduceZ and reduceY from listing x keys that have no entries.
        if (this.data.get(x).isEmpty()) {
            this.data.remove(x);
        }
        return value;
    }

    @Override
    public V get(KX x, KY y) {
        // A missing row means no value, so this returns null instead of reading through a null
        // row.
        return data.containsKey(x) ? this.data.get(x).get(y) : null;
    }

    @Override
    public final MultiMap<KX, KY> reduceZ() {
        var result = new MultiHashMap<KX, KY>();
        for (var entry : this.data.entrySet()) {
            // The keys are copied into a new list, so the result does not share the row's live key
            // set.
            result.put(entry.getKey(), new ArrayList<>(entry.getValue().keySet()));
        }
        return result;
    }

    @Override
    public final MultiMap<KX, V> reduceY() {
        var result = new MultiHashMap<KX, V>();
        for (var item : this.data.entrySet()) {
            result.put(item.getKey(), new ArrayList<>(item.getValue().values()));
        }
        return result;
    }

    @Override
    public int size() {
        // Walks every row, so the cost grows with the number of x keys.
        int sum = 0;
        for (var row : this.data.values()) {
            sum += row.size();
        }
        return sum;
    }

    @Override
    public boolean isEmpty() {
        return 0 == this.size();
    }

    @Override
    public void clear() {
        this.data.clear();
    }
}
