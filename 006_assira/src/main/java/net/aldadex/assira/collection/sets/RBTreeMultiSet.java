package net.aldadex.assira.collection.sets;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

import net.aldadex.assira.collection.maps.RBTreeMultiMap;

/**
 * Sorted multiset on a red-black tree: members that compare equal stay separate, in the order they
 * were added. Range views are views of the same tree.
 *
 * @param <T> element type
 */
public class RBTreeMultiSet<T> extends ASortedSet<T> implements MultiSet<T> {

    private final RBTreeMultiMap<T, T> map;

    public RBTreeMultiSet(Comparator<? super T> comparator) {
        super(comparator);
        this.map = new RBTreeMultiMap<>(comparator);
    }

    public RBTreeMultiSet(Iterator<? extends T> values, Comparator<? super T> comparator) {
        this(comparator);
        values.forEachRemaining(this::add);
    }

    @Override
    public boolean add(T value) {
        // Each member is its own key and value. A member that compares equal to others is added
        // beside them, so this always returns true.
        map.put(value, value);
        return true;
    }

    /**
     * Removes one member equal to value (by equals), out of those that compare equal to it.
     */
    @Override
    public boolean remove(Object value) {
        // Goes through the entry's value, so equals picks the member among those that compare
        // equal.
        return map.remove(value, value);
    }

    @Override
    public boolean contains(Object value) {
        // The key lookup goes by the comparator, not by equals.
        return map.containsKey(value);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Collection<T> getAll(Object value) {
        return map.getAll(value);
    }

    @Override
    public ListIterator<T> iterator() {
        // The keys come in comparator order, and members that compare equal come in the order they
        // were added.
        return map.keySet().iterator();
    }

    @Override
    public ListIterator<T> iterator(T from) {
        return map.keySet().iterator(from);
    }

    @Override
    protected ASortedSet<T> subset(T begin, boolean bottom, T end, boolean top) {
        // A true bottom means no lower bound and a true top means no upper bound. Each view shares
        // the same tree.
        ASortedSet<T> keys = map.keySet();
        if (bottom) {
            return top ? keys : keys.headSet(end);
        }
        return top ? keys.tailSet(begin) : keys.subSet(begin, end);
    }
}
