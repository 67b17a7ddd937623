/*
 * Tests IArguments, the argument lists of reflected methods in ForIArguments, ForMethodUtils and
 * Object, and argument lists built directly from type arrays or from name-to-type maps. It checks
 * lookup of methods by argument signature, names, parent methods and declaring classes, string
 * forms, attributes, annotations and context. Lists built only from types have no names, so
 * names() throws. Lists built from maps give names, attributes, empty annotations and the default
 * context, but parent() and reflective() throw IReflectiveException. Checks whose results can vary
 * use softAssertEquals, which only prints a warning.
 */
package net.aldadex.assira.reflection;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertSymEquals;
import static net.aldadex.assira.junit.NewAssert.assertThrows;
import static net.aldadex.assira.reflection.IAttribute.DECLARED;
import static net.aldadex.assira.reflection.IAttribute.PACKAGE;
import static net.aldadex.assira.reflection.IAttribute.PARAMETERIZED;

import java.util.Arrays;
import java.util.List;

import net.aldadex.assira.collection.maps.OrderedMap;
import net.aldadex.assira.collection.maps.RandomAccessMap;
import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.reflection.util.AnnotationBuilder;
import net.aldadex.assira.reflection.util.AnnotationUtils;
import net.aldadex.test.mockup.reflection.ForIArguments;
import net.aldadex.test.mockup.reflection.ForIArguments.AboutParam;
import net.aldadex.test.mockup.reflection.ForMethodUtils;

import org.junit.Test;

public class IArgumentsTest {

    /**
     * Reflected descriptor of ForIArguments, shared by most tests here as the class whose methods
     * are looked up.
     */
    IClass<?> ic = IClass.typeinfo(ForIArguments.class);

    @Test
    public void testMethods() {
        // The anonymous TypeToken subclass keeps the generic argument, so List<String> and
        // List<Integer> must select different methods, fun6 and fun5.
        IArguments a1 = IArguments.typeinfo(new IClass<?>[] { new TypeToken<List<String>>() {}});
        IArguments a2 = IArguments.typeinfo(new IClass<?>[] { new TypeToken<List<Integer>>() {}});
        IArguments a3 = IArguments.typeinfo(new IClass<?>[] { IClass.typeinfo(int.class), IClass.typeinfo(int.class) });
        // The same kind of signature can also be built from plain Class objects.
        IArguments a4 = IArguments.typeinfo(new Class<?>[] { float.class, float.class });

        // A RandomAccessMap keeps insertion order, and that order gives the argument positions.
        OrderedMap<String, IClass<?>> args5 = new RandomAccessMap<>();
        args5.put("p4", IClass.typeinfo(char.class));
        args5.put("p2", IClass.typeinfo(boolean.class));
        IArguments a5 = IArguments.typeinfo(args5);

        OrderedMap<String, IClass<?>> args6 = new RandomAccessMap<>();
        args6.put("p4", IClass.typeinfo(boolean.class));
        args6.put("p2", IClass.typeinfo(char.class));
        // a5 and a6 use the same names with the types swapped, and they select fun7 and fun8, so
        // matching follows the type at each position.
        IArguments a6 = IArguments.typeinfo(args6);

        assertEquals(Arrays.asList("fun6"), ic.methods().require(a1).names());
        assertEquals(Arrays.asList("fun5"), ic.methods().require(a2).names());
        assertEquals(Arrays.asList("fun1"), ic.methods().require(a3).names());
        assertEquals(Arrays.asList("fun2"), ic.methods().require(a4).names());
        assertEquals(Arrays.asList("fun7"), ic.methods().require(a5).names());
        assertEquals(Arrays.asList("fun8"), ic.methods().require(a6).names());
    }

    @Test
    public void testNames() {
        // Parameter names come from reflection and can vary, so a mismatch here only warns.
        softAssertEquals(Arrays.asList("a", "b"), ic.method("fun1").get().arguments().names());
        softAssertEquals(Arrays.asList("a", "b"), ic.method("fun2").get().arguments().names());
        softAssertEquals(Arrays.asList("ia", "ib"), ic.method("fun3").get().arguments().names());
        softAssertEquals(Arrays.asList("map"), ic.method("fun4").get().arguments().names());

        softAssertEquals(Arrays.asList(IClass.OBJECT), IClass.OBJECT.method("equals").get().arguments().types().list());
        // Object.equals has the generated name "arg0" here, not a source name.
        softAssertEquals(Arrays.asList("arg0"), IClass.OBJECT.method("equals").get().arguments().names());
    }

    @Test
    public void testParent() {
        IMethod m1 = ic.method("fun1").get();
        IMethod m2 = IClass.typeinfo(ForMethodUtils.A.class).method("fun3").get();
        IMethod m3 = IClass.typeinfo(ForMethodUtils.B.class).method("fun3").get();

        // fun1 has two arguments and each reports the method as its parent, so the method appears
        // twice.
        assertEquals(Arrays.asList(m1, m1), m1.arguments().parent().list());
        assertEquals(Arrays.asList(m2, m2), m2.arguments().parent().list());
        assertEquals(Arrays.asList(m3, m3), m3.arguments().parent().list());

        assertEquals(ic, m1.arguments().parent().parent().first().get());

        assertEquals(IClass.typeinfo(ForMethodUtils.A.class), m2.arguments().parent().parent().first().get());

        // B's fun3 gives Root as the class one level above, not B.
        assertEquals(IClass.typeinfo(ForMethodUtils.Root.class), m3.arguments().parent().parent().first().get());
    }

