/*
 * Wraps arrays as fixed-size lists that read and write the caller's array in place over a [begin,
 * end) window. An int[] gets an IntegerList that indexes the array directly, while any other array
 * object is wrapped by NativeArray and accessed through it in a NativeList. Both constructors pass
 * the window to NativeArrayAllocator.ensureFromTo, and element changes write through to the array.
 * Equality has a fast path that compares the two windows directly when both sides are the same
 * wrapper type, and hashing covers only the window.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.arrays.NativeArrayAllocator;

@UtilityClass
public final class NativeArrayList {

    private static final int[] EMPTY = new int[0];

    public static IntList wrap(int[] array) {
        // Only this overload maps null to an empty list; the offset overload passes the array on
        // as given.
        if (null == array) {
            array = EMPTY;
        }
        return new IntegerList(array, 0, array.length);
    }

    public static IntList wrap(int[] array, int offset, int length) {
        // Converts the length to an exclusive end: offset 2 with length 3 gives the window [2, 5).
        return new IntegerList(array, offset, offset + length);
    }

    public static List<Object> wrap(Object array) {
        NativeArray na = NativeArray.wrap(array);
        return new NativeList(na, 0, na.size());
    }

    public static List<Object> wrap(Object array, int offset, int length) {
        return new NativeList(NativeArray.wrap(array), offset, offset + length);
    }

    @SuppressWarnings("unchecked")
    public static <Auto> List<Auto> $wrap(Object array) {
        return (List<Auto>) wrap(array);
    }

    @SuppressWarnings("unchecked")
    public static <Auto> List<Auto> $wrap(Object array, int offset, int length) {
        return (List<Auto>) wrap(array, offset, length);
    }

    public static final class IntegerList extends AIntList {

        private static final long serialVersionUID = 1L;
        private final int begin;
        private final int end;
        private final int[] array;

        /**
         * Fields are stored before the window check, which wraps the int[] in a NativeArray so the
         * same ensureFromTo overload as NativeList can be used.
         */
        public IntegerList(int[] array, int begin, int end) {
            this.begin = begin;
            this.end = end;
            this.array = array;
            NativeArrayAllocator.ensureFromTo(NativeArray.wrap(array), begin, end);
        }

        @Override
        public int set(int index, int element) {
            // Writes through to the wrapped array at begin + index and returns the value it
            // replaced.
            int prev = this.array[this.begin + index];
            this.array[this.begin + index] = element;
            return prev;
        }

        @Override
        public int getInt(int index) {
            return this.array[this.begin + index];
        }

        @Override
        public int size() {
            return this.end - this.begin;
        }

        @Override
        public boolean equals(Object object) {
            // Both windows must have equal length; then NativeArray compares asize elements
            // starting at each side's own begin, so equal contents at different offsets compare
            // equal. Other objects fall back to the inherited comparison.
            if (object instanceof IntegerList) {
                IntegerList list = (IntegerList) object;
                int asize = this.end - this.begin;
                int bsize = list.end - list.begin;
                if (asize != bsize) {
                    return false;
                }
                return NativeArray.wrap(this.array).equals(NativeArray.wrap(list.array), this.begin, list.begin, asize);
            }
            return super.equals(object);
        }

        @Override
        public int hashCode() {
            return NativeArray.wrap(this.array).hashCode(this.begin, this.end);
        }

        @Override
        public void add(int index, int k) {
            // Adding or removing would change the array's length, so this wrapper stays
            // fixed-size; set is still allowed.
            throw new UnsupportedOperationException();
        }

        @Override
        public int removeInt(int index) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * add and remove are not overridden, so the AbstractList versions apply and throw
     * UnsupportedOperationException; get and set go through the NativeArray accessor.
     */
    public static final class NativeList extends AbstractList<Object> implements Serializable {

        private static final long serialVersionUID = 1L;
        private final int begin;
        private final int end;
        private final NativeArray array;

        public NativeList(NativeArray array, int begin, int end) {
            this.begin = begin;
            this.end = end;
            this.array = array;
            NativeArrayAllocator.ensureFromTo(array, begin, end);
        }

        @Override
        public Object set(int index, Object element) {
            // Reads the old element before overwriting so it can be returned, as List.set
            // requires.
            Object prev = this.array.get(this.begin + index);
            this.array.set(this.begin + index, element);
            return prev;
        }

        @Override
        public Object get(int index) {
            return this.array.get(this.begin + index);
        }

        @Override
        public int size() {
            return this.end - this.begin;
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof NativeList) {
                NativeList list = (NativeList) object;
                int asize = this.end - this.begin;
                int bsize = list.end - list.begin;
                if (asize != bsize) {
                    return false;
                }
                // As in IntegerList, the windows are compared element by element from each side's
                // own begin once their lengths match.
                return this.array.equals(list.array, this.begin, list.begin, asize);
            }
            return super.equals(object);
        }

        @Override
        public int hashCode() {
            return this.array.hashCode(this.begin, this.end);
        }
    }
}
