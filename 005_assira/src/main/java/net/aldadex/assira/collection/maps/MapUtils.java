package net.aldadex.assira.collection.maps;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.Generated;

import net.aldadex.assira.collection.ACollection;
import net.aldadex.assira.collection.CollectionUtils;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.iterators.RemoveIterator;
import net.aldadex.assira.collection.sets.SetUtils;
import net.aldadex.assira.functional.covariant.ProjectionFunction;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.text.StringTraits;

/**
 * Collection of maps utils
 */
public final class MapUtils {

    /**
     * Value adapter
     *
     * @param <K>       key type
     * @param <TV>      supplied value type
     * @param <RV>      result value type
     * @param map       map to wrap
     * @param transform value transformer
     * @return value-adapted map
     */
    public static <K, TV, RV> Map<K, RV> valueAdapter(final Map<K, TV> map, final Function<? super TV, ? extends RV> transform) {
        return new MapAdapter<>(map, transform, null);
    }

    /**
     * Value projection
     *
     * @param <K>        key type
     * @param <TV>       supplied value type
     * @param <RV>       result value type
     * @param map        map to wrap
     * @param projection value projection
     * @return value-adapted map
     */
    public static <K, TV, RV> Map<K, RV> valueProjection(final Map<K, TV> map, final ProjectionFunction<TV, RV> projection) {
        return new MapAdapter<>(map, projection, (BiFunction<K, RV, RV> & Serializable) (k, v) -> {
            TV prev = map.put(k, projection.invert(v));
            return prev == null ? null : projection.apply(prev);
        });
    }

    /**
     * Value adapter
     *
     * @param <K>     key type
     * @param <TV>    supplied value type
     * @param <RV>    result value type
     * @param map     map to wrap
     * @param getter  getter for values in the map
     * @param inserter value transformer for setting in the resulting map
     * @return value-adapted map
     */
    public static <K, TV, RV> Map<K, RV> valueProjection(final Map<K, TV> map, final Function<? super TV, ? extends RV> getter, final BiFunction<? super K, ? super RV, ? extends RV> inserter) {
        return new MapAdapter<>(map, getter, inserter);
    }

    /**
     * Value delegator
     *
     * @param <K>     key type
     * @param <TV>    supplied value type
     * @param <RV>    result value type
     * @param map     map to wrap
     * @param getter  getter for values in the map
     * @param setter value transformer for additional transformation of fresh inserted values
     * @return value-delegated map
     */
    public static <K, TV, RV> Map<K, RV> valueDelegate(final Map<K, TV> map, final Function<? super TV, ? extends RV> getter, final BiFunction<? super TV, ? super RV, ? extends RV> setter) {
        return new MapDelegate<>(map, getter, setter);
    }

    /**
     * Value adapter
     *
     * @param <K>       key type
     * @param <TV>      supplied value type
     * @param <RV>      result value type
     * @param map       map to wrap
     * @param transform value transformer
     * @return value-adapted map
     */
    public static <K, TV, RV> MultiMap<K, RV> valueAdapter(final MultiMap<K, TV> map, final Function<? super TV, ? extends RV> transform) {
        return new MultiMapAdapter<>(map, transform, null);
    }

    /**
     * Value projection
     *
     * @param <K>        key type
     * @param <TV>       supplied value type
     * @param <RV>       result value type
     * @param map        map to wrap
     * @param projection value projection
     * @return value-adapted map
     */
    public static <K, TV, RV> MultiMap<K, RV> valueProjection(final MultiMap<K, TV> map, final ProjectionFunction<TV, RV> projection) {
        return new MultiMapAdapter<>(map, projection, (k, v) -> {
            TV prev = map.put(k, projection.invert(v));
            return prev == null ? null : projection.apply(prev);
        });
    }

