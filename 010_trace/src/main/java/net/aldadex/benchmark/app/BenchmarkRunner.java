package net.aldadex.benchmark.app;

import java.io.IOException;
import java.util.Collection;
import java.util.regex.Pattern;

import org.openjdk.jmh.infra.BenchmarkParams;
import org.openjdk.jmh.results.Result;
import org.openjdk.jmh.results.RunResult;
import org.openjdk.jmh.runner.Runner;
import org.openjdk.jmh.runner.RunnerException;
import org.openjdk.jmh.runner.options.Options;
import org.openjdk.jmh.runner.options.OptionsBuilder;
import org.openjdk.jmh.runner.options.TimeValue;

/**
 * Runs the JMH benchmarks of one class with short settings (one fork, one warmup and two
 * measurement iterations of 200 ms each) and prints each score under the method's BenchmarkName.
 * A benchmark that fails is reported by JMH and has no score line.
 */
public final class BenchmarkRunner {

    private BenchmarkRunner() {

    }

    public static void run(Class<?> clazz) throws RunnerException, IOException {
        // The quoted name plus "\\..*" selects only this class's methods, not those of a class
        // whose name merely starts with it.
        Options options = new OptionsBuilder()
                .include(Pattern.quote(clazz.getName()) + "\\..*")
                .forks(1)
                .warmupIterations(1)
                .warmupTime(TimeValue.milliseconds(200))
                .measurementIterations(2)
                .measurementTime(TimeValue.milliseconds(200))
                .build();

        Collection<RunResult> results = new Runner(options).run();

        System.out.println();
        for (RunResult run : results) {
            BenchmarkParams params = run.getParams();
            Result<?> score = run.getPrimaryResult();
            // The label is padded to 30 columns, then the score is printed in 15 columns with 3
            // decimals, followed by its unit.
            System.out.printf("%-30s %15.3f %s%n", label(clazz, params.getBenchmark()), score.getScore(), score.getScoreUnit());
        }
    }

    /**
     * The benchmark id is the class name, a dot and the method name; a method without the
     * annotation is shown by its own name.
     */
    private static String label(Class<?> clazz, String benchmark) {
        // "a.b.Bench.parse" gives "parse".
        String method = benchmark.substring(benchmark.lastIndexOf('.') + 1);
        try {
            // getMethod finds only public methods with no parameters, so a benchmark that takes an
            // argument is shown by its plain name.
            BenchmarkName name = clazz.getMethod(method).getAnnotation(BenchmarkName.class);
            return name == null ? method : name.value();
        } catch (NoSuchMethodException ex) {
            return method;
        }
    }
}
