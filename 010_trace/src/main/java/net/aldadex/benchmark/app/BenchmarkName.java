package net.aldadex.benchmark.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The label BenchmarkRunner prints in front of a benchmark method's score.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BenchmarkName {

    /**
     * Printed left-aligned in 30 columns; a longer label pushes the score to the right.
     */
    String value();

}