    /**
     * Value adapter
     *
     * @param <K>     key type
     * @param <TV>    supplied value type
     * @param <RV>    result value type
     * @param map     map to wrap
     * @param getter  getter for values in the map
     * @param inserter value transformer for setting in the resulting map
     * @return value-adapted map
     */
    public static <K, TV, RV> MultiMap<K, RV> valueProjection(final MultiMap<K, TV> map, final Function<? super TV, ? extends RV> getter, final BiFunction<? super K, ? super RV, ? extends RV> inserter) {
        return new MultiMapAdapter<>(map, getter, inserter);
    }

    /**
     * Value delegator
     *
     * @param <K>     key type
     * @param <TV>    supplied value type
     * @param <RV>    result value type
     * @param map     map to wrap
     * @param getter  getter for values in the map
     * @param setter value transformer for additional transformation of fresh inserted values
     * @return value-delegated map
     */
    public static <K, TV, RV> MultiMap<K, RV> valueDelegate(final MultiMap<K, TV> map,  final Function<? super TV, ? extends RV> getter, final BiFunction<? super TV, ? super RV, ? extends RV> setter) {
        return new MultiMapDelegate<>(map, getter, setter);
    }
    
    /**
     * Filter out keys
     * 
     * @param <K> key type
     * @param <V> values type
     * @param content map to wrap
     * @param acceptor predicate with conditions
     * @return key-filter map
     */
    public static <K, V> Map<K, V> keyFilter(final Map<K, V> content, Predicate<Object> acceptor) {
        return new KeyFilter<>(content, acceptor);
    }
    
    /**
     * Remap keys
     * 
     * @param <TK> key type
     * @param <RK> remapped keys
     * @param <V> values type
     * @param map map to wrap
     * @param keyMapper key mapper
     * @return remapped map
     */
    public static <TK, RK, V> Map<RK, V> keyMap(final Map<TK, ? extends V> map, final Function<TK, RK> keyMapper) {
        return new KeyAdapter<>(map, keyMapper, Function.identity());
    }
    
    /**
     * Remap keys and values
     * 
     * @param <TK> key type
     * @param <RK> remapped keys
     * @param <TV> values type
     * @param <RV> remapped values
     * @param map map to wrap
     * @param keyMapper key mapper
     * @param valueMapper value mapper
     * @return remapped map
     */
    public static <TK, RK, TV, RV> Map<RK, RV> keyMap(final Map<TK, ? extends TV> map, final Function<TK, RK> keyMapper, final Function<TV, RV> valueMapper) {
        return new KeyAdapter<>(map, keyMapper, valueMapper);
    }

    public static <K, V> MultiMap<K, V> synchronizedMultiMap(final MultiMap<K, V> map) {
        return new SynchronizedMultiMap<>(map);
    }
    
    public static Map<String, Object> flat(final Map<?, ?> source, final String joiner) {
        return flat(new OpenMap<>(), source, joiner);
    }

    public static Map<String, Object> flat(final Map<String, Object> target, final Map<?, ?> source, final String joiner) {

        return flat(target, source, "", (a, b) -> {
            if (StringTraits.isEmpty(a)) {
                return String.valueOf(b);
            } else {
                return a + joiner + b;
            }
        });
    }
    
    public static <K> Map<K, Object> flat(final Map<?, ?> source, final K seed, final BiFunction<K, Object, K> joiner) {
        return flat(new OpenMap<>(), source, seed, joiner);
    }

    private static <K> Map<K, Object> flat(final Map<K, Object> target, final Map<?, ?> source, final K seed, final BiFunction<K, Object, K> joiner) {

        for (var entry : source.entrySet()) {
            var key = joiner.apply(seed, entry.getKey());

            if (entry.getValue() instanceof Map) {
                flat(target, (Map<?, ?>)entry.getValue(), key, joiner);
            } else {
                target.put(key, entry.getValue());
            }
        }

        return target;
    }

    @Generated
    private MapUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    static class SynchronizedSet<E> extends SynchronizedCollection<E> implements Set<E> {

        SynchronizedSet(final Object mutex, final Set<E> s) {
            super(mutex, s);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            
            synchronized (mutex) {
                return c.equals(o);
            }
        }

        @Override
        public int hashCode() {
            synchronized (mutex) {
                return c.hashCode();
            }
        }
    }

