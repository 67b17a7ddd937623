/*
 * Stores values in any number of indexes: sorted multisets ordered by a comparator, and sorted
 * multimaps keyed by a function of the value. Every put, remove and rebuild touches all indexes,
 * so each holds the same values, and there is no separate value list. Queries from find hold one
 * lazy selector per filter. The selectors read the indexes only when the query is iterated, sized
 * or streamed, and their results are intersected.
 */
package net.aldadex.assira.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.aldadex.assira.collection.CollectionUtils;
import net.aldadex.assira.collection.maps.ASortedMap;
import net.aldadex.assira.collection.maps.MultiMap;
import net.aldadex.assira.collection.maps.RBTreeMultiMap;
import net.aldadex.assira.collection.sets.ASortedSet;
import net.aldadex.assira.collection.sets.IdentSet;
import net.aldadex.assira.collection.sets.MultiSet;
import net.aldadex.assira.collection.sets.RBTreeMultiSet;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.ValueUtils;

public class IQueryMapTree<V> extends IQueryMapAbstract<V> {

    /**
     * These name-to-indexer maps resolve string index names. The two maps below hold the actual
     * index contents, keyed by the indexer object itself.
     */
    private final Map<String, Comparator> sortIndexer = new HashMap<>();
    private final Map<String, Function> mapIndexer = new HashMap<>();
    private final Map<Comparator, RBTreeMultiSet<V>> sortValues = new HashMap<>();
    private final Map<Function, RBTreeMultiMap<Object, V>> mapValues = new HashMap<>();

    @Override
    public IQueryMap<V> index(String index, Comparator<V> comparator) {
        // Built from the values already stored, so an index added later still covers them.
        RBTreeMultiSet<V> set = new RBTreeMultiSet<>(values().iterator(), comparator);
        sortValues.put(comparator, set);
        sortIndexer.put(index, comparator);
        return this;
    }

    @Override
    public <T> IQueryMap<V> index(String index, Function<V, T> comparator) {
        RBTreeMultiMap<Object, V> map = new RBTreeMultiMap<>();
        for (var item : values()) {
            map.put(comparator.apply(item), item);
        }
        mapValues.put((Function) comparator, map);
        mapIndexer.put(index, comparator);
        return this;
    }

    /**
     * A value is located in each index by its comparator position or by its current function key.
     * It must therefore be removed before its indexed fields change, as update does.
     */
    @Override
    public void remove(V value) {
        for (var index : sortValues.values()) {
            remove0(index, value);
        }
        for (var entry : mapValues.entrySet()) {
            remove0(entry.getValue(), entry.getKey().apply(value), value);
        }
    }

    /**
     * Walks from the first element not below value and stops at the first one that compares
     * differently. Only the first element equal by CompareUtils.equals is removed, so a value put
     * twice needs two removals.
     */
    private void remove0(SortedSet<V> set, V value) {
        var cmp = (Comparator<? super V>) ValueUtils.or(set.comparator(), CompareUtils.comparator());

        var i = set.tailSet(value).iterator();
        while (i.hasNext()) {
            var item = i.next();
            if (cmp.compare(item, value) != 0) {
                return;
            }
            if (CompareUtils.equals(item, value)) {
                i.remove();
                return;
            }
        }
    }

    /**
     * Same walk over the entries under key, matching the stored value rather than the key.
     */
    private void remove0(SortedMap<Object, V> map, Object key, V value) {
        var cmp = CompareUtils.comparator();

        var i = map.tailMap(key).entrySet().iterator();
        while (i.hasNext()) {
            var item = i.next();
            if (cmp.compare(item.getKey(), key) != 0) {
                return;
            }
            if (CompareUtils.equals(item.getValue(), value)) {
                i.remove();
                return;
            }
        }
    }

    /**
     * Rebuilds every index from the current values, for when stored values were changed in place
     * without update.
     */
    @Override
    public void updateAll() {
        // Copied first because values() is a view of an index that these loops clear.
        var items = new ArrayList<>(values());
        for (var index : sortValues.values()) {
            index.clear();
            index.addAll(items);
        }
        for (var entry : mapValues.entrySet()) {
            var fun = entry.getKey();
            var index = entry.getValue();
            index.clear();
            for (var item : items) {
                index.put(fun.apply(item), item);
            }
        }
    }

