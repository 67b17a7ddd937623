package net.aldadex.assira.junit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.function.ThrowingRunnable;

import net.aldadex.assira.generic.SerializationUtils;

/**
 * org.junit.Assert plus the checks the tests share: exception type and message, equality in both
 * directions, order-free collections, serialization, pattern lists and file content.
 */
public class NewAssert extends Assert {

    private NewAssert() {

    }

    /**
     * A primitive expected value against a boxed actual one: both are compared boxed, so the actual
     * value must be of the matching wrapper class (Integer here, Long below). Without these two,
     * assertEquals(13, anInteger) is ambiguous between assertEquals(long, long) and
     * assertEquals(Object, Object).
     */
    public static void assertEquals(int expected, Object actual) {
        // Boxing gives an Integer, so a Long 13L in actual does not equal 13.
        assertEquals((Object) expected, actual);
    }

    public static void assertEquals(long expected, Object actual) {
        assertEquals((Object) expected, actual);
    }

    public static <T extends Throwable> T assertThrows(Class<T> expectedThrowable, String expectedMessage, ThrowingRunnable runnable) {
        // A null expectedMessage requires an exception that has no message.
        T thrown = assertThrows(expectedThrowable, runnable);
        assertEquals("exception message", expectedMessage, thrown.getMessage());
        return thrown;
    }

    /**
     * Passes when the thrown exception is an instance of either class.
     */
    public static Throwable assertThrows(Class<? extends Throwable> a, Class<? extends Throwable> b, ThrowingRunnable runnable) {
        // Catches any Throwable so the failure can name both accepted classes. The thrown
        // exception is attached as the cause.
        Throwable thrown = assertThrows(Throwable.class, runnable);
        if (!a.isInstance(thrown) && !b.isInstance(thrown)) {
            throw new AssertionError("expected " + a.getName() + " or " + b.getName() + " to be thrown, but was " + thrown, thrown);
        }
        return thrown;
    }

    public static Throwable assertThrows(Predicate<Throwable> expected, ThrowingRunnable runnable) {
        Throwable thrown = assertThrows(Throwable.class, runnable);
        if (!expected.test(thrown)) {
            throw new AssertionError("unexpected exception thrown: " + thrown, thrown);
        }
        return thrown;
    }

    /**
     * a and b must be equal both ways and share a hash code; each of different must differ from a
     * both ways.
     */
    public static void assertEquality(Object a, Object b, Object... different) {
        assertSymEquals(a, b);
        // a must not be null, since its hashCode is called.
        assertEquals("hashCode", a.hashCode(), b.hashCode());
        for (Object other : different) {
            assertSymNotEquals(a, other);
        }
    }

    /**
     * Same elements, each as many times, in any order. Only equals is used, so the elements need
     * neither a hash code nor an order.
     */
    public static void assertEquivalent(Collection<?> expected, Collection<?> actual) {
        List<Object> rest = new ArrayList<>(actual);
        for (Object value : expected) {
            // remove takes away one equal element at a time, so counts matter: expected [x, x]
            // against actual [x] fails on the second x. The check is quadratic in the sizes.
            if (!rest.remove(value)) {
                fail("missing " + value + ": expected " + expected + " in any order, but was " + actual);
            }
        }
        if (!rest.isEmpty()) {
            fail("unexpected " + rest + ": expected " + expected + " in any order, but was " + actual);
        }
    }

    public static void assertSymEquals(Object a, Object b) {
        // Both directions are checked because an equals, for example across a subclass, can hold
        // one way only.
        assertEquals("a.equals(b)", a, b);
        assertEquals("b.equals(a)", b, a);
    }

    /**
     * Either may be null.
     */
    public static void assertSymNotEquals(Object a, Object b) {
        assertNotEquals("a.equals(b)", a, b);
        assertNotEquals("b.equals(a)", b, a);
    }

    /**
     * Serializes the value and reads it back; the copy must equal the value.
     */
    public static void assertSerializable(Object value) {
        Object copy;
        try {
            copy = SerializationUtils.copy(value);
        } catch (IOException cause) {
            throw new AssertionError("serialization failed: " + cause, cause);
        }
        // The check relies on equals, so a type without its own equals fails even when the round
        // trip works.
        assertEquals(value, copy);
    }

    /**
     * The values, in iteration order, must match the patterns one to one; matcher gets the
     * pattern first.
     */
    public static <T> void assertMatch(List<String> patterns, Collection<T> values, BiPredicate<String, ? super T> matcher) {
        String message = "expected " + patterns + " but was " + values;
        // Sizes are checked first, so iterator.next() cannot run out in the loop.
        assertEquals("size, " + message, patterns.size(), values.size());

        Iterator<T> iterator = values.iterator();
        for (int i = 0; i < patterns.size(); i++) {
            T value = iterator.next();
            assertTrue("at [" + i + "] '" + value + "' does not match '" + patterns.get(i) + "', " + message,
                    matcher.test(patterns.get(i), value));
        }
    }

    /**
     * Compares the lines of a UTF-8 file with the lines of text, so line separators and a final
     * line break do not count.
     */
    public static void assertLineEquals(File expected, String actual) {
        List<String> lines;
        try {
            lines = Files.readAllLines(expected.toPath(), StandardCharsets.UTF_8);
        } catch (IOException cause) {
            throw new UncheckedIOException(cause);
        }
        // Both sides are split into lines and joined with \n, so "a\nb\n" read from the file
        // equals "a\r\nb".
        assertEquals(String.join("\n", lines), actual.lines().collect(Collectors.joining("\n")));
    }

}
