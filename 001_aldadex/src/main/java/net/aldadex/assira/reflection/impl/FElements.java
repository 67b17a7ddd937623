/*
 * Static factories that wrap reflective elements into the library's query-backed collections of
 * annotations, arguments, classes, fields, methods, constructors and executables. Each collection
 * takes a hints object and a CQuery of its items. The overloads that take raw reflection objects
 * use AHints.EMPTY and map each item to its wrapper, through typeinfo, FArgument.newArgument or
 * AnnotationUtils.make. The hints-taking overloads are the ones RClass uses: it passes one fresh
 * hints object to both the collection and the query that reads it.
 */
package net.aldadex.assira.reflection.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.maps.OrderedMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IArgument;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IConstructor;
import net.aldadex.assira.reflection.IExecutable;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IHints;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IMethods;
import net.aldadex.assira.reflection.util.AnnotationUtils;

@UtilityClass
public final class FElements {

    public static AAnnotations newAnnotations(IHints hints, CQuery<Annotation> stream) {
        return new AAnnotations(hints, stream);
    }

    @SafeVarargs
    public static IAnnotations newAnnotations(Class<? extends Annotation>... annotations) {
        // The map turns each annotation type into an Annotation value, the element type the
        // hints-taking overload requires.
        return newAnnotations(AHints.EMPTY, CQuery.from().array(annotations).map(a -> AnnotationUtils.make(a)));
    }

    public static IAnnotations newAnnotations(Annotation... annotations) {
        return newAnnotations(AHints.EMPTY, CQuery.from().array(annotations));
    }

    /**
     * The count travels beside the stream, so it must equal the number of items the stream yields.
     * The overloads below pass the array length or the map size for this reason.
     */
    public static AArguments newArguments(IHints hints, int count, CQuery<IArgument> stream) {
        return new AArguments(hints, count, stream);
    }

    public static IArguments newArguments(IClass<?>... types) {
        return newArguments(AHints.EMPTY, types.length, CQuery.from().array(types).map(v -> FArgument.newArgument(v)));
    }

    public static IArguments newArguments(Class<?>... types) {
        return newArguments(AHints.EMPTY, types.length, CQuery.from().array(types).map(v -> FArgument.newArgument(v)));
    }

    /**
     * Arguments keep the map's entry order, and each name-to-type entry becomes one argument.
     */
    public static IArguments newArguments(OrderedMap<String, IClass<?>> arguments) {
        return newArguments(
                AHints.EMPTY,
                arguments.size(),
                CQuery.from().collection(arguments.entrySet()).map(v -> FArgument.newArgument(v))
        );
    }

    public static AClasses newClasses(IClass<?>... array) {
        return newClasses(AHints.EMPTY, CQuery.from().array(array));
    }

    public static AClasses newClasses(IHints hints, CQuery<IClass<?>> stream) {
        return new AClasses(hints, stream);
    }

    public static AFields newFields(IHints hints, CQuery<IField> stream) {
        return new AFields(hints, stream);
    }

    public static IFields newFields(Field... fields) {
        return newFields(
                AHints.EMPTY,
                CQuery.from().array(fields)
                        .map(IField::typeinfo)
        );
    }

    /**
     * Each call gives a new hints object with two empty attribute sets, so hints set for one query
     * never leak into another.
     */
    public static AHints newHints() {
        return new AHints(IAttributes.of(), IAttributes.of());
    }

    public static AMethods newMethods(IHints hints, CQuery<IMethod> stream) {
        return new AMethods(hints, stream);
    }

    public static <T> AConstructors<T> newConstructors(IHints hints, CQuery<IConstructor<T>> stream) {
        return new AConstructors<>(hints, stream);
    }

    public static AExecutables newExecutables(IHints hints, CQuery<IExecutable> stream) {
        return new AExecutables(hints, stream);
    }

    public static IMethods newMethods(Method... methods) {
        return newMethods(
                AHints.EMPTY,
                CQuery.from().array(methods)
                        .map(IMethod::typeinfo)
        );
    }

    @SafeVarargs
    public static <T> AConstructors<T> newConstructors(Constructor<T>... methods) {
        return newConstructors(
                AHints.EMPTY,
                CQuery.from().array(methods)
                        .map(IConstructor::typeinfo)
        );
    }

    /**
     * Constructors pass through IConstructor::typeinfo and are then held as generic executables
     * rather than as typed constructors.
     */
    @SafeVarargs
    public static <T> AExecutables newExecutables(Constructor<T>... methods) {
        return newExecutables(
                AHints.EMPTY,
                CQuery.from().array(methods)
                        .map(IConstructor::typeinfo)
        );
    }
}
