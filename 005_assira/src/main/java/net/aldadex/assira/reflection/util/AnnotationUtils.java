/*
 * Builds annotation instances at run time as dynamic proxies. For each annotation type, a Model is
 * cached holding its declared public members and their default values. A Handler per instance
 * answers member calls from its parameter map, falling back to those defaults. It routes equals,
 * hashCode, toString and annotationType to the Model. Equality and hashing read members through
 * the proxy itself, so they also work against same-typed annotation instances from elsewhere.
 */
package net.aldadex.assira.reflection.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.maps.CacheMap;
import net.aldadex.assira.collection.maps.MapCollectors;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.HashUtils;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.text.StrBuilder;

@UtilityClass
public final class AnnotationUtils {

    /**
     * Method objects of Object, used to recognize the calls a proxy forwards for equals, hashCode
     * and toString.
     */
    private static final Method EQUALS = IClass.OBJECT.method("equals").get().reflective();
    private static final Method HASHCODE = IClass.OBJECT.method("hashCode").get().reflective();
    private static final Method TOSTRING = IClass.OBJECT.method("toString").get().reflective();

    /**
     * One Model per annotation type, built on first use and reused for every later instance of
     * that type.
     */
    private static final CacheMap<Class<? extends Annotation>, Model> CACHE = CacheMap.getInstance(Model::new);

    public static <A extends Annotation> A make(Class<A> type) {
        return make(type, Collections.emptyMap());
    }

    public static <A extends Annotation> A make(Class<A> type, Map<String, Object> params) {
        Model model = CACHE.get(type);
        Handler handler = new Handler(model, params);
        // The proxy is defined in the annotation type's own class loader and implements only that
        // one interface.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }

    private static class Handler implements InvocationHandler {

        private final Model model;
        private final Map<String, Object> map;

        public Handler(Model model, Map<String, Object> map) {
            this.model = model;
            this.map = map;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {

            // For these three calls the proxy hands the handler the Method declared by Object, so
            // comparing against these constants picks them out.
            if (EQUALS.equals(method)) {
                return this.model.compare(proxy, args[0]);
            }
            if (HASHCODE.equals(method)) {
                return this.model.hashcode(proxy);
            }
            if (TOSTRING.equals(method)) {
                return this.model.toString(proxy, this.map);
            }
            if (Annotation.class.equals(method.getDeclaringClass()) && "annotationType".equals(method.getName())) {
                return this.model.type;
            }

            // Any other member name is answered from the parameters first, then from the defaults.
            // A member with neither yields null.
            return this.model.get(method.getName(), this.map);

        }

    }

    static final class Model {

        private final Class<?> type;
        private final List<IMethod> methods;
        private final Map<String, Object> values;

        public Model(Class<? extends Annotation> type) {
            this.type = type;
            this.methods = IClass.typeinfo(type).methods().require(IAttribute.DECLARED).require(IAttribute.PUBLIC)
                    .list();
            this.values = methods.stream().collect(MapCollectors.unique(IMethod::name, m -> m.reflective().getDefaultValue()));

        }

        /**
         * Both sides must be instances of the annotation type. Then every member is invoked on
         * each and the values are compared with CompareUtils.equals.
         */
        public boolean compare(Object a, Object b) {
            if (this.type.isInstance(a) && this.type.isInstance(b)) {
                return this.methods.stream().allMatch(m -> CompareUtils.equals(m.invoke(a), m.invoke(b)));
            }
            return false;
        }

        public int hashcode(Object object) {
            int hc = 0;

            for (IMethod m : this.methods) {
                // Multiplication binds tighter than XOR, so each member adds (127 times its name
                // hash) XOR its value hash. The sum over all members is the result.
                hc += 127 * m.name().hashCode() ^ HashUtils.hash(m.invoke(object));
            }
            return hc;
        }

        /**
         * Members are listed in the key order of the defaults map, each as name=value, with values
         * resolved as in get.
         */
        public String toString(Object object, Map<String, Object> params) {
            StrBuilder sb = new StrBuilder();

            sb.append('@').append(this.type.getName()).open("(", ")", ", ").options().blank("null");
            for (String name : this.values.keySet()) {
                sb.item().append(name).append('=').append(get(name, params));
            }
            return sb.close().toString();
        }

        public Object get(String name, Map<String, Object> params) {
            if (null != params) {
                Object value = params.get(name);
                // The containsKey check lets an explicit null parameter override a non-null
                // default.
                if (value != null || params.containsKey(name)) {
                    return value;
                }
            }

            return this.values.get(name);
        }

    }

}