    /**
     * Rebuilds only the named index, and an unknown name changes nothing. Both maps are checked,
     * so a name used for both kinds is rebuilt in both.
     */
    @Override
    public void updateAll(String index) {
        var items = new ArrayList<>(values());

        var sortKey = sortIndexer.get(index);
        if (sortKey != null) {
            var sortIndex = sortValues.get(sortKey);
            sortIndex.clear();
            sortIndex.addAll(items);
        }

        var mapKey = mapIndexer.get(index);
        if (mapKey != null) {
            var mapIndex = mapValues.get(mapKey);
            mapIndex.clear();
            for (var item : items) {
                mapIndex.put(mapKey.apply(item), item);
            }
        }
    }

    @Override
    public IQuery<V> find() {
        return new IndexedQuery();
    }

    /**
     * Duplicates are stored again rather than replaced. With no index registered, the value is not
     * kept anywhere.
     */
    @Override
    public void put(V value) {
        for (var index : sortValues.values()) {
            index.add(value);
        }
        for (var entry : mapValues.entrySet()) {
            var fun = entry.getKey();
            var index = entry.getValue();
            index.put(fun.apply(value), value);
        }
    }

    @Override
    public void clear() {
        for (var index : sortValues.values()) {
            index.clear();
        }
        for (var index : mapValues.values()) {
            index.clear();
        }
    }

    /**
     * Values are read from whichever comparator index comes first, else from a function index. Any
     * one works, since each holds every value. With no index at all this is empty.
     */
    private Collection<V> values() {
        Optional<Collection<V>> values = CollectionUtils.first(sortValues.values());
        return values.or(() -> CollectionUtils.first(mapValues.values()).map(Map::values))
                .orElseGet(Collections::emptySet);
    }

    /**
     * Returns entries with keys strictly after value: after finds the first key that differs from
     * value, and the tail starts there. When there is no such key, the result is an empty list.
     */
    private static <T> Collection<T> tail(ASortedMap<Object, T> mi, Object value) {
        var last = after(mi, value);
        return last == null ? Collections.emptyList() : mi.tailMap(last).values();
    }

    private static <T> Collection<T> tail(ASortedSet<T> ci, T value) {
        var last = after(ci, value);
        return last == null ? Collections.emptyList() : ci.tailSet(last);
    }

    /**
     * Scans from the position the key-set iterator takes for value, skipping keys equal under
     * CompareUtils.comparator(). Returns null when every remaining key is equal.
     */
    private static Object after(ASortedMap<Object, ?> map, Object value) {
        var cmp = CompareUtils.comparator();

        var i = map.keySet().iterator(value);
        while (i.hasNext()) {
            var next = i.next();
            if (cmp.compare(value, next) != 0) {
                return next;
            }
        }
        return null;
    }

    private static <T> T after(ASortedSet<T> set, T value) {
        var cmp = (Comparator<? super T>) ValueUtils.or(set.comparator(), CompareUtils.comparator());

        var i = set.iterator(value);
        while (i.hasNext()) {
            var next = i.next();
            if (cmp.compare(value, next) != 0) {
                return next;
            }
        }
        return null;
    }

    /**
     * Unites a selector's results with the null-key entries, gathered in an IdentSet sized for
     * both inputs.
     */
    private static <T> Collection<T> merge(Collection<T> a, Collection<T> b) {
        var out = new IdentSet<T>(a.size() + b.size());
        out.addAll(a);
        out.addAll(b);
        return out;
    }

    /**
     * Each filter call returns a new query holding a copy of this one's selectors plus one more,
     * so a query can serve as the base of several narrower ones. Index contents are read on each
     * evaluation, so results follow later puts and removes.
     */
    private final class IndexedQuery extends IQueryAbstract<V> {

        private final List<Supplier<Collection<V>>> selectors;

        public IndexedQuery() {
            this.selectors = Collections.emptyList();
        }

        public IndexedQuery(IQueryMapTree<V>.IndexedQuery query, Supplier<Collection<V>> selector) {
            this.selectors = new ArrayList<>(query.selectors.size() + 1);
            this.selectors.addAll(query.selectors);
            this.selectors.add(selector);
        }

        @Override
        protected <T> Function<V, T> mapIndexer(String index) {
            return mapIndexer.get(index);
        }

        @Override
        protected Comparator<V> sortIndexer(String index) {
            return sortIndexer.get(index);
        }

        @Override
        public IQuery<V> eq(Comparator<V> indexName, boolean nullable, V value) {
            // The index is fetched when the filter is added, but its contents are read only when
            // the query is evaluated.
            var ci = sortValues.get(indexName);
            return addFilter(ci, nullable, () -> ci.getAll(value));
        }

