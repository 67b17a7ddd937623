/*
 * Holds a snapshot of a collection's elements in an array taken at construction, so later changes
 * to the source do not show here. Reads index the array directly; sort throws
 * UnsupportedOperationException, as do the mutators inherited from AbstractList.
 */
package net.aldadex.assira.collection.lists;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

import net.aldadex.assira.collection.iterators.RandomAccessIterator;

public class ImmutableList<T> extends AbstractList<T> {

    private final Object[] items;

    public ImmutableList(Collection<? extends T> collection) {
        this.items = collection.toArray();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get(int index) {
        return (T) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public void sort(Comparator<? super T> c) {
        throw new UnsupportedOperationException("ImmutableList");
    }

    @Override
    public Iterator<T> iterator() {
        return new ForwadItr();
    }

    @Override
    public ListIterator<T> listIterator() {
        return new RandomItr(0);
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return new RandomItr(index);
    }

    /**
     * Supplies the array's length and elements to the random-access list iterator, so navigation
     * works from any start index.
     */
    private class RandomItr extends RandomAccessIterator<T> {

        public RandomItr(int index) {
            super(index);
        }

        @Override
        protected int size() {
            return ImmutableList.this.items.length;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected T get(int index) {
            return (T) ImmutableList.this.items[index];
        }
    }

    /**
     * Forward-only iterator that reads the array with a running index, starting at the first
     * element.
     */
    private class ForwadItr implements Iterator<T> {

        private int index = 0;

        public ForwadItr() {
        }

        @Override
        public boolean hasNext() {
            return index < ImmutableList.this.items.length;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T next() {
            return (T) ImmutableList.this.items[index++];
        }
    }
}
