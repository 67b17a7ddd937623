/*
 * Defines the contract for a list of primitive ints that is also a List<Integer>. It adds unboxed
 * accessors such as getInt, removeInt and indexOf(int), array-based bulk copy and removal, and
 * stack-style push, pop, top and peek. It narrows iterators and subList to int-specific types.
 */
package net.aldadex.assira.collection.lists;

import java.util.List;

import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.arrays.IntArrays;
import net.aldadex.assira.collection.iterators.IntListIterator;

public interface IntList extends IntCollection, List<Integer> {

    public static IntList EMPTY = IntArrays.asList();

    /**
     * Builds a new IntArrayList whose backing array is filled by copying the given values.
     */
    public static IntList of(int... values) {
        return new IntArrayList(values);
    }

    void add(final int index, final int k);

    boolean addAll(IntList list);

    boolean addAll(int index, IntCollection c);

    boolean addAll(int index, IntList list);

    void addElements(int size, int[] a);

    void addElements(int index, int[] array, int offset, int length);

    void getElements(int from, int[] a, int offset, int length);

    int getInt(int index);

    @Override
    int hashCode();

    int indexOf(int k);

    @Override
    IntListIterator iterator();

    int lastIndexOf(int k);

    @Override
    IntListIterator listIterator();

    @Override
    IntListIterator listIterator(int i);

    int peek(int i);

    int pop();

    void push(int o);

    int top();

    void removeElements(int from, int to);

    int removeInt(int index);

    int set(int index, int k);

    @Override
    IntList subList(int from, int to);

}
