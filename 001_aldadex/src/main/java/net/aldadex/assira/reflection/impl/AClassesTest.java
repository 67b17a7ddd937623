/*
 * Tests the IClasses collection built by FElements.newClasses and IClasses.typeinfo. It covers
 * listing names and filtering with require and discard by annotation, attribute, method or
 * predicate. It also covers flattening into fields, constructors and methods, and walking to
 * parents, interfaces, outer and inner classes. Each assertion gets a fresh collection from iclist
 * or iclist2, so every filter starts from the same classes. Expected field, constructor and method
 * listings are read as UTF-8 lines from TestFiles, while the other expectations are written
 * inline.
 */
package net.aldadex.assira.reflection.impl;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IExecutables;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.text.Charsets;
import net.aldadex.assira.text.IOStrings;
import net.aldadex.test.ReflectiveAssert;
import net.aldadex.test.TestFiles;
import net.aldadex.test.mockup.reflection.ForClassTraits;
import net.aldadex.test.mockup.reflection.ForIClass;
import net.aldadex.test.mockup.reflection.ForMemberTraits;
import net.aldadex.test.mockup.reflection.ForMethodUtils;

import org.junit.Test;

public class AClassesTest {


    @Test
    public void testNames() {
        // names() is expected to follow the order the classes were passed in, with nested classes
        // written in binary form using $.
        IClasses ic = FElements.newClasses(
                ForIClass.STRING,
                ForIClass.I_INTEGER,
                ForIClass.I_NUMBER,
                ForIClass.T_INTERFACE
        );

        List<String> names = Arrays.asList(
                "java.lang.String",
                "java.lang.Integer",
                "java.lang.Number",
                "net.aldadex.test.mockup.reflection.ForClassTraits$CInterface"
        );

        ReflectiveAssert.assertEquals(names, ic.names());
    }

    @Test
    public void testRequire() {
        // The pairs of require assertions below say the same thing two ways: exp1 expects both
        // annotated mockups to carry Meta.Immutable, and requiring ANNOTATED_1's full annotation
        // set also keeps both.
        List<String> exp1 = Arrays.asList("net.aldadex.test.mockup.reflection.ForClassTraits$CAnnotated1", "net.aldadex.test.mockup.reflection.ForClassTraits$CAnnotated2");
        List<String> exp2 = Arrays.asList("net.aldadex.test.mockup.reflection.ForClassTraits$CAnnotated2");
        List<String> exp3 = Arrays.asList("net.aldadex.test.mockup.reflection.ForClassTraits$CInterface");
        List<String> exp4 = Arrays.asList("java.lang.String", "java.lang.Integer");
        List<String> exp5 = Arrays.asList("java.lang.String");
        List<String> exp6 = Arrays.asList("net.aldadex.test.mockup.reflection.ForMemberTraits$Bean", "net.aldadex.test.mockup.reflection.ForMemberTraits$Bean2");

        ReflectiveAssert.assertEquals(exp1, iclist().require(Meta.Immutable.class).names());
        ReflectiveAssert.assertEquals(exp1, iclist().require(ForIClass.ANNOTATED_1.annotations()).names());
        // Requiring ANNOTATED_2's own annotation set keeps only ANNOTATED_2, so a set passed to
        // require is expected to match only classes that carry all of its annotations.
        ReflectiveAssert.assertEquals(exp2, iclist().require(ForIClass.ANNOTATED_2.annotations()).names());
        ReflectiveAssert.assertEquals(exp3, iclist().require(IAttribute.INTERFACE).names());
        // Only String and Integer are public and final; Number is public but not final, so it is
        // dropped.
        ReflectiveAssert.assertEquals(exp4, iclist().require(IAttributes.of(IAttribute.PUBLIC, IAttribute.FINAL)).names());

        // Integer declares valueOf methods too, yet only String is expected, so matching by method
        // goes beyond the method name.
        IMethod m = ForIClass.STRING.methods().require("valueOf").first().get();
        ReflectiveAssert.assertEquals(exp5, iclist().require(m).names());

        // Bean2 is kept along with Bean for Bean's getName1, and testParent shows Bean as Bean2's
        // parent, so an inherited method counts as present.
        IClasses ic2 = FElements.newClasses(ForIClass.I_INTEGER, ForIClass.BEAN_1, ForIClass.BEAN_2);
        IMethod m2 = ForIClass.BEAN_1.methods().require("getName1").first().get();
        ReflectiveAssert.assertEquals(exp6, ic2.require(m2).names());

    }

