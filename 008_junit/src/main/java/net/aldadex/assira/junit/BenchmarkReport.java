/*
 * Turns captured benchmark console text into a sorted per-benchmark summary table. print passes
 * each line to InfoMap, which keeps only lines matching RE_BENCHMARK, groups them as Info records
 * by benchmark name and tracks the widest name and largest time for column sizing; print then
 * writes one row per group with a trial-weighted mean and spread.
 */
package net.aldadex.assira.junit;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BenchmarkReport {

    /**
     * Groups: 1 vm, 2 trial, 3 benchmark name, 4 time in ns, 5 a second ns figure that is never
     * read, 6 trial count.
     */
    private static final Pattern RE_BENCHMARK = Pattern.compile(
            "\\{vm=(.+?), trial=(.+?), benchmark=(.+?)\\} ([0-9.,]+) ns; \\S+?=([0-9.,]+) ns @ ([0-9]+) trials");

    private BenchmarkReport() {

    }

    public static void print(PrintStream out, String data) {
        InfoMap result = new InfoMap();
        for (String line : data.split("[\\n\\r]+")) {
            result.add(line);
        }

        // For maxname 20 and maxtime 1234.5 this yields "%-20s    = %4.0f ? %.0f%n", so the name
        // and mean columns line up across rows.
        final String pattern = MessageFormat.format("%-{0}s    = %{1}.0f ? %.0f%n",
                result.maxname,
                String.valueOf((int) result.maxtime).length());

        for (List<Info> binfo : result.map.values()) {
            int n = 0;

            double avg = 0;
            double dev = 0;
            for (Info info : binfo) {
                // Each result is weighted by its trial count: 100 ns at 3 trials and 200 ns at 1
                // trial give (300 + 200) / 4 = 125.
                avg += info.trials * info.time;
                n += info.trials;
            }

            avg /= n;

            for (Info info : binfo) {
                dev += info.trials * ((avg - info.time) * (avg - info.time));
            }

            // Same example: sqrt(3·625 + 1·5625) / 4 ≈ 21.7.
            dev = Math.sqrt(dev) / n;

            out.printf(pattern, binfo.get(0).name, avg, dev);
        }
    }

    private static class InfoMap {

        private final Map<String, List<Info>> map = new TreeMap<>();

        /**
         * Starting at 20 keeps the name column at least 20 characters wide.
         */
        public int maxname = 20;

        public double maxtime = 0;

        public void add(String line) {
            Matcher hit = RE_BENCHMARK.matcher(line);
            if (hit.find()) {
                add(new Info(hit));
            }
        }

        public void add(Info info) {
            this.maxname = Math.max(maxname, info.name.length());
            this.maxtime = Math.max(maxtime, info.time);
            if (!map.containsKey(info.name)) {
                map.put(info.name, new ArrayList<Info>());
            }
            map.get(info.name).add(info);
        }

    }

    private static class Info {

        public final String vm;
        public final String name;
        public final String trial;
        public final double time;
        public final int trials;

        public Info(Matcher hit) {
            this.vm = hit.group(1);
            this.name = hit.group(3);
            this.trial = hit.group(2);
            // Commas are read as decimal points so comma-formatted times still parse.
            this.time = Double.parseDouble(hit.group(4).replace(',', '.'));
            this.trials = Integer.parseInt(hit.group(6));
        }

    }

}
