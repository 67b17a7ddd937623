/*
 * Builds a reflective model of one bean class, once, by sorting the class's methods into property
 * accessors, ordinary methods and zero-argument fluent methods. The constructor groups getters and
 * setters by property name in builders that FBeanModel validates into properties. It merges
 * same-named methods into BeanMethods. The Map views over a given object read and write through
 * the properties and methods on every access instead of copying values. Property names are removed
 * from the fluent methods so each key has a single source.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.maps.AMap;
import net.aldadex.assira.collection.maps.LazyMap;
import net.aldadex.assira.collection.maps.MapUtils;
import net.aldadex.assira.collection.maps.MultiMap;
import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.collection.maps.OpenMultiMap;
import net.aldadex.assira.collection.sets.FlatSet;
import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.BeanMethod;
import net.aldadex.assira.reflection.BeanModel;
import net.aldadex.assira.reflection.BeanProperty;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.util.MemberUtils;

public class RBeanModel implements BeanModel, Serializable {

    /**
     * Methods declared by Object are skipped except these three, which are kept as ordinary
     * methods.
     */
    private static final Set<String> OBJECT_METHODS = new OpenSet<>(new String[]{"toString", "hashCode", "equals"});
    /**
     * Signature of exactly one int argument, used to recognise indexed getters such as
     * getItem(int).
     */
    private static final IArguments INT_ARGS = IArguments.typeinfo(IClass.INT);

    private final IClass<?> type;
    /**
     * Every method that is not an accessor, keyed by name with overloads merged into one
     * BeanMethod.
     */
    private final Map<String, BeanMethod> methods;
    /**
     * Zero-argument non-accessor methods not declared by Object; the fluent map exposes them as
     * read-only computed values.
     */
    private final Map<String, BeanMethod> fluent;
    private final Map<String, BeanProperty> properties;
    /**
     * Property names joined with the remaining fluent names; every fluent map shares this set as
     * its key set.
     */
    private final Set<String> keys;

    RBeanModel(IClass<?> type) {
        this.type = type;

        // The LazyMap creates a builder on the first lookup of a name, so a getter and a setter
        // for the same property land in one builder.
        final Map<String, RBeanPropertyBuilder> pinfo = new LazyMap<>(new OpenMap<>(), RBeanPropertyBuilder::new);
        final MultiMap<String, IMethod> minfo = new OpenMultiMap<>();

        this.fluent = new OpenMap<>();
        for (final IMethod m : type.methods()) {
            // toString, hashCode and equals pass this filter, but each accessor test rejects
            // methods declared by Object, so these three always end up in minfo.
            if (m.parent().equals(IClass.OBJECT) && !OBJECT_METHODS.contains(m.name())) {
                continue;
            }
            // The tests run in the order value getter, indexed getter, value setter, indexed
            // setter. The first match claims the method and skips the rest, so an accessor never
            // also becomes an ordinary method.
            if (isVGetter(m)) {
                pinfo.get(MemberUtils.asPropertyName(m.name())).vgetter(m);
                continue;
            }
            if (isIGetter(m)) {
                pinfo.get(MemberUtils.asPropertyName(m.name())).igetter(m);
                continue;
            }
            if (isVSetter(m)) {
                pinfo.get(MemberUtils.asPropertyName(m.name())).vsetter(m);
                continue;
            }
            if (isISetter(m)) {
                pinfo.get(MemberUtils.asPropertyName(m.name())).isetter(m);
                continue;
            }
            minfo.put(m.name(), m);

            // The Object check keeps zero-argument Object methods such as toString and hashCode
            // out of the fluent set while leaving them in methods.
            if (m.arguments().count() == 0 && !m.parent().equals(IClass.OBJECT)) {
                this.fluent.put(m.name(), new RBeanMethod(m));
            }
        }

        this.methods = new OpenMap<>();
        for (String m : minfo.uniqueKeySet()) {
            // A name with one method gets an RBeanMethod, and a name with several gets an
            // RBeanMethods dispatcher.
            this.methods.put(m, FBeanModel.resolve(minfo.getAll(m)));
        }

        this.properties = new OpenMap<>();
        for (Map.Entry<String, RBeanPropertyBuilder> item : pinfo.entrySet()) {
            // Resolving validates the builder and can throw IReflectiveException for ambiguous or
            // mismatched accessors, so such a class fails when its model is built. Removing the
            // name from fluent means a class with both getName() and a zero-argument name()
            // exposes only the property.
            this.properties.put(item.getKey(), FBeanModel.resolve(item.getValue()));
            this.fluent.remove(item.getKey());
        }

        keys = new FlatSet<String>()
                .join(properties.keySet())
                .join(fluent.keySet());
    }

    @Override
    public IClass<?> type() {
        return type;
    }

    @Override
    public Optional<BeanMethod> method(String name) {
        return Optional.ofNullable(methods.get(name));
    }

    @Override
    public Map<String, BeanMethod> methods() {
        return methods;
    }

    @Override
    public Optional<BeanProperty> property(String name) {
        return Optional.ofNullable(properties.get(name));
    }

    @Override
    public Map<String, BeanProperty> properties() {
        return properties;
    }

    @Override
    public Map<String, Object> properties(Object that) {
        // The lambdas read each value with get and write through replace on the given object, so
        // the view follows the object's current state.
        return MapUtils.valueDelegate(
                properties,
                p -> p.get(that),
                (p, v) -> p.replace(that, v));
    }

    @Override
    public Set<String> fluent() {
        return keys;
    }

    @Override
    public FluentMap fluent(Object that) {
        return new RFluentMap(that);
    }

    @Override
    public Object construct() {
        return type.construct();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object construct(Map<String, Object> values) {
        // Each key must name a property; an unknown key makes Optional.get throw
        // NoSuchElementException after the object has been created. Values are set in the map's
        // iteration order.
        final Object o = type.construct();
        for (var p : values.entrySet()) {
            property(p.getKey()).get().set(o, p.getValue());
        }
        return o;
    }

    @Override
    public Object clone(Object that) {
        // Only properties that are both readable and writable are copied into the new instance.
        // Values are passed as get returns them, with no deep copy.
        final Object o = type.construct();
        for (var p : properties.values()) {
            if (p.isReadable() && p.isWritable()) {
                p.set(o, p.get(that));
            }
        }
        return o;
    }

    /**
     * Java serialization calls this and writes the returned object in place of the model.
     */
    protected Object writeReplace() {
        return SerializationUtils.proxy(this, type);
    }

    /**
     * Matches getX() with any non-void return, or isX() returning a boolean, where the letter
     * after the prefix is uppercase. For example, getName() and isOpen() returning boolean match,
     * while get(), getname() and isOpen() returning String do not.
     */
    private static boolean isVGetter(IMethod method) {
        if (IClass.OBJECT.equals(method.parent())) {
            return false;
        }
        if (!method.arguments().isEmpty()) {
            return false;
        }

        final IAttributes ra = method.returns().attributes();
        if (ra.contains(IAttribute.VOID)) {
            return false;
        }

        final String name = method.name();
        if (name.startsWith("get") && name.length() > 3 && Character.isUpperCase(name.charAt(3))) {
            return true;
        }
        if (name.startsWith("is") && name.length() > 2 && Character.isUpperCase(name.charAt(2))
                && ra.contains(IAttribute.BOOLEAN)) {
            return true;
        }

        return false;
    }

    /**
     * Uses the same naming rules as the value getter but needs exactly one int argument, e.g.
     * getItem(int).
     */
    private static boolean isIGetter(IMethod method) {
        if (IClass.OBJECT.equals(method.parent())) {
            return false;
        }

        if (!method.arguments().equals(INT_ARGS)) {
            return false;
        }

        if (method.returns().isVoid()) {
            return false;
        }

        final String name = method.name();
        if (name.startsWith("get") && name.length() > 3 && Character.isUpperCase(name.charAt(3))) {
            return true;
        }
        if (name.startsWith("is") && name.length() > 2 && Character.isUpperCase(name.charAt(2))
                && method.returns().isBoolean()) {
            return true;
        }

        return false;
    }

    private static boolean isVSetter(IMethod method) {
        if (IClass.OBJECT.equals(method.parent())) {
            return false;
        }
        if (method.arguments().count() != 1) {
            return false;
        }

        // A setter may return void or its declaring type, so a chained setName(String) that
        // returns the bean still counts.
        if (!method.returns().attributes().contains(IAttribute.VOID)
                && !method.returns().equals(method.parent())) {
            return false;
        }

        final String name = method.name();
        if (name.startsWith("set") && name.length() > 3 && Character.isUpperCase(name.charAt(3))) {
            return true;
        }

        return false;
    }

    /**
     * Matches setX with two arguments whose first is int, e.g. setItem(int, String), returning
     * void or the declaring type.
     */
    private static boolean isISetter(IMethod method) {
        if (IClass.OBJECT.equals(method.parent())) {
            return false;
        }

        final List<IClass<?>> args = method.arguments().types().list();
        if (args.size() != 2) {
            return false;
        }
        if (!args.get(0).equals(IClass.INT)) {
            return false;
        }

        if (!method.returns().attributes().contains(IAttribute.VOID)
                && !method.returns().equals(method.parent())) {
            return false;
        }

        final String name = method.name();
        if (name.startsWith("set") && name.length() > 3 && Character.isUpperCase(name.charAt(3))) {
            return true;
        }

        return false;
    }

    /**
     * Map view of one object whose keys are the model's property and fluent names. Lookups read a
     * property with get or run a fluent method with invoke on every call.
     */
    private class RFluentMap extends AMap<String, Object> implements FluentMap {

        private final Object that;
        private final Set<Map.Entry<String, Object>> entries;

        public RFluentMap(Object that) {
            this.that = that;
            this.entries = new FluentEntries(that);
        }

        @Override
        public Object unwrap() {
            return that;
        }

        @Override
        public BeanModel model() {
            return RBeanModel.this;
        }

        @Override
        public Set<String> keySet() {
            return RBeanModel.this.keys;
        }

        @Override
        public Set<Map.Entry<String, Object>> entrySet() {
            return entries;
        }

        @Override
        public int size() {
            return RBeanModel.this.keys.size();
        }

        @Override
        public boolean containsKey(Object key) {
            // Checks the backing maps directly; a name is in one of them exactly when it is in
            // keys.
            return RBeanModel.this.properties.containsKey(key)
                    || RBeanModel.this.fluent.containsKey(key);
        }

        @Override
        public boolean containsValue(Object value) {
            // Reads every property and invokes every fluent method on the object until a value
            // equals the argument, so each call runs those methods again.
            return (RBeanModel.this.properties.values().stream().map(p -> p.get(that)).anyMatch(v -> Objects.equals(v, value)))
                    || (RBeanModel.this.fluent.values().stream().map(p -> p.invoke(that)).anyMatch(v -> Objects.equals(v, value)));
        }

        @Override
        public Object put(String key, Object value) {
            // A property is written through replace, which returns the old value. A fluent name is
            // read-only and an unknown name is rejected; both throw UnsupportedOperationException.
            BeanProperty p = properties.get(key);
            if (p != null) {
                return p.replace(that, value);
            }
            BeanMethod m = fluent.get(key);
            if (m != null) {
                throw FBeanModel.newUnsupportedOperationException("Computed fluent property " + key + " is read-only");
            }
            throw FBeanModel.newUnsupportedOperationException("No property with name " + key);
        }

        @Override
        public Object get(Object key) {
            // Non-String keys, unknown names and null values all return null, so null alone does
            // not show whether a key exists.
            if (!(key instanceof String)) {
                return null;
            }
            BeanProperty p = properties.get(key);
            if (p != null) {
                return p.get(that);
            }
            BeanMethod m = fluent.get(key);
            if (m != null) {
                return m.invoke(that);
            }
            return null;
        }

    }

    @RequiredArgsConstructor
    private class FluentEntries extends AbstractSet<Map.Entry<String, Object>> {

        private final Object that;

        @Override
        public Iterator<Map.Entry<String, Object>> iterator() {
            return IteratorUtils.concat(
                    IteratorUtils.map(properties.values().iterator(), p -> new PEntry(p, that)),
                    IteratorUtils.map(fluent.values().iterator(), m -> new MEntry(m, that))
            );
        }

        @Override
        public int size() {
            // Correct only because the constructor removes property names from fluent, leaving the
            // two maps with no shared name.
            return RBeanModel.this.properties.size() + RBeanModel.this.fluent.size();
        }

        @Override
        public boolean contains(Object o) {
            // The entry's value is compared with the value read from the object at this moment.
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
            Object key = entry.getKey();
            if (!(key instanceof String)) {
                return false;
            }
            BeanProperty p = properties.get(key);
            if (p != null) {
                return Objects.equals(entry.getValue(), p.get(that));
            }
            BeanMethod m = fluent.get(key);
            if (m != null) {
                return Objects.equals(entry.getValue(), m.invoke(that));
            }
            return false;
        }

    }

    @RequiredArgsConstructor
    private static class PEntry implements Map.Entry<String, Object> {

        private final BeanProperty p;
        private final Object that;

        @Override
        public String getKey() {
            return p.name();
        }

        @Override
        public Object getValue() {
            return p.get(that);
        }

        @Override
        public Object setValue(Object value) {
            return p.replace(that, value);
        }

    }

    @RequiredArgsConstructor
    private static class MEntry implements Map.Entry<String, Object> {

        private final BeanMethod p;
        private final Object that;

        @Override
        public String getKey() {
            return p.name();
        }

        @Override
        public Object getValue() {
            return p.invoke(that);
        }

        @Override
        public Object setValue(Object value) {
            throw FBeanModel.newUnsupportedOperationException("Computed fluent property " + p.name() + " is read-only");
        }

    }

}
