/*
 * Defines how one named step of a path is read, written, swapped or typed, with one model for each
 * kind of target. The kinds are arrays, lists, maps, regex matchers, character sequences,
 * ResolveContext maps and, as a catch-all, any non-null bean. A caller first asks matches (on a
 * value) or matchesType (on a type), and only then calls get, set, replace or type on the chosen
 * model. Several models report a missing name by setting the error flag on the ResolveStatus they
 * are given rather than by throwing. Writes to read-only kinds throw
 * UnsupportedOperationException.
 */
package net.aldadex.assira.reflection;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;

import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.generic.SerializableCode;
import net.aldadex.assira.reflection.impl.RCompareUtils;
import net.aldadex.assira.text.ResolveFormat;
import net.aldadex.assira.text.StringTraits;

public abstract class ResolveModel extends SerializableCode {

    private static final long serialVersionUID = 1L;

    /**
     * The one non-numeric name arrays accept; it reads the size and can't be written.
     */
    private static final String ARRAY_LENGTH = "length";

    /**
     * Matches only non-null arrays addressed by a number or by length, so any other name on an
     * array falls through to later models.
     */
    public static ResolveModel ARRAY = new ResolveModel() {

        @Override
        public boolean matches(Object that, String name) {
            return that != null
                    && that.getClass().isArray()
                    && (StringTraits.isNumber(name) || ARRAY_LENGTH.equals(name));
        }

        @Override
        public boolean matchesType(IClass<?> that, String name) {
            // The type check uses the array attribute instead of a runtime class, so it works
            // before any value exists.
            return that.attributes().has(IAttribute.ARRAY)
                    && (StringTraits.isNumber(name) || ARRAY_LENGTH.equals(name));
        }

        @Override
        public Object get(ResolveStatus _s, Object that, String name) {
            if (ARRAY_LENGTH.equals(name)) {
                return NativeArray.wrap(that).size();
            }

            // Any other name got here by passing the number check, so it is parsed as the index:
            // name "2" reads the third element.
            return NativeArray.wrap(that).get(Integer.parseInt(name));
        }

        @Override
        public void set(ResolveStatus _s, Object that, String name, Object value) {
            if (ARRAY_LENGTH.equals(name)) {
                throw new UnsupportedOperationException("Array.length is immutable");
            }

            NativeArray.wrap(that).set(Integer.parseInt(name), value);
        }

        @Override
        public Object replace(ResolveStatus _s, Object that, String name, Object value) {
            if (ARRAY_LENGTH.equals(name)) {
                throw new UnsupportedOperationException("Array.length is immutable");
            }

            return NativeArray.wrap(that).replace(Integer.parseInt(name), value);
        }

        @Override
        public IClass<?> type(ResolveStatus _s, IClass<?> that, String name) {
            // length is always int; any index yields the array's component type.
            if (ARRAY_LENGTH.equals(name)) {
                return IClass.INT;
            }

            return that.component();
        }
    };

    @SuppressWarnings("unchecked")
    public static ResolveModel LIST = new ResolveModel() {
        @Override
        public boolean matches(Object that, String name) {
            return that instanceof List<?> && StringTraits.isNumber(name);
        }

        @Override
        public boolean matchesType(IClass<?> that, String name) {
            // NULL is excluded up front, then the candidate must have List as a raw supertype, so
            // generic parameters play no part in the check.
            return that != IClass.NULL
                    && RCompareUtils.isRawSuper(IClass.typeinfo(List.class), that)
                    && StringTraits.isNumber(name);
        }

        @Override
        public Object get(ResolveStatus _s, Object that, String name) {
            // An index outside the list throws from List.get rather than setting the error flag.
            return ((List<?>) that).get(Integer.parseInt(name));
        }

        @Override
        public void set(ResolveStatus _s, Object that, String name, Object value) {
            ((List<Object>) that).set(Integer.parseInt(name), value);
        }

        @Override
        public Object replace(ResolveStatus _s, Object that, String name, Object value) {
            // Reads the old element before overwriting so the caller gets back what was at that
            // index.
            List<Object> list = (List<Object>) that;
            int index = Integer.parseInt(name);
            Object prv = list.get(index);
            list.set(index, value);
            return prv;
        }

        @Override
        public IClass<?> type(ResolveStatus _s, IClass<?> that, String name) {
            // The first type parameter is the element type, e.g. String for List<String>.
            return that.params().get(0);
        }
    };

    @SuppressWarnings("unchecked")
    public static ResolveModel MAP = new ResolveModel() {
        @Override
        public boolean matches(Object that, String _name) {
            return that instanceof Map<?, ?>;
        }

        @Override
        public boolean matchesType(IClass<?> that, String _name) {
            return that != IClass.NULL
                    && RCompareUtils.isRawSuper(IClass.typeinfo(Map.class), that);
        }

        @Override
        public Object get(ResolveStatus status, Object that, String name) {
            // A missing key marks an error, but a key mapped to null does not; both return null.
            if (!((Map<?, ?>) that).containsKey(name)) {
                status.error = true;
            }
            return ((Map<?, ?>) that).get(name);
        }

        @Override
        public void set(ResolveStatus _s, Object that, String name, Object value) {
            ((Map<String, Object>) that).put(name, value);
        }

        @Override
        public Object replace(ResolveStatus _s, Object that, String name, Object value) {
            // Map.put returns the previous value for the key, or null if there was none, which
            // serves as the replaced value.
            return ((Map<String, Object>) that).put(name, value);
        }

        @Override
        public IClass<?> type(ResolveStatus _s, IClass<?> that, String name) {
            // The second type parameter is the value type, e.g. Integer for Map<String, Integer>.
            return that.params().get(1);
        }
    };

