/*
 * Generates at runtime a class that implements an adapter interface by forwarding each call to a
 * wrapped object of type that. The constructor runs the steps in a fixed order: it declares the
 * that field and the fixed members, builds one forwarding method per abstract adapter method
 * through MethodLink, which also collects non-public targets and result adapters, then declares
 * one static field per collected entry, defines the class through the factory's loader and only
 * then fills those fields. Adapter-typed arguments are unwrapped through CGAdapterWrapper, and
 * annotated results converted through factory-supplied Functions.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.AdapterFactory;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IConstructor;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.asm.AsmClassBuilder;
import net.aldadex.assira.reflection.asm.AsmMethodBuilder;
import net.aldadex.assira.reflection.asm.AsmSupport;

@Slf4j
public class CGAdapter implements Serializable {

    private static final String F_THIS = "this";
    private static final String F_THAT = "that";

    private static final String F_METHODS = "method_";
    private static final IAttributes A_METHODS = IAttributes.of(IAttribute.PUBLIC, IAttribute.SYNTHETIC, IAttribute.STATIC);

    private static final String F_ADAPTERS = "adapter_";
    private static final IAttributes A_ADAPTERS = IAttributes.of(IAttribute.PUBLIC, IAttribute.SYNTHETIC, IAttribute.STATIC);

    /**
     * The accessor CGAdapterWrapper declares; generated classes implement it to expose the wrapped
     * object, and forwarders call it to unwrap adapter-typed arguments.
     */
    private static final IMethod M_THAT = IClass.typeinfo(CGAdapterWrapper.class).method("net_aldadex_assira_cg_that").get();

    private final AdapterFactory factory;
    private final IClass<?> adapter;
    private final IClass<?> that;

    private final String name;
    private final CGAdapterReflect ci;
    private final AsmClassBuilder writer;

    /**
     * Non-public targets, read by forwarders from static fields method_0, method_1 and so on in
     * list order.
     */
    private final List<IMethod> reflective;
    /**
     * Distinct return-type conversion pairs, each backed by a static Function field adapter_ plus
     * its index.
     */
    private final List<AdapterMeta> adapters;

    private final IClass<?> generated;

    public static IClass<?> load(AdapterFactory factory, IClass<?> adapter, IClass<?> that) {
        return new CGAdapter(factory, adapter, that).generated;

    }

    private CGAdapter(AdapterFactory factory, IClass<?> adapter, IClass<?> that) {
        this.factory = factory;
        this.adapter = adapter;
        this.that = that;
        this.name = that.name() + "$asm:" + AsmSupport.escape(adapter.name());

        this.reflective = new ArrayList<>();
        this.adapters = new ArrayList<>();
        this.ci = new CGAdapterReflect(adapter, that);

        this.writer = new AsmClassBuilder(IAttributes.of(IAttribute.PUBLIC), name, IClass.OBJECT, Arrays.asList(adapter, IClass.typeinfo(CGAdapterWrapper.class)));

        for (final IClass<?> c : ci.inner()) {
            writer.inner(c);
        }

        writer.field(IAttributes.of(IAttribute.PRIVATE), that, F_THAT);
        implementConstructor();
        implementInterface();
        implementToString();
        implementWriteReplace();

        // Linking must come before declareStatic, since it appends to reflective and adapters,
        // whose final sizes set how many static fields are declared.
        for (final IMethod m : adapter.methods()) {
            if (m.attributes().has(IAttribute.ABSTRACT)) {
                new MethodLink(m).link();
            }
        }

        declareStatic();

        // Static fields can only be set once the class exists, so initStatic follows the define;
        // until then they hold null.
        this.generated = factory.loader().defineIClass(name, writer.bytecode());

        initStatic();
    }

    private void declareStatic() {
        for (int i = 0, n = reflective.size(); i < n; ++i) {
            writer.field(A_METHODS, IClass.typeinfo(IMethod.class), F_METHODS + i);
        }
        for (int i = 0, n = adapters.size(); i < n; ++i) {
            writer.field(A_ADAPTERS, IClass.typeinfo(Function.class), F_ADAPTERS + i);
        }
    }

    private void initStatic() {
        for (int i = 0, n = reflective.size(); i < n; ++i) {
            // Index i matches the index MethodLink stored, because both follow list order.
            generated.field(F_METHODS + i).get().set(null, reflective.get(i));
        }
        for (int i = 0, n = adapters.size(); i < n; ++i) {
            AdapterMeta meta = adapters.get(i);
            // AdapterMeta keeps source as the target's return type and target as the adapter
            // method's return type; the factory receives them as (target, source).
            generated.field(F_ADAPTERS + i).get().set(null, factory.adapter(meta.target, meta.source));
        }
    }

    private void implementConstructor() {
        final AsmMethodBuilder m = writer.constructor(IAttributes.of(IAttribute.PUBLIC), Arrays.asList(that), Collections.emptyList());
        // Slot 0 is this and slot 1 the constructor argument; Object's constructor runs before the
        // field store.
        m.load(IClass.OBJECT, 0);
        m.invokeInit(IClass.OBJECT, Collections.emptyList());
        m.load(IClass.OBJECT, 0);
        m.load(IClass.OBJECT, 1);
        m.putField(writer.type(), that, F_THAT);
        m.returns();
        m.var(writer.type(), F_THIS);
        m.var(that, F_THAT);
        m.end();
    }

    private void implementToString() {
        final String prefix = "Adapter{";
        final String suffix = " => " + adapter.shortName() + "}";

        final IClass<StringBuilder> sb = IClass.typeinfo(StringBuilder.class);

        final AsmMethodBuilder m = writer.method(IAttributes.of(IAttribute.PUBLIC), "toString", Collections.emptyList(), IClass.STRING, Collections.emptyList());

        // Generated body: s = that.toString(); return new
        // StringBuilder(capacity).append(prefix).append(s).append(suffix).toString(); a null that
        // fails at the first call.
        m.load(IClass.OBJECT, 0);
        m.getField(writer.type(), that, F_THAT);
        m.invokeVirtual(IClass.OBJECT, "toString", Collections.emptyList(), IClass.STRING);
        m.store(IClass.OBJECT, 1);

        m.newObject(sb);
        m.dup();
        // The fixed part is folded at generation time: for shortName Foo, prefix is 8 and suffix "
        // => Foo}" is 8, so the capacity is 16 plus the wrapped string's length.
        m.push(prefix.length() + suffix.length());
        m.load(IClass.OBJECT, 1);
        m.invokeVirtual(IClass.STRING, "length", Collections.emptyList(), IClass.INT);
        m.add(IClass.INT);
        m.invokeInit(sb, Arrays.asList(IClass.INT));

        m.push(prefix);
        m.invokeVirtual(sb, "append", Arrays.asList(IClass.STRING), sb);
        m.load(IClass.OBJECT, 1);
        m.invokeVirtual(sb, "append", Arrays.asList(IClass.STRING), sb);
        m.push(suffix);
        m.invokeVirtual(sb, "append", Arrays.asList(IClass.STRING), sb);
        m.invokeVirtual(sb, "toString", Collections.emptyList(), IClass.STRING);

        m.returns(IClass.STRING);

        m.end();

    }

    private void implementWriteReplace() {
        final IClass<GCAdapterSForm> sform = IClass.typeinfo(GCAdapterSForm.class);
        final IConstructor<GCAdapterSForm> sformNew = sform.constructors().first().get();

        final AsmMethodBuilder m = writer.method(IAttributes.of(IAttribute.PRIVATE), "writeReplace", Collections.emptyList(), IClass.OBJECT, Collections.emptyList());

        // Generated body: return new GCAdapterSForm(loaderName, adapter, that), using whichever
        // constructor GCAdapterSForm lists first, so that constructor must take these three values
        // in this order.
        m.newObject(sform);
        m.dup();
        m.push(factory.loader().name());
        m.push(adapter);
        m.load(IClass.OBJECT, 0);
        m.getField(writer.type(), that, F_THAT);
        m.invokeInit(sformNew);
        m.returns(IClass.OBJECT);
        m.end();
    }

    private void implementInterface() {
        // Implements the CGAdapterWrapper accessor by returning the that field.
        final AsmMethodBuilder m = writer.method(IAttributes.of(IAttribute.PUBLIC), M_THAT.name(), M_THAT);
        m.load(IClass.OBJECT, 0);
        m.getField(writer.type(), that, F_THAT);
        m.returns(IClass.OBJECT);
        m.end();
    }

    /**
     * Builds one forwarding method: the static-field indices are assigned and writer.method starts
     * the method in the constructor, and link emits the body.
     */
    private class MethodLink {

        private final IMethod method;
        private final IMethod target;

        private final List<IClass<?>> oargs;
        private final List<IClass<?>> iargs;
        private final int iadapter;
        private final int ireflective;

        private final AsmMethodBuilder m;

        public MethodLink(IMethod method) {
            this.method = method;
            // ci.find picks the member of that which this adapter method forwards to; oargs are
            // its parameter types, iargs the adapter method's.
            this.target = ci.find(method);

            this.oargs = target.arguments().types().list();
            this.iargs = method.arguments().types().list();
            this.iadapter = initResultAdapter();
            this.ireflective = initReflective();

            this.m = writer.method(IAttributes.of(IAttribute.PUBLIC), method.name(), method);
        }

        private int initResultAdapter() {
            if (!method.returns().annotation(Meta.Adapter.class).isPresent()) {
                return -1;
            }

            final AdapterMeta meta = new AdapterMeta(target.returns(), method.returns());
            // An equal pair reuses its existing slot, so methods with the same return conversion
            // share one adapter field.
            final int found = adapters.indexOf(meta);

            if (found >= 0) {
                return found;
            }

            adapters.add(meta);
            return adapters.size() - 1;
        }

        private int initReflective() {
            // Public targets get a direct invokevirtual; each other target gets its own IMethod
            // entry, with no sharing.
            if (target.attribute(IAttribute.PUBLIC)) {
                return -1;
            }
            reflective.add(target.accessible());
            return reflective.size() - 1;
        }

        private void link() {

            // Stack order matters: the Function goes first, then the IMethod, then the wrapped
            // object, so after the call the result sits right above the Function for apply.
            if (iadapter != -1) {
                m.getStatic(writer.type(), IClass.typeinfo(Function.class), F_ADAPTERS + iadapter);
            }

            if (ireflective != -1) {
                m.getStatic(writer.type(), IClass.typeinfo(IMethod.class), F_METHODS + ireflective);
            }

            m.load(IClass.OBJECT, 0);
            m.getField(writer.type(), that, F_THAT);

            if (ireflective != -1) {
                invokeReflective();
            } else {
                invokeDirect();
            }

            if (iadapter != -1) {
                m.invokeVirtual(IClass.typeinfo(Function.class), "apply", Arrays.asList(IClass.OBJECT), IClass.OBJECT);
            }

            // The cast is needed when the value comes back as Object from invoke or apply, or when
            // the target's return type is not a subclass of the declared one; void returns skip
            // it.
            if (!method.returns().attribute(IAttribute.VOID)
                    && (iadapter != -1 || ireflective != -1 || !target.returns().isSubclass(this.method.returns()))) {
                m.checkCast(method.returns());
            }

            m.returns(method.returns());

            m.var(writer.type(), F_THIS);
            m.var(method.arguments());

            m.end();
        }

        private void invokeReflective() {
            // The array length is the target's parameter count; each element is stored with dup,
            // index, value and an array store.
            m.push(oargs.size());
            m.newObject(IClass.typeinfo(Object[].class));

            // Slot 0 is this and offset advances by AsmSupport.sizeof per argument; with JVM slot
            // sizes, (int, long, Object) loads from slots 1, 2 and 4.
            int offset = 1;
            for (int i = 0, n = iargs.size(); i < n; ++i) {
                m.dup();
                m.push(i);
                m.load(iargs.get(i), offset);
                offset += AsmSupport.sizeof(iargs.get(i));

                // Adapter-typed arguments are unwrapped to their wrapped object before boxing;
                // primitives are then boxed because the array holds Objects.
                if (iargs.get(i).annotation(Meta.Adapter.class).isPresent()) {
                    m.invokeVirtual(M_THAT);
                }

                if (iargs.get(i).attribute(IAttribute.PRIMITIVE)) {
                    m.box(iargs.get(i));
                }

                m.storeArray(IClass.OBJECT);
            }

            m.invokeVirtual(IClass.typeinfo(IMethod.class), "invoke", Arrays.asList(IClass.OBJECT, IClass.typeinfo(Object[].class)), IClass.OBJECT);
        }

        private void invokeDirect() {
            int offset = 1;
            for (int i = 0, n = iargs.size(); i < n; ++i) {
                m.load(iargs.get(i), offset);
                offset += AsmSupport.sizeof(iargs.get(i));

                if (iargs.get(i).annotation(Meta.Adapter.class).isPresent()) {
                    m.invokeVirtual(M_THAT);
                }

                // Casts only when the adapter's argument type is not already a subclass of the
                // target's.
                if (!iargs.get(i).isSubclass(oargs.get(i))) {
                    m.checkCast(oargs.get(i));
                }
            }

            m.invokeVirtual(that, target);
        }
    }

    /**
     * CGAdapter itself serializes as the proxy SerializationUtils builds from factory, adapter and
     * that.
     */
    protected Object writeReplace() {
        return SerializationUtils.proxy(this, factory, adapter, that);
    }

    @Data
    private static class AdapterMeta {

        private final IClass<?> source;
        private final IClass<?> target;
    }
}
