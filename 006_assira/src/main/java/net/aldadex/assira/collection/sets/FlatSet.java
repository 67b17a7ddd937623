package net.aldadex.assira.collection.sets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.aldadex.assira.collection.iterators.IteratorUtils;

/**
 * Read-only live union of sets. An element held by several of them is met once, in the first set
 * that holds it.
 *
 * @param <T> element type
 */
public class FlatSet<T> extends ASet<T> {

    private final List<Set<? extends T>> sets = new ArrayList<>();

    /**
     * Adds {@code set} to the union and returns this.
     */
    public FlatSet<T> join(Set<? extends T> set) {
        sets.add(set);
        return this;
    }

    @Override
    public boolean contains(Object value) {
        // Checks the sets in join order and stops at the first hit. An empty union holds nothing.
        for (Set<? extends T> set : sets) {
            if (set.contains(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<T> iterator() {
        List<Iterator<T>> parts = new ArrayList<>(sets.size());
        for (int i = 0; i < sets.size(); i++) {
            // A sublist view of the sets joined before set i; elements any of them hold are
            // skipped here.
            final List<Set<? extends T>> before = sets.subList(0, i);
            parts.add(IteratorUtils.filter(sets.get(i).iterator(), v -> before.stream().noneMatch(s -> s.contains(v))));
        }
        return IteratorUtils.flat(parts.iterator());
    }

    @Override
    public int size() {
        // Walks the whole union on every call. The union is live, so no count is kept.
        return IteratorUtils.size(iterator());
    }
}
