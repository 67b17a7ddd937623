/*
 * Extends the collection contract with int overloads for adding, testing, removing and copying to
 * arrays, plus an int iterator and an int stream, so callers can avoid boxing; EMPTY holds a list
 * made from no values.
 */
package net.aldadex.assira.collection;

import java.util.Collection;
import java.util.stream.IntStream;

import net.aldadex.assira.collection.arrays.IntArrays;
import net.aldadex.assira.collection.iterators.IntIterator;

public interface IntCollection extends Collection<Integer> {

    public static final IntCollection EMPTY = IntArrays.asList();

    public boolean add(int value);

    public boolean addAll(IntCollection values);

    public boolean contains(int value);

    public boolean containsAll(IntCollection values);

    @Override
    public IntIterator iterator();

    public IntStream intstream();

    public boolean rem(int value);

    public boolean rem(Object value);

    public boolean removeAll(IntCollection values);

    public boolean retainAll(IntCollection values);

    public int[] toArray(int[] array);

    public int[] toIntArray();

    public int[] toIntArray(int[] array);
}
