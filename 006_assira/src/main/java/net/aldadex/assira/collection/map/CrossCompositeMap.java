/*
 * Stores values under pairs of keys in one HashMap whose key is a CKey holding both keys, so each
 * operation builds a fresh CKey and delegates to the hash map. reduceZ and reduceY group the
 * stored pairs by x key into new MultiHashMap instances: the first collects y keys, the second
 * collects values.
 */
package net.aldadex.assira.collection.map;

import java.util.HashMap;

public class CrossCompositeMap<KX, KY, V> implements CrossMap<KX, KY, V> {

    private final HashMap<CKey, V> map;

    public CrossCompositeMap() {
        // Default HashMap sizing; the other constructor passes capacity and load factor straight
        // through.
        this.map = new HashMap<>();
    }

    public CrossCompositeMap(int initialCapacity, float loadFactor) {
        this.map = new HashMap<>(initialCapacity, loadFactor);
    }

    @Override
    public boolean contains(KX xKey, KY yKey) {
        return map.containsKey(new CKey(xKey, yKey));
    }

    @Override
    public V put(KX xKey, KY yKey, V value) {
        return this.map.put(new CKey(xKey, yKey), value);
    }

    @Override
    public V remove(KX xKey, KY yKey) {
        return this.map.remove(new CKey(xKey, yKey));
    }

    @Override
    public V get(KX xKey, KY yKey) {
        return this.map.get(new CKey(xKey, yKey));
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public MultiMap<KX, KY> reduceZ() {
        var result = new MultiHashMap<KX, KY>();
        // Adds one item for each stored pair, in HashMap iteration order, so y keys under one x
        // key come in no defined order.
        for (var item : this.map.keySet()) {
            result.putItem(item.xKey, item.yKey);
        }
        return result;
    }

    @Override
    public MultiMap<KX, V> reduceY() {
        var result = new MultiHashMap<KX, V>();
        for (var item : this.map.entrySet()) {
            result.get(item.getKey().xKey).add(item.getValue());
        }
        return result;
    }

    /**
     * Inner, not static, so it can use the enclosing class's KX and KY types.
     */
    private final class CKey {

        private final KX xKey;
        private final KY yKey;

        public CKey(KX xKey, KY yKey) {
            this.xKey = xKey;
            this.yKey = yKey;
        }

        @Override
        public boolean equals(Object object) {
            // An exact class check: null and any other type compare unequal.
            if (object == null || !object.getClass().equals(CKey.class)) {
                return false;
            }
            @SuppressWarnings("unchecked")
            var value = (CKey) object;
            // Two pairs are equal only when both the x keys and the y keys are equal.
            return value.xKey.equals(this.xKey) && value.yKey.equals(this.yKey);
        }

        @Override
        public int hashCode() {
            int prime = 1073676287;
            // Order matters: x hash 1 with y hash 2 gives 1073676289, while x hash 2 with y hash 1
            // gives 2147352575; larger products wrap in int arithmetic.
            return prime * xKey.hashCode() + yKey.hashCode();
        }

    }
}
