/*
 * JUnit tests for IClass reflection: listing and invoking constructors, the IClass.NULL
 * placeholder, attribute sets for void and primitive types, argument names, and generic
 * invariance. Most of the file checks how types and methods print when generic parameters refer to
 * themselves, as in enums, builders and nested generics. Each test builds an IClass with
 * IClass.typeinfo or an anonymous TypeToken subclass, then compares strings, lists or sets against
 * expected values. The nested fixture types between and after the tests supply the shapes being
 * reflected.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.function.Supplier;

import net.aldadex.assira.collection.lists.IntList;
import net.aldadex.assira.collection.sets.OpenSet;
import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.text.ResolveFormatUtils;
import net.aldadex.test.mockup.reflection.ForBeanModel;

import org.junit.Assert;
import org.junit.Test;

public class AClassTest {

    //--------------------------------------------------------------------------
    // GENERAL
    //--------------------------------------------------------------------------
    @Test
    public void testConstructors() {
        // Each entry is the constructor name followed by its argument types, so "[]" is a
        // no-argument constructor; A only has the implicit one.
        List<String> exp1 = Arrays.asList(
            "net.aldadex.assira.reflection.impl.AClassTest$A[]"
        );
        // B's three constructors are public, protected and private, and all three are expected
        // under DECLARED, so that filter keeps members of every visibility.
        List<String> exp2 = Arrays.asList(
            "net.aldadex.assira.reflection.impl.AClassTest$B[int]",
            "net.aldadex.assira.reflection.impl.AClassTest$B[int, int]",
            "net.aldadex.assira.reflection.impl.AClassTest$B[]"
        );

        List<String> list1 = IClass.typeinfo(A.class).constructors().require(IAttribute.DECLARED).accepts()
            .list((c) -> c.name() + c.arguments().types());
        List<String> list2 = IClass.typeinfo(B.class).constructors().require(IAttribute.DECLARED)
            .list((c) -> c.name() + c.arguments().types());

        NewAssert.assertEquivalent(exp1, list1);
        NewAssert.assertEquivalent(exp2, list2);
    }

    @Test
    public void testConstruct() {
        IClass<?> ic = IClass.typeinfo(B.class);

        // The no-argument call reaches the private B(), giving 777 for both fields; construct(3)
        // selects B(int), which copies 3 into y; construct(5, 4) selects the protected
        // two-argument constructor.
        Assert.assertEquals("B{777:777}", ic.construct().toString());
        Assert.assertEquals("B{3:3}", ic.construct(3).toString());
        Assert.assertEquals("B{5:4}", ic.construct(5, 4).toString());
    }

    @Test
    public void testNULL() {
        // The NULL placeholder still reports the default context, but every member listing is
        // empty.
        IClass<?> ic = IClass.NULL;

        NewAssert.assertSame(IContext.getDefault(), ic.context());

        Assert.assertEquals(Collections.emptyList(), ic.params());
        Assert.assertEquals(Collections.emptyList(), ic.fields().list());
        Assert.assertEquals(Collections.emptyList(), ic.constructors().list());
        Assert.assertEquals(Collections.emptyList(), ic.methods().list());
        Assert.assertEquals(Collections.emptyList(), ic.parents().list());
        Assert.assertEquals(Collections.emptyList(), ic.interfaces().list());
        Assert.assertEquals(Collections.emptyList(), ic.inner().list());
        Assert.assertEquals(Collections.emptyList(), ic.annotations().list());
        // Exactly FINAL, NATIVE, PUBLIC and SYMBOLIC are expected, which is why PRIMITIVE is
        // checked separately as absent.
        Assert.assertEquals(IAttributes.of(IAttribute.FINAL, IAttribute.NATIVE, IAttribute.PUBLIC, IAttribute.SYMBOLIC), ic.attributes());

        Assert.assertEquals(false, ic.attributes().contains(IAttribute.PRIMITIVE));

        // isInstance accepts any value here, null included.
        Assert.assertEquals(true, ic.isInstance(null));
        Assert.assertEquals(true, ic.isInstance(55));
        Assert.assertEquals(true, ic.isInstance("hello"));

        // A missing method comes back as a holder whose get throws NoSuchElementException, while
        // navigation, construction and raw access throw IReflectiveException.
        NewAssert.assertThrows(NoSuchElementException.class, () -> ic.method("hello").get());

        NewAssert.assertThrows(IReflectiveException.class, () -> ic.parent());
        NewAssert.assertThrows(IReflectiveException.class, () -> ic.outer());

        NewAssert.assertThrows(IReflectiveException.class, () -> ic.construct());
        NewAssert.assertThrows(IReflectiveException.class, () -> ic.construct(1, 2, 3));
        NewAssert.assertThrows(IReflectiveException.class, () -> ic.reflective());
        NewAssert.assertThrows(IReflectiveException.class, () -> ic.raw());

    }

    @Test
    public void testCollect() {
        // collect() on int must give the same list as IClasses.typeinfo(int.class); the float
        // comparison shows the result depends on the type.
        Assert.assertEquals(IClasses.typeinfo(int.class).list(), IClass.typeinfo(int.class).collect().list());
        NewAssert.assertNotEquals(IClasses.typeinfo(float.class).list(), IClass.typeinfo(int.class).collect().list());
    }

    @Test
    public void testVoid() {
        // void.class is PRIMITIVE and ABSTRACT, while Void.class is BOXED and not ABSTRACT; both
        // carry VOID. exp3 expects getArea to return a primitive that carries NUMBER and INTEGER.
        // exp4 equals exp1, so setList's return type is described the same way as void.class.
        IAttributes exp1 = IAttributes.of(
            IAttribute.PUBLIC, IAttribute.FINAL, IAttribute.ABSTRACT, IAttribute.DECLARED, IAttribute.PRIMITIVE, IAttribute.VOID, IAttribute.RESOLVED
        );
        IAttributes exp2 = IAttributes.of(
            IAttribute.PUBLIC, IAttribute.FINAL, IAttribute.DECLARED, IAttribute.BOXED, IAttribute.VOID, IAttribute.RESOLVED
        );

        IAttributes exp3 = IAttributes.of(
            IAttribute.PUBLIC, IAttribute.FINAL, IAttribute.ABSTRACT, IAttribute.DECLARED, IAttribute.PRIMITIVE, IAttribute.NUMBER, IAttribute.INTEGER, IAttribute.RESOLVED
        );

        IAttributes exp4 = IAttributes.of(
            IAttribute.PUBLIC, IAttribute.FINAL, IAttribute.ABSTRACT, IAttribute.DECLARED, IAttribute.PRIMITIVE, IAttribute.VOID, IAttribute.RESOLVED
        );

        Assert.assertEquals(exp1, IClass.typeinfo(void.class).attributes());
        Assert.assertEquals(exp2, IClass.typeinfo(Void.class).attributes());
        Assert.assertEquals(exp3, IClass.typeinfo(ForBeanModel.class).method("getArea").get().returns().attributes());
        Assert.assertEquals(exp4, IClass.typeinfo(ForBeanModel.class).method("setList").get().returns().attributes());
    }

    @Test
    public void testArgumentNames_wide() {
        // long and double arguments take two slots each in the local variable table
        Assert.assertEquals(Arrays.asList("a", "d", "s"),
            IClass.typeinfo(Wide.class).method("mix").get().arguments().names());
    }

    @Test
    public void testGenericInvariance() {
        // generic arguments are invariant: a List<Integer> is no List<Number>
        IClass<List<Number>> numbers = new TypeToken<List<Number>>() {
        };
        // This must be false even though Integer is a Number.
        Assert.assertFalse(numbers.isSuper(new TypeToken<List<Integer>>() {
        }));
    }

    /**
     * Fixture whose wide argument types shift the later argument slots.
     */
    static class Wide {
        public static void mix(long a, double d, String s) {
        }
    }

    /**
     * Foo and Bar use the same constant names, so the isInstance checks can only pass if they go
     * by enum class and not by constant name.
     */
    enum Foo {
        A, B, C
    }

    enum Bar {
        A, B, C
    }
    //--------------------------------------------------------------------------
    // RECURSIVE PARAMS
    //--------------------------------------------------------------------------

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void testRecursiveEnum() {
        // Every enum extends Enum<E> with E bound to itself, yet toString must print only the
        // binary name, and params() must be empty because these enums declare no type variables.
        IClass<Foo> foo = IClass.typeinfo(Foo.class);
        IClass<Bar> bar = IClass.typeinfo(Bar.class);

        String foo1raw = "net.aldadex.assira.reflection.impl.AClassTest$Foo";
        String bar1raw = "net.aldadex.assira.reflection.impl.AClassTest$Bar";

        Assert.assertEquals(foo1raw, foo.toString());
        Assert.assertEquals(bar1raw, bar.toString());

        Assert.assertEquals("[]", bar.params().toString());

        NewAssert.assertTrue(foo.isInstance(Foo.A));
        NewAssert.assertTrue(bar.isInstance(Bar.A));

        NewAssert.assertFalse(foo.isInstance(Bar.A));
        NewAssert.assertFalse(bar.isInstance(Foo.A));

    }

    @Test
    public void testRecursiveOthers() {
        // MySpec1's bound on T refers back to T through Supplier<T>, and MySpec2 meets it as
        // AbstractList<Supplier<MySpec2>>; the expected rendering stops at one level,
        // MySpec1<MySpec2>.
        IClass<MySpec1<MySpec2>> spec = new TypeToken<MySpec1<MySpec2>>() {
        };
        // The expected string is built by replacing {MySpec1} and {MySpec2} with the full names
        // given after it.
        String exp1 = ResolveFormatUtils.nformat("{MySpec1}<{MySpec2}>",
            "MySpec1 = net.aldadex.assira.reflection.impl.AClassTest$MySpec1",
            "MySpec2 = net.aldadex.assira.reflection.impl.AClassTest$MySpec2"
        );
        Assert.assertEquals(exp1, spec.toString());
    }

    //--------------------------------------------------------------------------
    // RECURSIVE PARENTS
    //--------------------------------------------------------------------------
    public static class MyBuilder1<P extends MyBuilder1<P>> {
        /**
         * Returns P, so its reported return type depends on which subclass P is seen through.
         */
        public P append1() {
            return null;
        }
    }

    /**
     * MyBuilder2 binds P to itself, closing the self-reference.
     */
    private static class MyBuilder2 extends MyBuilder1<MyBuilder2> {
        public MyBuilder2 append2() {
            return null;
        }
    }

    public interface MyBuilder0<P extends MyBuilder0<P>> {
        /**
         * Same self-referential pattern, but as a default method on an interface.
         */
        default P append0() {
            return null;
        }
    }

    /**
     * MyBuilder3 binds the interface's P to itself.
     */
    private static class MyBuilder3 implements MyBuilder0<MyBuilder3> {
        public MyBuilder3 append3() {
            return null;
        }
    }

    public interface MyList<T> {
        default T at(int index) {
            return null;
        }
    }

    /**
     * MyArrayList binds T to Integer and adds a method that returns a primitive.
     */
    private static class MyArrayList implements MyList<Integer> {
        public double average() {
            return 0.0d;
        }
    }

    @Test
    public void testRecursiveBuilder() {
        String exp1 = "net.aldadex.assira.reflection.impl.AClassTest$MyBuilder2";
        String exp2 = "net.aldadex.assira.reflection.impl.AClassTest$MyBuilder3";

        IClass<MyBuilder2> builder2 = new TypeToken<MyBuilder2>() {
        };
        IClass<MyBuilder3> builder3 = new TypeToken<MyBuilder3>() {
        };

        IClass<MyArrayList> mylist = new TypeToken<MyArrayList>() {
        };

        IMethod append1 = builder2.method("append1").get();
        IMethod append2 = builder2.method("append2").get();

        IMethod append0 = builder3.method("append0").get();
        IMethod append3 = builder3.method("append3").get();

        IMethod listAt = mylist.method("at").get();
        IMethod listAvg = mylist.method("average").get();

        // append1 is declared on MyBuilder1 with return type P, yet through builder2 it must print
        // as MyBuilder2, so the type variable is resolved against the subclass being viewed.
        Assert.assertEquals(exp1, append1.returns().toString());
        Assert.assertEquals(exp1, append2.returns().toString());
        // The same resolution applies to the interface-declared self type through MyBuilder3.
        Assert.assertEquals(exp2, append3.returns().toString());

        Assert.assertEquals("double", listAvg.returns().toString());
    }

    //--------------------------------------------------------------------------
    // RECURSIVE INTERFACES
    //--------------------------------------------------------------------------
    public abstract class MyIntList implements List<Integer>, Serializable, IntList {

    }

    /**
     * MySubList repeats List<Integer>, which MyIntList already implements, and adds
     * Queue<Integer>.
     */
    public abstract class MySubList extends MyIntList implements Queue<Integer>, List<Integer> {

    }

    @Test
    public void testInterfaces() {
        IClass<MyIntList> type1 = IClass.typeinfo(MyIntList.class);

        // With DECLARED, only the interfaces in the class's own implements clause are kept;
        // without it, the listing also holds every ancestor interface, such as Collection,
        // Iterable and IntCollection.
        Set<String> declare1 = type1.interfaces().require(IAttribute.DECLARED).stream(Object::toString).set();
        Set<String> inherit1 = type1.interfaces().stream(Object::toString).set();

        String[] expect1 = {
            "net.aldadex.assira.collection.lists.IntList",
            "java.util.List<java.lang.Integer>",
            "java.io.Serializable"
        };
        // The ancestors appear with the type argument substituted, as
        // Collection<java.lang.Integer> and Iterable<java.lang.Integer>, not with their raw type
        // variables.
        String[] expect2 = {
            "net.aldadex.assira.collection.lists.IntList",
            "java.util.List<java.lang.Integer>",
            "java.io.Serializable",
            "java.util.Collection<java.lang.Integer>",
            "java.lang.Iterable<java.lang.Integer>",
            "net.aldadex.assira.collection.IntCollection"
        };

        Assert.assertEquals(new OpenSet<>(expect1), declare1);
        Assert.assertEquals(new OpenSet<>(expect2), inherit1);

        IClass<MySubList> type2 = IClass.typeinfo(MySubList.class);

        Set<String> declare2 = type2.interfaces().require(IAttribute.DECLARED).stream(Object::toString).set();
        Set<String> inherit2 = type2.interfaces().stream(Object::toString).set();

        // Only List and Queue are declared on MySubList; IntList and Serializable come from
        // MyIntList, so they appear only in the inherited set.
        String[] expect3 = {
            "java.util.List<java.lang.Integer>",
            "java.util.Queue<java.lang.Integer>"
        };
        // List<Integer> is declared both here and on MyIntList, and Queue also leads to
        // Collection<Integer>, but each appears once in the expected seven entries.
        String[] expect4 = {
            "net.aldadex.assira.collection.lists.IntList",
            "java.util.List<java.lang.Integer>",
            "java.util.Queue<java.lang.Integer>",
            "java.io.Serializable",
            "java.lang.Iterable<java.lang.Integer>",
            "net.aldadex.assira.collection.IntCollection",
            "java.util.Collection<java.lang.Integer>"
        };

        Assert.assertEquals(new OpenSet<>(expect3), declare2);
        Assert.assertEquals(new OpenSet<>(expect4), inherit2);
    }

    //--------------------------------------------------------------------------
    // RECURSIVE PARENTS
    //--------------------------------------------------------------------------
    private static abstract class MySpec2 extends AbstractList<Supplier<MySpec2>> {

    }

    /**
     * T's bound requires an AbstractList of Suppliers of T itself, which makes the parameter
     * recursive.
     */
    private interface MySpec1<T extends AbstractList<Supplier<T>>> {

    }

    //--------------------------------------------------------------------------
    // RECURSIVE ELEMENT LEVEL TOP
    //--------------------------------------------------------------------------
    public class Something<T> {

        /**
         * Each run method nests Something one level deeper around T, so rendering must substitute
         * T at every depth.
         */
        public void run1(Something<T> x) {
        }

        public void run2(Something<Something<T>> x) {
        }

        public void run3(Something<Something<Something<T>>> x) {
        }
    }

    /**
     * Binds Something's T to Float; the owner of inherited methods should then print as
     * Something<Float>.
     */
    public class ThisSomething extends Something<Float> {
    }

    @Test
    public void testRecursiveString() {
        IClass<ThisSomething> type = IClass.typeinfo(ThisSomething.class);

        String ex0 = "net.aldadex.assira.reflection.impl.AClassTest$ThisSomething";
        // The owner prints as Something<Float>, and T is replaced by Float inside the argument, as
        // in Something<Something<Float>> for run2.
        String ex1 = ResolveFormatUtils.nformat("void {some}<{float}>.run1({some}<{float}> x)", 
            "some  = net.aldadex.assira.reflection.impl.AClassTest$Something", 
            "float = java.lang.Float"
        );
        String ex2 = ResolveFormatUtils.nformat("void {some}<{float}>.run2({some}<{some}<{float}>> x)",
            "some  = net.aldadex.assira.reflection.impl.AClassTest$Something", 
            "float = java.lang.Float"
        );
        String ex3 = ResolveFormatUtils.nformat("void {some}<{float}>.run3({some}<{some}<{some}<{float}>>> x)", 
            "some  = net.aldadex.assira.reflection.impl.AClassTest$Something", 
            "float = java.lang.Float"
        );

        // The class itself prints as its bare binary name, without the Float binding of its
        // parent.
        Assert.assertEquals(ex0, type.toString());

        Assert.assertEquals(ex1, type.method("run1").get().toString());
        Assert.assertEquals(ex2, type.method("run2").get().toString());
        Assert.assertEquals(ex3, type.method("run3").get().toString());
    }

    //--------------------------------------------------------------------------
    private static class A {
    }

    /**
     * Fixture with constructors of three different access levels; toString prints "B{x:y}", so the
     * tests can tell which constructor ran.
     */
    private static class B {

        public final int x, y;

        public B(int x) {
            // The chained assignment gives y the same value as x.
            this.x = this.y = x;
        }

        protected B(int x, int y) {
            this.x = x;
            this.y = y;
        }

        private B() {
            x = 777;
            y = 777;
        }

        @Override
        public String toString() {
            return "B{" + x + ":" + y + '}';
        }

    }
}
