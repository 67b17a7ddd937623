/*
 * Gives a reflective view of a plain Class, resolving its members, parents, interfaces and
 * annotations through a context derived from its generic superclass. Each member accessor creates
 * one hints object and passes it both to the returned collection and to a query over a getR*
 * method. That method reads the hints to pick its source: declared members only, members walked
 * from the whole ancestry, or the public members reflection reports. The small iterators at the
 * end walk the superclass chain and interfaces, and serialization replaces the instance with a
 * proxy that rebuilds it.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Member;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.aldadex.assira.collection.iterators.ForwardIterator;
import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.LazyReference;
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

public class RClass<T> extends AClass<T> implements Serializable {

    private final Class<T> type;
    /**
     * Computed through LazyReference.concurrent from icontext() when context() is first called.
     */
    private final Supplier<IContext> icontext = LazyReference.concurrent(this::icontext);

    RClass(IContext context, Class<T> type) {
        super(context);
        this.type = type;
    }

    @Override
    public List<IClass<?>> params() {
        // A parameterized superclass, e.g. class IntList extends ArrayList<Integer>, supplies the
        // arguments; otherwise the class's own type variables are resolved through the context.
        Type gtype = type.getGenericSuperclass();
        if (gtype instanceof ParameterizedType) {
            return FClass.newClass(context(), type, (ParameterizedType) gtype).params();
        } else {
            IContext c = context();
            return ListUtils.map(Arrays.asList(type.getTypeParameters()), c::typeinfo);
        }
    }

    @Override
    public IContext context() {
        return this.icontext.get();
    }

    private IContext icontext() {
        // Uses the base context from the constructor, not context(), which would lead back into
        // this same lazy reference.
        return super.context().derive(type.getGenericSuperclass());
    }

    @Override
    public final IFields fields() {
        AHints attr = FElements.newHints();
        // The same hints object goes to the collection and to the query, so getRFields reads the
        // hints held in it.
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
        // getSuperclass gives null for Object, interfaces and primitives, so the context receives
        // null in those cases.
        return context().typeinfo(type.getSuperclass());
    }

    @Override
    public final IClasses parents() {
        // Primitives and Object have no superclass to walk.
        if (attributes().contains(IAttribute.PRIMITIVE) || Object.class.equals(type)) {
            return AClasses.EMPTY;
        }

        AHints attr = FElements.newHints();
        return FElements.newClasses(attr,
                CQuery.from().iterable(() -> new RParents(attr)));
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
    public final Class<?> raw() {
        return type;
    }

    @Override
    public final boolean isInstance(Object value) {
        return RCompareUtils.isInstance(this, value);
    }

    @Override
    public final String name() {
        // Arrays are named by their component plus brackets, e.g. String[] gives
        // java.lang.String[] instead of the JVM form.
        return type.isArray() ? type.getComponentType().getName() + "[]" : type.getName();
    }

    @Override
    public final String shortName() {
        return type.getSimpleName();
    }

    @Override
    public final IAttributes attributes() {
        return IAttributes.of(type);
    }

    @Override
    public final IAnnotations annotations() {
        AHints attr = FElements.newHints();
        return FElements.newAnnotations(attr, CQuery.from().array(attr, this::getRAnnotations));
    }

    private CQuery<IMethod> getRMethods(AHints hints) {
        IContext c = context();

        // With the declared hint, only this class's own methods are returned, each marked as
        // declared.
        if (hints.isDeclaredHint()) {
            return CQuery.from().array(type.getDeclaredMethods())
                    .map(m -> FMethod.newMethod(true, c, m));
        }

        if (hints.isInheritedHint()) {
            // With the inherited hint, the declared methods of the class, its superclasses and
            // their directly listed interfaces are returned in RawAncestors order; only those of
            // this class are marked declared.
            return CQuery.from().iterable(() -> new RawAncestors(type))
                    .split(Class::getDeclaredMethods)
                    .map(m -> FMethod.newMethod(isdecl(m), c, m));
        }

        // Otherwise the public methods are returned, inherited ones included, as Class.getMethods
        // gives them.
        return CQuery.from().array(type.getMethods())
                .map(m -> FMethod.newMethod(isdecl(m), c, m));

    }

    private boolean isdecl(Member m) {
        return type.equals(m.getDeclaringClass());
    }

    private CQuery getRConstructors(AHints hints) {
        IContext c = context();

        // Constructors are not inherited, so both hints read the declared constructors.
        if (hints.isInheritedHint() || hints.isDeclaredHint()) {
            return CQuery.from().array(type.getDeclaredConstructors())
                    .map(m -> FMethod.newConstructor(c, m));
        }

        return CQuery.from().array(type.getConstructors())
                .map(m -> FMethod.newConstructor(c, m));
    }

    private class RParents extends ForwardIterator<IClass<?>> {

        private final AHints hints;
        private RClass<?> now;

        public RParents(AHints hints) {
            this.now = RClass.this;
            this.hints = hints;
        }

        @Override
        public boolean next(Consumer<? super IClass<?>> action) {
            // The walk stops at Object, at an interface, or once now has been cleared.
            if (null == now
                    || IClass.OBJECT.equals(now)
                    || now.attributes().contains(IAttribute.INTERFACE)) {
                return false;
            } else {
                // Moves up before yielding, so the start class itself is never reported; e.g. for
                // C extends B the walk yields B, then Object.
                now = (RClass) now.context().typeinfo(now.type.getSuperclass());
            }

            action.accept(now);

            // A declared hint limits the walk to the direct superclass.
            if (now == IClass.OBJECT || hints.isDeclaredHint()) {
                now = null;
            }
            return true;
        }
    }

    private CQuery<IClass<?>> getRInterfaces(AHints hints) {
        IContext c = context();

        if (hints.isDeclaredHint()) {
            return CQuery.from().array(type.getInterfaces())
                    .map(i -> FClass.newClass(c, i));
        }

        // Without the declared hint, the query first takes any class in the superclass chain that
        // is itself an interface (only the start type, when it is one). It then takes the directly
        // listed interfaces of every class in that chain.
        return CQuery.builder()
                .withQuery(CQuery.from().iterable(() -> new RawParents(type))
                        .filter(Class::isInterface))
                .withQuery(CQuery.from().iterable(() -> new RawParents(type))
                        .split(Class::getInterfaces))
                .build()
                .map(i -> FClass.newClass(c, i));
    }

    private CQuery<IField> getRFields(AHints hints) {
        IContext c = context();

        if (hints.isDeclaredHint()) {
            return CQuery.from().array(type.getDeclaredFields())
                    .map(f -> FField.newField(true, c, f));
        }

        if (hints.isInheritedHint()) {
            return CQuery.from().iterable(() -> new RawAncestors(type))
                    .split(Class::getDeclaredFields)
                    .map(f -> FField.newField(isdecl(f), c, f));
        }

        return CQuery.from().array(type.getFields())
                .map(f -> FField.newField(isdecl(f), c, f));
    }

    private Annotation[] getRAnnotations(AHints hints) {
        // DECLARED in the required attributes selects only annotations present directly on the
        // class; otherwise annotations inherited through @Inherited are included.
        if (hints.require().contains(IAttribute.DECLARED)) {
            return type.getDeclaredAnnotations();
        } else {
            return type.getAnnotations();
        }
    }

    // replace in serialization with simple proxy
    protected Object writeReplace() {
        // Copying into locals lets the supplier hold only the base context and the Class, not this
        // instance.
        IContext cContext = super.context();
        Class<T> cType = type;
        return SerializationUtils.proxy(() -> FClass.newClass(cContext, cType));
    }

    /**
     * Yields the type and then each superclass up to Object; an interface yields only itself.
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

    @SuppressWarnings({"checkstyle:VisibilityModifier"})
    private static class RawAncestors extends ForwardIterator<Class<?>> {

        Class<?> clazz;
        Class<?>[] faces;
        int position;

        public RawAncestors(Class<?> clazz) {
            this.clazz = clazz;
            this.faces = clazz.getInterfaces();
            // -1 marks that the class itself has not been reported yet.
            this.position = -1;
        }

        @Override
        @SuppressWarnings({"checkstyle:MagicNumber"})
        public boolean next(Consumer<? super Class<?>> action) {
            if (clazz == null) {
                return false;
            }

            // With the interfaces used up and no superclass to move to, as at Object, the walk
            // ends.
            if (position >= faces.length) {
                if (clazz.getSuperclass() == null) {
                    return false;
                }
            }

            if (position == -1) {
                position = 0;
                action.accept(clazz);
                return true;
            }

            if (position >= faces.length) {
                // Moves to the superclass and restarts its interface index; for C implements I1,
                // I2 with superclass Object the order is C, I1, I2, Object.
                clazz = clazz.getSuperclass();
                if (clazz != null) {
                    faces = clazz.getInterfaces();
                    position = 0;
                }
                action.accept(clazz);
                return true;
            }

            // Yields the next directly listed interface of the current class.
            action.accept(faces[position++]);
            return true;
        }
    }

}