    @Test
    public void testDiscard() {
        // exp1 is iclist without the two annotated mockups; discard is expected to give exactly
        // the classes that the matching require leaves out.
        List<String> exp1 = Arrays.asList("java.lang.String", "java.lang.Integer", "java.lang.Number", "net.aldadex.test.mockup.reflection.ForClassTraits$CInterface");
        List<String> exp2 = Arrays.asList("java.lang.String", "java.lang.Integer", "java.lang.Number", "net.aldadex.test.mockup.reflection.ForClassTraits$CInterface", "net.aldadex.test.mockup.reflection.ForClassTraits$CAnnotated1");
        List<String> exp3 = Arrays.asList("java.lang.Number", "net.aldadex.test.mockup.reflection.ForClassTraits$CInterface",  "net.aldadex.test.mockup.reflection.ForClassTraits$CAnnotated1", "net.aldadex.test.mockup.reflection.ForClassTraits$CAnnotated2");
        List<String> exp4 = Arrays.asList("java.lang.Number", "net.aldadex.test.mockup.reflection.ForClassTraits$CInterface",  "net.aldadex.test.mockup.reflection.ForClassTraits$CAnnotated1", "net.aldadex.test.mockup.reflection.ForClassTraits$CAnnotated2");
        List<String> exp5 = Arrays.asList("java.lang.Integer", "java.lang.Number", "net.aldadex.test.mockup.reflection.ForClassTraits$CInterface",  "net.aldadex.test.mockup.reflection.ForClassTraits$CAnnotated1", "net.aldadex.test.mockup.reflection.ForClassTraits$CAnnotated2");
        List<String> exp6 = Arrays.asList("java.lang.Integer");
        List<String> exp7 = Arrays.asList("java.lang.String", "java.lang.Integer", "java.lang.Number");

        NewAssert.assertEquals(exp1, iclist().discard(Meta.Immutable.class).names());
        // Only CAnnotated2 is dropped, so among these classes only ANNOTATED_2 is expected to
        // carry Meta.Unsafe.
        NewAssert.assertEquals(exp2, iclist().discard(Meta.Unsafe.class).names());
        NewAssert.assertEquals(exp1, iclist().discard(ForIClass.ANNOTATED_1.annotations()).names());
        NewAssert.assertEquals(exp1, iclist().discard(ForIClass.ANNOTATED_2.annotations()).names());
        NewAssert.assertEquals(exp3, iclist().discard(IAttribute.FINAL).names());
        NewAssert.assertEquals(exp4, iclist().discard(IAttributes.of(IAttribute.PUBLIC, IAttribute.FINAL)).names());

        IMethod m = ForIClass.STRING.methods().require("valueOf").first().get();
        NewAssert.assertEquals(exp5, iclist().discard(m).names());

        IClasses ic2 = FElements.newClasses(ForIClass.I_INTEGER, ForIClass.BEAN_1, ForIClass.BEAN_2);
        IMethod m2 = ForIClass.BEAN_1.methods().require("getName1").first().get();
        // Both beans match getName1, so only Integer survives.
        NewAssert.assertEquals(exp6, ic2.discard(m2).names());

        // The predicate removes every class whose name starts with "net.", leaving the three
        // java.lang classes.
        NewAssert.assertEquals(exp7, iclist().discard((Predicate<IClass>) n -> n.name().startsWith("net.")).names());
    }

