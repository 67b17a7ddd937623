/*
 * Stores values under pairs of enum constants as an EnumMap of rows, with one inner EnumMap for
 * each x constant. The constructor creates every row up front, so each operation can index
 * data.get(x) directly without a null check. clear empties the rows but keeps them. reduceZ and
 * reduceY copy each row's keys or values into lists in enum declaration order.
 */
package net.aldadex.assira.collection.map;

import java.util.ArrayList;
import java.util.EnumMap;

public final class CrossEnumMap<KX extends Enum<KX>, KY extends Enum<KY>, V> implements CrossMap<KX, KY, V> {

    private final EnumMap<KX, EnumMap<KY, V>> data;

    public CrossEnumMap(Class<KX> xclass, Class<KY> yclass) {
        this.data = new EnumMap<>(xclass);
        for (var x : xclass.getEnumConstants()) {
            // All rows are created here, and no code adds or removes a row afterwards.
            this.data.put(x, new EnumMap<KY, V>(yclass));
        }
    }

    @Override
    public boolean contains(KX x, KY y) {
        return this.data.get(x).containsKey(y);
    }

    @Override
    public V put(KX x, KY y, V value) {
        // The old value is read before the put so it can be returned.
        var prev = this.data.get(x).get(y);
        this.data.get(x).put(y, value);
        return prev;
    }

    @Override
    public V remove(KX x, KY y) {
        var prev = this.data.get(x).get(y);
        this.data.get(x).remove(y);
        return prev;
    }

    @Override
    public V get(KX x, KY y) {
        return this.data.get(x).get(y);
    }

    @Override
    public int size() {
        int size = 0;
        // Sums the row sizes, so the cost grows with the number of x constants, not only with the
        // number of stored values.
        for (var map : this.data.values()) {
            size += map.size();
        }
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public void clear() {
        for (var map : this.data.values()) {
            map.clear();
        }
    }

    @Override
    public MultiMap<KX, KY> reduceZ() {
        var result = new MultiHashMap<KX, KY>();
        for (var entry : this.data.entrySet()) {
            // Every x constant is passed to the result, with an empty list when its row holds
            // nothing.
            result.put(entry.getKey(), new ArrayList<>(entry.getValue().keySet()));
        }
        return result;
    }

    @Override
    public MultiMap<KX, V> reduceY() {
        var result = new MultiHashMap<KX, V>();
        for (var item : this.data.entrySet()) {
            // Values are copied in y-constant order, so positions line up with reduceZ's key lists
            // for the same row.
            result.put(item.getKey(), new ArrayList<>(item.getValue().values()));
        }
        return result;
    }

}
