/*
 * Evaluates path expressions such as "a.b[2].c" against an object graph, reading, writing,
 * replacing or typing the value at the end of the path. The constructor turns the expression into
 * a token array, and each operation walks all tokens but the last by reading, then applies its own
 * action to the last one. At each step the first Model in declaration order that accepts the
 * current value (or, for type, the current static type) does the work, with beans as the final
 * catch-all. The static helpers compile a new Resolver per call, while a compiled instance can be
 * reused or bound to a root through a Wrapper.
 */
package net.aldadex.assira.reflection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.reflection.impl.RCompareUtils;
import net.aldadex.assira.text.StringTraits;
import net.aldadex.assira.text.StringUtils;

public class Resolver implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Captures the text inside one pair of square brackets, for example "3" from "[3]"; the
     * captured text cannot itself contain a closing bracket.
     */
    private static final Pattern RE_INDEX = Pattern.compile("\\[([^\\]]+)\\]");

    private final String[] tokens;

    /**
     * Each bracket group is rewritten to a dot-delimited segment before splitting, so "a[0].b"
     * becomes "a.0..b", splits to a, 0, an empty string and b, and the filter leaves a, 0, b;
     * tokens therefore never contain a dot.
     */
    private Resolver(String expression) {
        assert expression != null;
        String[] array = StringUtils.replace(expression, RE_INDEX, m -> "." + m.group(1) + ".").split("\\.");
        tokens = Arrays.stream(array)
                .filter(p -> !p.isEmpty()) // leading . will add empty string on split
                .toArray(String[]::new);
    }

    @Override
    public int hashCode() {
        // Hashing and equality use only the token list, so "a[0]" and "a.0" compile to equal,
        // interchangeable resolvers.
        return Arrays.hashCode(tokens);
    }

    @Override
    public boolean equals(Object object) {
        if(this == object) {
            return true;
        }

        if(object == null || getClass() != object.getClass()) {
            return false;
        }

        Resolver that = (Resolver) object;
        return Arrays.equals(tokens, that.tokens);
    }

    @Override
    public String toString() {
        // Prints the normalized dotted form, so bracket syntax is not preserved: "a[0]" prints as
        // "a.0".
        return StringUtils.join(tokens, ".");
    }

    /**
     * The only way to build an instance; each static helper below re-parses its expression on
     * every call, so a compiled Resolver should be kept when the same path is used repeatedly.
     */
    public static Resolver compile(String expression) {
        return new Resolver(expression);
    }

    public static Object get(Object that, String expression) {
        return compile(expression).get(that);
    }

    public static void set(Object that, String expression, Object value) {
        compile(expression).set(that, value);
    }

    public static Object replace(Object that, String expression, Object value) {
        return compile(expression).replace(that, value);
    }

    public static IClass type(Object that, String expression) {
        return compile(expression).type(that);
    }

    public static Wrapper<Object> bind(Object that, String expression) {
        return compile(expression).bind(that);
    }

    /**
     * Each token is resolved against the previous step's result; with no tokens the root comes
     * back unchanged, and a null anywhere before the last token makes iget throw
     * IllegalArgumentException, since no model accepts null.
     */
    public Object get(Object that) {
        for(String token : tokens) {
            that = iget(that, token);
        }

        return that;
    }

    /**
     * Requires at least one token: only the parent of the last token is read, and for an empty
     * expression tokens.length - 1 is -1, so the final index lookup throws.
     */
    public void set(Object that, Object value) {
        int n = tokens.length - 1;
        for(int i = 0; i < n; i++) {
            that = iget(that, tokens[i]);
        }

        iset(that, tokens[tokens.length - 1], value);
    }

    /**
     * Walks to the parent like set, but returns whatever value the chosen model reports was
     * previously stored under the last token.
     */
    public Object replace(Object that, Object value) {
        int n = tokens.length - 1;
        for(int i = 0; i < n; i++) {
            that = iget(that, tokens[i]);
        }

        return ireplace(that, tokens[tokens.length - 1], value);
    }

    /**
     * Walks static types rather than values, starting from the root's type, so generic parameters
     * such as a List's element type drive each next step; the same one-token minimum as set
     * applies.
     */
    public IClass type(Object that) {
        IClass type = IClass.typefor(that);
        int n = tokens.length - 1;
        for(int i = 0; i < n; i++) {
            type = itype(type, tokens[i]);
        }

        return itype(type, tokens[tokens.length - 1]);
    }

    /**
     * The wrapper keeps only the root, so every get or set re-resolves the whole path and sees
     * changes made to intermediate objects in the meantime.
     */
    public Wrapper<Object> bind(Object that) {
        return new RWrapper(that);
    }


    // internal ----------------------------------------------------------------

    private Object iget(Object that, String name) {
        // First match wins, so order decides overlaps: a value that is both a List and a
        // CharSequence is treated as a list, and BEAN only sees what the earlier models reject.
        for(Model m : MODELS) {
            if(m.matches(that)) {
                return m.get(that, name);
            }
        }

        throw new IllegalArgumentException("Illegal value: " + that);
    }

    private void iset(Object that, String name, Object value) {
        for(Model m : MODELS) {
            if(m.matches(that)) {
                m.set(that, name, value);
                return;
            }
        }

        throw new IllegalArgumentException("Illegal value: " + that);
    }

    private Object ireplace(Object that, String name, Object value) {
        for(Model m : MODELS) {
            if(m.matches(that)) {
                return m.replace(that, name, value);
            }
        }

        throw new IllegalArgumentException("Illegal value: " + that);
    }

    /**
     * Chooses the model by static type instead of runtime value, so it can differ from the model
     * iget would pick for the actual object.
     */
    private IClass itype(IClass that, String name) {
        for(Model m : MODELS) {
            if(m.matchesType(that)) {
                return m.type(that, name);
            }
        }

        throw new IllegalArgumentException("Illegal value: " + that);
    }

    /**
     * Cached because values() returns a new array on every call; the order is the enum declaration
     * order that the lookups depend on.
     */
    private static final Model[] MODELS = Model.values();

    private static enum Model {

        ARRAY {
            @Override
            public boolean matches(Object that) {
                // Matches arrays of any component type; the token must parse as an int, otherwise
                // Integer.parseInt throws NumberFormatException.
                return that != null && that.getClass().isArray();
            }

            @Override
            public boolean matchesType(IClass that) {
                return IAttribute.ARRAY.matches(that);
            }

            @Override
            public Object get(Object that, String name) {
                return NativeArray.wrap(that).get(Integer.parseInt(name));
            }

            @Override
            public void set(Object that, String name, Object value) {
                NativeArray.wrap(that).set(Integer.parseInt(name), value);
            }

            @Override
            public Object replace(Object that, String name, Object value) {
                return NativeArray.wrap(that).replace(Integer.parseInt(name), value);
            }

            @Override
            public IClass type(IClass that, String name) {
                // The index is ignored: every element of an array has the component type.
                return that.component();
            }
        },
        LIST {
            @Override
            public boolean matches(Object that) {
                return that instanceof List;
            }

            @Override
            public boolean matchesType(IClass that) {
                // Accepts any type whose raw class is a List subtype, for example an ArrayList of
                // String.
                return that != IClass.NULL && RCompareUtils.isRawSuper(IClass.typeinfo(List.class), that);
            }

            @Override
            public Object get(Object that, String name) {
                return ((List) that).get(Integer.parseInt(name));
            }

            @Override
            public void set(Object that, String name, Object value) {
                ((List) that).set(Integer.parseInt(name), value);
            }

            @Override
            public Object replace(Object that, String name, Object value) {
                List<Object> list = (List) that;
                int index = Integer.parseInt(name);
                // Reading first means an out-of-range index throws before anything is written, and
                // the old element is what gets returned.
                Object prv = list.get(index);
                list.set(index, value);
                return prv;
            }

            @Override
            public IClass type(IClass that, String name) {
                // Uses the first type argument as the element type regardless of index, so
                // List<String> resolves to String.
                return (IClass) that.params().get(0);
            }
        },
        MAP {
            @Override
            public boolean matches(Object that) {
                return that instanceof Map;
            }

            @Override
            public boolean matchesType(IClass that) {
                return that != IClass.NULL && RCompareUtils.isRawSuper(IClass.typeinfo(Map.class), that);
            }

            @Override
            public Object get(Object that, String name) {
                // Keys are always the token string, so a map keyed by Integer is looked up with
                // "1" rather than 1 and yields null.
                return ((Map) that).get(name);
            }

            @Override
            public void set(Object that, String name, Object value) {
                ((Map) that).put(name, value);
            }

            @Override
            public Object replace(Object that, String name, Object value) {
                return ((Map) that).put(name, value);
            }

            @Override
            public IClass type(IClass that, String name) {
                // The second type argument is the value type, for example Integer for Map<String,
                // Integer>.
                return (IClass) that.params().get(1);
            }
        },
        MATCHER {
            @Override
            public boolean matches(Object that) {
                return that instanceof Matcher;
            }

            @Override
            public boolean matchesType(IClass that) {
                return that != IClass.NULL && IClass.typeinfo(Matcher.class).isSuper(that);
            }

            @Override
            public Object get(Object that, String name) {
                // A numeric token selects a group by index and any other token a named group, so
                // "2" calls group(2) and "year" calls group("year").
                if(StringTraits.isNumber(name)) {
                    return ((java.util.regex.Matcher) that).group(Integer.parseInt(name));
                } else {
                    return ((java.util.regex.Matcher) that).group(name);
                }
            }

            @Override
            public void set(Object that, String name, Object value) {
                throw new UnsupportedOperationException("Matcher is immutable.");
            }

            @Override
            public Object replace(Object that, String name, Object value) {
                throw new UnsupportedOperationException("Matcher is immutable.");
            }

            @Override
            public IClass type(IClass that, String name) {
                // Every group, whether indexed or named, is typed as String.
                return IClass.typeinfo(String.class);
            }
        },
        CHARS {
            @Override
            public boolean matches(Object that) {
                return that instanceof CharSequence;
            }

            @Override
            public boolean matchesType(IClass that) {
                return that != IClass.NULL && IClass.typeinfo(CharSequence.class).isSuper(that);
            }

            @Override
            public Object get(Object that, String name) {
                // Returns the char at the parsed index, boxed to Character by the Object return
                // type.
                return ((CharSequence) that).charAt(Integer.parseInt(name));
            }

            @Override
            public void set(Object that, String name, Object value) {
                throw new UnsupportedOperationException("CharSequence is immutable.");
            }

            @Override
            public Object replace(Object that, String name, Object value) {
                throw new UnsupportedOperationException("CharSequence is immutable.");
            }

            @Override
            public IClass type(IClass that, String name) {
                // Typed as primitive char even though get returns a boxed Character.
                return IClass.typeinfo(char.class);
            }
        },
        BEAN {
            @Override
            public boolean matches(Object that) {
                // Catch-all for any non-null value, which is why it must stay last in the enum.
                return that != null;
            }

            @Override
            public boolean matchesType(IClass that) {
                return that != IClass.NULL;
            }

            @Override
            public Object get(Object that, String name) {
                // A bean property with the token's name takes precedence; only when none exists is
                // a field of that name used.
                BeanModel model = BeanModel.typefor(that);
                if(model.properties().containsKey(name)) {
                    return model.property(name).get(that);
                }

                return model.type().field(name).get(that);
            }

            @Override
            public void set(Object that, String name, Object value) {
                BeanModel model = BeanModel.typefor(that);
                if(model.properties().containsKey(name)) {
                    model.property(name).set(that, value);
                } else {
                    model.type().field(name).set(that, value);
                }
            }

            @Override
            public Object replace(Object that, String name, Object value) {
                BeanModel model = BeanModel.typefor(that);
                if(model.properties().containsKey(name)) {
                    return model.property(name).replace(that, value);
                }

                return model.type().field(name).replace(that, value);
            }

            @Override
            public IClass type(IClass that, String name) {
                // Builds the bean model from the static type, unlike get, set and replace, which
                // use the runtime object.
                BeanModel model = BeanModel.typeinfo(that);
                if(model.properties().containsKey(name)) {
                    return model.property(name).type();
                }

                return model.type().field(name).type();
            }
        };

        public abstract boolean matchesType(IClass that);

        public abstract boolean matches(Object that);

        public abstract Object get(Object that, String name);

        public abstract void set(Object that, String name, Object value);

        public abstract Object replace(Object that, String name, Object value);

        public abstract IClass type(IClass that, String name);
    }

    /**
     * Inner class, so each wrapper uses the Resolver that created it and resolves that path
     * against the root it captured.
     */
    private class RWrapper implements Wrapper<Object> {

        private final Object that;

        public RWrapper(Object that) {
            this.that = that;
        }

        @Override
        public Object get() {
            return Resolver.this.get(that);
        }

        @Override
        public void set(Object value) {
            Resolver.this.set(that, value);
        }

        @Override
        public Object replace(Object value) {
            return Resolver.this.replace(that, value);
        }

        @Override
        public IClass type() {
            // Resolves the static type from the captured root through the same path as get.
            return Resolver.this.type(that);
        }
    }

}
