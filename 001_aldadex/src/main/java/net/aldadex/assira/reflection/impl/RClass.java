/*
 * Models a class loaded at runtime around its raw Class, using a context derived from that class.
 * The member views for fields, methods, constructors, interfaces, parents and annotations are
 * built lazily. Each call creates fresh hints, hands them to the returned collection and to a
 * query whose supplier reads them when run. The supplier then chooses declared-only members,
 * members gathered by walking ancestors, or public members. RParents, RawParents and RawAncestors
 * walk the hierarchy one element per call. writeReplace serializes a supplier that rebuilds the
 * class through FClass.newClass.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.aldadex.assira.collection.iterators.ForwardIterator;
import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IConstructors;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IMethods;

/**
 * <p>
 * Represents class known to run-time
 *
 * @param <T>
 */
public class RClass<T> extends AClass<T> implements Serializable {

    private final Class<T> type;

    RClass(IContext context, Class<T> type) {
        // The superclass stores the context derived for this type, and context() returns that
        // derived context rather than the one passed in.
        super(context.derive(type));
        this.type = type;
    }

    @Override
    public List<IClass<?>> params() {
        IContext c = context();
        // Each declared type variable is turned into an IClass through this class's own context.
        return ListUtils.map(Arrays.asList(type.getTypeParameters()), c::typeinfo);
    }

    @Override
    public final IFields fields() {
        AHints attr = FElements.newHints();
        // getRFields receives the same hints object given to the collection and reads it to decide
        // which fields to list.
        return FElements.newFields(attr, CQuery.from().query(attr, this::getRFields));
    }

    @Override
    public final IConstructors<T> constructors() {
        AHints attr = FElements.newHints();
        return FElements.newConstructors(attr, CQuery.from().query(attr, this::getRConstructors));
    }

    @Override
    public final IMethods methods() {
        AHints attr = FElements.newHints();
        return FElements.newMethods(attr, CQuery.from().query(attr, this::getRMethods));
    }

    @Override
    public final IClass<?> parent() {
        return context().typeinfo(type.getSuperclass());
    }

    @Override
    public final IClasses parents() {
        // Primitives and Object have no parents, so they get the shared empty collection without
        // building a query.
        if (attributes().contains(IAttribute.PRIMITIVE) || Object.class.equals(type)) {
            return AClasses.EMPTY;
        }
        AHints attr = FElements.newHints();
        return FElements.newClasses(
                attr,
                CQuery.from().iterable(() -> new RParents(attr))
        );

    }

    @Override
    public final IClasses interfaces() {
        AHints attr = FElements.newHints();
        return FElements.newClasses(attr, CQuery.from().query(attr, this::getRInterfaces));
    }

    @Override
    public IClass<?> outer() {
        return context().typeinfo(type.getDeclaringClass());
    }

    @Override
    public final IClasses inner() {
        return context().typesinfo(type.getDeclaredClasses());
    }

    @Override
    public Type reflective() {
        return type;
    }

    @Override
    public final Class<T> raw() {
        return type;
    }

    @Override
    public final boolean isInstance(Object value) {
        return RCompareUtils.isInstance(this, value);
    }

    @Override
    public final String name() {
        // An array is named as its component's name plus "[]", so String[] gives
        // "java.lang.String[]". Only one level is handled: for int[][] the component name is "[I",
        // giving "[I[]".
        return type.isArray() ? type.getComponentType().getName() + "[]" : type.getName();
    }

    @Override
    public final String shortName() {
        return type.getSimpleName();
    }

    @Override
    public final IAttributes attributes() {
        return iattributes();
    }

    protected IAttributes iattributes() {
        // RESOLVED is always added to the attributes the raw class yields.
        return IAttributes.of(type).add(IAttribute.RESOLVED);
    }

    @Override
    public final IAnnotations annotations() {
        AHints attr = FElements.newHints();
        return FElements.newAnnotations(attr, CQuery.from().array(attr, this::getRAnnotations));
    }

    private CQuery<IMethod> getRMethods(AHints e) {
        IContext c = context();

        // With the declared hint, only this class's own methods are listed, each flagged as
        // declared. With the inherited hint, every ancestor's declared methods are gathered,
        // flagged declared only when this type declares them. Otherwise getMethods gives the
        // public methods, including inherited ones.
        if (e.isDeclaredHint()) {
            return CQuery.from().array(type.getDeclaredMethods())
                    .map(m -> FMethod.newMethod(true, c, m));
        }
        if (e.isInheritedHint()) {
            return CQuery.from().iterable((Iterable<Class<?>>) () -> new RawAncestors(type))
                    .split(Class::getDeclaredMethods)
                    .map(m -> FMethod.newMethod(isdecl(m), c, m));
        }

        return CQuery.from().array(type.getMethods())
                .map(m -> FMethod.newMethod(isdecl(m), c, m));
    }

    private boolean isdecl(Member m) {
        return type.equals(m.getDeclaringClass());
    }

    private CQuery getRConstructors(AHints hints) {
        IContext c = context();

        // Constructors are not inherited in Java, so the inherited hint gives the same result as
        // the declared one: all of this type's declared constructors. Otherwise only public
        // constructors are listed.
        if (hints.isInheritedHint() || hints.isDeclaredHint()) {
            return CQuery.from().array(type.getDeclaredConstructors())
                    .map(m -> FMethod.newConstructor(c, m));
        }

        return CQuery.from().array(type.getConstructors())
                .map(m -> FMethod.newConstructor(c, m));
    }

    /**
     * Yields superclasses one per call, starting above this class. It stops after Object, or after
     * the first step when the declared hint is set. It yields nothing for Object itself or for an
     * interface.
     */
    private class RParents extends ForwardIterator<IClass<?>> {

