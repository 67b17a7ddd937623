/*
 * Represents a generic array type such as List<String>[] through two views fixed in the
 * constructor: the generic component as the context resolves it, and a runtime array class loaded
 * by name. Every query except component() and name() is forwarded to that runtime array class,
 * which covers members, hierarchy, attributes, the raw class and instance checks. component() and
 * name() use the generic component, so it keeps its type arguments.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedType;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IConstructors;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.assira.reflection.IMethods;

public class RGClass<T> extends AClass<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Runtime array class, or Object[] when none can be loaded; all delegated queries go here.
     */
    private final IClass<?> rtype;
    /**
     * Component type as the context resolves the generic component, type arguments included.
     */
    private final IClass<?> ctype;

    RGClass(final IContext context, final GenericArrayType gtype) {
        super(context);
        final Type gcomponent = gtype.getGenericComponentType();
        // Example for List<String>[]: the component's type name is
        // java.util.List<java.lang.String>. cname cuts it to java.util.List, which is handed to
        // the context inside a TV that carries only that name.
        final String tname = gcomponent.getTypeName();
        final IClass<?> icomponent = context.typeinfo(new TV(cname(tname)));
        // Starts at one level for this array, and each further "[]" at the end of the component's
        // name adds one. For a component named T[][], i goes 5, 3, 1: two suffixes match and dims
        // becomes [[[.
        String dims = "[";
        for (int i = tname.length(); tname.startsWith("[]", i - 2); i -= 2) {
            dims += "[";
        }

        Class<?> rcomponent;

        try {
            // Builds a binary array name such as [Ljava.util.List; from the name the context
            // reported for the component, and loads it with Class.forName.
            rcomponent = Class.forName(dims + "L" + icomponent.name() + ";");
        } catch (ClassNotFoundException cne) {
            // If the class cannot be loaded, the raw view falls back to Object[], so delegated
            // queries then describe a plain object array.
            rcomponent = Object[].class;
        }

        this.rtype = context.typeinfo(rcomponent);
        this.ctype = context.typeinfo(gcomponent);
    }

    /**
     * Drops type arguments, so java.util.Map<K,V> becomes java.util.Map; a name without '<' is
     * returned unchanged.
     */
    private static String cname(String typename) {
        final int end = typename.indexOf('<');
        return end < 0 ? typename : typename.substring(0, end);
    }

    @Override
    public IFields fields() {
        return rtype.fields();
    }

    @Override
    public IConstructors<T> constructors() {
        return (IConstructors<T>) rtype.constructors();
    }

    @Override
    public IMethods methods() {
        return rtype.methods();
    }

    @Override
    public IClass<?> parent() {
        return rtype.parent();
    }

    @Override
    public IClasses parents() {
        return rtype.parents();
    }

    @Override
    public IClasses interfaces() {
        return rtype.interfaces();
    }

    @Override
    public IClass<?> outer() {
        return rtype.outer();
    }

    @Override
    public IClasses inner() {
        return rtype.inner();
    }

    @Override
    public Type reflective() {
        return rtype.reflective();
    }

    @Override
    public Class<T> raw() {
        return (Class<T>) rtype.raw();
    }

    @Override
    public IClass<?> component() {
        return ctype;
    }

    @Override
    public boolean isInstance(Object value) {
        return rtype.isInstance(value);
    }

    @Override
    public String name() {
        // Built from the component's toString() plus "[]", unlike shortName(), which comes from
        // the raw array class.
        return this.ctype + "[]";
    }

    @Override
    public final String shortName() {
        return rtype.shortName();
    }

    @Override
    public IAttributes attributes() {
        return rtype.attributes();
    }

    /**
     * Minimal type variable that carries only a name and is used to pass a bare class name to the
     * context. It reports no bounds and no annotations, and getGenericDeclaration throws.
     */
    private static final class TV implements TypeVariable<GenericDeclaration> {
        private final static Annotation[] ANNOTATIONS = new Annotation[0];
        private final static Type[] BOUNDS = new Type[0];
        private final static AnnotatedType[] ABOUNDS = new AnnotatedType[0];
        private final String name;

        public TV(final String name) {
            this.name = name;
        }

        @Override
        public Type[] getBounds() {
            return BOUNDS;
        }

        @Override
        public GenericDeclaration getGenericDeclaration() {
            throw new AssertionError("TV wrapper does not implement #getGenericDeclaration");
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public AnnotatedType[] getAnnotatedBounds() {
            return ABOUNDS;
        }

        @Override
        public <T extends java.lang.annotation.Annotation> T getAnnotation(Class<T> annotationClass) {
            return null;
        }

        @Override
        public Annotation[] getAnnotations() {
            return ANNOTATIONS;
        }

        @Override
        public Annotation[] getDeclaredAnnotations() {
            return ANNOTATIONS;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