    @Test
    public void testFields() throws IOException {
        List<String> exp1 = IOStrings.readLines(TestFiles.FIELDS_1, Charsets.UTF8);
        List<String> exp2 = IOStrings.readLines(TestFiles.FIELDS_2, Charsets.UTF8);
        List<String> exp3 = IOStrings.readLines(TestFiles.FIELDS_3, Charsets.UTF8);

        // fields() flattens the fields of all six classes into one collection, and the later
        // require calls filter that collection, not the classes.
        ReflectiveAssert.assertEquals(exp1, iclist().fields().names());
        ReflectiveAssert.assertEquals(exp2, iclist().fields().require(IAttribute.PRIVATE).names());
        ReflectiveAssert.assertEquals(exp3, iclist().fields().require(IAttribute.DECLARED).names());
    }

    @Test
    public void testConstructors() throws IOException {
        List<String> exp1 = IOStrings.readLines(TestFiles.CONSTRUCT_1, Charsets.UTF8);
        List<String> exp2 = IOStrings.readLines(TestFiles.CONSTRUCT_2, Charsets.UTF8);
        List<String> exp3 = IOStrings.readLines(TestFiles.CONSTRUCT_3, Charsets.UTF8);
        List<String> exp4 = IOStrings.readLines(TestFiles.CONSTRUCT_4, Charsets.UTF8);
        List<String> exp5 = IOStrings.readLines(TestFiles.CONSTRUCT_5, Charsets.UTF8);

        // The same exp1 is used for the unfiltered listing and the PUBLIC filter, so
        // constructors() is expected to yield only public constructors unless another attribute is
        // required.
        ReflectiveAssert.assertEquals(exp1, iclist().constructors());
        ReflectiveAssert.assertEquals(exp1, iclist().constructors().require(IAttribute.PUBLIC));
        ReflectiveAssert.assertEquals(exp2, iclist().constructors().require(IAttribute.DECLARED));
        ReflectiveAssert.assertEquals(exp3, iclist().constructors().require(IAttribute.PRIVATE));
        ReflectiveAssert.assertEquals(exp4, iclist().constructors().require(IAttribute.PROTECTED));
        ReflectiveAssert.assertEquals(exp5, iclist().constructors().require(IAttribute.PACKAGE));
    }

    @Test
    public void testMethods() throws IOException {
        List<String> exp1 = IOStrings.readLines(TestFiles.METHODS_1, Charsets.UTF8);
        List<String> exp2 = IOStrings.readLines(TestFiles.METHODS_2, Charsets.UTF8);
        List<String> exp3 = IOStrings.readLines(TestFiles.METHODS_3, Charsets.UTF8);
        List<String> exp4 = IOStrings.readLines(TestFiles.METHODS_4, Charsets.UTF8);
        List<String> exp5 = IOStrings.readLines(TestFiles.METHODS_5, Charsets.UTF8);

        // The IExecutables cast decides which ReflectiveAssert.assertEquals overload is called;
        // methods() is again expected to match its PUBLIC-filtered form.
        ReflectiveAssert.assertEquals(exp1, (IExecutables) iclist().methods());
        ReflectiveAssert.assertEquals(exp1, (IExecutables) iclist().methods().require(IAttribute.PUBLIC));
        ReflectiveAssert.assertEquals(exp2, (IExecutables) iclist().methods().require(IAttribute.DECLARED));
        ReflectiveAssert.assertEquals(exp3, (IExecutables) iclist().methods().require(IAttribute.PRIVATE));
        ReflectiveAssert.assertEquals(exp4, (IExecutables) iclist().methods().require(IAttribute.PROTECTED));
        ReflectiveAssert.assertEquals(exp5, (IExecutables) iclist().methods().require(IAttribute.PACKAGE));
    }