    /**
     * Exposes the capture groups of a regex Matcher, read-only.
     */
    public static ResolveModel MATCHER = new ResolveModel() {
        @Override
        public boolean matches(Object that, String _name) {
            return that instanceof Matcher;
        }

        @Override
        public boolean matchesType(IClass<?> that, String _name) {
            return that != IClass.NULL
                    && IClass.typeinfo(Matcher.class).isSuper(that);
        }

        @Override
        public Object get(ResolveStatus _s, Object that, String name) {
            // Numeric names pick a group by number, 0 being the whole match, and other names pick
            // a named group; Matcher.group throws if there is no current match.
            if (StringTraits.isNumber(name)) {
                return ((Matcher) that).group(Integer.parseInt(name));
            } else {
                return ((Matcher) that).group(name);
            }
        }

        @Override
        public void set(ResolveStatus _s, Object that, String name, Object value) {
            throw new UnsupportedOperationException("Matcher is immutable.");
        }

        @Override
        public Object replace(ResolveStatus _s, Object that, String name, Object value) {
            throw new UnsupportedOperationException("Matcher is immutable.");
        }

        @Override
        public IClass<?> type(ResolveStatus _s, IClass<?> that, String name) {
            // Every group is reported as String, whatever its name or number.
            return IClass.typeinfo(String.class);
        }
    };

    /**
     * Reads single characters by index from any CharSequence; no writes.
     */
    public static ResolveModel CHARS = new ResolveModel() {
        @Override
        public boolean matches(Object that, String _name) {
            return that instanceof CharSequence && StringTraits.isNumber(_name);
        }

        @Override
        public boolean matchesType(IClass<?> that, String _name) {
            return that != IClass.NULL
                    && IClass.typeinfo(CharSequence.class).isSuper(that)
                    && StringTraits.isNumber(_name);
        }

        @Override
        public Object get(ResolveStatus _s, Object that, String name) {
            // charAt yields a char, returned boxed as Character, in line with the char type
            // reported below.
            return ((CharSequence) that).charAt(Integer.parseInt(name));
        }

        @Override
        public void set(ResolveStatus _s, Object that, String name, Object value) {
            throw new UnsupportedOperationException("CharSequence is immutable.");
        }

        @Override
        public Object replace(ResolveStatus _s, Object that, String name, Object value) {
            throw new UnsupportedOperationException("CharSequence is immutable.");
        }

        @Override
        public IClass<?> type(ResolveStatus _s, IClass<?> that, String name) {
            return IClass.typeinfo(char.class);
        }

    };

    /**
     * Matches every non-null value, so it has to come after the more specific models in an ordered
     * list, or it would take their targets.
     */
    public static ResolveModel BEAN = new ResolveModel() {
        @Override
        public boolean matches(Object that, String _name) {
            return that != null;
        }

        @Override
        public boolean matchesType(IClass<?> that, String _name) {
            return that != IClass.NULL;
        }

        @Override
        public Object get(ResolveStatus status, Object that, String name) {
            final BeanModel<?> model = BeanModel.typefor(that);

            // Properties are tried first through the model's fluent view; a null result there is
            // treated like a miss and falls through to the field search.
            Object v = model.fluent(that).get(name);

            if (v != null) {
                return v;
            }

            // Fields are matched by name among those carrying IAttribute.ANY.
            Iterator<IField> f = field(model, name);
            if (f.hasNext()) {
                return f.next().accessible().get(that);
            }

            // Neither a property nor a field gave a value, so the caller is told through the
            // status flag.
            status.error = true;

            return null;
        }

        // Shared field lookup for get, set, replace and type; when the iterator yields more than
        // one field, only the first is used.
        private Iterator<IField> field(BeanModel model, String name) {
            return model.type().fields()
                    .require(IAttribute.ANY)
                    .require(name)
                    .iterator();
        }

        @Override
        public void set(ResolveStatus status, Object that, String name, Object value) {
            final BeanModel<?> model = BeanModel.typefor(that);

            // Unlike get, writes test the property map for the name, so a property whose current
            // value is null can still be written.
            if (model.properties().containsKey(name)) {
                model.property(name).get().set(that, value);
                return;
            }

            Iterator<IField> f = field(model, name);
            if (f.hasNext()) {
                f.next().accessible().set(that, value);
                return;
            }

            status.error = true;
        }

        @Override
        public Object replace(ResolveStatus status, Object that, String name, Object value) {
            final BeanModel<?> model = BeanModel.typefor(that);

            if (model.properties().containsKey(name)) {
                return model.property(name).get().replace(that, value);
            }

            Iterator<IField> f = field(model, name);
            if (f.hasNext()) {
                return f.next().accessible().replace(that, value);
            }

            status.error = true;

            return null;
        }

        @Override
        public IClass<?> type(ResolveStatus status, IClass<?> that, String name) {
            // Works from the type alone via BeanModel.typeinfo, so no instance is needed.
            final BeanModel<?> model = BeanModel.typeinfo(that);

            if (model.properties().containsKey(name)) {
                return model.property(name).get().type();
            }

            Iterator<IField> f = field(model, name);
            if (f.hasNext()) {
                return f.next().type();
            }

            status.error = true;

            return null;
        }

    };

