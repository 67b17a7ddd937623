/*
 * Builds a HashComparator whose hash codes and order are set by hand for test keys. Each key from
 * a TItems list gets a record whose hash and order both start at its list position. hash, order
 * and uorder then overwrite these values. hashCode and compare only read the records, so every key
 * passed to them must have been registered.
 */
package net.aldadex.assira.test;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.aldadex.assira.collection.HashComparator;

public class TComparator<K> implements HashComparator<K> { // NOPMD abstract

    private final Map<K, HGRecord> records;

    public TComparator(TMap.TItems<K, ?> items) { // NOPMD abstract
        this.records = new LinkedHashMap<>();
        int i = 0;
        for (TMap.TItem<K, ?> item : items) {
            // A key seen twice keeps its first place in the map but takes the later counter value,
            // so the map ends up smaller than the list.
            this.records.put(item.key(), new HGRecord(i, i));
            i++;
        }
    }

    public TComparator(TCollection.TItems<K> items) { // NOPMD abstract
        this.records = new LinkedHashMap<>();
        int i = 0;
        for (TCollection.TItem<K> item : items) {
            this.records.put(item.value(), new HGRecord(i, i));
            i++;
        }
    }

    public TComparator<K> hash(int... hashes) {
        // Spreads the given hashes over consecutive blocks of ceil(size / count) records. With 5
        // records and hashes 7, 9 the block size is 3, so records 0 to 2 get 7 and records 3 to 4
        // get 9.
        int mi = (int) Math.ceil((double) this.records.size() / hashes.length);
        int i = 0;
        for (HGRecord r : this.records.values()) {
            r.hash = hashes[i / mi];
            i++;
        }

        return this;
    }

    public TComparator<K> hash(int h, K key) {
        this.records.get(key).hash = h;
        return this;
    }

    public TComparator<K> order(int... values) {
        // Uses the same block split as hash, applied to the order values.
        int mi = (int) Math.ceil((double) this.records.size() / values.length);
        int i = 0;
        for (HGRecord r : this.records.values()) {
            r.order = values[i / mi];
            i++;
        }

        return this;
    }

    public TComparator<K> order(int v, K key) {
        this.records.get(key).order = v;
        return this;
    }

    /**
     * Walks the records in groups of three, setting (hash, order) to (i, i), (i, i) and (i, i +
     * 1), with i advancing by 2. Six records thus get orders 0, 0, 1, 2, 2, 3, which follows the
     * variant pattern of TCollection.urange.
     */
    public TComparator<K> uorder() {

        int i = 0;
        Iterator<HGRecord> iterator = this.records.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().set(i, i);
            if (!iterator.hasNext()) break;
            iterator.next().set(i, i);
            if (!iterator.hasNext()) break;
            iterator.next().set(i, i + 1);
            i += 2;
        }

        return this;
    }

    @Override
    public int hashCode(K object) {
        return this.records.get(object).hash;
    }

    public int[] hashCodes(TMap.TItems<K, ?> items) {
        int[] array = new int[items.data.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = this.hashCode(items.at(i).key());
        }
        return array;
    }

    public int[] hashCodes(TCollection.TItems<K> items) {
        int[] array = new int[items.data.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = this.hashCode(items.at(i).value());
        }
        return array;
    }

    @Override
    public int compare(K o1, K o2) {
        return this.records.get(o1).order - this.records.get(o2).order;
    }

    public void dump(PrintStream out) {
        int i = 0;
        for (HGRecord r : this.records.values()) {
            out.printf("%4d. %4d : %4d%n", i++, r.hash, r.order);
        }
    }

    private static final class HGRecord {

        public int hash;
        public int order;

        public HGRecord(int hash, int order) {
            this.set(hash, order);
        }

        public HGRecord set(int hash, int order) {
            this.hash = hash;
            this.order = order;
            return this;
        }
    }
}
