/*
 * Declares a filterable collection of IField in which every require and discard overload returns
 * IFields, so filters chain. Factories either build one from raw Field objects through FElements
 * or return the empty instance from AFields. type and parent give IClasses views, and reflective
 * gives the raw Field objects as a CQuery.
 */
package net.aldadex.assira.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.impl.AFields;
import net.aldadex.assira.reflection.impl.FElements;

public interface IFields extends IElements<IField> {

    /**
     * The parameter is varargs, so a single Field or a whole Field[] array can be passed directly.
     */
    static IFields typeinfo(Field... fs) {
        return FElements.newFields(fs);
    }

    static IFields empty() {
        return AFields.$empty();
    }

    IFields require(Predicate<? super IField> p);

    IFields require(IAnnotations ann);

    IFields require(Class<? extends Annotation> ann);

    IFields require(IClass<?> compares);

    IFields require(IAttribute attr);

    IFields require(IAttributes attr);

    IFields require(String name);

    IFields discard(Predicate<? super IField> p);

    IFields discard(IAnnotations ann);

    IFields discard(Class<? extends Annotation> ann);

    IFields discard(IClass<?> compares);

    IFields discard(IAttribute attr);

    IFields discard(IAttributes attr);

    IFields discard(String name);

    IClasses type();

    @Override
    IClasses parent();

    CQuery<Field> reflective();

    IFields rewritable();

    IFields accessible();
}
