/*
 * Static factories that show an int[] or any array NativeArray.wrap accepts as a fixed-size List
 * over a begin..end range. IntegerList serves int[] as an IntList, and NativeList serves other
 * arrays through NativeArray. Both check the range when built, offset every index by begin and
 * refuse insertion and removal. Each defines equals and hashCode over its range only.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.arrays.NativeArrayAllocator;

/**
 * Wraps {@link NativeArray} and makes it accessible using interface.
 *
 */
public final class NativeArrayList {

    private static final int[] EMPTY = new int[0];

    private NativeArrayList() {}

    public static IntList wrap(int[] array) {
        if (null == array) {
            // A null array is read as an empty one, so the result is an empty list; the ranged
            // overload below makes no such substitution.
            array = EMPTY;
        }
        return new IntegerList(array, 0, array.length);
    }

    public static IntList wrap(final int[] array, final int offset, final int length) {
        // length becomes an exclusive end: offset 2 with length 3 covers indexes 2 to 4.
        return new IntegerList(array, offset, offset + length);
    }

    public static List<Object> wrap(final Object array) {
        final NativeArray na = NativeArray.wrap(array);
        return new NativeList(na, 0, na.size());
    }

    public static List<Object> wrap(final Object array, final int offset, final int length) {
        return new NativeList(NativeArray.wrap(array), offset, offset + length);
    }

    public static <Auto> List<Auto> $wrap(final Object array) {
        // Unchecked cast: the element type is the caller's choice and is not checked against the
        // array.
        return (List<Auto>) wrap(array);
    }

    public static <Auto> List<Auto> $wrap(final Object array, final int offset, final int length) {
        return (List<Auto>) wrap(array, offset, length);
    }

    /**
     * add and remove are left to AbstractList, which throws UnsupportedOperationException, and
     * begin and end are final, so the size is fixed.
     */
    public static final class NativeList extends AbstractList<Object> implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int begin;
        private final int end;

        private final NativeArray array;

        public NativeList(final NativeArray array, final int begin, final int end) {
            this.begin = begin;
            this.end = end;
            this.array = array;
            // The fields are assigned first, and the range check runs against the wrapped array.
            NativeArrayAllocator.ensureFromTo(array, begin, end);
        }

        @Override
        public Object set(final int index, final Object element) {
            final Object prev = array.get(begin + index);
            array.set(begin + index, element);
            return prev;
        }

        @Override
        public Object get(final int index) {
            return array.get(begin + index);
        }

        @Override
        public int size() {
            return end - begin;
        }

        @Override
        public boolean equals(final Object object) {
            // Two NativeLists compare their ranges directly through NativeArray after a length
            // check; any other object falls back to AbstractList's element-by-element equality.
            if (object instanceof NativeList) {
                final NativeList list = (NativeList) object;
                final int asize = end - begin;
                final int bsize = list.end - list.begin;

                if (asize != bsize) {
                    return false;
                }

                return array.equals(list.array, begin, list.begin, asize);
            }

            return super.equals(object);
        }

        @Override
        public int hashCode() {
            // Hashes only the begin..end range of the array.
            return array.hashCode(begin, end);
        }

    }

    /**
     * int[] version of NativeList; the array is held by reference, so set writes into the caller's
     * array.
     */
    public static final class IntegerList extends AIntList {
        private static final long serialVersionUID = 1L;

        private final int begin;
        private final int end;

        private final int[] array;

        public IntegerList(final int[] array, final int begin, final int end) {
            this.begin = begin;
            this.end = end;
            this.array = array;
            // The int[] is wrapped in a NativeArray so the same range check as NativeList applies.
            NativeArrayAllocator.ensureFromTo(NativeArray.wrap(array), begin, end);
        }

        @Override
        public int set(final int index, final int element) {
            final int prev = array[begin + index];
            array[begin + index] = element;
            return prev;
        }

        @Override
        public int getInt(final int index) {
            return array[begin + index];
        }

        @Override
        public int size() {
            return end - begin;
        }

        @Override
        public boolean equals(final Object object) {
            if (object instanceof IntegerList) {
                final IntegerList list = (IntegerList) object;
                final int asize = end - begin;
                final int bsize = list.end - list.begin;

                if (asize != bsize) {
                    return false;
                }

                return NativeArray.wrap(array).equals(NativeArray.wrap(list.array), begin, list.begin, asize);
            }

            return super.equals(object);
        }

        @Override
        public int hashCode() {
            return NativeArray.wrap(array).hashCode(begin, end);
        }

        @Override
        public void add(final int index, final int k) {
            // Structural changes are refused, which keeps the size at end - begin.
            throw new UnsupportedOperationException();
        }

        @Override
        public int removeInt(final int index) {
            throw new UnsupportedOperationException();
        }

    }

}
