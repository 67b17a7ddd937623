/*
 * Tests for BeanModel. Each test builds a model either from a live instance with typefor or from a
 * class with typeinfo, and uses it on the ForBeanModel fixture or the local Point bean. The tests
 * look up methods by name, call them directly or through bind, and check signature tests by
 * declared types (matches) and by argument values (accepts). They also construct and clone beans
 * from property maps and use the live fluent map view over an object's properties. After each call
 * the fixture's $result field is read back to see which overload actually ran.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import net.aldadex.assira.collection.maps.MapUtils;
import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.BeanMethod;
import net.aldadex.assira.reflection.BeanModel;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.test.mockup.reflection.ForBeanModel;
import net.aldadex.test.mockup.reflection.ForFluentBean;
import net.aldadex.test.mockup.reflection.ForIClass;

import org.junit.Test;

public class RBeanModelTest {

    /**
     * Expected listing of method name to the simple class name of the model's method object plus
     * its name; keys and values are given as two arrays in matching order. Names resolved to a
     * single method map to RBeanMethod, while open and connect, which the tests below call with
     * several argument shapes, map to RBeanMethods.
     */
    private static final Map<String, String> METHODS = new OpenMap(
            new String[]{
                    "toString",
                    "equals",
                    "hashCode",
                    "random",
                    "getMail",
                    "sendMail",
                    "setConfig",
                    "configure",
                    "open",
                    "connect"},
            new String[]{
                    "RBeanMethod:toString",
                    "RBeanMethod:equals",
                    "RBeanMethod:hashCode",
                    "RBeanMethod:random",
                    "RBeanMethod:getMail",
                    "RBeanMethod:sendMail",
                    "RBeanMethod:setConfig",
                    "RBeanMethod:configure",
                    "RBeanMethods:open",
                    "RBeanMethods:connect"
            });

    @Test
    public void testMethods() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel model = BeanModel.typefor(bean);
        // valueAdapter maps each value of methods() through the lambda, so the comparison checks
        // both which names the model lists and which implementation class handles each name.
        Map<String, String> properties = MapUtils.valueAdapter(model.methods(), p -> p.getClass().getSimpleName() + ":" + p.name());
        NewAssert.assertEquals(METHODS, properties);
    }

    @Test
    public void testMethod() {
        // typeinfo takes the class rather than an instance; the resulting model is used the same
        // way as one from typefor.
        BeanModel model = BeanModel.typeinfo(ForBeanModel.class);
        NewAssert.assertNotNull(model.method("open"));
        // method returns a holder rather than null for an unknown name, and only calling get on it
        // throws NoSuchElementException.
        NewAssert.assertThrows(NoSuchElementException.class, () -> model.method("unknown").get());
    }

    @Test
    public void testMethodCall() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel model = BeanModel.typefor(bean);

        // invoke takes the target object first and the method arguments after it; boxed results
        // are compared with values from calling the bean directly.
        NewAssert.assertEquals(bean.hashCode(), model.method("hashCode").get().invoke(bean));
        NewAssert.assertEquals(false, model.method("equals").get().invoke(bean, 999));
        NewAssert.assertEquals(bean.random(), model.method("random").get().invoke(bean));
        NewAssert.assertEquals(bean.getMail("aldadex", 777), model.method("getMail").get().invoke(bean, "aldadex", 777));
        // setConfig yields null, so its effect is checked through the trace string it leaves in
        // $result.
        NewAssert.assertNull(model.method("setConfig").get().invoke(bean, "path", "/root"));
        NewAssert.assertEquals("path=/root", bean.$result);

        // invoke reports a null target, a wrong argument type (17 where a String is taken) and a
        // missing argument all as IReflectiveException.
        NewAssert.assertThrows(IReflectiveException.class, () -> model.method("setConfig").get().invoke(null, "home", "/root"));
        NewAssert.assertThrows(IReflectiveException.class, () -> model.method("setConfig").get().invoke(bean, "home", 17));
        NewAssert.assertThrows(IReflectiveException.class, () -> model.method("setConfig").get().invoke(bean, "home"));
    }

    @Test
    public void testMethodsCall() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel model = BeanModel.typeinfo(ForBeanModel.class);
        BeanMethod m1 = model.method("connect").get();
        BeanMethod m2 = model.method("open").get();

        // connect has several overloads and invoke picks one from the runtime arguments: no
        // argument runs the one returning null, and the boxed Integer, Float and Double below
        // reach the int, float and double versions in turn.
        NewAssert.assertEquals(null, m1.invoke(bean));
        NewAssert.assertEquals("connect:void", bean.$result);

        NewAssert.assertEquals(true, m1.invoke(bean, 17));
        NewAssert.assertEquals("connect:int:17", bean.$result);

        NewAssert.assertEquals("c17", m1.invoke(bean, 17.1f));
        NewAssert.assertEquals("connect:float:17.1", bean.$result);

        NewAssert.assertEquals(2, m1.invoke(bean, 17.1d));
        NewAssert.assertEquals("connect:double:17.1", bean.$result);

        // Two Integer arguments select the two-argument overload, which traces "connect:5/6".
        NewAssert.assertEquals(null, m1.invoke(bean, Integer.valueOf(5), Integer.valueOf(6)));
        NewAssert.assertEquals("connect:5/6", bean.$result);

        m2.invoke(bean, "home");
        NewAssert.assertEquals("open:home", bean.$result);

        m2.invoke(bean, "path", 777);
        NewAssert.assertEquals("open:path/777", bean.$result);

        // open has no zero-argument overload and no overload taking a String second argument, so
        // these calls fail along with the null target.
        NewAssert.assertThrows(IReflectiveException.class, () -> model.method("open").get().invoke(null, "home", 777));
        NewAssert.assertThrows(IReflectiveException.class, () -> model.method("open").get().invoke(bean));
        NewAssert.assertThrows(IReflectiveException.class, () -> model.method("open").get().invoke(bean, "home", "777"));
    }

    @Test
    public void testMethodBind() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel model = BeanModel.typefor(bean);

        // bind fixes the target and returns an AnyFunction whose call takes only the method
        // arguments.
        NewAssert.assertEquals(bean.hashCode(), model.method("hashCode").get().bind(bean).call());
        NewAssert.assertEquals(false, model.method("equals").get().bind(bean).call(999));
        NewAssert.assertEquals(bean.random(), model.method("random").get().bind(bean).call());
        NewAssert.assertEquals(bean.getMail("aldadex", 777), model.method("getMail").get().bind(bean).call("aldadex", 777));
        NewAssert.assertNull(model.method("setConfig").get().bind(bean).call("path", "/root"));
        NewAssert.assertEquals("path=/root", bean.$result);

        // Unlike invoke, bind rejects a null target at once, before any call is made.
        NewAssert.assertThrows(IReflectiveException.class, () -> model.method("setConfig").get().bind(null));
        // A wrong argument type through a bound call surfaces as ClassCastException, whereas the
        // same mistake through invoke at the line-79 check gives IReflectiveException.
        NewAssert.assertThrows(ClassCastException.class, () -> model.method("setConfig").get().bind(bean).call("home", 17));
        NewAssert.assertThrows(IReflectiveException.class, () -> model.method("setConfig").get().bind(bean).call("home"));
    }

    @Test
    public void testMethodsBind() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel model = BeanModel.typeinfo(ForBeanModel.class);
        AnyFunction<?> m1 = model.method("connect").get().bind(bean);
        AnyFunction<?> m2 = model.method("open").get().bind(bean);

        NewAssert.assertEquals(null, m1.call());
        NewAssert.assertEquals("connect:void", bean.$result);

        NewAssert.assertEquals(true, m1.call(17));
        NewAssert.assertEquals("connect:int:17", bean.$result);

        NewAssert.assertEquals("c17", m1.call(17.1f));
        NewAssert.assertEquals("connect:float:17.1", bean.$result);

        NewAssert.assertEquals(2, m1.call(17.1d));
        NewAssert.assertEquals("connect:double:17.1", bean.$result);

        NewAssert.assertEquals(null, m1.call(Integer.valueOf(5), Integer.valueOf(6)));
        NewAssert.assertEquals("connect:5/6", bean.$result);

        m2.call("home");
        NewAssert.assertEquals("open:home", bean.$result);

        m2.call("path", 777);
        NewAssert.assertEquals("open:path/777", bean.$result);

        NewAssert.assertThrows(IReflectiveException.class, () -> model.method("open").get().bind(null));
        // With the target already bound, the bean here is passed as open's single argument, and no
        // overload takes a ForBeanModel, so the call fails.
        NewAssert.assertThrows(IReflectiveException.class, () -> m2.call(bean));
        NewAssert.assertThrows(IReflectiveException.class, () -> m2.call("home", "777"));
    }

    @Test
    public void testMethodMatches() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel model = BeanModel.typefor(bean);

        // matches compares declared parameter types: zero-argument methods match only an empty
        // list, so passing Object.class fails.
        NewAssert.assertTrue(model.method("hashCode").get().matches());
        NewAssert.assertFalse(model.method("hashCode").get().matches(Object.class));
        NewAssert.assertTrue(model.method("random").get().matches());
        NewAssert.assertFalse(model.method("random").get().matches(Integer.class));

        NewAssert.assertTrue(model.method("getMail").get().matches(String.class, int.class));
        // No boxing is applied in matches: getMail matches int.class but not Integer.class.
        NewAssert.assertFalse(model.method("getMail").get().matches(String.class, Integer.class));
    }

    @Test
    public void testMethodsMatches() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel model = BeanModel.typefor(bean);

        // For a name with several overloads, matches is true when any one overload's parameter
        // types fit.
        NewAssert.assertTrue(model.method("open").get().matches(String.class));
        NewAssert.assertTrue(model.method("open").get().matches(String.class, int.class));
        NewAssert.assertTrue(model.method("connect").get().matches());

        // matches also takes IClass values such as ForIClass.INT in place of Class objects.
        NewAssert.assertTrue(model.method("connect").get().matches(ForIClass.INT));
        NewAssert.assertTrue(model.method("connect").get().matches(float.class));

        // Float.class does not match even though a float overload exists, again because matches
        // does not box or unbox.
        NewAssert.assertFalse(model.method("connect").get().matches(Float.class));
        NewAssert.assertTrue(model.method("connect").get().matches(double.class));
        NewAssert.assertTrue(model.method("connect").get().matches(ForIClass.INT, ForIClass.I_INTEGER));
        // The two-argument connect fits (INT, I_INTEGER) but not (INT, INT), so its second
        // parameter type differs from its first.
        NewAssert.assertFalse(model.method("connect").get().matches(ForIClass.INT, ForIClass.INT));
    }

    @Test
    public void testMethodAccepts() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel model = BeanModel.typefor(bean);

        // accepts checks actual argument values against the parameters, so any argument to a
        // zero-parameter method is rejected.
        NewAssert.assertTrue(model.method("hashCode").get().accepts());
        NewAssert.assertFalse(model.method("hashCode").get().accepts("333"));
        NewAssert.assertTrue(model.method("random").get().accepts());
        NewAssert.assertFalse(model.method("random").get().accepts(444));

        NewAssert.assertTrue(model.method("getMail").get().accepts("a", 2));
        NewAssert.assertTrue(model.method("getMail").get().accepts("a", 4));
        // null is not accepted for getMail's int parameter, while any int value such as 2 or 4 is.
        NewAssert.assertFalse(model.method("getMail").get().accepts("a", null));
    }

    @Test
    public void testMethodsAccepts() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel model = BeanModel.typefor(bean);

        NewAssert.assertTrue(model.method("open").get().accepts("s"));
        NewAssert.assertTrue(model.method("open").get().accepts("s", 1));
        // null passes for open's String parameter, both alone and as the first of two arguments.
        NewAssert.assertTrue(model.method("open").get().accepts((Object) null));
        NewAssert.assertTrue(model.method("open").get().accepts(null, 1));

        NewAssert.assertTrue(model.method("connect").get().accepts());
        NewAssert.assertTrue(model.method("connect").get().accepts(4));
        NewAssert.assertTrue(model.method("connect").get().accepts(14.3f));
        NewAssert.assertTrue(model.method("connect").get().accepts(14.3d));
        // connect rejects a single null because none of its one-argument overloads can take null.
        NewAssert.assertFalse(model.method("connect").get().accepts((Object) null));

        NewAssert.assertTrue(model.method("connect").get().accepts(1, 2));
        NewAssert.assertTrue(model.method("connect").get().accepts(1, null));
        // (1, null) is accepted but (null, null) is not, so only the second parameter of the
        // two-argument connect can take null.
        NewAssert.assertFalse(model.method("connect").get().accepts(null, null));

    }

    @Test
    public void testConstruct() {
        BeanModel model = BeanModel.typeinfo(ForBeanModel.class);
        // construct with no map builds a fresh instance of the model's type.
        ForBeanModel v1 = (ForBeanModel) model.construct();
        NewAssert.assertNotNull(v1);

        Map<String, Object> params = new OpenMap(
                new String[]{"height", "width", "array"},
                new Object[]{16, 20, Arrays.asList("1", "2")});
        // construct fills properties by name and converts values: the Integer 16 is stored as 16L,
        // and the list of strings becomes a String array.
        ForBeanModel v2 = (ForBeanModel) model.construct(params);
        NewAssert.assertEquals(16L, v2.$height);
        NewAssert.assertEquals(20L, v2.$width);
        NewAssert.assertArrayEquals(new String[]{"1", "2"}, v2.$array);

        // type() equals the IClass of an instance the model itself built.
        NewAssert.assertEquals(IClass.typefor(v1), model.type());

        // Cloning v2 carries over width and array, while height comes back as 0L.
        ForBeanModel v3 = (ForBeanModel) model.clone(v2);
        NewAssert.assertEquals(0L, v3.$height);
        NewAssert.assertEquals(20L, v3.$width);
        NewAssert.assertArrayEquals(new String[]{"1", "2"}, v3.$array);
    }

    @Test
    public void testGeneric() {
        Point<Integer> point = new Point<>(5, 6);
        BeanModel model = BeanModel.typefor(point);
        // x is declared with the type variable N, and the model still finds it readable and
        // writable through getX and setX.
        NewAssert.assertTrue(model.properties().get("x").isReadable());
        NewAssert.assertTrue(model.properties().get("x").isWritable());
    }

    @Test
    public void testFluent() {
        Point<Integer> point = new Point<>(5, 6);
        BeanModel model = BeanModel.typefor(point);

        // fluent returns a map view keyed by property names, where reads call the bean's accessors
        // and puts call its setters.
        Map<String, Object> fluent = model.fluent(point);

        // Keys are sorted through a TreeSet so the test does not depend on the map's iteration
        // order; length is listed alongside x and y although its method has no get prefix.
        NewAssert.assertEquals(Arrays.asList("length", "x", "y"), new ArrayList<>(new TreeSet<>(fluent.keySet())));
        NewAssert.assertEquals(5, fluent.get("x"));
        NewAssert.assertEquals(6, fluent.get("y"));
        // length of (5, 6) is sqrt(25 + 36) = sqrt(61), about 7.81, which rounds to 8.
        NewAssert.assertEquals(8, fluent.get("length"));

        fluent.put("x", 3);
        fluent.put("y", 4);

        // The puts went through setX and setY, so length is recomputed live: sqrt(9 + 16) = 5.
        NewAssert.assertEquals(5, fluent.get("length"));

        // length has no setter and other is not a property at all; either of the two listed
        // exceptions is accepted.
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> fluent.put("length", 4));
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> fluent.put("other", 4));
    }

    @Test
    public void testScope() {
        // The value is typed only as Object, so the model comes from its runtime type.
        Object v = ForFluentBean.newHidden("hidden value");
        BeanModel.FluentMap f = BeanModel.typefor(v).fluent(v);
        NewAssert.assertEquals("hidden name", f.get("name"));
        NewAssert.assertEquals("hidden value", f.get("value"));
        // put returns the previous value, "hidden value", before the new one is stored.
        NewAssert.assertEquals("hidden value", f.put("value", "other"));
        NewAssert.assertEquals("other", f.get("value"));
    }

    /**
     * Small generic bean with a getter and setter for x and y, plus a derived length with no
     * setter, used by the generics and fluent tests.
     */
    public static class Point<N extends Number> {

        private N x;
        private N y;

        public Point(N x, N y) {
            this.x = x;
            this.y = y;
        }

        public N getX() {
            return x;
        }

        public void setX(N x) {
            this.x = x;
        }

        public N getY() {
            return y;
        }

        public void setY(N y) {
            this.y = y;
        }

        /**
         * The coordinates are reduced with intValue before squaring, then the distance from the
         * origin is rounded; for (3, 4) this gives 5.
         */
        public int length() {
            return (int) Math.round(Math.sqrt(x.intValue() * x.intValue() + y.intValue() * y.intValue()));
        }
    }
}