        @Override
        public <T> IQuery<V> eq(Function<V, T> indexName, boolean nullable, T value) {
            var mi = mapValues.get(indexName);
            return addFilter(mi, nullable, () -> mi.getAll(value));
        }

        @Override
        public IQuery<V> gt(Comparator<V> indexName, boolean nullable, V value) {
            var ci = sortValues.get(indexName);
            return addFilter(ci, nullable, () -> tail(ci, value));
        }

        @Override
        public <T> IQuery<V> gt(Function<V, T> indexName, boolean nullable, T value) {
            var mi = mapValues.get(indexName);
            return addFilter(mi, nullable, () -> tail(mi, value));
        }

        @Override
        public IQuery<V> lt(Comparator<V> indexName, boolean nullable, V value) {
            var ci = sortValues.get(indexName);
            // headSet gives values strictly below value.
            return addFilter(ci, nullable, () -> ci.headSet(value));
        }

        @Override
        public <T> IQuery<V> lt(Function<V, T> indexName, boolean nullable, T value) {
            var mi = mapValues.get(indexName);
            // tail after null skips the entries under a null key, which sort first.
            return addFilter(mi, nullable, () -> tail(mi.headMap(value), null));
        }

        @Override
        public IQuery<V> in(Comparator<V> indexName, boolean nullable, V begin, V end) {
            var ci = sortValues.get(indexName);
            // The range includes begin and excludes end, per the SortedSet contract; the function
            // form below follows SortedMap the same way.
            return addFilter(ci, nullable, () -> ci.subSet(begin, end));
        }

        @Override
        public <T> IQuery<V> in(Function<V, T> indexName, boolean nullable, T begin, T end) {
            var mi = mapValues.get(indexName);
            return addFilter(mi, nullable, () -> mi.subMap(begin, end).values());
        }

        @Override
        public void update(Consumer<? super V> action) {
            // select() returns a fresh list, so the remove-and-put that update does for each value
            // does not alter the collection being iterated.
            select().forEach(v -> IQueryMapTree.this.update(v, action));
        }

        @Override
        public void remove() {
            IQueryMapTree.this.removeAll(select());
        }

        /**
         * With nullable, the filter's result is merged with the values indexed under null, so the
         * condition reads as "matches or has no key".
         */
        private <T> IQuery<V> addFilter(MultiSet<V> ci, boolean nullable, Supplier<Collection<V>> f) {
            if(nullable) {
                return new IndexedQuery(this, () -> merge(f.get(), ci.getAll(null)));
            } else {
                return new IndexedQuery(this, f);
            }
        }

        private <T> IQuery<V> addFilter(MultiMap<Object, V> mi, boolean nullable, Supplier<Collection<V>> f) {
            if(nullable) {
                return new IndexedQuery(this, () -> merge(f.get(), mi.getAll(null)));
            } else {
                return new IndexedQuery(this, f);
            }
        }

        /**
         * Each of stream, iterator and size runs select() again, re-evaluating every selector.
         */
        @Override
        public Stream<V> stream() {
            return select().stream();
        }

        public Iterator<V> iterator() {
            return select().iterator();
        }

        public int size() {
            return select().size();
        }

        /**
         * Intersects all selector results by iterating the smallest one and testing membership in
         * the rest. For sizes 5, 2 and 7: primary starts as the 5-set, the 2-set replaces it and
         * the 5-set moves to results, then the 7-set goes to results. Ties keep the earlier
         * collection as primary.
         */
        private Collection<V> select() {
            Collection<V> primary = null;
            final List<Collection<V>> results = new ArrayList<>(Math.max(0, selectors.size() - 1));

            for (Supplier<Collection<V>> s : selectors) {
                Collection<V> current = s.get();
                if(primary != null && primary.size() > current.size()) {
                    results.add(primary);
                    primary = null;
                }

                if(primary == null) {
                    primary = current;
                } else {
                    results.add(current);
                }
            }

            // A query with no filters, such as one straight from find(), selects nothing.
            if(primary == null) {
                return Collections.emptyList();
            } else {
                // Duplicates in the primary collection stay in the output.
                final List<V> out = new ArrayList<>(primary.size());
                for (V item : primary) {
                    if (isInsideAll(results, item)) {
                        out.add(item);
                    }
                }
                return out;
            }
        }

        private boolean isInsideAll(List<Collection<V>> sec, V item) {
            for (Collection<V> s : sec) {
                if (!s.contains(item)) {
                    return false;
                }
            }
            return true;
        }


    }

}
