/*
 * Checks that AnnotationBuilder turns named values into a working annotation instance: each param
 * value comes back from the accessor of that name, and a wrong-typed value is accepted by result
 * but fails with ClassCastException only when it is read.
 */
package net.aldadex.assira.reflection.util;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertNotNull;
import static net.aldadex.assira.junit.NewAssert.assertThrows;
import static net.aldadex.assira.junit.NewAssert.assertTrue;

import net.aldadex.test.mockup.reflection.ForAnnotationUtils.API;
import net.aldadex.test.mockup.reflection.ForAnnotationUtils.MethodInfo;
import net.aldadex.test.mockup.reflection.ForAnnotationUtils.WsAction;

import org.junit.Test;

public class AnnotationBuilderTest {

    @Test
    public void testJava() {
        WsAction ac1 = new AnnotationBuilder<>(WsAction.class)
                .param("input", "is")
                .param("output", "os")
                .result();

        assertEquals("is", ac1.input());
        assertEquals("os", ac1.output());

        // Integers are stored under members that return strings, yet result still succeeds, so the
        // type check waits until an accessor is called.
        WsAction ac2 = new AnnotationBuilder<>(WsAction.class)
                .param("input", 99)
                .param("output", 88)
                .result();

        assertThrows(ClassCastException.class, () -> ac2.input());
        assertThrows(ClassCastException.class, () -> ac2.output());
    }

    @Test
    public void testCustomBuilder() {
        MethodInfo mi1 = new AnnotationBuilder<>(MethodInfo.class)
                .param("name", "hello")
                .param("author", "jdoe")
                .param("type", Float.class)
                .param("uid", 99)
                .param("api", API.ANSI)
                .result();

        // type and uid are left unset and are expected to read back as Integer.class and 77L, the
        // annotation's defaults.
        MethodInfo mi2 = new AnnotationBuilder<>(MethodInfo.class)
                .param("name", "hello")
                .param("author", "jdoe")
                .param("api", API.ANSI)
                .result();

        // An explicit null for type is expected to stay null instead of falling back to the
        // default; the unset api also reads as null.
        MethodInfo mi3 = new AnnotationBuilder<>(MethodInfo.class)
                .param("name", "hello")
                .param("author", "jdoe")
                .param("type", null)
                .result();

        assertEquals("hello", mi1.name());
        assertEquals("jdoe", mi1.author());
        assertEquals(Float.class, mi1.type());
        // uid was given the int 99 but is expected back as the long 99L.
        assertEquals(99L, mi1.uid());
        assertEquals(API.ANSI, mi1.api());
        // These only check that toString, hashCode and equals answer without failing on a built
        // instance.
        assertNotNull(mi1.toString());
        assertNotNull(mi1.hashCode());
        assertTrue(mi1.equals(mi1));

        assertEquals("hello", mi2.name());
        assertEquals("jdoe", mi2.author());
        assertEquals(Integer.class, mi2.type());
        assertEquals(77L, mi2.uid());
        assertEquals(API.ANSI, mi2.api());

        assertEquals("hello", mi3.name());
        assertEquals("jdoe", mi3.author());
        assertEquals(null, mi3.type());
        assertEquals(77L, mi3.uid());
        assertEquals(null, mi3.api());
    }
}
