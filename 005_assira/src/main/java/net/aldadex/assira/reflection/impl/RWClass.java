/*
 * Models a wildcard or a type variable as a class-like view built from its bounds. Upper and lower
 * bounds are mapped once to IClass arrays, and the raw class is always Object. The first
 * non-interface upper bound acts as the parent, and interfaces come from interface upper bounds
 * plus those of the parents. swap() exchanges the two bound arrays. The hierarchy and annotation
 * queries are built over hint objects that are shared with the collections they return.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.Spliterator;
import java.util.function.Consumer;

import net.aldadex.assira.collection.iterators.ForwardIterator;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IContext;

public class RWClass<T> extends AClass<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final IAttributes WATTRS = IAttributes.of(IAttribute.PUBLIC).immutable();

    private static final IClass<?>[] EMPTY = new IClass<?>[0];

    private final Type type;
    private final IClass<?>[] upper;
    private final IClass<?>[] lower;
    private final AnnotatedElement atype;

    RWClass(final IContext context, final WildcardType type) {
        super(context);
        this.type = type;
        this.upper = map(type.getUpperBounds());
        this.lower = map(type.getLowerBounds());
        // For a wildcard, annotations() reads those of Object.class.
        this.atype = Object.class;
    }

    RWClass(final IContext context, final TypeVariable<?> type) {
        super(context);
        this.type = type;
        this.upper = map(type.getBounds());
        // A type variable has no lower bound, so swap() on it yields an empty upper array.
        this.lower = EMPTY;
        this.atype = type;
    }

    /**
     * Takes the bound arrays as given, without copying; swap() passes the same arrays here with
     * their roles reversed.
     */
    public RWClass(
            IContext context,
            final Type type,
            IClass<?>[] upper,
            IClass<?>[] lower,
            final AnnotatedElement atype) {

        super(context);
        this.type = type;
        this.upper = upper;
        this.lower = lower;
        this.atype = atype;
    }

    @Override
    public IAnnotations annotations() {
        AHints attr = FElements.newHints();
        return FElements.newAnnotations(attr, getAnnotations(attr));
    }

    private IClass<?>[] map(final Type[] types) {
        // Resolves through the static IClass.typeinfo rather than this instance's context; for ?
        // extends Number the result holds a single entry for Number.
        return Arrays.stream(types).map(IClass::typeinfo).toArray(IClass<?>[]::new);
    }

    IClass<?>[] upper() {
        return upper;
    }

    IClass<?>[] lower() {
        return lower;
    }

    @Override
    public IClass<?> parent() {
        // Picks the first upper bound that is not an interface. For T extends Number &
        // Comparable<T> that is Number; for ? super Integer the only upper bound is Object.
        return FElements.newClasses(this.upper).discard(IAttribute.INTERFACE).first().get();
    }

    @Override
    public IClasses parents() {
        AHints attr = FElements.newHints();
        return FElements.newClasses(attr,
                CQuery.from().iterable(() -> new RWParents(attr)));
    }

    @Override
    public IClasses interfaces() {
        AHints attr = FElements.newHints();
        return FElements.newClasses(attr, CQuery.from().query(attr, this::getInterfaces));
    }

    @Override
    public Type reflective() {
        return this.type;
    }

    @Override
    public Class<T> raw() {
        // Always Object, whatever the bounds are.
        return (Class<T>) Object.class;
    }

    @Override
    public boolean isInstance(Object value) {
        return RCompareUtils.isInstance(this, value);
    }

    @Override
    public String name() {
        return this.type.getTypeName();
    }

    @Override
    public IAttributes attributes() {
        return WATTRS;
    }

    public IClass<?> swap() {
        // Upper and lower trade places: ? super Integer (upper Object, lower Integer) becomes a
        // view with upper Integer and lower Object.
        return new RWClass<>(context(), type, lower, upper, atype);
    }

    private CQuery<Annotation> getAnnotations(AHints attr) {
        return CQuery.from().array(() -> {
            // Checked when the supplier runs, so the choice reflects the hints' requirements at
            // that moment rather than at construction.
            boolean is = attr.require().contains(IAttribute.DECLARED);
            return is ? this.atype.getDeclaredAnnotations() : this.atype.getAnnotations();
        });
    }

    private CQuery<IClass<?>> getInterfaces(AHints hints) {
        CQuery<IClass<?>> declared = CQuery.from().array(this.upper).filter(IClass::isInterface);

        // With a declared hint only interface upper bounds count. Otherwise each parent's declared
        // interfaces are added, the combined set is expanded through RClass::withInterfaces, and
        // duplicates are removed.
        if (hints.isDeclaredHint()) {
            return declared;
        }

        CQuery<IClass<?>> inherited = parents()
                .stream()
                .flat(c -> c.interfaces().require(IAttribute.DECLARED).stream());

        return CQuery.builder()
                .withQuery(declared)
                .withQuery(inherited)
                .build()
                .unfold(RClass::withInterfaces)
                .distinct();
    }

    private class RWParents extends ForwardIterator<IClass<?>> {
        private final AHints hints;
        private Spliterator<IClass<?>> parents;

        public RWParents(final AHints hints) {
            this.hints = hints;
        }

        @Override
        public boolean next(Consumer<? super IClass<?>> action) {
            // The first step yields the parent and prepares its ancestors; later steps drain that
            // spliterator and return false once it is exhausted.
            if (this.parents == null) {
                IClass<?> ip = RWClass.this.parent();
                this.parents = ip.parents().hint(this.hints).stream().spliterator();
                action.accept(ip);
                return true;
            }
            return this.parents.tryAdvance(action);
        }
    }
}
