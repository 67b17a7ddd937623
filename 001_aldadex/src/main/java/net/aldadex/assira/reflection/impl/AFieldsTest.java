/*
 * Tests the field collection of ForFields.B through one IClass held in ic, filtering fields by
 * annotation, declared type, attribute and name. It also maps the fields to their types, declaring
 * classes and Field objects. Names such as "a" and "b" appear twice in the expectations:
 * testParent shows the two fields named "a" are declared in B and in A, and fields() lists both.
 * Results that can include the field injected by the coverage agent are checked through
 * assertEquiList.
 */
package net.aldadex.assira.reflection.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.test.mockup.reflection.ForFields;
import net.aldadex.test.mockup.reflection.ForIClass;

import org.junit.Test;

public class AFieldsTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own IClass for
     * B.
     */
    private IClass<?> ic = IClass.typeinfo(ForFields.B.class);

    @Test
    public void testRequireAnnotation() {
        NewAssert.assertEquivalent(Arrays.asList("f1", "f2"), ic.fields().require(Deprecated.class).names());
        NewAssert.assertEquivalent(Arrays.asList("f2", "f3", "f4"), ic.fields().require(Meta.Final.class).names());
        // f1 and f2 carry Deprecated and f2 to f4 carry Meta.Final, but only f2 is expected when
        // both are required, so require with a set needs every annotation.
        NewAssert.assertEquivalent(Arrays.asList("f2"), ic.fields().require(IAnnotations.of(Deprecated.class, Meta.Final.class)).names());
    }

    @Test
    public void testDiscardAnnotation() {
        NewAssert.assertEquivalent(Arrays.asList("a", "a", "a2", "c2", "f3", "f4"), ic.fields().discard(Deprecated.class).names());
        NewAssert.assertEquivalent(Arrays.asList("a", "a", "a2", "c2", "f1"), ic.fields().discard(Meta.Final.class).names());
        NewAssert.assertEquivalent(Arrays.asList("a", "a", "a2", "c2", "f4"), ic.fields().discard(IAnnotations.of(Deprecated.class, Meta.Final.class)).names());
    }

    @Test
    public void testRequireType() {
        NewAssert.assertEquivalent(Arrays.asList("a", "f1", "f2", "f3", "f4"), ic.fields().require(ForIClass.INT).names());
        NewAssert.assertEquivalent(Arrays.asList("a"), ic.fields().require(ForIClass.I_INTEGER).names());
        // Requiring Number keeps the Integer-typed "a", so a type filter is expected to accept
        // subtypes of the given type.
        NewAssert.assertEquivalent(Arrays.asList("a", "c2"), ic.fields().require(ForIClass.I_NUMBER).names());
    }

    @Test
    public void testDiscardType() {
        // Discarding int leaves the Integer-typed "a" together with a2 and c2.
        NewAssert.assertEquivalent(Arrays.asList("a", "a2", "c2"), ic.fields().discard(ForIClass.INT).names());
        NewAssert.assertEquivalent(Arrays.asList("a", "a2", "c2", "f1", "f2", "f3", "f4"), ic.fields().discard(ForIClass.I_INTEGER).names());
        NewAssert.assertEquivalent(Arrays.asList("a", "a", "a2", "c2", "f1", "f2", "f3", "f4"), ic.fields().discard(IAttribute.NUMBER).names());
    }

    @Test
    public void testRequireAttr() {
        NewAssert.assertEquivalent(Arrays.asList("a", "a", "a2", "c2", "f1", "f2", "f3", "f4"), ic.fields().require(IAttributes.of(IAttribute.PUBLIC)).names());
        NewAssert.assertEquivalent(Arrays.asList("b", "b", "b2"), ic.fields().require(IAttributes.of(IAttribute.PROTECTED)).names());
    }

    @Test
    public void testDiscardAttr() {
        assertEquiList(Arrays.asList("c2", "f1", "f4"), ic.fields().discard(IAttribute.TRANSIENT).names());
        assertEquiList(Arrays.asList("b", "b", "c", "c", "b2"), ic.fields().discard(IAttribute.PUBLIC).names());

        assertEquiList(Arrays.asList("c2", "f1", "f4"), ic.fields().discard(IAttributes.of(IAttribute.TRANSIENT)).names());
        assertEquiList(Arrays.asList("b", "b", "c", "c", "b2"), ic.fields().discard(IAttributes.of(IAttribute.PUBLIC)).names());
        // The result is the union of the two single-attribute results, so a field is dropped only
        // when it is both transient and public.
        assertEquiList(Arrays.asList("b", "b", "c", "c", "b2", "c2", "f1", "f4"), ic.fields().discard(IAttributes.of(IAttribute.TRANSIENT, IAttribute.PUBLIC)).names());
    }

    @Test
    public void testReflective() {
        // reflective() yields java.lang.reflect.Field objects, whose getName values are expected
        // to equal the names() results above.
        assertEquiList(Arrays.asList("c2", "f1", "f4"), ic.fields().discard(IAttribute.TRANSIENT).reflective().map(Field::getName).list());
        assertEquiList(Arrays.asList("b", "b", "c", "c", "b2"), ic.fields().discard(IAttribute.PUBLIC).reflective().map(Field::getName).list());
        assertEquiList(Arrays.asList("c2", "f1", "f4"), ic.fields().discard(IAttributes.of(IAttribute.TRANSIENT)).reflective().map(Field::getName).list());
    }

    @Test
    public void testDiscardName() {
        // Discarding by name removes both fields named "b" at once.
        assertEquiList(Arrays.asList("c", "c", "b2"), ic.fields().discard(IAttribute.PUBLIC).discard("b").names());
        assertEquiList(Arrays.asList("b", "b", "b2"), ic.fields().discard(IAttribute.PUBLIC).discard("c").names());
    }

    @Test
    public void testTypes() {
        NewAssert.assertEquivalent(Arrays.asList(new IClass[]{ForIClass.INT, ForIClass.I_INTEGER}), ic.fields().require("a").type().list());
        NewAssert.assertEquivalent(Arrays.asList(new IClass[]{ForIClass.CHARSEQUENCE, ForIClass.INT}), ic.fields().require(IAttribute.PROTECTED).require("b").type().list());
        // B has no field named "q", so the type list is expected to be empty rather than an error.
        NewAssert.assertEquivalent(Arrays.asList(new IClass[0]), ic.fields().require("q").type().list());
    }

    @Test
    public void testParent() {
        // The two fields named "a" are expected to report B and A as their declaring classes.
        NewAssert.assertEquivalent(Arrays.asList(new Type[]{ForFields.B.class, ForFields.A.class}), ic.fields().require("a").parent().reflective().list());
    }

    // strips the field injected by the coverage agent before comparing
    private static void assertEquiList(List<String> expected, List<String> values) {
        // List.remove returns true while an occurrence remains, so the empty loop strips every
        // copy, not just the first; it changes the caller's list and needs names() to support
        // remove.
        while (values.remove("$jacocoData")) {
        }

        NewAssert.assertEquivalent(expected, values);
    }
}