    static class SynchronizedCollection<E> implements Collection<E> {

        final Collection<E> c;  // Backing Collection
        final Object mutex;     // Object on which to synchronize

        SynchronizedCollection(final Object mutex, final Collection<E> c) {
            this.c = Objects.requireNonNull(c);
            this.mutex = Objects.requireNonNull(mutex);
        }

        @Override
        public int size() {
            synchronized (mutex) {
                return c.size();
            }
        }

        @Override
        public boolean isEmpty() {
            synchronized (mutex) {
                return c.isEmpty();
            }
        }

        @Override
        public boolean contains(final Object o) {
            synchronized (mutex) {
                return c.contains(o);
            }
        }

        @Override
        public Object[] toArray() {
            synchronized (mutex) {
                return c.toArray();
            }
        }

        @Override
        public <T> T[] toArray(final T[] a) {
            synchronized (mutex) {
                return c.toArray(a);
            }
        }

        @Override
        public Iterator<E> iterator() {
            return c.iterator(); // Must be manually synched by user!
        }

        @Override
        public boolean add(final E e) {
            synchronized (mutex) {
                return c.add(e);
            }
        }

        @Override
        public boolean remove(final Object o) {
            synchronized (mutex) {
                return c.remove(o);
            }
        }

        @Override
        public boolean containsAll(final Collection<?> coll) {
            synchronized (mutex) {
                return c.containsAll(coll);
            }
        }

        @Override
        public boolean addAll(final Collection<? extends E> coll) {
            synchronized (mutex) {
                return c.addAll(coll);
            }
        }

        @Override
        public boolean removeAll(final Collection<?> coll) {
            synchronized (mutex) {
                return c.removeAll(coll);
            }
        }

        @Override
        public boolean retainAll(final Collection<?> coll) {
            synchronized (mutex) {
                return c.retainAll(coll);
            }
        }

        @Override
        public void clear() {
            synchronized (mutex) {
                c.clear();
            }
        }

        @Override
        public String toString() {
            synchronized (mutex) {
                return c.toString();
            }
        }

        @Override
        public void forEach(final Consumer<? super E> consumer) {
            synchronized (mutex) {
                c.forEach(consumer);
            }
        }

        @Override
        public boolean removeIf(final Predicate<? super E> filter) {
            synchronized (mutex) {
                return c.removeIf(filter);
            }
        }

        @Override
        public Spliterator<E> spliterator() {
            return c.spliterator(); // Must be manually synched by user!
        }

        @Override
        public Stream<E> stream() {
            return c.stream(); // Must be manually synched by user!
        }

        @Override
        public Stream<E> parallelStream() {
            return c.parallelStream(); // Must be manually synched by user!
        }
    }
    
    private static class SynchronizedMultiMap<K, V> implements MultiMap<K, V>, Serializable {

        private final Object mutex = new Serializable() {
        };

        private final MultiMap<K, V> data;
        
        private transient Set<K> keySet;
        private transient Set<Entry<K, V>> entrySet;
        private transient Collection<V> values;

        public SynchronizedMultiMap(MultiMap<K, V> data) {
            this.data = data;
        }

        @Override
        public Collection<V> getAll(Object key) {
            synchronized (mutex) {
                return new SynchronizedCollection<>(mutex, data.getAll(key));
            }
        }

        @Override
        public int size() {
            synchronized (mutex) {
                return data.size();
            }
        }
        
        @Override
        public boolean isEmpty() {
            synchronized (mutex) {
                return data.isEmpty();
            }
        }

        @Override
        public boolean containsKey(Object key) {
            synchronized (mutex) {
                return data.containsKey(key);
            }
        }

        @Override
        public boolean containsValue(Object value) {
            synchronized (mutex) {
                return data.containsValue(value);
            }
        }

        @Override
        public V get(Object key) {
            synchronized (mutex) {
                return data.get(key);
            }
        }