    @Test
    public void testMap() {
        IMethod m1 = ic.method("fun1").get();
        IMethod m2 = IClass.typeinfo(ForMethodUtils.A.class).method("fun3").get();
        IMethod m3 = IClass.typeinfo(ForMethodUtils.B.class).method("fun3").get();
        IMethod m4 = ic.method("fun4").get();

        // map() keys each argument by name, and each value prints as "type name".
        softAssertEquals("{a=int a, b=int b}", m1.arguments().map().toString());
        softAssertEquals("{x=int x, y=char y}", m2.arguments().map().toString());
        softAssertEquals("{x=int x, y=int y}", m3.arguments().map().toString());
        softAssertEquals("{map=java.util.Map<java.lang.Integer, java.lang.String> map}", m4.arguments().map().toString());

        softAssertEquals("[int a, int b]", m1.arguments().reflective().list().toString());
        softAssertEquals("[int x, char y]", m2.arguments().reflective().list().toString());
        softAssertEquals("[int x, int y]", m3.arguments().reflective().list().toString());
        softAssertEquals("[java.util.Map<java.lang.Integer, java.lang.String> map]", m4.arguments().reflective().list().toString());
    }

    /**
     * Prints a warning to System.err instead of failing when a differs from b; a must not be null
     * because equals is called on it.
     */
    public void softAssertEquals(Object a, Object b) {
        if (!a.equals(b)) {
            System.err.println("[WARNINIG] Unstable code.");
            System.err.println("[WARNINIG]     Expected value: " + a);
            System.err.println("[WARNINIG]     Current value:  " + b);
        }
    }

    @Test
    public void testAttributes() {
        List<IArgument> params = ic.method("fun9").get().arguments().list();

        // The second parameter of fun9 has a generic type and so also carries PARAMETERIZED.
        assertEquals(IAttributes.of(PACKAGE, DECLARED), params.get(0).attributes());
        assertEquals(IAttributes.of(PACKAGE, DECLARED, PARAMETERIZED), params.get(1).attributes());

    }

    @Test
    public void testAnnotations() {
        List<IArgument> params = ic.method("fun9").get().arguments().list();
        // Builds annotation instances to compare with the ones reflected on fun9's parameters: a
        // Deprecated, and an AboutParam whose name is "yparam".
        Deprecated a1 = AnnotationUtils.make(Deprecated.class);
        AboutParam a2 = new AnnotationBuilder<>(AboutParam.class).param("name", "yparam").result();

        assertEquals(Arrays.asList(a1), params.get(0).annotations().list());
        assertEquals(Arrays.asList(a2), params.get(1).annotations().list());

        IArguments cparams = IArguments.typeinfo(new IClass<?>[] { IClass.typeinfo(boolean.class), new TypeToken<List<String>>() {} });

        // Arguments built only from types have no names, so names() must throw
        // IReflectiveException.
        assertThrows(IReflectiveException.class, () -> cparams.names().toString());
        // The type-only arguments must still be symbolically equal to fun9's reflected parameters,
        // both as a list and one at a time.
        assertSymEquals(cparams.list(), params);
        assertSymEquals(cparams.list().get(0), params.get(0));
        assertSymEquals(cparams.list().get(1), params.get(1));
    }

    @Test
    public void testCParams() {
        IArguments cparams1 = IArguments.typeinfo(new IClass<?>[] { IClass.typeinfo(boolean.class), new TypeToken<List<String>>() {} });

        assertThrows(IReflectiveException.class, () -> cparams1.names().toString());

        RandomAccessMap<String, IClass<?>> iparams2 = new RandomAccessMap<>();
        iparams2.put("name", IClass.typeinfo(boolean.class));
        iparams2.put("list", new TypeToken<List<String>>() {});

        // Building from a map gives each argument a name, unlike the type-array form above.
        IArguments cparams2 = IArguments.typeinfo(iparams2);

        assertEquals(Arrays.asList("name", "list"), cparams2.names());
        assertEquals(IAttributes.of(PACKAGE, DECLARED), cparams2.list().get(0).attributes());
        assertEquals(IAttributes.of(PACKAGE, DECLARED, PARAMETERIZED), cparams2.list().get(1).attributes());

        // Map-built arguments have no annotations and use the default context.
        assertEquals(IAnnotations.empty(), cparams2.list().get(0).annotations());
        assertEquals(IAnnotations.empty(), cparams2.list().get(1).annotations());

        assertEquals(IContext.getDefault(), cparams2.list().get(0).context());
        assertEquals(IContext.getDefault(), cparams2.list().get(1).context());

        // Map-built arguments have no parent method and no reflective parameter, so listing either
        // one must throw IReflectiveException.
        assertThrows(IReflectiveException.class, () -> cparams2.parent().list().toString());
        assertThrows(IReflectiveException.class, () -> cparams2.reflective().list().toString());
    }
}