    /**
     * Matches only names present in the context's map, so other names on a ResolveContext fall
     * through to later models, BEAN included.
     */
    public static ResolveModel CONTEXT = new ResolveModel() {
        @Override
        public boolean matches(Object that, String name) {
            return that instanceof ResolveContext
                    && ((ResolveContext) that).getResolveMap().containsKey(name);
        }

        @Override
        public boolean matchesType(IClass<?> that, String _name) {
            return that != IClass.NULL
                    && IClass.typeinfo(ResolveContext.class).isSuper(that);
        }

        @Override
        public Object get(ResolveStatus status, Object that, String name) {
            Optional<Object> out = ((ResolveContext) that).getResolveMap().getOptional(name);

            if (out.isPresent()) {
                final Object result = out.get();

                // A stored pattern is evaluated against the context itself, so one entry can refer
                // to other entries of the same context; a stored format is rendered against it
                // likewise.
                if (result instanceof ResolvePattern pattern) {
                    return pattern.get(that);
                }

                if (result instanceof ResolveFormat format) {
                    return format.format(that);
                }

                return result;
            }

            status.error = true;

            return null;
        }

        @Override
        public void set(ResolveStatus _s, Object that, String name, Object value) {
            throw new UnsupportedOperationException("ResolveContext is immutable.");
        }

        @Override
        public Object replace(ResolveStatus _s, Object that, String name, Object value) {
            throw new UnsupportedOperationException("ResolveContext is immutable.");
        }

        @Override
        public IClass<?> type(ResolveStatus status, IClass<?> that, String name) {
            // Context values are known only at run time, and get needs the context itself, not
            // its type, so only Object can be promised here.
            return IClass.OBJECT;
        }

    };

    /**
     * Type-level counterpart of matches, used when walking a path over types instead of values.
     */
    public abstract boolean matchesType(IClass<?> that, String name);

    /**
     * Decides whether this model handles name on that value; ResolveModels asks this before
     * calling get, set or replace.
     */
    public abstract boolean matches(Object that, String name);

    /**
     * Reads the named member; a model may set status.error instead of throwing when nothing is
     * found.
     */
    public abstract Object get(ResolveStatus status, Object that, String name);

    public abstract void set(ResolveStatus status, Object that, String name, Object value);

    /**
     * Writes value and returns what was there before.
     */
    public abstract Object replace(ResolveStatus status, Object that, String name, Object value);

    /**
     * Returns the type reached by name from the type that; may set status.error.
     */
    public abstract IClass<?> type(ResolveStatus status, IClass<?> that, String name);

    /**
     * Carries the error flag for one resolution; ResolvePattern makes a new one per call and
     * checks it after each step, and the shown models only ever set it to true.
     */
    protected static final class ResolveStatus {

        public boolean error;
    }

    /**
     * Base for read-only models over one target class: a subclass supplies get(T, String)
     * returning an Optional, and matching, reading and typing are built on it.
     */
    public abstract static class AbstractGetter<T> extends ResolveModel {

        private final IClass<T> type;

        public AbstractGetter(Class<T> type) {
            this.type = IClass.typeinfo(type);
        }

        /**
         * Returns the value for name, or empty when this getter has nothing for it; empty becomes
         * null, which makes matches false.
         */
        public abstract Optional<Object> get(T that, String name);

        @Override
        public boolean matchesType(IClass<?> that, String name) {
            return type.isSuper(that);
        }

        @Override
        public boolean matches(Object that, String name) {
            // A getter matches only when it yields a non-null value, so the lookup runs here and
            // again in get; the null status passes because this class's get ignores it.
            return get(null, that, name) != null;
        }

        @Override
        public Object get(ResolveStatus _s, Object that, String name) {
            // Values of other classes give null rather than a ClassCastException.
            if (type.isInstance(that)) {
                return get(type.cast(that), name).orElse(null);
            }

            return null;
        }

        @Override
        public IClass<?> type(ResolveStatus status, IClass<?> that, String name) {
            return IClass.typefor(get(status, that, name));
        }

        @Override
        public void set(ResolveStatus status, Object that, String name, Object value) {
            // Getters are read-only.
            throw new UnsupportedOperationException();

        }

        @Override
        public Object replace(ResolveStatus status, Object that, String name, Object value) {
            throw new UnsupportedOperationException();
        }

    }
}