        private final AHints hints;
        private RClass<?> now;

        public RParents(AHints hints) {
            this.now = RClass.this;
            this.hints = hints;
        }

        @Override
        public boolean next(Consumer<? super IClass<?>> action) {
            if (null == now || IClass.OBJECT.equals(now) || now.attributes().contains(IAttribute.INTERFACE)) {
                return false;
            }
            // The cast requires the context to return an RClass for a superclass; any other IClass
            // throws ClassCastException here.
            now = (RClass) now.context().typeinfo(now.type.getSuperclass());
            action.accept(now);
            // Setting now to null makes the next call end the walk, so Object is the last item, or
            // the direct superclass is the only one under the declared hint.
            if (now == IClass.OBJECT || hints.isDeclaredHint()) {
                now = null;
            }
            return true;
        }
    }

    private CQuery<IClass<?>> getRInterfaces(AHints hints) {
        IContext c = context();

        // The declared hint gives only the interfaces named directly on this type, with their
        // type arguments.
        if (hints.isDeclaredHint()) {
            return CQuery.from().array(type.getGenericInterfaces())
                    .<IClass<?>>map(i -> c.typeinfo(i));
        }

        // Joins the chain members that are themselves interfaces with the interfaces each class in
        // the chain names directly, each followed by the interfaces it extends, all the way up.
        // Each interface is listed once.
        return CQuery.<IClass<?>>builder()
                .withQuery(
                        CQuery.from().iterable((Iterable<Class<?>>) () -> new RawParents(type))
                        .filter(Class::isInterface)
                        .<IClass<?>>map(i -> c.typeinfo(i))
                )
                .withQuery(
                        CQuery.from().iterable((Iterable<Class<?>>) () -> new RawParents(type))
                        .split(Class::getGenericInterfaces)
                        .<IClass<?>>map(i -> c.typeinfo(i))
                        .unfold(RClass::withInterfaces)
                )
                .build().distinct();
    }

    /**
     * The type followed by the interfaces it names, each followed by theirs in turn.
     */
    static CQuery<IClass<?>> withInterfaces(IClass<?> type) {
        // The recursion ends because Java interface hierarchies cannot be cyclic.
        return CQuery.<IClass<?>>builder()
                .<IClass<?>>with(type)
                .withQuery(type.interfaces().require(IAttribute.DECLARED).stream().unfold(RClass::withInterfaces))
                .build();
    }

    private CQuery<IField> getRFields(AHints hints) {
        IContext c = context();

        // The same three modes as for methods apply here. getFields lists public fields, including
        // those from superclasses and interfaces.
        if (hints.isDeclaredHint()) {
            return CQuery.from().array(type.getDeclaredFields())
                    .map(f -> FField.newField(true, c, f));
        }
        if (hints.isInheritedHint()) {
            return CQuery.from().iterable((Iterable<Class<?>>) () -> new RawAncestors(type))
                    .split(Class::getDeclaredFields)
                    .map(f -> FField.newField(isdecl(f), c, f));
        }

        return CQuery.from().array(type.getFields())
                .map(f -> FField.newField(isdecl(f), c, f));
    }

    /**
     * Yields the starting type and then each superclass in turn up to Object. For an interface or
     * a primitive, only the type itself is yielded, because getSuperclass returns null for them.
     */
    private static class RawParents extends ForwardIterator<Class<?>> {

        private Class<?> now;

        public RawParents(Class<?> type) {
            this.now = type;
        }

        @Override
        public boolean next(Consumer<? super Class<?>> action) {

            if (now == null) {
                return false;
            }

            action.accept(now);
            now = now.getSuperclass();

            return true;
        }
    }

    /**
     * Yields the class, then the interfaces it directly implements, then its superclass and that
     * superclass's direct interfaces, and so on. For B extends A implements I, where A implements
     * J, the order is B, I, A, J, Object. Interfaces extended by those interfaces are not visited,
     * and an interface named by several classes is yielded once for each.
     */
    private static class RawAncestors extends ForwardIterator<Class<?>> {

        Class<?> clazz;
        Class<?>[] faces;
        int position;

        public RawAncestors(Class<?> clazz) {
            this.clazz = clazz;
            this.faces = clazz.getInterfaces();
            this.position = -1;
        }

        @Override
        public boolean next(Consumer<? super Class<?>> action) {
            if (clazz == null) {
                return false;
            }
            // The walk ends once the current class's interfaces are used up and it has no
            // superclass, which covers Object, interfaces and primitives.
            if (position >= faces.length && clazz.getSuperclass() == null) {
                return false;
            }

            // A position of -1 marks that the current class itself has not yet been yielded.
            if (position == -1) {
                position = 0;
                action.accept(clazz);
                return true;
            }

            if (position >= faces.length) {
                clazz = clazz.getSuperclass();
                if (clazz != null) {
                    faces = clazz.getInterfaces();
                    position = 0;
                }
                action.accept(clazz);
                return true;
            }

            action.accept(faces[position++]);
            return true;
        }
    }

    private Annotation[] getRAnnotations(AHints hints) {
        // getAnnotations also returns @Inherited annotations from superclasses, while
        // getDeclaredAnnotations returns only those on this type.
        if (hints.require().contains(IAttribute.DECLARED)) {
            return type.getDeclaredAnnotations();
        } else {
            return type.getAnnotations();
        }
    }

    protected Object writeReplace() {
        // Copying into locals lets the lambda capture only the context and class, not this
        // instance.
        IContext cContext = super.context();
        Class<T> cType = type;
        return SerializationUtils.proxy(() -> FClass.newClass(cContext, cType));
    }
}
