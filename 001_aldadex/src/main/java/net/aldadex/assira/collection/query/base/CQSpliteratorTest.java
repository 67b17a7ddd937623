/*
 * Checks that spliterator-backed queries yield their source in order and behave under parallel
 * iteration. A plain list spliterator must keep its order, while one wrapped to hide its size is
 * only checked for unordered parallel results. The nested wrapper forwards traversal and splitting
 * to the real spliterator but reports an unknown size.
 */
package net.aldadex.assira.collection.query.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Spliterator;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

import net.aldadex.assira.collection.lists.IntRange;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.test.CQueryAssert;

import org.junit.Test;

public class CQSpliteratorTest {

    @Test
    public void basic() {
        List<Integer> input = Arrays.asList(1, 2, 3, 4, 5);
        CQuery<Integer> query = CQSpliterator.from(true, () -> input.spliterator());
        CQueryAssert.assertEquals(input, query);
    }

    @Test
    public void paralellEach() {
        List<Integer> range = new ArrayList<>(new IntRange(0, 50));
        CQueryAssert.assertOrderedParallel(CQSpliterator.from(true, () -> range.spliterator()));
        // With size information hidden, the test only asserts that parallel iteration covers the
        // elements, not their order.
        CQueryAssert.assertUnorderedParallel(CQSpliterator.from(true, () -> new NotSizedSpliterator<>(range.spliterator())));
    }

    @RequiredArgsConstructor
    private static class NotSizedSpliterator<T> implements Spliterator<T> {

        private final Spliterator<T> source;

        @Override
        public boolean tryAdvance(Consumer<? super T> action) {
            return source.tryAdvance(action);
        }

        @Override
        public Spliterator<T> trySplit() {
            Spliterator<T> out = source.trySplit();
            // Each split piece is wrapped too, so no part of the traversal exposes a size.
            return (out != null) ? new NotSizedSpliterator<>(out) : null;
        }

        @Override
        public long estimateSize() {
            // Long.MAX_VALUE is the Spliterator convention for an unknown size.
            return Long.MAX_VALUE;
        }

        @Override
        public int characteristics() {
            // hide the size information of the wrapped spliterator
            return source.characteristics() & ~(Spliterator.SIZED | Spliterator.SUBSIZED);
        }
    }
}
