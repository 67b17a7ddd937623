package net.aldadex.assira.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holder of the library's marker annotations.
 */
public final class Meta {

    /**
     * Not instantiable. Most of these annotations are kept at run time for reflection. JavaService
     * has source retention only, so nothing of it reaches the class files and only an annotation
     * processor sees it.
     */
    private Meta() {
    }

    /**
     * Relies on unchecked or unsafe operations; use with care.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Unsafe {
    }

    /**
     * May change or go away without notice.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UnstableAPI {
    }

    /**
     * Instances never change after construction.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Immutable {
    }

    /**
     * Value is set once and not changed afterwards.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Final {
    }

    /**
     * On a type use (a return or argument type): the value is to be adapted to that type.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE_USE)
    public @interface Adapter {
    }

    /**
     * Registers the class as provider of a service in META-INF/services (see ProcessorDef).
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    public @interface JavaService {

        /**
         * The service contract; void (the default) infers it from the only base class or the first
         * interface.
         */
        Class<?> value() default void.class;
    }

    /**
     * Method that handles events.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface EventHandler {

        /**
         * Name of the router the handler listens to; "" for the default one.
         */
        String router() default "";
    }

    /**
     * One-argument method that a DynamicInvoker dispatches to by the argument's type.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface DynamicDispatch {
    }
}