        @Override
        public V put(K key, V value) {
            synchronized (mutex) {
                return data.put(key, value);
            }
        }

        @Override
        public V remove(Object key) {
            synchronized (mutex) {
                return data.remove(key);
            }
        }

        @Override
        public void putAll(Map<? extends K, ? extends V> m) {
            synchronized (mutex) {
                data.putAll(m);
            }
        }

        @Override
        public void clear() {
            synchronized (mutex) {
                data.clear();
            }
        }

        @Override
        public Set<K> keySet() {
            synchronized (mutex) {
                if (keySet==null)
                    keySet = new SynchronizedSet<>(mutex, data.keySet());
                return keySet;
            }
        }

        @Override
        public Collection<V> values() {
            synchronized (mutex) {
                if (values==null)
                    values = new SynchronizedCollection<>(mutex, data.values());
                return values;
            }
        }

        @Override
        public Set<Entry<K, V>> entrySet() {
            synchronized (mutex) {
                if (entrySet==null)
                    entrySet = new SynchronizedSet<>(mutex, data.entrySet());
                return entrySet;
            }
        }

        @Override
        public V get(Object key, BinaryOperator<V> fold) {
            synchronized (mutex) {
                return data.get(key, fold);
            }
        }

        @Override
        public boolean containsEntry(Object key, Object value) {
            synchronized (mutex) {
                return data.containsEntry(key, value);
            }
        }

        @Override
        public void putAll(K key, Iterable<? extends V> values) {
            synchronized (mutex) {
                data.putAll(key, values);
            }
        }

        @Override
        public V replace(K key, V value) {
            synchronized (mutex) {
                return data.replace(key, value);
            }
        }

        @Override
        public Collection<V> replaceAll(K key, Collection<V> values) {
            synchronized (mutex) {
                return data.replaceAll(key, values);
            }
        }

        @Override
        public boolean remove(Object key, Object value) {
            synchronized (mutex) {
                return data.remove(key, value);
            }
        }

        @Override
        public Collection<V> removeAll(Object key) {
            synchronized (mutex) {
                return data.removeAll(key);
            }
        }

        @Override
        public Set<K> uniqueKeySet() {
            synchronized (mutex) {
                return data.uniqueKeySet();
            }
        }

        @Override
        public V getOrDefault(Object key, V defaultValue) {
            synchronized (mutex) {
                return data.getOrDefault(key, defaultValue);
            }
        }

        @Override
        public void forEach(BiConsumer<? super K, ? super V> action) {
            synchronized (mutex) {
                data.forEach(action);
            }
        }

        @Override
        public void replaceAll(BiFunction<? super K, ? super V, ? extends V> function) {
            synchronized (mutex) {
                data.replaceAll(function);
            }
        }

        @Override
        public V putIfAbsent(K key, V value) {
            synchronized (mutex) {
                return data.putIfAbsent(key, value);
            }
        }

        @Override
        public boolean replace(K key, V oldValue, V newValue) {
            synchronized (mutex) {
                return data.replace(key, oldValue, newValue);
            }
        }

        @Override
        public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
            synchronized (mutex) {
                return data.computeIfAbsent(key, mappingFunction);
            }
        }

