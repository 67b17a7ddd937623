/*
 * Generates at runtime a class that implements an adapter interface by forwarding each of its
 * abstract methods to a matching method of a wrapped object of type that. generate runs a fixed
 * sequence: it declares inner types and the wrapped field, then emits the constructor, the unwrap
 * method, toString and writeReplace, and finally one MethodLink per abstract adapter method.
 * Linking fills the reflective and adapters lists, and only after that do they become numbered
 * static fields. The bytecode is defined through the factory's loader, and those static fields are
 * then set on the loaded class by reflection.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import net.aldadex.assira.annotations.Meta.Adapter;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.AdapterFactory;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IConstructor;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.asm.AsmClassBuilder;
import net.aldadex.assira.reflection.asm.AsmInnerScanner;
import net.aldadex.assira.reflection.asm.AsmMethodBuilder;
import net.aldadex.assira.reflection.asm.AsmSupport;

import static net.aldadex.assira.reflection.IAttribute.PRIMITIVE;
import static net.aldadex.assira.reflection.IAttribute.PRIVATE;
import static net.aldadex.assira.reflection.IAttribute.PUBLIC;
import static net.aldadex.assira.reflection.IAttribute.STATIC;
import static net.aldadex.assira.reflection.IAttribute.SYNTHETIC;
import static net.aldadex.assira.reflection.IAttribute.VOID;
import static net.aldadex.assira.reflection.IClass.INT;
import static net.aldadex.assira.reflection.IClass.OBJECT;
import static net.aldadex.assira.reflection.IClass.STRING;

@Slf4j
public class CGAdapter implements Serializable {

    /**
     * Used both as the name of the private field holding the wrapped object and as debug names for
     * local variable slots 0 and 1.
     */
    private static final String F_THIS = "this";
    private static final String F_THAT = "that";
    /**
     * Prefix of the static IMethod fields; entry i of reflective ends up in field method_i.
     */
    private static final String F_METHODS = "method_";
    private static final IAttributes A_METHODS = IAttributes.of(PUBLIC, SYNTHETIC, STATIC);

    /**
     * Prefix of the static Function fields; entry i of adapters ends up in field adapter_i.
     */
    private static final String F_ADAPTERS = "adapter_";
    private static final IAttributes A_ADAPTERS = IAttributes.of(PUBLIC, SYNTHETIC, STATIC);

    private static final String M_THAT_NAME = "net_aldadex_assira_cg_that";
    private static final IMethod M_THAT = IClass.typeinfo(CGAdapterWrapper.class).method(M_THAT_NAME).get();


    // --------------------------------------------------------------------

    public static IClass<?> generate(AdapterFactory factory, IClass<?> adapter, IClass<?> that) {
        // Each call builds a fresh single-use generator, because the lists and the class writer
        // accumulate state for exactly one generated class.
        return new CGAdapter(factory, adapter, that).generate();
    }

    private final AdapterFactory factory;
    private final IClass<?> adapter;
    private final IClass<?> that;
    private final String name;
    /**
     * Inner types found by scanning both the adapter and the wrapped type; generate declares each
     * of them on the generated class.
     */
    private final Set<IClass<?>> inner;

    private final AsmClassBuilder writer;
    /**
     * Filled while methods are linked; a method's position here is the suffix of the static field
     * that holds it.
     */
    private final List<IMethod> reflective;
    /**
     * Deduplicated by value equality, so several methods needing the same source-to-target
     * conversion share one adapter_i field.
     */
    private final List<AdapterMeta> adapters;

    // --------------------------------------------------------------------

    private CGAdapter(AdapterFactory factory, IClass<?> adapter, IClass<?> that) {
        this.factory = factory;
        this.adapter = adapter;
        this.that = that;
        // The generated name is the wrapped type's name, then "$asm:", then the escaped adapter
        // name, so each adapter and wrapped-type pair gets its own class name.
        this.name = that.name() + "$asm:" + AsmSupport.escape(adapter.name());
        this.reflective = new ArrayList<>();
        this.adapters = new ArrayList<>();
        this.inner = new AsmInnerScanner().scan(adapter).scan(that).result();
        // The public generated class extends Object and implements both the adapter interface and
        // CGAdapterWrapper.
        this.writer = new AsmClassBuilder(
                IAttributes.of(PUBLIC),
                this.name,
                IClass.OBJECT,
                Arrays.asList(adapter, IClass.typeinfo(CGAdapterWrapper.class)));

    }

    private IClass<?> generate() {
        for (IClass<?> c: inner) {
            writer.inner(c);
        }
        writer.field(IAttributes.of(PRIVATE), that, F_THAT);
        implementConstructor();
        implementInterface();
        implementToString();
        implementWriteReplace();

        // Only abstract methods get a generated body; any method that already has an
        // implementation is inherited unchanged.
        for (IMethod m: adapter.methods()) {
            if (m.attributes().has(IAttribute.ABSTRACT)) {
                new MethodLink(m).link();
            }
        }

        // Must follow the linking loop, because MethodLink constructors are what populate
        // reflective and adapters.
        declareStatic();
        IClass<?> generated = factory.loader().defineIClass(this.name, writer.bytecode());
        // The static fields hold live objects rather than constants, so they can only be assigned
        // once the class has been defined.
        initStatic(generated);

        return generated;
    }

    private void declareStatic() {
        int n = reflective.size();
        for (int i = 0; i < n; i++) {
            writer.field(A_METHODS, IClass.typeinfo(IMethod.class), F_METHODS + i);
        }

        n = adapters.size();
        for (int i = 0; i < n; i++) {
            writer.field(A_ADAPTERS, IClass.typeinfo(Function.class), F_ADAPTERS + i);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initStatic(IClass<?> generated) {

        int n = reflective.size();
        for (int i = 0; i < n; i++) {
            ((IField) generated.field(F_METHODS + i).get()).set(null, reflective.get(i));
        }

        n = adapters.size();
        for (int i = 0; i < n; i++) {
            AdapterMeta meta = adapters.get(i);
            ((IField) generated.field(F_ADAPTERS + i).get()).set(null, factory.adapter(meta.target, meta.source));
        }
    }

    private void implementConstructor() {
        // The only constructor takes the wrapped object as its single argument.
        AsmMethodBuilder m = writer.constructor(
                IAttributes.of(PUBLIC),
                Arrays.asList(that),
                Collections.emptyList());
        {
            // Calls Object's no-argument constructor before the field store, as the JVM requires.
            m.load(OBJECT, 0);
            m.invokeInit(OBJECT, Collections.emptyList());
            // Stores constructor argument 1 into this.that.
            m.load(OBJECT, 0);
            m.load(OBJECT, 1);
            m.putField(writer.type(), that, F_THAT);
            m.returns();

            // Declares debug names for slots 0 and 1 after the code has been emitted.
            m.var(writer.type(), F_THIS);
            m.var(that, F_THAT);
            m.end();
        }
    }

    private void implementToString() {

        String prefix = "Adapter{";
        String suffix = " => " + adapter.shortName() + "}";

        IClass<StringBuilder> sb = IClass.typeinfo(StringBuilder.class);

        AsmMethodBuilder m = writer.method(
                IAttributes.of(PUBLIC),
                "toString", Collections.emptyList(), STRING, Collections.emptyList());

        // The wrapped object's string is kept in local slot 1, which is free because toString has
        // no parameters.
        m.load(OBJECT, 0);
        m.getField(writer.type(), that, F_THAT);
        m.invokeVirtual(OBJECT, "toString", Collections.emptyList(), STRING);
        m.store(OBJECT, 1);

        m.newObject(sb);
        m.dup();
        // The builder is presized to the exact output length: for suffix " => Foo}" and a wrapped
        // string "abc", 8 + 8 + 3 gives 19, the length of "Adapter{abc => Foo}".
        m.push(prefix.length() + suffix.length());
        m.load(OBJECT, 1);
        m.invokeVirtual(STRING, "length", Collections.emptyList(), INT);
        m.add(INT);
        m.invokeInit(sb, Arrays.asList(INT));

        m.push(prefix);
        m.invokeVirtual(sb, "append", Arrays.asList(STRING), sb);
        m.load(OBJECT, 1);
        m.invokeVirtual(sb, "append", Arrays.asList(STRING), sb);
        m.push(suffix);
        m.invokeVirtual(sb, "append", Arrays.asList(STRING), sb);
        m.invokeVirtual(sb, "toString", Collections.emptyList(), STRING);
        m.returns(STRING);
        m.end();
    }

    private void implementWriteReplace() {
        IClass<GCAdapterSForm> sform = IClass.typeinfo(GCAdapterSForm.class);
        // The first declared constructor is expected to take the loader name, the adapter type and
        // the wrapped object, in the order they are pushed below.
        IConstructor<GCAdapterSForm> sformNew = (IConstructor<GCAdapterSForm>) sform.constructors().first().get();

        // Private writeReplace is the Java serialization hook, so a generated instance is
        // serialized as a GCAdapterSForm rather than as the generated class itself.
        AsmMethodBuilder m = writer.method(
                IAttributes.of(PRIVATE),
                "writeReplace", Collections.emptyList(), OBJECT, Collections.emptyList());

        m.newObject(sform);
        m.dup();
        m.push(factory.loader().name());
        m.push(adapter);
        m.load(OBJECT, 0);
        m.getField(writer.type(), that, F_THAT);
        m.invokeInit(sformNew);
        m.returns(OBJECT);
        m.end();
    }

    private void implementInterface() {
        // Implements the CGAdapterWrapper method by returning the wrapped field.
        AsmMethodBuilder m = writer.method(IAttributes.of(PUBLIC), M_THAT.name(), M_THAT);
        {
            m.load(OBJECT, 0);
            m.getField(writer.type(), that, F_THAT);
            m.returns(OBJECT);
            m.end();
        }
    }

    // --------------------------------------------------------------------

    private class MethodLink {

        private final IMethod method;
        /**
         * The method on the wrapped type that GGAdapterLinker matches to the adapter method; calls
         * are forwarded to it.
         */
        private final IMethod target;

        /**
         * oargs are the target's parameter types and iargs the adapter method's; the two are
         * compared position by position when deciding on casts.
         */
        private final List<IClass<?>> oargs;
        private final List<IClass<?>> iargs;

        /**
         * Both indexes are -1 when no result conversion or reflective call is needed.
         */
        private final int iadapter;
        private final int ireflective;

        private final AsmMethodBuilder m;

        public MethodLink(IMethod method) {
            this.method = method;
            this.target = GGAdapterLinker.find(that, method);
            this.oargs = target.arguments().types().list();
            this.iargs = method.arguments().types().list();
            this.iadapter = initResultAdapter();
            this.ireflective = initReflective();
            // The method builder is opened here, but its body is emitted only in link().
            this.m = writer.method(IAttributes.of(PUBLIC), method.name(), method);
        }

        private int initResultAdapter() {
            if (!method.returns().annotation(Adapter.class).isPresent()) {
                return -1;
            }
            // Converts from the target's return type to the adapter method's return type, and only
            // when that return type carries @Adapter.
            AdapterMeta meta = new AdapterMeta(target.returns(), method.returns());
            int found = adapters.indexOf(meta);
            if (found >= 0) {
                return found;
            }
            adapters.add(meta);
            return adapters.size() - 1;
        }

        /**
         * Non-public targets cannot be called directly from the generated class, so an accessible
         * IMethod is stored for reflective invocation; entries are not deduplicated.
         */
        private int initReflective() {
            if (target.attribute(PUBLIC)) {
                return -1;
            }
            reflective.add(target.accessible());
            return reflective.size() - 1;
        }

        private void link() {

            // The Function is pushed first so that it sits under the call result, ready for apply;
            // the IMethod is pushed next as the receiver of invoke.
            if (iadapter != -1) {
                m.getStatic(writer.type(), IClass.typeinfo(Function.class), F_ADAPTERS + iadapter);
            }

            if (ireflective != -1) {
                m.getStatic(writer.type(), IClass.typeinfo(IMethod.class), F_METHODS + ireflective);
            }

            // Pushes the wrapped object, which is either the direct call's receiver or invoke's
            // first argument.
            m.load(OBJECT, 0);
            m.getField(writer.type(), that, F_THAT);

            if (ireflective != -1) {
                invokeReflective();
            } else {
                invokeDirect();
            }

            if (iadapter != -1) {
                m.invokeVirtual(IClass.typeinfo(Function.class), "apply", Arrays.asList(OBJECT), OBJECT);
            }

            // A cast is needed whenever the result comes out as Object, through apply or invoke,
            // or when the target's return type is not a subtype of the declared return type; void
            // methods skip it.
            if (!method.returns().attribute(VOID) && (iadapter != -1 || ireflective != -1 || !target.returns().isSubclass(method.returns()))) {
                m.checkCast(method.returns());
            }
            m.returns(method.returns());
            m.var(writer.type(), F_THIS);
            m.var(method.arguments());
            m.end();
        }

        private void invokeReflective() {
            m.push(oargs.size());
            m.newObject(IClass.typeinfo(Object[].class));
            // Arguments start at slot 1 because slot 0 holds this; each argument advances the
            // offset by AsmSupport.sizeof of its type.
            int offset = 1;
            int n = iargs.size();
            for (int i = 0; i < n; i++) {
                m.dup();
                m.push(i);
                m.load(iargs.get(i), offset);
                offset += AsmSupport.sizeof(iargs.get(i));

                // An @Adapter-annotated argument is itself a generated wrapper, so it is replaced
                // by its wrapped object before being passed on.
                if (iargs.get(i).annotation(Adapter.class).isPresent()) {
                    m.invokeVirtual(M_THAT);
                }

                // Primitives are boxed because they are stored into an Object[].
                if (iargs.get(i).attribute(PRIMITIVE)) {
                    m.box(iargs.get(i));
                }

                m.storeArray(OBJECT);
            }
            // Calls IMethod.invoke(wrapped, args), leaving an Object result on the stack.
            m.invokeVirtual(IClass.typeinfo(IMethod.class), "invoke", Arrays.asList(OBJECT, IClass.typeinfo(Object[].class)), OBJECT);
        }

        private void invokeDirect() {
            int offset = 1;
            int n = iargs.size();
            for (int i = 0; i < n; i++) {

                m.load(iargs.get(i), offset);
                offset += AsmSupport.sizeof(iargs.get(i));

                if (iargs.get(i).annotation(Adapter.class).isPresent()) {
                    m.invokeVirtual(M_THAT);
                }

                // Adds a cast only when the adapter's parameter type is not a subtype of the
                // target's parameter type at the same position.
                if (!iargs.get(i).isSubclass(oargs.get(i))) {
                    m.checkCast(oargs.get(i));
                }
            }
            m.invokeVirtual(that, target);
        }
    }

    // --------------------------------------------------------------------

    protected Object writeReplace() {
        return SerializationUtils.proxy(this, factory, adapter, that);
    }

    @Data
    private static class AdapterMeta {

        private final IClass<?> source;
        private final IClass<?> target;
    }

}
