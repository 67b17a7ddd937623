package net.aldadex.assira.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.function.Predicate;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.impl.FElements;

/**
 * Query over types; require keeps the matching types and discard drops them.
 */
public interface IClasses extends IElements<IClass<?>> {

    /**
     * No types; used as the argument list of a no-argument match.
     */
    IClasses EMPTY = FElements.newClasses();

    static IClasses typeinfo(IClass<?>... types) {
        return FElements.newClasses(types);
    }

    static IClasses typeinfo(Type... types) {
        // Types are resolved in IContext.DEFAULT, which has no bindings, so type variables stay
        // unbound. A derived context's typesinfo is needed for bindings.
        return IContext.DEFAULT.typesinfo(types);
    }

    IClasses require(Predicate<? super IClass<?>> predicate);

    IClasses require(IAnnotations annotations);

    IClasses require(Class<? extends Annotation> annotation);

    IClasses require(IAttribute attribute);

    IClasses require(IAttributes attributes);

    IClasses require(IMethod method);

    IClasses discard(Predicate<? super IClass<?>> predicate);

    IClasses discard(IAnnotations annotations);

    IClasses discard(Class<? extends Annotation> annotation);

    IClasses discard(IAttribute attribute);

    IClasses discard(IAttributes attributes);

    IClasses discard(IMethod method);

    IFields fields();

    IConstructors<?> constructors();

    IMethods methods();

    @Override
    IClasses parent();

    IClasses parents();

    IClasses interfaces();

    IClasses outer();

    IClasses inner();

    CQuery<Class<?>> raw();

    CQuery<Type> reflective();

    /**
     * Position by position, each type here is a supertype of the one in types.
     */
    boolean isSuper(IClasses types);

    boolean isSubclass(IClasses types);

    /**
     * Position by position, each value is an instance of the type here; the counts must match.
     */
    boolean isInstance(Object... values);

    /**
     * Like isInstance, but the first value (a receiver) is skipped.
     */
    boolean $isInstance1(Object... values);
}