        @Override
        public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
            synchronized (mutex) {
                return data.computeIfPresent(key, remappingFunction);
            }
        }

        @Override
        public V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
            synchronized (mutex) {
                return data.compute(key, remappingFunction);
            }
        }

        @Override
        public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
            synchronized (mutex) {
                return data.merge(key, value, remappingFunction);
            }
        }

        @Override
        public boolean equals(Object o) {
            return this == o
                    || data.equals(o);
        }

        @Override
        public int hashCode() {
            return Objects.hash(data);
        }
    }
    
    private static class KeyFilter<K, V> extends AMap<K, V> {

        protected final Map<K, V> content;
        protected final Predicate<Object> filter;

        KeyFilter(final Map<K, V> content, final Predicate<Object> acceptor) {
            this.content = content;
            this.filter = acceptor;
        }

        @Override
        public Set<Entry<K, V>> entrySet() {
            return new KeyMapEntrySet();
        }

        @Override
        public int size() {
            return entrySet().size();
        }

        @Override
        public boolean containsValue(Object value) {
            return super.containsValue(value);
        }

        @Override
        public V get(final Object key) {
            return filter.test(key) ? content.get($key(key)) : null;
        }

        @Override
        public V getOrDefault(final Object key, final V defaultValue) {
            return filter.test(key) ? content.getOrDefault($key(key), defaultValue) : defaultValue;
        }

        @Override
        public boolean containsKey(final Object key) {
            return filter.test(key) && content.containsKey($key(key));
        }

        @Override
        public V put(final K key, final V value) {
            return content.put($key(key), value);
        }

        @Override
        public void putAll(final Map<? extends K, ? extends V> m) {
            for (Entry<? extends K, ? extends V> e : m.entrySet()) {
                K key = e.getKey();
                V value = e.getValue();
                content.put($key(key), value);
            }
        }

        @Override
        public V remove(final Object key) {
            return filter.test(key) ? content.remove($key(key)) : null;
        }

        @Override
        public V putIfAbsent(K key, V value) {
            return content.putIfAbsent($key(key), value);
        }

        @Override
        public boolean remove(Object key, Object value) {
            return filter.test(key) && content.remove($key(key), value);
        }

        @Override
        public boolean replace(K key, V oldValue, V newValue) {
            return content.replace($key(key), oldValue, newValue);
        }

        @Override
        public V replace(K key, V value) {
            return content.replace($key(key), value);
        }

        @Override
        public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
            return content.computeIfAbsent($key(key), mappingFunction);
        }

        @Override
        public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
            return content.computeIfPresent($key(key), remappingFunction);
        }

        @Override
        public V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
            return content.compute($key(key), remappingFunction);
        }

        @Override
        public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
            return content.merge($key(key), value, remappingFunction);
        }

        @SuppressWarnings("unchecked")
        private K $key(final Object key) {
            return (K) key;
        }

        @SuppressWarnings("unchecked")
        private Entry<K, V> $toSimpleEntry(final Entry<?, ?> entry) {
            K k = (K) entry.getKey();
            V v = (V) entry.getValue();
            return new AbstractMap.SimpleEntry<>(k, v);
        }

        private final class KeyMapEntrySet extends ACollection<Entry<K, V>> implements Set<Entry<K, V>>, Serializable {

            private static final long serialVersionUID = 1L;

            private final Set<Entry<K, V>> entries;

            @SuppressWarnings("unchecked")
            private KeyMapEntrySet() {
                entries = content.entrySet();
            }

            @Override
            public boolean contains(Object o) {
                return o instanceof Entry && filter.test(((Entry<?, ?>) o).getKey()) && entries.contains($toSimpleEntry((Entry<?, ?>) o));
            }

            @Override
            public boolean add(final Entry<K, V> e) {
                return entries.add($toSimpleEntry(e));
            }

            /**
             * Walks a copy of the accepted entries, so removing through the iterator removes from
             * the map without disturbing the walk.
             */
            @Override
            public Iterator<Entry<K, V>> iterator() {
                return new RemoveIterator<>(accepted(new ArrayList<>(entries).iterator()), entries::remove);
            }

            /**
             * Counts on the map's own entries; only the iterator needs a copy.
             */
            @Override
            public int size() {
                return IteratorUtils.size(accepted(entries.iterator()));
            }

            private Iterator<Entry<K, V>> accepted(Iterator<Entry<K, V>> walker) {
                return IteratorUtils.filter(walker, e -> filter.test(e.getKey()));
            }

            @Override
            public int hashCode() {
                return stream().mapToInt(Objects::hashCode).sum();
            }

            @Override
            public boolean equals(final Object obj) {

                if (obj instanceof Set<?>) {
                    Set<?> that = (Set<?>) obj;
                    return this.size() == that.size() && this.containsAll(that);
                } else {
                    return false;
                }
            }
        }
    }
    
    private static class KeyAdapter<TK, RK, TV, RV> extends AMap<RK, RV> {

        private final Map<TK, ? extends TV> content;
        private final Function<TK, RK> kmap;
        private final Function<TV, RV> vmap;

        public KeyAdapter(final Map<TK, ? extends TV> content, Function<TK, RK> kmap, Function<TV, RV> vmap) {
            this.content = content;
            this.kmap = kmap;
            this.vmap = vmap;
        }

        @Override
        public int size() {
            return content.size();
        }

        @Override
        public boolean containsKey(Object key) {
            try {
                return content.keySet().stream().anyMatch(k -> Objects.equals(kmap.apply(k), key));
            } catch (ClassCastException e) {
                return false;
            }
        }

        @Override
        public RV get(Object key) {
            try {
                for (Entry<TK, ? extends TV> e : content.entrySet()) {
                    if (Objects.equals(kmap.apply(e.getKey()), key)) {
                        return vmap.apply(e.getValue());
                    }
                }
                return null;
            } catch (ClassCastException e) {
                return null;
            }
        }

        @Override
        public boolean containsValue(Object value) {
            try {
                return content.containsValue(vmap.apply((TV)value));
            } catch (ClassCastException e) {
                return false;
            }
        }

        @Override
        public Set<RK> keySet() {
            return SetUtils.map(content.keySet(), kmap);
        }

        @Override
        public Collection<RV> values() {
            return CollectionUtils.map(content.values(), vmap);
        }

        @Override
        public Set<Entry<RK, RV>> entrySet() {
            return SetUtils.map(content.entrySet(), e -> new AbstractMap.SimpleEntry<>(kmap.apply(e.getKey()), vmap.apply(e.getValue())));
        }
    }
    
    static class EmptyMultiMap<K, V> extends AMap<K, V> implements MultiMap<K, V> {

        private static final long serialVersionUID = 1L;

        @Override
        public Set<Entry<K, V>> entrySet() {
            return Collections.<Entry<K, V>>emptySet();
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean containsKey(Object key) {
            return false;
        }

        @Override
        public boolean containsValue(final Object value) {
            return false;
        }

        @Override
        public V get(final Object key) {
            return null;
        }

        @Override
        public Collection<V> getAll(Object key) {
            return Collections.emptyList();
        }
    }
    
    private static class MultiMapDelegate<K, TV, RV> extends MapDelegate<K, TV, RV> implements MultiMap<K, RV> {

        private static final long serialVersionUID = 1L;
        private final MultiMap<K, TV> mcontent;

        public MultiMapDelegate(final MultiMap<K, TV> content,  final Function<? super TV, ? extends RV> getter, final BiFunction<? super TV, ? super RV, ? extends RV> setter) {
            super(content, getter, setter);
            this.mcontent = content;
        }

        @Override
        public Collection<RV> getAll(Object key) {
            return CollectionUtils.map(mcontent.getAll(key), getter);
        }
    }
    
    private static class MultiMapAdapter<K, TV, RV> extends MapAdapter<K, TV, RV> implements MultiMap<K, RV> {

        private static final long serialVersionUID = 1L;
        private final MultiMap<K, TV> mcontent;

        public MultiMapAdapter(final MultiMap<K, TV> mcontent, final Function<? super TV, ? extends RV> function, final BiFunction<? super K, ? super RV, ? extends RV> setter) {
            super(mcontent, function, setter);
            this.mcontent = mcontent;
        }

        @Override
        public Collection<RV> getAll(Object key) {
            return CollectionUtils.map(mcontent.getAll(key), function);
        }
    }
    
    private static class MapDelegate<K, TV, RV> extends AMap<K, RV> implements Map<K, RV> {

        private static final long serialVersionUID = 1L;

        protected final Map<K, TV> content;
        protected final Function<? super TV, ? extends RV> getter;
        protected final BiFunction<? super TV, ? super RV, ? extends RV> setter;

        public MapDelegate(final Map<K, TV> content, final Function<? super TV, ? extends RV> getter, final BiFunction<? super TV, ? super RV, ? extends RV> setter) {
            this.content = content;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        public int size() {
            return content.size();
        }

        @Override
        public boolean containsKey(Object key) {
            return content.containsKey(key);
        }
        
        @Override
        public boolean containsValue(Object value) {
            return values().contains(value);
        }

        @Override
        public RV get(final Object key) {
            TV stored = content.get(key);
            return null != stored ? getter.apply(stored) : null;
        }

        @Override
        public RV put(final K key, final RV value) {
            TV original = content.get(key);
            return null != original ? setter.apply(original, value) : null;
        }

        @Override
        public Set<K> keySet() {
            return content.keySet();
        }

        @Override
        public Collection<RV> values() {
            return CollectionUtils.map(content.values(), getter);
        }

        @Override
        public Set<Entry<K, RV>> entrySet() {
            return SetUtils.map(content.entrySet(), e -> new EntryWrapper(e));
        }

        private final class EntryWrapper extends AEntry<K, RV> {

            private final Entry<K, TV> delegate;

            public EntryWrapper(final Entry<K, TV> delegate) {
                this.delegate = delegate;
            }

            @Override
            public K getKey() {
                return delegate.getKey();
            }

            @Override
            public RV getValue() {
                return getter.apply(delegate.getValue());
            }

            @Override
            public RV setValue(final RV value) {
                return setter.apply(delegate.getValue(), value);
            }
        }

    }
    
    private static class MapAdapter<K, TV, RV> extends AMap<K, RV> implements Map<K, RV> {

        private static final long serialVersionUID = 1L;

        private static final BiFunction NSE = (BiFunction<Object, Object, Object> & Serializable) (a, b) -> {
            throw new UnsupportedOperationException();
        };

        protected final Map<K, TV> content;
        protected final Function<? super TV, ? extends RV> function;
        protected final BiFunction<? super K, ? super RV, ? extends RV> inserter;

        @SuppressWarnings("unchecked")
        public MapAdapter(final Map<K, TV> content, final Function<? super TV, ? extends RV> function, final BiFunction<? super K, ? super RV, ? extends RV> setter) {
            this.content = content;
            this.function = function;
            this.inserter = null != setter ? setter : NSE;
        }

        @Override
        public int size() {
            return content.size();
        }

        @Override
        public boolean containsKey(Object key) {
            return content.containsKey(key);
        }

        @Override
        public boolean containsValue(final Object value) {
            return content.values().stream()
                    .map(function)
                    .anyMatch(rv -> CompareUtils.equals(rv, value));
        }
        
        @Override
        public void clear() {
            content.clear();
        }

        @Override
        public RV remove(final Object key) {
            TV prev = content.remove(key);
            return prev == null ? null : function.apply(prev);
        }

        @Override
        public Set<K> keySet() {
            return content.keySet();
        }

        @Override
        public Collection<RV> values() {
            return CollectionUtils.map(content.values(), function);
        }

        @Override
        public Set<Entry<K, RV>> entrySet() {
            return SetUtils.map(content.entrySet(), e -> new EntryAdapter(e));
        }

        @Override
        public RV get(final Object key) {
            TV stored = content.get(key);
            return null != stored ? function.apply(stored) : null;
        }

        @Override
        public RV put(final K key, final RV value) {
            return inserter.apply(key, value);
        }

        private final class EntryAdapter extends AEntry<K, RV> {

            private final Entry<K, TV> delegate;

            public EntryAdapter(final Entry<K, TV> delegate) {
                this.delegate = delegate;
            }

            @Override
            public K getKey() {
                return delegate.getKey();
            }

            @Override
            public RV getValue() {
                return function.apply(delegate.getValue());
            }

            @Override
            public RV setValue(final RV value) {
                return inserter.apply(delegate.getKey(), value);
            }
        }
    }

}
