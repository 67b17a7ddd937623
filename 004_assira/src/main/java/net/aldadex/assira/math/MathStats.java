/*
 * Computes simple statistics over CQuery data: the mode with its count, and population variance
 * and standard deviation added to the JDK summary statistics. Each deviation summary makes two
 * passes over data.stream(), first for count, sum, min, max and average, then for the mean squared
 * distance from that average.
 */
package net.aldadex.assira.math;

import java.util.DoubleSummaryStatistics;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.Objects;

import lombok.Data;

import net.aldadex.assira.collection.lookups.Lookup;
import net.aldadex.assira.collection.lookups.OpenLookup;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.CompareUtils;

public class MathStats {

    public static <T> Mode<T> mode(CQuery<T> data) {
        return new Mode<>(data);
    }

    public static DoubleDeviationSummary deviation(CQuery<? extends Number> data) {
        return new DoubleDeviationSummary(data);
    }

    public static IntDeviationSummary deviation(int... data) {
        // The ints are boxed into a query so the same two-pass summary code applies.
        return new IntDeviationSummary(CQuery.from().array(data).map(Integer.class));
    }

    @Data
    public static class Mode<T> {

        private final T value;
        private final int count;
        private final int domain;

        private Mode(CQuery<T> data) {

            List<T> list = data.list();

            domain = list.size();

            // The first element picks the method, so the data must not be empty; comparable values
            // are sorted and counted in runs, others are tallied in a lookup.
            if (list.get(0) instanceof Comparable) {

                list.sort(CompareUtils.comparator());

                T lastV = null;
                T currV = null;
                int lastC = 0;
                int currC = 0;
                for (T v : list) {
                    if (Objects.equals(v, currV)) {
                        currC++;
                    } else {
                        // A run replaces the best only when strictly longer, so ties keep the
                        // earliest run in sort order: [3,1,3,2,1] sorts to [1,1,2,3,3] and gives
                        // value 1, count 2.
                        if (currC > lastC) {
                            lastV = currV;
                            lastC = currC;
                        }
                        currC = 1;
                        currV = v;
                    }
                }
                // The final run is never closed by a differing element inside the loop, so it is
                // compared here.
                if (currC > lastC) {
                    lastV = currV;
                    lastC = currC;
                }

                this.value = lastV;
                this.count = lastC;
            } else {
                Lookup<T> lookup = new OpenLookup<>();

                T lastV = null;
                int lastC = 0;
                for (T v : list) {
                    // A value wins only when its running count passes the best so far, so on a tie
                    // the value that reached that count first is kept.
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

    @Data
    public static class DoubleDeviationSummary extends DoubleSummaryStatistics {

        private final double variance;
        private final double deviation;

        private DoubleDeviationSummary(CQuery<? extends Number> data) {
            combine(data.stream().mapToDouble(Number::doubleValue).summaryStatistics());

            double avg = getAverage();

            DoubleSummaryStatistics statVar = data
                .stream()
                .mapToDouble(Number::doubleValue)
                .map(x -> MathUtils.square(avg - x))
                .summaryStatistics();

            // Averaging the squared distances divides by n, giving the population variance:
            // 2,4,4,4,5,5,7,9 has mean 5, variance 4 and deviation 2.
            variance = statVar.getAverage();
            deviation = Math.sqrt(statVar.getAverage());
        }
    }

    @Data
    public static class IntDeviationSummary extends IntSummaryStatistics {

        private final double variance;
        private final double deviation;

        private IntDeviationSummary(CQuery<? extends Number> data) {
            combine(data.stream().mapToInt(Number::intValue).summaryStatistics());

            double avg = getAverage();

            DoubleSummaryStatistics statVar = data
                .stream()
                .mapToInt(Number::intValue)
                .mapToDouble(x -> MathUtils.square(avg - x))
                .summaryStatistics();

            variance = statVar.getAverage();
            deviation = Math.sqrt(statVar.getAverage());
        }
    }
}
