/*
 * Stores one value per pair of enum constants in a table indexed by the two ordinals, with the
 * whole table allocated up front. The constant arrays for each enum class come from a static cache
 * shared by all instances. A null cell means "no mapping", so null cannot be stored as a value.
 * put, remove and entry setValue all write through setValueAt, which keeps size equal to the
 * number of non-null cells. The keys, values and entries views hold no data of their own: their
 * iterators scan the live table and stop once size cells have been produced.
 */
package net.aldadex.assira.collection.maps;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.aldadex.assira.collection.sets.ASet;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.generic.Pair;

/**
 * Map where the keys are enums. CrossMap assumes that universe of the keys is fixed, so it
 * allocates memory needed to store every combination of keys.
 */
public class EnumCrossMap<K1 extends Enum<K1>, K2 extends Enum<K2>, V>
    implements
        CrossMap<K1, K2, V>,
        Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Maps each enum class to its constants array; getSharedKeys supplies Class::getEnumConstants
     * as the function that computes an array for a class.
     */
    private static final Cache<Class<? extends Enum<?>>, Object> KEYS_CACHE = Cache.getInstance();

    private final Class<K1> type1;
    private final Class<K2> type2;

    /**
     * Index i holds the constant whose ordinal is i, because getEnumConstants lists constants in
     * declaration order. Iterators rely on this to turn a cell's indices back into keys.
     */
    private final K1[] universe1;
    private final K2[] universe2;

    /**
     * values[key1.ordinal()][key2.ordinal()] holds the mapped value, or null when that pair has no
     * mapping.
     */
    private final Object[][] values;

    /**
     * Count of non-null cells in values. It is changed only by setValueAt, by the iterator's
     * remove and by clear.
     */
    private int size;

    /**
     * Creates CrossMap with no values stored.
     * 
     * @param type1 universe of first keys
     * @param type2 universe of second keys
     */
    public EnumCrossMap(Class<K1> type1, Class<K2> type2) {

        this.type1 = type1;
        this.type2 = type2;

        this.universe1 = (K1[]) getSharedKeys(type1);
        this.universe2 = (K2[]) getSharedKeys(type2);

        // Every combination gets a cell whether used or not. For example, enums with 3 and 4
        // constants give 12 cells even for a single mapping.
        this.values = new Object[universe1.length][universe2.length];

        this.size = 0;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public boolean containsKey(K1 key1, K2 key2) {
        // get returns null for an empty cell, so a pair counts as present only when its cell is
        // non-null.
        return getOptional(key1, key2).isPresent();
    }

    /**
     * Scans every cell, occupied or not, so passing null returns true as soon as any cell is
     * empty.
     */
    public boolean containsValue(V value) {

        for (int i1 = 0, n1 = universe1.length; i1 < n1; i1++) {
            for (int i2 = 0, n2 = universe2.length; i2 < n2; i2++) {

                if (Objects.equals(values[i1][i2], value)) {
                    return true;
                }

            }
        }

        return false;
    }

    @Override
    public V get(K1 key1, K2 key2) {
        // A null key fails on ordinal() with a NullPointerException; no range check is needed
        // because every ordinal fits the table.
        return getValueAt(key1.ordinal(), key2.ordinal());
    }

    @Override
    public Optional<V> getOptional(K1 key1, K2 key2) {
        return Optional.ofNullable(get(key1, key2));
    }

    @Override
    public V put(K1 key1, K2 key2, V value) {
        return setValueAt(key1.ordinal(), key2.ordinal(), value);
    }

    @Override
    public V remove(K1 key1, K2 key2) {
        // Writing null empties the cell, and setValueAt lowers size only if the cell was occupied.
        // The old value is returned, or null if there was none.
        return setValueAt(key1.ordinal(), key2.ordinal(), null);
    }
    
    protected V getValueAt(int index1, int index2) {
        return (V) values[index1][index2];
    }
    
    /**
     * size changes only on a null/non-null transition. For example, put(A, X, "v") on an empty
     * cell raises size from 0 to 1, put(A, X, "w") then leaves it at 1 and returns "v", and
     * remove(A, X) brings it back to 0.
     */
    protected V setValueAt(int index1, int index2, V value) {
        
        V prev = getValueAt(index1, index2);


        if (value == null) {
            if (prev != null) {
                size--;
            }
        } else {
            if (prev == null) {
                size++;
            }
        }
        
        values[index1][index2] = value;
        return prev;
    }

    public void putAll(CrossMap<K1, K2, ? extends V> values) {
        // Each pair goes through put, so size is counted correctly, and a null value from the
        // source clears the matching cell.
        values.forEachPair((pair, value) -> put(pair.getFirst(), pair.getSecond(), value));
    }

    public void clear() {
        for (int i1 = 0, n1 = universe1.length; i1 < n1; i1++) {
            for (int i2 = 0, n2 = universe2.length; i2 < n2; i2++) {
                values[i1][i2] = null;
            }
        }
        size = 0;
    }

    /**
     * Drops the first key: every stored value is added to an OpenMultiMap under its second key, so
     * values sharing a second key end up together.
     */
    public MultiMap<K2, V> reduceFirst() {

        OpenMultiMap<K2, V> result =  new OpenMultiMap<>();
        
        this.forEach((Consumers.Consumer3<K1, K2, V> & Serializable)(key1, key2, value) -> result.put(key2, value));

        return result;
    }

    public MultiMap<K1, V> reduceSecond() {

        OpenMultiMap<K1, V> result =  new OpenMultiMap<>();
        
        this.forEach((Consumers.Consumer3<K1, K2, V> & Serializable)(key1, key2, value) -> result.put(key1, value));

        return result;
    }

    /**
     * Drops the values and keeps only which key pairs are occupied, as key1 to key2 links.
     */
    public MultiMap<K1, K2> reduceValues() {

        OpenMultiMap<K1, K2> result =  new OpenMultiMap<>();
        
        this.forEach((Consumers.Consumer3<K1, K2, V> & Serializable)(key1, key2, value) -> {
            result.put(key1, key2);
        });

        return result;
    }

    /**
     * Each call returns a new view over the live table, so later changes to the map show through
     * the view.
     */
    public Set<Pair<K1, K2>> keySet() {
        return new Keys();
    }

    public Collection<V> values() {
        return new Values();
    }

    public Set<Map.Entry<Pair<K1, K2>, V>> entrySet() {
        return new Entries();
    }

    private static Object getSharedKeys(Class<? extends Enum<?>> type) {
        return KEYS_CACHE.get(type, Class::getEnumConstants);
    }

    /**
     * Only the entry's key is type-checked through castPair; the value is cast unchecked and is
     * only ever compared with Objects.equals.
     */
    private Optional<Map.Entry<Pair<K1, K2>, V>> castEntry(Object o) {

        if (o instanceof Map.Entry) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;

            return castPair(entry.getKey()).map(x -> (Map.Entry<Pair<K1, K2>, V>) o);
        }

        return Optional.empty();
    }

    /**
     * Both components must be instances of the map's two enum classes; a null component fails
     * isInstance and gives an empty result.
     */
    private Optional<Pair<K1, K2>> castPair(Object o) {

        if (o instanceof Pair) {
            Pair<?, ?> pair = (Pair<?, ?>) o;

            Object key1 = pair.getFirst();
            Object key2 = pair.getSecond();

            if (type1.isInstance(key1) && type2.isInstance(key2)) {
                return Optional.of((Pair<K1, K2>) pair);
            }

        }

        return Optional.empty();
    }

    /**
     * Walks the value table cell by cell, skipping empty cells.
     */
    private abstract class CrossIterator<Q> implements Iterator<Q> {

        /**
         * Number of non-null cells returned so far. hasNext compares it against the map's live
         * size.
         */
        protected int visited;

        /**
         * Starts at -1 so that the first inc moves to cell (0, 0).
         */
        protected int index1 = -1;
        protected int index2;

        @Override
        public boolean hasNext() {
            return visited < size;
        }

        public abstract Q produce();
        
        /**
         * Calls inc until it lands on a non-null cell. index1 moves fastest, so with universes of
         * sizes 2 and 3 the visiting order is (0,0), (1,0), (0,1), (1,1), (0,2), (1,2).
         */
        @Override
        public Q next() {
            
            while(!inc());
            
            visited++;

            return produce();
        }

        /**
         * Moves to the next cell, wrapping index1 to 0 and advancing index2. Once index2 passes
         * the second universe there are no cells left, so it throws NoSuchElementException. It
         * returns whether the new cell is occupied.
         */
        private boolean inc() {
            index1++;
            
            if(index1 >= universe1.length) {
                index1 = 0;
                index2++;
            }
            
            if(index2 >= universe2.length) {
                throw new NoSuchElementException();
            }
            
            return values[index1][index2] != null;

        };

        /**
         * Lowering visited together with size keeps the remaining count right. For example, with
         * size 3 and visited 1, a remove gives size 2 and visited 0, so two more elements are
         * still produced. A second call on an already emptied cell does nothing.
         */
        @Override
        public void remove() {
            if (values[index1][index2] != null) {
                values[index1][index2] = null;
                size--;
                visited--;
            }
        }

    }

    /**
     * Holds indices rather than a copied value, so getValue always reads the current cell.
     * setValue goes through setValueAt, so size stays correct and setting null removes the
     * mapping.
     */
    private class CrossEntry implements Map.Entry<Pair<K1, K2>, V> {

        private final int index1;
        private final int index2;

        @Override
        public Pair<K1, K2> getKey() {
            return Pair.of(universe1[index1], universe2[index2]);
        }

        @Override
        public V getValue() {
            return getValueAt(index1, index2);
        }

        @Override
        public V setValue(V value) {

            V prev = getValueAt(index1, index2);
            setValueAt(index1, index2, value);

            return prev;
        }
        
        public CrossEntry(final int index1, final int index2 ) {
            this.index1 = index1;
            this.index2 = index2;
        }

    }

    private class EntryIterator extends CrossIterator<Map.Entry<Pair<K1, K2>, V>>{
       
        @Override
        public Map.Entry<Pair<K1, K2>, V> produce() {
            return  new CrossEntry(index1, index2);
        }
        
    }
    
    private class KeyIterator  extends CrossIterator<Pair<K1, K2>>  {
        
        @Override
        public Pair<K1, K2> produce() {
            return Pair.of(universe1[index1], universe2[index2]);
        }
    }
    
    private class ValueIterator  extends CrossIterator<V>  {
        
        @Override
        public V produce() {
            return getValueAt(index1, index2);
        }
    }

    private class Entries extends ASet<Map.Entry<Pair<K1, K2>, V>>  {

        @Override
        public Iterator<Map.Entry<Pair<K1, K2>, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public boolean contains(Object o) {

            // Matches only when the stored value for the entry's key equals the entry's value; a
            // matching key with a different value is not contained.
            return castEntry(o)
                .filter(entry -> {

                    Pair<K1, K2> pair = entry.getKey();
                    V prev = EnumCrossMap.this.get(pair.getFirst(), pair.getSecond());

                    return Objects.equals(prev, entry.getValue());

                })
                .isPresent();

        }

        @Override
        public boolean remove(Object o) {

            // Removes only on an exact key-and-value match, going through the map's remove so that
            // size is lowered.
            return castEntry(o)
                .filter(entry -> {

                    Pair<K1, K2> pair = entry.getKey();
                    V prev = EnumCrossMap.this.get(pair.getFirst(), pair.getSecond());

                    return Objects.equals(prev, entry.getValue());

                })
                .map(entry -> {

                    Pair<K1, K2> pair = entry.getKey();
                    EnumCrossMap.this.remove(pair.getFirst(), pair.getSecond());

                    return true;
                })
                .orElse(false);

        }

    }

    private class Values extends ASet<V>  {

        @Override
        public Iterator<V> iterator() {
            return new ValueIterator();
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public boolean contains(Object value) {
            // The cast is unchecked, and containsValue only compares with Objects.equals, so a
            // value of a foreign type simply finds no match.
            return containsValue((V) value);
        }

    }

    private class Keys extends ASet<Pair<K1, K2>>  {

        @Override
        public Iterator<Pair<K1, K2>> iterator() {
            return new KeyIterator();
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public boolean contains(Object value) {
            return castPair(value)
                .map(pair -> containsKey(pair.getFirst(), pair.getSecond()))
                .orElse(false);
        }
        
        @Override
        public boolean remove(Object value) {
            // Reports true only when an occupied cell was cleared, which is when the map's remove
            // returned a non-null previous value.
            return castPair(value)
                .map(pair -> EnumCrossMap.this.remove(pair.getFirst(), pair.getSecond()) != null)
                .orElse(false);
        }
        
    }
}
