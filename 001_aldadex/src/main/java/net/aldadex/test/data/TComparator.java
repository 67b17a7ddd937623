/*
 * Provides a HashComparator for tests whose hash code and order are set per key by hand. Each
 * constructor registers keys in item order with hash and order both equal to the position. The
 * LinkedHashMap keeps that order, so the bulk setters assign values in contiguous blocks. hashCode
 * and compare look keys up in that map. A key that was never registered has no record, so the
 * lookup throws NullPointerException. An equal key seen twice replaces the earlier record, leaving
 * fewer records than items.
 */
package net.aldadex.test.data;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.aldadex.assira.collection.HashComparator;

public class TComparator<K> implements HashComparator<K> {
    private final Map<K, HGRecord> records = new LinkedHashMap<>();

    public TComparator(TMapItems<K, ?> items) {
        int i = 0;
        for (TMapItem<K, ?> item : items) {
            this.records.put(item.key(), new HGRecord(i, i));
            ++i;
        }
    }

    public TComparator(TCollection.TItems<K> items) {
        int i = 0;
        for (TCollection.TItem<K> item : items) {
            this.records.put(item.value(), new HGRecord(i, i));
            ++i;
        }
    }

    /**
     * Splits the records into hashes.length blocks of mi = ceil(size / length) each; record i gets
     * hashes[i / mi]. For example, 5 records with hashes (7, 9) give mi = 3, so records 0 to 2 get
     * 7 and records 3 and 4 get 9.
     */
    public TComparator<K> hash(int... hashes) {
        int mi = (int) Math.ceil((double) this.records.size() / hashes.length);
        int i = 0;
        for (HGRecord r : this.records.values()) {
            r.hash = hashes[i / mi];
            ++i;
        }
        return this;
    }

    public TComparator<K> hash(int h, K key) {
        this.records.get(key).hash = h;
        return this;
    }

    public TComparator<K> order(int... values) {
        int mi = (int) Math.ceil((double) this.records.size() / values.length);
        int i = 0;
        for (HGRecord r : this.records.values()) {
            r.order = values[i / mi];
            ++i;
        }
        return this;
    }

    public TComparator<K> order(int v, K key) {
        this.records.get(key).order = v;
        return this;
    }

    /**
     * Walks the records in groups of three. The first two in each group get (i, i) and the third
     * gets (i, i+1), with i rising by 2 for each group. For example, six records become (0,0),
     * (0,0), (0,1), (2,2), (2,2), (2,3). A final partial group stops after whatever records
     * remain.
     */
    public TComparator<K> uorder() {
        int i = 0;
        for (Iterator<HGRecord> iterator = records.values().iterator(); ; i += 2) {
            if (!iterator.hasNext()) {
                break;
            }
            iterator.next().set(i, i);
            if (!iterator.hasNext()) {
                break;
            }
            iterator.next().set(i, i);
            if (!iterator.hasNext()) {
                break;
            }
            iterator.next().set(i, i + 1);
        }

        return this;
    }

    @Override
    public int hashCode(K object) {
        return this.records.get(object).hash;
    }

    public int[] hashCodes(TMapItems<K, ?> items) {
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
        // Subtracts the assigned order values, so any two keys with equal order compare as 0.
        return this.records.get(o1).order - this.records.get(o2).order;
    }

    public void dump(PrintStream out) {
        int i = 0;
        for (HGRecord r : records.values()) {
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
