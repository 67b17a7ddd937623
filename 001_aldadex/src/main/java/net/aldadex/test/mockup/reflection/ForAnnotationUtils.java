package net.aldadex.test.mockup.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation types for the AnnotationUtils and AnnotationBuilder tests, and a method m1 that
 * carries one made by the compiler.
 */
public class ForAnnotationUtils {

    public enum API {
        ANSI, GNU
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface MethodInfo {

        API api();

        String author();

        String name();

        Class<?> type() default Integer.class;

        int uid() default 77;
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface WsAction {

        String input();

        String output();
    }

    /**
     * Only the required members are set, so type and uid keep their defaults, Integer.class and
     * 77.
     */
    @MethodInfo(api = API.GNU, author = "jdoe", name = "m1")
    public void m1() {
    }
}
