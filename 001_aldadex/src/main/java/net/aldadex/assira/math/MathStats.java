/*
 * Computes the mode and the population standard deviation of a CQuery's elements. Each result is
 * an immutable Lombok value object that is filled in by a private constructor, reached only
 * through the two static factories.
 */
package net.aldadex.assira.math;

import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Objects;

import lombok.Value;
import lombok.experimental.NonFinal;

import net.aldadex.assira.collection.lookups.HashLookup;
import net.aldadex.assira.collection.lookups.Lookup;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.CompareUtils;

public class MathStats {

    public static <T> Mode<T> mode(CQuery<T> data) {
        return new Mode<>(data);
    }

    public static StandardDeviation deviation(CQuery<? extends Number> data) {
        return new StandardDeviation(data);
    }

    @Value
    @NonFinal
    public static class Mode<T> {
        private final T value;
        private final int count;
        private final int domain;

        /**
         * The type check reads the first element, so the data must contain at least one element;
         * domain is the total number of elements.
         */
        private Mode(CQuery<T> data) {
            final List<T> list = data.list();
            this.domain = list.size();

            if (list.get(0) instanceof Comparable) {
                // sorted, so equal values form runs; the longest run wins
                list.sort(CompareUtils.comparator());

                T lastV = null;
                T currV = null;
                int lastC = 0;
                int currC = 0;
                for (T v : list) {
                    if (Objects.equals(v, currV)) {
                        currC += 1;
                    } else {
                        // A run closes when a different value appears; e.g. the sorted list
                        // [1,1,2,2,2,3] keeps 1 (count 2), then replaces it with 2 (count 3).
                        // Because the test is strict, ties keep the smaller value.
                        if (currC > lastC) {
                            lastV = currV;
                            lastC = currC;
                        }
                        currC = 1;
                        currV = v;
                    }
                }

                // The last run is never followed by a different value, so it has to be checked
                // once more after the loop.
                if (currC > lastC) {
                    lastV = currV;
                    lastC = currC;
                }

                this.value = lastV;
                this.count = lastC;

            } else {
                // Non-comparable values are counted by hash lookup, using the value returned by
                // inc as the running count; on a tie, the value that first reached the top count
                // wins.
                Lookup<T> lookup = new HashLookup<>();

                T lastV = null;
                int lastC = 0;

                for (T v : list) {
                    int c = lookup.inc(v);
                    if (c > lastC) {
                        lastC = c;
                        lastV = v;
                    }
                }

                this.value = lastV;
                this.count = lastC;
            }
        }

    }

    @Value
    @NonFinal
    public static class StandardDeviation {
        private final double average;
        private final double variance;
        private final double deviation;

        private StandardDeviation(CQuery<? extends Number> data) {

            // The data is streamed twice, once for the mean and once for the squared deviations,
            // so the query must be able to stream again.
            final DoubleSummaryStatistics statAvg = data.stream()
                    .mapToDouble(Number::doubleValue)
                    .summaryStatistics();

            final double avg = statAvg.getAverage();

            final DoubleSummaryStatistics statVar = data.stream()
                    .mapToDouble(Number::doubleValue)
                    .map(x -> MathUtils.square(avg - x))
                    .summaryStatistics();

            this.average = statAvg.getAverage();
            // Dividing by n gives the population variance; e.g. [2,4,4,4,5,5,7,9] has mean 5,
            // squared deviations summing to 32, variance 4 and deviation 2. With no data, both
            // averages are 0.
            this.variance = statVar.getAverage();
            this.deviation = Math.sqrt(statVar.getAverage());
        }

    }
}
