package net.aldadex.test.contracts.collection;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertFalse;
import static net.aldadex.assira.junit.NewAssert.assertThrows;
import static net.aldadex.assira.junit.NewAssert.assertTrue;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.aldadex.assira.junit.TestContract;
import net.aldadex.assira.junit.TestResource;

/**
 * Checks an iterator against the values it must give. The static checks take an iterator that
 * has already returned values[0..index-1]. As a contract tester, the function builds such an
 * iterator for given IteratorParams, and "iterator.array!" gives the first size values.
 */
public class IteratorTester<T> {

    /**
     * Sizes the contract runs through, each with every index from 0 to size.
     */
    private static final int[] SIZES = {0, 1, 2, 7};

    @TestResource(name = "iterator.array!")
    private IntFunction<T[]> array;

    @TestContract
    public void basicIteration(Function<IteratorParams, Iterator<T>> f) {
        each((params, values) -> basicIterator(f.apply(params), params.index, values));
    }

    @TestContract
    public void basicListIteration(Function<IteratorParams, ListIterator<T>> f) {
        each((params, values) -> listIterator(f.apply(params), params.index, values));
    }

    /**
     * Runs the check for every size and index, naming the case in a failure.
     */
    private void each(BiConsumer<IteratorParams, T[]> check) {
        for (int size : SIZES) {
            // index runs up to size, so the iterator that has already returned everything is
            // checked too; the sizes give 1 + 2 + 3 + 8 = 14 cases per contract.
            for (int index = 0; index <= size; index++) {
                IteratorParams params = params(index, size);
                try {
                    // values holds size items; the function must return an iterator over them that
                    // has already returned index of them.
                    check.accept(params, array.apply(size));
                } catch (AssertionError cause) {
                    // The message gets the case in front, e.g. "index 1 of size 2: next at 1", and
                    // the cause is kept.
                    throw new AssertionError(params + ": " + cause.getMessage(), cause);
                }
            }
        }
    }

    private static IteratorParams params(int index, int size) {
        IteratorParams params = new IteratorParams();
        params.index = index;
        params.size = size;
        return params;
    }

    /**
     * The iterator must give values[index..] in order, then end with NoSuchElementException.
     */
    @SafeVarargs
    public static <T> void basicIterator(Iterator<T> iterator, int index, T... values) {
        // With index equal to the length the loop does nothing and the iterator must already be at
        // its end.
        for (int i = index; i < values.length; i++) {
            assertTrue("hasNext at " + i, iterator.hasNext());
            assertEquals("next at " + i, values[i], iterator.next());
        }
        assertFalse("hasNext at end", iterator.hasNext());
        // An exhausted iterator must throw rather than return null.
        assertThrows(NoSuchElementException.class, iterator::next);
    }

    /**
     * Walks from index to the end, back to the start and forward to the end again, checking
     * values and indexes on the way.
     */
    @SafeVarargs
    public static <T> void listIterator(ListIterator<T> iterator, int index, T... values) {
        // Before any move nextIndex is index and previousIndex one less, so -1 at index 0.
        assertEquals("nextIndex", index, iterator.nextIndex());
        assertEquals("previousIndex", index - 1, iterator.previousIndex());

        forward(iterator, index, values);

        // Starting from the end covers every value, whatever index the walk began at.
        for (int i = values.length - 1; i >= 0; i--) {
            assertTrue("hasPrevious at " + i, iterator.hasPrevious());
            assertEquals("previousIndex at " + i, i, iterator.previousIndex());
            assertEquals("previous at " + i, values[i], iterator.previous());
        }
        assertFalse("hasPrevious at start", iterator.hasPrevious());
        // previousIndex must stay -1 at the start, not wrap.
        assertEquals("previousIndex at start", -1, iterator.previousIndex());
        assertThrows(NoSuchElementException.class, iterator::previous);

        // A second forward pass from 0 shows the iterator still works after a full walk back.
        forward(iterator, 0, values);
    }

    private static <T> void forward(ListIterator<T> iterator, int index, T[] values) {
        for (int i = index; i < values.length; i++) {
            assertTrue("hasNext at " + i, iterator.hasNext());
            assertEquals("nextIndex at " + i, i, iterator.nextIndex());
            assertEquals("next at " + i, values[i], iterator.next());
        }
        assertFalse("hasNext at end", iterator.hasNext());
        // At the end nextIndex equals the number of values.
        assertEquals("nextIndex at end", values.length, iterator.nextIndex());
        assertThrows(NoSuchElementException.class, iterator::next);
    }

    /**
     * What the contract asks the function for: an iterator over size values that has already
     * returned the first index of them.
     */
    public static final class IteratorParams {

        public int index;

        public int size;

        @Override
        public String toString() {
            // Names the case in the failure messages of each().
            return "index " + index + " of size " + size;
        }

    }

}
