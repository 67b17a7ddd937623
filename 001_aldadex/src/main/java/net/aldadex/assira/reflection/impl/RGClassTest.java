/*
 * Checks that generic types are resolved through a TypeToken of Container<String>. Array-typed
 * return values, first parameters and fields must each equal a TypeToken of the expected array
 * type, erase to the expected raw array class, and report the expected component. Because the
 * container is bound to String, R[] and Map<R, Short>[] resolve to String[] and Map<String,
 * Short>[]. Smaller tests compare a method return with a field of Debug<String> and check erasure
 * of a two-dimensional generic array.
 */
package net.aldadex.assira.reflection.impl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Map;

import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IMethod;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The public fields of the nested mockups are only read reflectively, which the FindBugs
 * unused-field check would otherwise flag.
 */
@SuppressFBWarnings("UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD")
public class RGClassTest {

    @Test
    @SuppressWarnings("LocalVariableName")
    public void testArray() throws NoSuchMethodException {
        // The anonymous subclass captures the full generic type Container<String>, so lookups
        // through ic see R bound to String.
        TypeToken<Container<String>> ic = new TypeToken<Container<String>>() { };
        
        // Each group holds the expected array type, its component and its erased raw class, e.g.
        // List<Map<? extends Number, String>>[] erases to List[].class; TypeToken instances serve
        // directly as IClass values.
        IClass<?> t1g = new TypeToken<Float[]>() {
        };
        IClass<?> t1c = new TypeToken<Float>() {
        };
        Class<?> t1r = Float[].class;
        
        IClass<?> t2g = new TypeToken<List<Double>[]>() {
        };
        IClass<?> t2c = new TypeToken<List<Double>>() {
        };
        Class<?> t2r = List[].class;
        
        IClass<?> t3g = new TypeToken<List<Map<? extends Number, String>>[]>() {
        };
        IClass<?> t3c = new TypeToken<List<Map<? extends Number, String>>>() {
        };
        Class<?> t3r = List[].class;
        
        IClass<?> t4g = new TypeToken<String[]>() {
        };
        IClass<?> t4c = new TypeToken<String>() {
        };
        Class<?> t4r = String[].class;
        
        IClass<?> t5g = new TypeToken<Map<String, Short>[]>() {
        };
        IClass<?> t5c = new TypeToken<Map<String, Short>>() {
        };
        Class<?> t5r = Map[].class;
        
        // The same five expectations are checked against return types, then first argument types,
        // then field types, so all three lookup paths must resolve generics alike.
        assertArrayType(t1g, t1c, t1r, ic.method("get1").get().returns());
        assertArrayType(t2g, t2c, t2r, ic.method("get2").get().returns());
        assertArrayType(t3g, t3c, t3r, ic.method("get3").get().returns());
        // get4 is declared as R[]; with R bound to String it must equal String[] and erase to
        // String[].class.
        assertArrayType(t4g, t4c, t4r, ic.method("get4").get().returns());
        assertArrayType(t5g, t5c, t5r, ic.method("get5").get().returns());

        assertArrayType(t1g, t1c, t1r, ic.method("set1").get().arguments().types().first().get());
        assertArrayType(t2g, t2c, t2r, ic.method("set2").get().arguments().types().first().get());
        assertArrayType(t3g, t3c, t3r, ic.method("set3").get().arguments().types().first().get());
        assertArrayType(t4g, t4c, t4r, ic.method("set4").get().arguments().types().first().get());
        assertArrayType(t5g, t5c, t5r, ic.method("set5").get().arguments().types().first().get());

        assertArrayType(t1g, t1c, t1r, ic.field("var1").get().type());
        assertArrayType(t2g, t2c, t2r, ic.field("var2").get().type());
        assertArrayType(t3g, t3c, t3r, ic.field("var3").get().type());
        assertArrayType(t4g, t4c, t4r, ic.field("var4").get().type());
        assertArrayType(t5g, t5c, t5r, ic.field("var5").get().type());
    }

    @Test
    public void testField() {
        // get1 and list1 are both declared as List<R>, so with R bound to String they must resolve
        // to equal IClass values.
        IClass<?> ic = new TypeToken<Debug<String>>() {
        };

        assertEquals(ic.method("get1").get().returns(), ic.field("list1").get().type());
    }

    @Test
    public void testArray2D() {
        // the component List<Double>[] is itself a generic array, so the raw class keeps both dimensions
        assertEquals(List[][].class, new TypeToken<List<Double>[][]>() {
        }.raw());
    }

    /**
     * Compares the resolved type with the expected generic type, then its raw class, then its
     * component, so a failure shows which part of the resolution differs.
     */
    private static void assertArrayType(final IClass<?> array, final IClass<?> component, final Class<?> raw, final IClass<?> type) {
        assertEquals(array, type);
        assertEquals(raw, type.raw());
        assertEquals(component, type.component());
    }

    private static class Debug<R> {

        public List<R> get1() {
            return null;
        }

        public List<R> list1;
    }

    private static class IContainer<R> {
    }

    /**
     * Declares each array shape three times, as return type, parameter and field, sharing one
     * index per shape so the three checks line up.
     */
    private static class Container<R> extends IContainer<R> {

        public Float[] get1() {
            return null;
        }

        public List<Double>[] get2() {
            return null;
        }

        public List<Map<? extends Number, String>>[] get3() {
            return null;
        }

        public R[] get4() {
            return null;
        }

        public Map<R, Short>[] get5() {
            return null;
        }

        public void set1(Float[] a) {
        }

        public void set2(List<Double>[] a) {
        }

        public void set3(List<Map<? extends Number, String>>[] a) {
        }

        public void set4(R[] a) {
        }

        public void set5(Map<R, Short>[] a) {
        }

        public Float[] var1;
        public List<Double>[] var2;
        public List<Map<? extends Number, String>>[] var3;
        public R[] var4;
        public Map<R, Short>[] var5;
    }

}
