/*
 * Declares two annotations kept at runtime for the reflection tests: AboutParam, allowed only on
 * parameters, with a name and a mode that defaults to IN, and AboutMethod, allowed only on
 * methods, with an action and an operation name.
 */
package net.aldadex.test.mockup.reflection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations of arguments and methods for the reflection tests.
 */
public class ForIArguments {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    public @interface AboutParam {

        String name();

        Mode mode() default Mode.IN;

        enum Mode {
            IN, OUT, INOUT
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface AboutMethod {

        String action();

        String operationName();
    }
}
