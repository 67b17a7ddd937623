/*
 * Annotation query whose static factories hand off to the impl package: empty returns one shared
 * constant, and both overloads of of delegate to FElements.newAnnotations. The filters return
 * IAnnotations, so calls can be chained.
 */
package net.aldadex.assira.reflection;

import java.lang.annotation.Annotation;
import java.util.Optional;
import java.util.function.Predicate;

import net.aldadex.assira.reflection.impl.AAnnotations;
import net.aldadex.assira.reflection.impl.FElements;

/**
 * Query over annotations.
 */
public interface IAnnotations extends IElements<Annotation> {

    /**
     * Every call returns the same AAnnotations.EMPTY instance rather than building a new one.
     */
    static IAnnotations empty() {
        return AAnnotations.EMPTY;
    }

    /**
     * Annotations made from their types, with the default values of their members.
     */
    @SafeVarargs
    static IAnnotations of(Class<? extends Annotation>... annotations) {
        return FElements.newAnnotations(annotations);
    }

    static IAnnotations of(Annotation... annotations) {
        return FElements.newAnnotations(annotations);
    }

    IAnnotations require(Predicate<? super Annotation> predicate);

    /**
     * These overloads take an annotation type in place of a predicate.
     */
    IAnnotations require(Class<? extends Annotation> type);

    IAnnotations discard(Predicate<? super Annotation> predicate);

    IAnnotations discard(Class<? extends Annotation> type);

    <A extends Annotation> Optional<A> first(Class<A> type);
}
