package net.aldadex.assira.collection.arrays;

import java.util.Comparator;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.Swapper;
import net.aldadex.assira.generic.CompareUtils;

/**
 * @see NativeArray
 */
 public final class NativeArraySort {

    private NativeArraySort() {
    }

    /**
     * Sorts an {@code array} using quicksort procedure. The order is implied by the given comparator.
     *
     * @param array the array to sort
     * @param comp the {@code Comparator} to determine the order
     */
     public static <T> void quickSort(NativeArray array, Comparator<? super T> comp) {
        quickSort(array, 0, array.size(), comp);
    }

    /**
     * Sorts an {@code array} using quicksort procedure. The order is implied by the given comparator.
     *
     * @param array the array to sort
     * @param begin start position (inclusive)
     * @param end end position (exclusive)
     * @param comp the {@code Comparator} to determine the order
     */
     public static <T> void quickSort(NativeArray array, int begin, int end, Comparator<? super T> comp) {
        quickSort(begin, end, array.comparator(comp), array);
    }

   /**
     * Sorts the specified range of elements using the specified swapper and according to the order induced by the
     * specified comparator using quicksort.
     */

    public static void quickSort(int begin, int end, IntComparator comp, Swapper swapper) {
        int pl = begin;
        int pm;
        int s;

        final int len = end - begin;
        if(len < SMALL) {
            for(int i = begin; i < end; i++) {
                for(int j = i; j > begin && comp.compare(j - 1, j) > 0; j--) {
                    swapper.swap(j, j - 1);
                }
            }
            return;
        }

        pm = begin + len / 2;
        // Only len == 7 skips this and keeps the plain middle as pivot. Above 50 a median of three
        // medians is used, e.g. len 64 gives s = 8.
        if(len > SMALL) {
            int l = pl;
            int n = end - 1;
            if(len > MEDIUM) {
                s = len / 8;
                l = med3(l, l + s, l + 2 * s, comp);
                pm = med3(pm - s, pm, pm + s, comp);
                n = med3(n - 2 * s, n - s, n, comp);
            }
            pm = med3(l, pm, n, comp);
        }

        int a = pl;
        int b = a;
        int c = end - 1;
        int d = c;

        // pm follows the pivot element as it gets swapped around
        while(true) {
            int comparison;
            // Equal elements collect in [begin, a), smaller ones in [a, b). When the pivot itself
            // is swapped, pm must follow it, because comparisons are by index.
            while(b <= c && (comparison = (comp.compare(b, pm))) <= 0) {
                if(comparison == 0) {
                    if(a == pm) {
                        pm = b;
                    } else if(b == pm) {
                        pm = a;
                    }
                    swapper.swap(a++, b);
                }
                b++;
            }
            // Mirror of the left scan: equal elements collect in (d, end-1] and larger ones in (c,
            // d].
            while(c >= b && (comparison = (comp.compare(c, pm))) >= 0) {
                if(comparison == 0) {
                    if(c == pm) {
                        pm = d;
                    } else if(d == pm) {
                        pm = c;
                    }
                    swapper.swap(c, d--);
                }
                c--;
            }

            if(b > c) {
                break;
            }
            if(b == pm) {
                pm = d;
            } else if(c == pm) {
                pm = c;
            }
            swapper.swap(b++, c--);
        }

        // Moves the smaller of the equal block [begin, a) and the less block [a, b) so that equals
        // sit just left of b. With begin=0, a=2, b=7, s is 2.
        s = Math.min(a - begin, b - a);
        vecSwap(swapper, begin, b - s, s);

        s = Math.min(d - c, end - d - 1);
        vecSwap(swapper, b, end - s, s);

        // Only the strictly-less part, b - a elements, and the strictly-greater part, d - c
        // elements, still need sorting.
        if((s = b - a) > 1) {
            quickSort(begin, begin + s, comp, swapper);
        }
        if((s = d - c) > 1) {
            quickSort(end - s, end, comp, swapper);
        }
    }

    /**
     * Sorts a {@code array} using merge sort. This algorithm needs a copy of the whole array as additional memory,
     * but is a stable algorithm.
     *
     * @param array the array to be sorted
     */
     public static void mergeSort(NativeArray array) {
        mergeSort(array, 0, array.size());
    }

    /**
     * Sorts a {@code array} using merge sort. This algorithm needs a copy of the whole array as additional memory,
     * and is a stable algorithm.
     *
     * @param array the array to be sorted
     * @param begin start position (inclusive)
     * @param end end position (exclusive)
     */
     public static void mergeSort(NativeArray array, int begin, int end) {
        // The support copy must hold the same elements as array over [begin, end). The recursion
        // alternates which buffer is sorted into, and the base case sorts whichever buffer is
        // current.
        mergeSort(array, begin, end, array.clone());
    }

    private static void mergeSort(NativeArray array, int begin, int end, NativeArray supp) {
        MergeArray a = new MergeArray(array, supp);
        MergeArray s = new MergeArray(supp, array);
        mergeSort(begin, end, CompareUtils.comparator(array.component()), a, s);
    }

    /**
     * Sorts a {@code array} using merge sort. The order is implied by the given comparator.
     *
     * @param array the array to be sorted
     * @param comp the {@link java.util.Comparator} to determine the order
     */
     public static <T> void mergeSort(NativeArray array, Comparator<? super T> comp) {
        mergeSort(array, 0, array.size(), comp);
    }

    /**
     * Sorts a {@code array} using merge sort. The order is implied by the given comparator.
     *
     * @param array the array to be sorted
     * @param begin start position (inclusive)
     * @param end end position (exclusive)
     * @param comp the {@link java.util.Comparator} to determine the order
     */
     public static <T> void mergeSort(NativeArray array, int begin, int end, Comparator<? super T> comp) {
        NativeArray supp = array.clone();
        MergeArray a = new MergeArray(array, supp, comp);
        MergeArray s = new MergeArray(supp, array, comp);
        mergeSort(begin, end, comp, a, s);
    }

    /**
     * Sorts each half into s using a as scratch, then merges from s back into a. The roles swap at
     * every level.
     */
    private static <T> void mergeSort(int begin, int end, Comparator<? super T> comp, MergeArray a, MergeArray s) {
        final int len = end - begin;
        if(len < SMALL) {
            insertionSort(a.array, begin, end, comp);
            return;
        }
        final int mid = (begin + end) >>> 1;
        mergeSort(begin, mid, comp, s, a);
        mergeSort(mid, end, comp, s, a);
        // If the halves are already in order, the merge is replaced by a straight copy. Using <=
        // keeps equal elements in their original order.
        if(s.icmp.compare(mid - 1, mid) <= 0) {
            NativeArrayUtils.copy(s.array, begin, a.array, begin, len);
            return;
        }

        for(int i = begin, p = begin, q = mid; i < end; i++) {
            // Takes from the right half only when the left is exhausted or strictly greater. Ties
            // therefore come from the left, which makes the sort stable.
            if(q < end && (p >= mid || s.icmp.compare(p, q) > 0)) {
                a.imov.move(i, q++);
            } else {
                a.imov.move(i, p++);
            }
        }
    }

    /**
     * Sorts the specified range using the given swapper according to the order induced by the specified comparator.
     *
     * <p>The range is divided recursively into halves; ranges shorter than seven elements are insertion-sorted,
     * and sorted halves are merged in place. The sort is stable.
     *
     * @param begin the first element of the array to be sorted.
     * @param end the last element (exclusive) to be sorted.
     * @param comp the comparator to determine the sorting order.
     * @param swapper the swapper (configured to operate on the very same array as {@code comp})
     */
    public static void mergeSort(int begin, int end, IntComparator comp, Swapper swapper) {
        int length = end - begin;
        if(length < SMALL) {
            for(int i = begin; i < end; i++) {
                for(int j = i; j > begin && (comp.compare(j - 1, j) > 0); j--) {
                    swapper.swap(j, j - 1);
                }
            }
            return;
        }

        final int mid = (begin + end) >>> 1;

        mergeSort(begin, mid, comp, swapper);
        mergeSort(mid, end, comp, swapper);

        if(comp.compare(mid - 1, mid) <= 0) {
            return;
        }
        inPlaceMerge(begin, mid, end, comp, swapper);
    }

    /**
     * Starts at begin + 1 and shifts larger elements right while item sorts strictly before them,
     * so equal elements keep their order.
     */
    private static <T> void insertionSort(NativeArray array, int begin, int end, Comparator<T> comp) {
        int j;
        Object item;

        int i = begin;
        while(++i < end) {
            item = array.get(i);
            NativeArray.NativeComparator icmp = array.lcmp(item, comp);
            j = i;

            while(icmp.compare(j - 1) < 0) {
                array.move(j, j - 1);

                // The inner loop has no lower bound of its own, so it must stop once slot begin
                // has been filled.
                if(begin == j - 1) {
                    --j;
                    break;
                }

                --j;
            }

            array.set(j, item);
        }
    }

    /**
     * In-place merging procedure for {@link #mergeSort(int, int, IntComparator, Swapper) merge sort}.
     */

    private static void inPlaceMerge(int begin, int mid, int end, IntComparator comp, Swapper swapper) {
        
        if(begin >= mid || mid >= end) {
            return;
        }
        
        // For two elements, swap only on strictly less, so equal elements stay in order.
        if((end - begin) == 2) {
            if(comp.compare(mid, begin) < 0) {
                swapper.swap(begin, mid);
            }
            return;
        }
 
        int middle2;
        int firstCut;
        int secondCut;

        // Splits the longer run at its middle and finds the matching cut in the other run.
        // lowerBound and upperBound keep equal elements from the left run ahead of those from the
        // right.
        if((mid - begin) > (end - mid)) {
            firstCut = begin + (mid - begin) / 2;
            secondCut = lowerBound(mid, end, firstCut, comp);
        } else {
            secondCut = mid + (end - mid) / 2;
            firstCut = upperBound(begin, mid, secondCut, comp);
        }

        middle2 = mid;
        int first2 = firstCut;
        int last2 = secondCut;
        // Rotates [firstCut, secondCut) by three reversals. For [A B | C D E] this gives [B A | E
        // D C], then [C D E A B].
        if(middle2 != first2 && middle2 != last2) {
            int first1 = first2;
            int last1 = middle2;
            while(first1 < --last1) {
                swapper.swap(first1++, last1);
            }
            first1 = middle2;
            last1 = last2;
            while(first1 < --last1) {
                swapper.swap(first1++, last1);
            }
            first1 = first2;
            last1 = last2;
            while(first1 < --last1) {
                swapper.swap(first1++, last1);
            }
        }

        // The start of the moved left piece after the rotation. With firstCut 2, mid 5 and
        // secondCut 8, it is 5.
        mid = firstCut + (secondCut - mid);
        inPlaceMerge(begin, firstCut, mid, comp, swapper);
        inPlaceMerge(mid, secondCut, end, comp, swapper);
    }

    /**
     * Returns the first index in [begin, end) whose element is not less than the element at pos,
     * or end if none is.
     */
    private static int lowerBound(int begin, int end, int pos, IntComparator comp) {
        int len = end - begin;
        int half;
        int middle;
        while(len > 0) {
            half = len / 2;
            middle = begin + half;
            if(comp.compare(middle, pos) < 0) {
                begin = middle + 1;
                len -= half + 1;
            } else {
                len = half;
            }
        }
        return begin;
    }

    /**
     * Returns the first index in [begin, mid) whose element is greater than the element at pos, or
     * mid if none is.
     */
    private static int upperBound(int begin, int mid, int pos, IntComparator comp) {
        int len = mid - begin;
        int half;
        int middle;
        while(len > 0) {
            half = len / 2;
            middle = begin + half;
            if(comp.compare(pos, middle) < 0) {
                len = half;
            } else {
                begin = middle + 1;
                len -= half + 1;
            }
        }
        return begin;
    }

    /**
     * Returns the index of the median of the three indexed integers.
     */
    private static int med3(int a, int b, int c, IntComparator comp) {
        int ab = comp.compare(a, b);
        int ac = comp.compare(a, c);
        int bc = comp.compare(b, c);
        return (ab < 0 ?
                (bc < 0 ? b : ac < 0 ? c : a) :
                (bc > 0 ? b : ac > 0 ? c : a));
    }

    /**
     * Swaps the block starting at begin with the equally long block starting at end. Here end is
     * the second block's start, not a limit.
     */
    private static void vecSwap(Swapper swapper, int begin, int end, int count) {

        for(int i = 0; i < count; i++, begin++, end++) {
            swapper.swap(begin, end);
        }
    }
    private static final int SMALL = 7;
    private static final int MEDIUM = 50;

    private static final class MergeArray {

        public final NativeArray array;
        public final IntComparator icmp;
        public final NativeArray.NativeMove imov;

        public MergeArray(NativeArray array, NativeArray supp, Comparator comp) {
            this.array = array;
            this.icmp = array.comparator(comp);
            this.imov = array.move(supp);
        }

        public MergeArray(NativeArray array, NativeArray supp) {
            this.array = array;
            this.icmp = array.comparator();
            this.imov = array.move(supp);
        }
    }
    
    

}
