/*
 * Defines the strategies that ResolveConfiguration chains. Each strategy pairs a test (matches on
 * a live object, matchesType on an IClass) with get, set, replace and type for a named member. The
 * built-in models cover arrays, lists, maps, regex matchers, character sequences, beans and
 * ResolveContext, and AbstractView is a base for read-only models over one class. Names always
 * arrive as strings, so the index-based models parse them with Integer.parseInt once
 * StringTraits.isNumber accepts them. A missing name is reported softly through
 * ResolveStatus.error, while writes to read-only targets throw ResolveException.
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
     * This is the only non-numeric name the array model accepts. It reads the array size and
     * cannot be written.
     */
    private static final String ARRAY_LENGTH = "length";


    /**
     * Handles any array object, because isArray is true for primitive and object arrays alike. The
     * name must be either an index or length.
     */
    public static final ResolveModel ARRAY = new ResolveModel() {         
        @Override
        public boolean matches(Object self, String name) {
            // self is checked for null first so that getClass cannot throw. Names other than
            // digits or length fall through to later models.
            return self != null && self.getClass().isArray() && (StringTraits.isNumber(name) || ARRAY_LENGTH.equals(name));
        }
        
        @Override
        public boolean matchesType(IClass<?> type, String name) {
            return type.attributes().has(IAttribute.ARRAY) && (StringTraits.isNumber(name) || ARRAY_LENGTH.equals(name));
        }        

        @Override
        public Object get(ResolveStatus s, Object self, String name) {
            if (ARRAY_LENGTH.equals(name)) {
                return NativeArray.wrap(self).size();
            } else {
                // The name is parsed as an index, and out-of-range handling is left to
                // NativeArray.
                return NativeArray.wrap(self).get(Integer.parseInt(name));
            }
        }

        @Override
        public void set(ResolveStatus s, Object self, String name, Object value) {
            if (ARRAY_LENGTH.equals(name)) {
                // length is read-only, so a write throws instead of setting status.error.
                throw new ResolveException("Array.length is immutable");
            } else {
                NativeArray.wrap(self).set(Integer.parseInt(name), value);
            }
        }

        @Override
        public Object replace(ResolveStatus s, Object self, String name, Object value) {
            if (ARRAY_LENGTH.equals(name)) {
                throw new ResolveException("Array.length is immutable");
            } else {
                return NativeArray.wrap(self).replace(Integer.parseInt(name), value);
            }
        }

        @Override
        public IClass<?> type(ResolveStatus s, IClass<?> type, String name) {
            if (ARRAY_LENGTH.equals(name)) {
                return IClass.INT;
            } else {
                return type.component();
            }
        }
        
    };


    /**
     * Indexes any List by a numeric name; for example, on List.of("a", "b") the name "1" gives
     * "b". A non-numeric name is not matched, so the lookup moves on to later models such as BEAN.
     */
    public static final ResolveModel LIST = new ResolveModel() {         
        @Override
        public boolean matches(Object self, String name) {
            return (self instanceof List) && StringTraits.isNumber(name);
        }
        
        @Override
        public boolean matchesType(IClass<?> type, String name) {
            return type != IClass.NULL && RCompareUtils.isRawSuper(IClass.typeinfo(List.class), type) && StringTraits.isNumber(name);
        }

        @Override
        public Object get(ResolveStatus _s, Object self, String name) {
            return ((List<?>) self).get(Integer.parseInt(name));
        }
        
        @Override
        public void set(ResolveStatus _s, Object self, String name, Object value) {
            ((List) self).set(Integer.parseInt(name), value);
        }

        @Override
        public Object replace(ResolveStatus _s, Object self, String name, Object value) {
            // Returns the element that was at the index before the write. An index outside the
            // list makes List.get throw before anything is written.
            var list = ((List<Object>) self);
            int index = Integer.parseInt(name);

            var prv = list.get(index);
            list.set(index, value);
            return prv;
        }

        @Override
        public IClass<?> type(ResolveStatus _s, IClass<?> type, String name) {
            // The element type is taken from the first entry of type.params(), so the type must
            // carry at least one parameter.
            return type.params().get(0);
        }
        
    };

    /**
     * Matches any Map whatever the name, and uses the name string itself as the key. A map keyed
     * by non-String values therefore will not find the entry.
     */
    public static final ResolveModel MAP = new ResolveModel() {         
        @Override
        public boolean matches(Object self, String _name) {
            return (self instanceof Map);
        }
        
        @Override
        public boolean matchesType(IClass<?> type, String _name) {
            return type != IClass.NULL && RCompareUtils.isRawSuper(IClass.typeinfo(Map.class), type);
        }

        @Override
        public Object get(ResolveStatus status, Object self, String name) {
            // containsKey tells a missing key apart from a key mapped to null. Both return null,
            // but only the missing key sets status.error.
            if (! ((Map) self).containsKey(name)) {
                status.error = true;
            }
            return ((Map) self).get(name);
        }

        @Override
        public void set(ResolveStatus _s, Object self, String name, Object value) {
            ((Map) self).put(name, value);
        }

        @Override
        public Object replace(ResolveStatus _s, Object self, String name, Object value) {
            // Map.put returns the previous value, or null if the key was absent.
            return ((Map) self).put(name, value);
        }

        @Override
        public IClass<?> type(ResolveStatus _s, IClass<?> type, String name) {
            // The value type is the second type parameter, as in Map<K, V>.
            return type.params().get(1);
        }
        
    };

    /**
     * Reads regex capture groups. A numeric name selects a group by number, and any other name
     * selects it by group name. For example, with pattern (?<y>\d+) after matching "42", both "0"
     * and "y" give "42". The matcher must already have matched, or Matcher.group throws
     * IllegalStateException.
     */
    public static final ResolveModel MATCHER = new ResolveModel() {         
        @Override
        public boolean matches(Object self, String _name) {
            return (self instanceof Matcher);
        }
        
        @Override
        public boolean matchesType(IClass<?> type, String _name) {
            return type != IClass.NULL && IClass.typeinfo(Matcher.class).isSuper(type);
        }        

        @Override
        public Object get(ResolveStatus _s, Object self, String name) {
            if (StringTraits.isNumber(name)) {
                return ((Matcher) self).group(Integer.parseInt(name));
            } else {
                return ((Matcher) self).group(name);
            }
        }

        @Override
        public void set(ResolveStatus _s, Object self, String name, Object value) {
            // Capture groups are read-only here, so both set and replace throw.
            throw new ResolveException("Matcher is immutable.");
        }

        @Override
        public Object replace(ResolveStatus _s, Object self, String name, Object value) {
            throw new ResolveException("Matcher is immutable.");
        }

        @Override
        public IClass<?> type(ResolveStatus _s, IClass<?> type, String name) {
            // A group is always typed String, whatever the name.
            return IClass.typeinfo(String.class);
        }
        
    };

    /**
     * Reads characters of any CharSequence by index; for example, on "abc" the name "1" gives the
     * boxed char 'b'.
     */
    public static final ResolveModel CHARS = new ResolveModel() {         
        @Override
        public boolean matches(Object self, String _name) {
            // Only numeric indices qualify, so any other name goes on to later models such as BEAN.
            return (self instanceof CharSequence) && StringTraits.isNumber(_name);
        }
        
        @Override
        public boolean matchesType(IClass<?> type, String _name) {
            return type != IClass.NULL && IClass.typeinfo(CharSequence.class).isSuper(type) && StringTraits.isNumber(_name);
        }

        @Override
        public Object get(ResolveStatus _s, Object self, String name) {
            return ((CharSequence) self).charAt(Integer.parseInt(name));
        }

        @Override
        public void set(ResolveStatus _s, Object self, String name, Object value) {
            throw new ResolveException("CharSequence is immutable.");
        }

        @Override
        public Object replace(ResolveStatus _s, Object self, String name, Object value) {
            throw new ResolveException("CharSequence is immutable.");
        }

        @Override
        public IClass<?> type(ResolveStatus _s, IClass<?> type, String name) {
            // Results are typed as primitive char, matching what charAt returns.
            return IClass.typeinfo(char.class);
        }
        
    };

    /**
     * Fallback model for any non-null object. get tries the BeanModel fluent view first and then a
     * field with that name, while set and replace prefer a declared property and fall back to a
     * field.
     */
    public static final ResolveModel BEAN = new ResolveModel() {         
        @Override
        public boolean matches(Object self, String _name) {
            return self != null;
        }
        
        @Override
        public boolean matchesType(IClass<?> type, String _name) {
            return type != IClass.NULL;
        }        

        @Override
        public Object get(ResolveStatus status, Object self, String name) {
            BeanModel model = BeanModel.typefor(self);

            Object v = model.fluent(self).get(name);
            // A null from the fluent view counts as not found. So a property whose value is null
            // falls through to the field lookup, and sets status.error if no field has that name.
            if (v != null) {
                return v;
            }

            var f = field(model, name);
            if (f.hasNext()) {
                return f.next().accessible().get(self);

            } else {
                status.error = true;
            }
            return null;
        }
        
        private Iterator<IField> field(BeanModel model, String name) {
            // Callers take only the first field the iterator yields, so if this query returns
            // several fields with the name, the rest are ignored.
            return model.type().fields().require(IAttribute.ANY).require(name).iterator();
        }        

        @Override
        public void set(ResolveStatus status, Object self, String name, Object value) {
            BeanModel model = BeanModel.typefor(self);
            
            // Here a property is found through the properties map, unlike get, which relies on a
            // non-null fluent value. As a result, set reaches a property even when its current
            // value is null.
            if (model.properties().containsKey(name)) {
                model.property(name).get().set(self, value);
            } else {
                var f = field(model, name);
                if (f.hasNext()) {
                    f.next().accessible().set(self, value);
                } else {
                    status.error = true;
                }                
            }
        }

        @Override
        public Object replace(ResolveStatus status, Object self, String name, Object value) {
            BeanModel model = BeanModel.typefor(self);
            
            if (model.properties().containsKey(name)) {
                return model.property(name).get().replace(self, value);
            } else {
                var f = field(model, name);
                if (f.hasNext()) {
                    // As in get and set, accessible() is called first, since the field may be
                    // non-public.
                    return f.next().accessible().replace(self, value);
                } else {
                    status.error = true;
                }
            }
            return null;
        }

        @Override
        public IClass<?> type(ResolveStatus status, IClass<?> type, String name) {
            // The BeanModel is built from the IClass, not from an instance, so no object is
            // needed. Properties take precedence over fields, as they do in set.
            BeanModel model = BeanModel.typeinfo(type);

            if (model.properties().containsKey(name)) {
                return model.property(name).get().type();
            }
            
            var f = field(model, name);
            if (f.hasNext()) {
                return f.next().type();
            } else {
                status.error = true;
            }
            return null;
        }
        
    };
    

    /**
     * Resolves names against the map of a ResolveContext. When the map has no non-null value, it
     * falls back to the bean members of the context object. A ResolvePattern or ResolveFormat
     * value is not returned as it is; it is applied to the whole context object, so a
     * ResolveFormat stored under "title" yields format(self).
     */
    public static final ResolveModel CONTEXT = new ResolveModel() {       
        @Override
        public boolean matches(Object self, String name) {
            return self instanceof ResolveContext;
        }
        
        @Override
        public boolean matchesType(IClass<?> type, String _name) {
            return type.isSubclass(IClass.typeinfo(ResolveContext.class));
        }

        @Override
        public Object get(ResolveStatus status, Object self, String name) {
            Object result = ((ResolveContext) self).getResolveMap().get(name);
            // A null from the map, whether the key is absent or mapped to null, triggers the bean
            // lookup. BEAN.matches is true here because self is a non-null ResolveContext.
            if (result == null && BEAN.matches(self, name)) {
                result = BEAN.get(status, self, name);
            }

            if (result != null) {
                if (result instanceof ResolvePattern) {
                    ResolvePattern pattern = (ResolvePattern) result;
                    return pattern.get(self);
                } else if (result instanceof ResolveFormat) {
                    ResolveFormat format = (ResolveFormat) result;
                    return format.format(self);
                } else {
                    return result;
                }

            } else {
                status.error = true;
            }
            return null;
        }

        @Override
        public void set(ResolveStatus _s, Object self, String name, Object value) {
            // The context is read-only through this model even when its map is mutable, so writes
            // throw.
            throw new ResolveException("ResolveContext is immutable.");
        }

        @Override
        public Object replace(ResolveStatus _s, Object self, String name, Object value) {
            throw new ResolveException("ResolveContext is immutable.");
        }

        @Override
        public IClass<?> type(ResolveStatus status, IClass<?> type, String name) {
            // Values can be of any type, so the static type is just Object.
            return IClass.OBJECT;
        }
        
    };

    /**
     * This is the type-level counterpart of matches, used by ResolveConfiguration.type when only
     * an IClass is known.
     */
    public abstract boolean matchesType(IClass<?> type, String name);

    /**
     * ResolveConfiguration calls this on each model in order until one returns true. A matches
     * that throws would stop the chain before later models are tried.
     */
    public abstract boolean matches(Object self, String name);

    public abstract Object get(ResolveStatus s, Object self, String name);

    public abstract void set(ResolveStatus s, Object self, String name, Object value);

    public abstract Object replace(ResolveStatus s, Object self, String name, Object value);

    public abstract IClass<?> type(ResolveStatus s, IClass<?> type, String name);

    /**
     * Mutable out-parameter shared by one resolution. Models set error to report a missing name
     * without throwing, and nothing in these models clears it.
     */
    protected static final class ResolveStatus {

        public boolean error;
    }
    
    /**
     * Base class for read-only models over instances of one class. Subclasses supply only get(T,
     * String), and an empty Optional becomes status.error with a null result.
     */
    public static abstract class AbstractView<T> extends ResolveModel {
        
        private final IClass<T> type;
                
        protected AbstractView(Class<T> type) {
            this.type = IClass.typeinfo(type);
        }
        
        protected abstract Optional<Object> get(T self, String name);
        
        @Override
        public boolean matchesType(IClass<?> type, String name) {
            // Any name is accepted once the class fits, so a view placed before BEAN takes over
            // all names for that class.
            return this.type.isSuper(type);
        }
        
        @Override
        public boolean matches(Object self, String name) {
            return this.type.isInstance(self);
        }              

        @Override
        public Object get(ResolveStatus s, Object self, String name) { 
            // This repeats the matches check, so a direct call with a foreign object reports an
            // error instead of failing on the cast.
            if (this.type.isInstance(self)) {
                Optional<Object> out = get(this.type.cast(self), name);
                if (out.isPresent()) {
                    return out.get();
                }
            }
            s.error = true;
            return null;
        }

        @Override
        public IClass<?> type(ResolveStatus s, IClass<?> type, String name) {
            return IClass.OBJECT;
        }

        @Override
        public void set(ResolveStatus s, Object self, String name, Object value) {
            // Views are read-only, so set and replace throw with the property name in the message.
            throw new ResolveException("Property " + name + " is immutable");
        }

        @Override
        public Object replace(ResolveStatus s, Object self, String name, Object value) {
            throw new ResolveException("Property " + name + " is immutable");
        }
        
    }
    

}