    @Test
    public void testParent() {
        // One entry per class of iclist2, in order: Object, Number, Object, Root, Bean, and
        // "$NULL" for int, which has no superclass.
        List<String> exp = Arrays.asList(
                "java.lang.Object",
                "java.lang.Number",
                "java.lang.Object",
                "net.aldadex.test.mockup.reflection.ForMethodUtils$Root",
                "net.aldadex.test.mockup.reflection.ForMemberTraits$Bean",
                "$NULL"
        );
        ReflectiveAssert.assertEquals(exp, iclist2().parent());
    }

    @Test
    public void testParents() {
        // The first TypeToken-style entry is an anonymous subclass of ArrayList<Float>, so its
        // chain starts at ArrayList<Float>. The plain ArrayList starts at AbstractList with E
        // unresolved.
        IClass<?> array[] = { ForIClass.STRING, ForIClass.I_INTEGER, ForIClass.I_NUMBER,
            IClass.typeinfo(ForMethodUtils.A.class), ForIClass.BEAN_2, ForIClass.INT,
            IClass.typefor(new ArrayList<Float>() {
            }), IClass.typefor(new ArrayList<>()) };
        // Each class contributes its whole chain up to Object: 1+2+1+2+2+0+4+3 = 15 entries. int
        // adds nothing, and the anonymous list carries Float through every generic ancestor.
        List<String> exp1 = Arrays.asList("java.lang.Object", "java.lang.Number", "java.lang.Object", 
                "java.lang.Object", "net.aldadex.test.mockup.reflection.ForMethodUtils$Root", "java.lang.Object",
                "net.aldadex.test.mockup.reflection.ForMemberTraits$Bean", "java.lang.Object",
                "java.util.ArrayList<java.lang.Float>", "java.util.AbstractList<java.lang.Float>",
                "java.util.AbstractCollection<java.lang.Float>", "java.lang.Object",
                "java.util.AbstractList<E>", "java.util.AbstractCollection<E>", "java.lang.Object"
        );
        // With DECLARED only the direct superclass of each class remains, giving seven entries;
        // int still contributes none.
        List<String> exp2 = Arrays.asList("java.lang.Object", "java.lang.Number", "java.lang.Object",
                "net.aldadex.test.mockup.reflection.ForMethodUtils$Root",
                "net.aldadex.test.mockup.reflection.ForMemberTraits$Bean",
                "java.util.ArrayList<java.lang.Float>", "java.util.AbstractList<E>");
        ReflectiveAssert.assertEquals(exp1, FElements.newClasses(array).parents());
        ReflectiveAssert.assertEquals(exp2, FElements.newClasses(array).parents().require(IAttribute.DECLARED));
    }
    
    @Test
    public void testInterfaces() {
        Class<?> array[] = { String.class, Integer.class, Number.class, ForMethodUtils.A.class,
            ForMemberTraits.Bean2.class, int.class };
        // String contributes three interfaces, and Integer contributes Comparable<Integer> plus
        // the Serializable it inherits through Number. Number adds one more Serializable, for six
        // in all.
        List<String> exp1 = Arrays.asList("java.io.Serializable", "java.lang.Comparable<java.lang.String>",
                "java.lang.CharSequence", "java.lang.Comparable<java.lang.Integer>", "java.io.Serializable",
                "java.io.Serializable");
        // DECLARED drops Integer's inherited Serializable, leaving five entries.
        List<String> exp2 = Arrays.asList("java.io.Serializable", "java.lang.Comparable<java.lang.String>",
                "java.lang.CharSequence", "java.lang.Comparable<java.lang.Integer>", "java.io.Serializable");
        ReflectiveAssert.assertEquals(exp1, IClasses.typeinfo(array).interfaces());
        ReflectiveAssert.assertEquals(exp2, IClasses.typeinfo(array).interfaces().require(IAttribute.DECLARED));
    }
    @Test
    public void testOuter() {
        
        // "$NULL" stands for a class with no enclosing class: String, Integer, Number and int. The
        // outer class of Bean2 is expected with its type variable, as ForMemberTraits<Q>.
        List<String> exp = Arrays.asList(
                "$NULL",
                "$NULL",
                "$NULL",
                "net.aldadex.test.mockup.reflection.ForMethodUtils",
                "net.aldadex.test.mockup.reflection.ForMemberTraits<Q>",
                "$NULL"
        );
        ReflectiveAssert.assertEquals(exp, iclist2().outer());
    }
    
