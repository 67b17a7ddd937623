/*
 * Describes a Java type in the library's reflection model, with static factories and shared
 * constants for common types. Most factories delegate to IContext.DEFAULT. Lookups by class name
 * go through ClassUtils.forName and throw IReflectiveException when the name does not resolve.
 * generic builds a parameterized descriptor through FClass, and symbolic wraps a bare name in
 * SClass. The default is* queries each test one attribute flag, except isPrimitiveArray, which
 * combines the array flag with the component's primitive flag. The constants at the end are
 * created while the interface initializes, so IContext.DEFAULT must be usable by then.
 */
package net.aldadex.assira.reflection;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.aldadex.assira.reflection.impl.FClass;
import net.aldadex.assira.reflection.impl.NClass;
import net.aldadex.assira.reflection.impl.SClass;
import net.aldadex.assira.reflection.util.ClassUtils;

public interface IClass<T> extends IElement, Comparable<IClass<?>> {

    static IClass<?> typeinfo(Type type) {
        return IContext.DEFAULT.typeinfo(type);
    }

    static <R> IClass<R> typeinfo(Class<R> type) {
        return IContext.DEFAULT.typeinfo(type);
    }

    /**
     * Resolves the frame only by its class name, so the class must be found by ClassUtils.forName.
     */
    static IClass<?> typeinfo(StackTraceElement frame) {
        return typeinfo(frame.getClassName());
    }

    /**
     * forName yields an Optional; when it is empty the exception message carries the requested
     * name.
     */
    static IClass<?> typeinfo(String type) {
        return ClassUtils.forName(type)
                .map(IContext.DEFAULT::typeinfo)
                .orElseThrow(() -> new IReflectiveException("Unknown class name: " + type));
    }

    static <R> IClass<R> typefor(R object) {
        return IContext.DEFAULT.typefor(object);
    }

    static <R> IClass<R> generic(Class<R> type, IClass<?>... params) {
        return FClass.newClass(type, params);
    }

    /**
     * Each raw Class parameter is first turned into a descriptor with typeinfo, then the call
     * proceeds as in the IClass overload.
     */
    static <R> IClass<R> generic(Class<R> type, Class<?>... params) {
        return FClass.newClass(type, Arrays.stream(params).map(IClass::typeinfo).toArray(IClass[]::new));
    }

    /**
     * Holds only a name and does not load a class.
     */
    static IClass<?> symbolic(String name) {
        return new SClass(name);
    }

    IClasses collect();

    List<IClass<?>> params();

    IFields fields();

    Optional<IField> field(String name);

    IConstructors<T> constructors();

    IMethods methods();

    Optional<IMethod> method(String name);

    IClass<?> parent();

    IClasses parents();

    IClasses interfaces();

    IClass<?> outer();

    IClasses inner();

    Class<?> raw();

    String shortName();

    String packageName();

    IClass<?> component();

    Type reflective();

    T construct();

    T construct(Object... arguments);

    boolean isSuper(IClass<?> other);

    boolean isSubclass(IClass<?> other);

    boolean isEquivalent(IClass<?> other);

    boolean isInstance(Object object);

    T cast(Object object);

    default boolean isInterface() {
        return attribute(IAttribute.INTERFACE);
    }

    default boolean isAbstract() {
        return attribute(IAttribute.ABSTRACT);
    }

    default boolean isAnnotation() {
        return attribute(IAttribute.ANNOTATION);
    }

    default boolean isEnum() {
        return attribute(IAttribute.ENUM);
    }

    default boolean isParameterized() {
        return attribute(IAttribute.PARAMETERIZED);
    }

    default boolean isArray() {
        return attribute(IAttribute.ARRAY);
    }

    /**
     * The && short-circuits, so component() is consulted only for arrays; for int[] it checks the
     * component int's PRIMITIVE flag.
     */
    default boolean isPrimitiveArray() {
        return this.isArray() && this.component().isPrimitive();
    }

    default boolean isPrimitive() {
        return attribute(IAttribute.PRIMITIVE);
    }

    default boolean isNumber() {
        return attribute(IAttribute.NUMBER);
    }

    default boolean isInteger() {
        return attribute(IAttribute.INTEGER);
    }

    default boolean isBoxed() {
        return attribute(IAttribute.BOXED);
    }

    default boolean isVoid() {
        return attribute(IAttribute.VOID);
    }

    default boolean isBoolean() {
        return attribute(IAttribute.BOOLEAN);
    }

    /**
     * Raw-typed singleton from NClass, shared by all users.
     */
    IClass NULL = NClass.getInstance();
    IClass<Object> OBJECT = IClass.typeinfo(Object.class);
    /**
     * void.class has type Class<Void>, hence the Void parameter.
     */
    IClass<Void> VOID = IClass.typeinfo(void.class);
    IClass<Byte> BYTE = IClass.typeinfo(byte.class);
    IClass<Short> SHORT = IClass.typeinfo(short.class);
    IClass<Integer> INT = IClass.typeinfo(int.class);
    IClass<Long> LONG = IClass.typeinfo(long.class);
    IClass<Float> FLOAT = IClass.typeinfo(float.class);
    IClass<Double> DOUBLE = IClass.typeinfo(double.class);
    IClass<Character> CHAR = IClass.typeinfo(char.class);
    IClass<Boolean> BOOL = IClass.typeinfo(boolean.class);
    IClass<String> STRING = IClass.typeinfo(String.class);
    IClass<Number> NUMBER = IClass.typeinfo(Number.class);

}
