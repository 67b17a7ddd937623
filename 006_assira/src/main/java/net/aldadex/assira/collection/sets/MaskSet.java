/*
 * Holds a subset of a MaskFactory's universe as one int, where an element is held when all bits of
 * its mask are set. Adding ORs its mask in and removing clears those bits. Size and iteration scan
 * the factory's masks in universe order. Sets of the same factory combine bitwise in addAll and
 * containsAll.
 */
package net.aldadex.assira.collection.sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Set over the universe of a {@link MaskFactory}, kept as one int of mask bits. Elements come in
 * the order of the universe.
 *
 * @param <T> element type
 */
public final class MaskSet<T> extends ASet<T> {

    private final MaskFactory<T> factory;
    private int mask;

    MaskSet(MaskFactory<T> factory, int mask) {
        this.factory = factory;
        this.mask = mask;
    }

    /**
     * The mask bits of the elements held.
     */
    public int mask() {
        return mask;
    }

    /**
     * Adding an element outside the universe throws IllegalArgumentException.
     */
    @Override
    public boolean add(T value) {
        int m = factory.mask(value);
        // factory.mask gives -1 for anything outside the universe.
        if (m == -1) {
            throw new IllegalArgumentException(value + " is not an element of this set's universe");
        }
        int prev = mask;
        mask |= m;
        // True only when the OR set a new bit.
        return prev != mask;
    }

    @Override
    public boolean addAll(Collection<? extends T> values) {
        // Masks mean the same elements only under the same factory instance, so other collections
        // go element by element.
        if (values instanceof MaskSet && ((MaskSet<?>) values).factory == factory) {
            int prev = mask;
            mask |= ((MaskSet<?>) values).mask;
            return prev != mask;
        }
        return super.addAll(values);
    }

    @Override
    public boolean contains(Object value) {
        int m = factory.mask(value);
        return m != -1 && (mask & m) == m;
    }

    @Override
    public boolean containsAll(Collection<?> values) {
        if (values instanceof MaskSet && ((MaskSet<?>) values).factory == factory) {
            int m = ((MaskSet<?>) values).mask;
            return (mask & m) == m;
        }
        return super.containsAll(values);
    }

    @Override
    public boolean remove(Object value) {
        int m = factory.mask(value);
        // An element whose bits are only partly set is not held, so nothing is cleared.
        if (m == -1 || (mask & m) != m) {
            return false;
        }
        // Clearing its bits also drops any other element that shares one of them.
        mask &= ~m;
        return true;
    }

    @Override
    public void clear() {
        mask = 0;
    }

    @Override
    public int size() {
        int n = 0;
        // Counts elements, not bits: with masks {1, 2, 4} and mask 5, indexes 0 and 2 are held, so
        // the size is 2.
        for (int m : factory.masks) {
            if ((mask & m) == m) {
                n++;
            }
        }
        return n;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            // next is the index of the next held element, or masks.length when none is left; last
            // is the index that next() returned, or -1 before that and after remove.
            private int next = advance(0);
            private int last = -1;

            private int advance(int from) {
                while (from < factory.masks.length && (mask & factory.masks[from]) != factory.masks[from]) {
                    from++;
                }
                return from;
            }

            @Override
            public boolean hasNext() {
                return next < factory.masks.length;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                last = next;
                next = advance(next + 1);
                return factory.universe[last];
            }

            @Override
            public void remove() {
                if (last == -1) {
                    throw new IllegalStateException();
                }
                mask &= ~factory.masks[last];
                last = -1;
            }
        };
    }
}