    @Test
    public void testInner() {
        
        List<String> exp = Arrays.asList(
                "java.lang.String$CaseInsensitiveComparator",
                "java.lang.Integer$IntegerCache"
        );
        // The class named java.lang.String$1 is discarded by name before comparing, so only the
        // two named nested classes are expected.
        ReflectiveAssert.assertEquals(exp, iclist2().inner().discard((Predicate<IClass>) c ->c.name().equals("java.lang.String$1")));
    }

    @Test
    public void testRaw() {
        // The last entry is an anonymous TypeToken for List<String>, whose raw form is expected to
        // be List.class.
        IClass<?> array[] = { ForIClass.STRING, ForIClass.I_INTEGER, ForIClass.I_NUMBER,
            ForIClass.T_INTERFACE, ForIClass.ANNOTATED_1, new TypeToken<List<String>>() {
            }, };

        List<Class<?>> exp = Arrays.asList(String.class, Integer.class, Number.class,
                ForClassTraits.INTERFACE, ForClassTraits.CAnnotated1.class, List.class);
        
        NewAssert.assertEquals(exp, FElements.newClasses(array).raw().list());
        // reflective() is expected to give the same Class list as raw() for these entries.
        NewAssert.assertEquals(exp, FElements.newClasses(array).reflective().list());
    }

    @Test
    public void testSubClass() {
        // isSubclass compares position by position: String against CharSequence, Integer against
        // Number, and Integer against Integer.
        IClasses a = IClasses.typeinfo(new Type[]{CharSequence.class, Number.class, Integer.class});
        IClasses b = IClasses.typeinfo(new Type[]{String.class, Integer.class, Integer.class});
        IClasses c = IClasses.typeinfo(new Type[]{String.class, Integer.class, int.class});

        NewAssert.assertTrue(b.isSubclass(a));
        // c fails because its third slot is the primitive int, which is not treated as a subclass
        // of Integer.
        NewAssert.assertFalse(c.isSubclass(a));

        NewAssert.assertTrue(a.isSuper(b));

        // isInstance also checks slot by slot: 41.5d is a Double and therefore a Number, and 7
        // boxes to an Integer.
        NewAssert.assertTrue(a.isInstance(new Object[]{"", 41.5d, 7}));

        NewAssert.assertTrue(b.isInstance(new Object[]{"", 41, 7}));
        // A boxed Integer is accepted in c's int slot.
        NewAssert.assertTrue(c.isInstance(new Object[]{"", 41, 7}));
        NewAssert.assertFalse(c.isInstance(new Object[]{"", 41, 7.0d}));
        NewAssert.assertFalse(c.isInstance(new Object[]{"", 41.0d, 7}));
    }

    /**
     * Six classes shared by the name, filter and member tests; four have public, final or
     * interface traits, and the last two carry the mockup annotations.
     */
    private static IClasses iclist() {
        return FElements.newClasses(
                ForIClass.STRING,
                ForIClass.I_INTEGER,
                ForIClass.I_NUMBER,
                ForIClass.T_INTERFACE,
                ForIClass.ANNOTATED_1,
                ForIClass.ANNOTATED_2
        );
    }

    /**
     * Built from plain Class objects including the primitive int, so tests that yield one entry
     * per class can check how a missing parent or outer class is reported.
     */
    private static IClasses iclist2() {
        return IClasses.typeinfo(String.class, Integer.class, Number.class, ForMethodUtils.A.class, ForMemberTraits.Bean2.class, int.class);
    }

}
