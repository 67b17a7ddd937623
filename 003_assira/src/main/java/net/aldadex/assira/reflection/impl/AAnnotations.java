/*
 * Wraps a query of annotations with hints and adds selection by annotation type on top of the
 * inherited element collection. Every require and discard variant ends in require(Predicate),
 * which filters this same instance and returns it, so chained calls narrow the receiver rather
 * than a copy. Serialization goes through writeReplace.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IElement;
import net.aldadex.assira.reflection.IElements;
import net.aldadex.assira.reflection.IHints;
import net.aldadex.assira.reflection.IReflectiveException;

/**
 * Default implementation of {@linkplain IAnnotations}
 *
 */
public class AAnnotations extends AElements<Annotation> implements IAnnotations, Serializable {
    private static final long serialVersionUID = 3L;

    /**
     * Instance of empty collection of annotations.
     */
    public static final AAnnotations EMPTY = FElements.newAnnotations(AHints.EMPTY, CQuery.<Annotation>empty());

    AAnnotations(IHints hints, CQuery<Annotation> stream) {
        super(hints, stream);
    }

    @Override
    public List<String> names() {
        // Uses the binary name of each annotation's type, e.g. "java.lang.Deprecated".
        return list(a -> a.annotationType().getName());
    }

    @Override
    public <A extends Annotation> Optional<A> first(Class<A> type) {
        // The raw cast holds because require keeps only instances of type, so any first element is
        // an A.
        return (Optional) require(a -> type.isInstance(a)).first();
    }

    @Override
    public IAnnotations require(Predicate<? super Annotation> predicate) {
        // The result of filter is not used; this instance is returned, so later calls see the
        // narrowed elements.
        this.filter(predicate);
        return this;
    }

    @Override
    public IAnnotations require(Class<? extends Annotation> type) {
        return require(a -> type.isInstance(a));
    }

    @Override
    public IAnnotations discard(Predicate<? super Annotation> predicate) {
        return require(predicate.negate());
    }

    @Override
    public IAnnotations discard(Class<? extends Annotation> type) {
        return require(a -> !type.isInstance(a));
    }

    @Override
    public IElements<? extends IElement> parent() {
        throw new IReflectiveException("Annotations don't have parents");
    }

    /**
     * Captures the hints and current element list now, so the proxy can rebuild an equal
     * collection through FElements when it is read back.
     */
    protected Object writeReplace() {
        IHints cHints = hints();
        List<Annotation> cList = list();
        return SerializationUtils.proxy(() -> {
            return FElements.newAnnotations(cHints, CQuery.from(cList));
        });
    }

}
