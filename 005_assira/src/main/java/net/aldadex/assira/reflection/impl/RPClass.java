/*
 * Adds the actual type arguments of a ParameterizedType to a raw class wrapper. The type
 * arguments, and a context derived from the parameterized type, are each computed on first access
 * and reused after that. Serialization swaps in a proxy that rebuilds the class from its raw class
 * and its resolved arguments.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.generic.LazyReference;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;

public class RPClass<T> extends RClass<T> implements Serializable {
    private final ParameterizedType ptype;

    /**
     * Field initializers run after super(...) returns, so these suppliers are still null while the
     * RClass constructor runs. They read ptype only on their first get().
     */
    private final Supplier<IContext> icontext = LazyReference.concurrent(this::icontext);
    private final Supplier<List<IClass<?>>> iparams = LazyReference.concurrent(this::iparams);

    RPClass(final IContext context, final Class<T> type, final ParameterizedType ptype) {
        super(context, type);
        this.ptype = ptype;
    }

    @Override
    public IContext context() {
        return icontext.get();
    }

    private IContext icontext() {
        return super.context().derive(this.ptype);
    }

    @Override
    public List<IClass<?>> params() {
        return iparams.get();
    }

    private List<IClass<?>> iparams() {
        // Arguments are resolved with the base context, not the derived one that context()
        // returns.
        final IContext c = super.context();
        return ListUtils.map(Arrays.asList(this.ptype.getActualTypeArguments()), c::typeinfo);
    }

    @Override
    protected IAttributes iattributes() {
        return IAttributes.of(this.raw()).add(IAttribute.RESOLVED);
    }

    @Override
    public IClass<?> outer() {
        return context().typeinfo(ptype.getOwnerType());
    }

    @Override
    protected Object writeReplace() {
        final IContext c = super.context();
        final Class<?> cRaw = raw();
        // Type arguments are resolved now, before the proxy is built, so the proxy needs only the
        // raw class and these IClass values.
        final IClass[] cParams = Arrays.stream(this.ptype.getActualTypeArguments()).map(c::typeinfo).toArray(IClass[]::new);
        return SerializationUtils.proxy(() -> FClass.newClass(cRaw, cParams));
    }
}
