/*
 * Times several query sources over the same `IntRange(0, 1000)` integers against a plain JDK
 * parallel stream. Each element's action sleeps 100 ms, so the elapsed time mostly shows how
 * widely each source spreads work across threads. `main` builds the array once and passes it to
 * `compare` with each query variant. `compare` runs the JDK baseline first, then the query's
 * parallel forEach, and prints both times, their difference and that difference as a percentage.
 */
package net.aldadex.assira.collection.query.base;

import java.io.Serializable;
import java.util.Arrays;
import java.util.stream.StreamSupport;

import net.aldadex.assira.collection.lists.IntRange;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.functional.Consumers;
import net.aldadex.assira.time.TimeMetric;

public class CQArrayBenchmark {

    public static void main(String[] args) {
        Integer[] range = (Integer[]) new IntRange(0, 1000).toArray(new Integer[0]);
        compare("CQArray", range, new CQArray(range));
        compare("CQArraySupplier", range, CQArraySupplier.from(() -> range));
        compare("CQList", range, new CQList(Arrays.asList(range)));
        compare("CQListSupplier", range, CQListSupplier.from(() -> Arrays.asList(range)));
        compare("spliterator", range, CQSpliterator.from(() -> Arrays.asList(range).spliterator()));
        compare("stream.spliterator", range, CQSpliterator.from(() -> Arrays.asList(range).stream().spliterator()));
        compare("stream.parallel.spliterator", range, CQSpliterator.from(() -> Arrays.asList(range).stream().parallel().spliterator()));
    }

    private static <T> void compare(String msg, T[] range, CQuery<T> query) {
        TimeMetric tmJDK = new TimeMetric();
        // The `true` flag makes this a parallel stream over the array, which is the baseline every
        // query is measured against.
        StreamSupport.stream(Arrays.spliterator(range), true).forEach(v -> sleep(100));
        long timeJDK = tmJDK.stop();

        TimeMetric tmQuery = new TimeMetric();
        // The intersection cast makes the lambda an indexed, serializable consumer; the index is
        // ignored here.
        query.parallel().forEach((Consumers.EachConsumer<T> & Serializable) (i, v) -> sleep(100));
        long timeQuery = tmQuery.stop();

        long timeDt = timeQuery - timeJDK;

        // The percentage is relative to the query time: JDK 4000 ms and query 5000 ms give 1000 ms
        // and 20%, truncated by integer division; a query time of 0 throws ArithmeticException.
        System.out.printf("%-30s Time = %8dms %8dms %8dms %8d%%%n",
                msg, timeJDK, timeQuery, timeDt, ((100 * timeDt) / timeQuery));
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is wrapped because the lambdas calling this cannot throw checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

}
