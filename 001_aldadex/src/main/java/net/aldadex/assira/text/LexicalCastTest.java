/*
 * Tests LexicalCast.cast, which converts a value to a requested class. Strings are parsed into
 * primitive and boxed numbers and booleans, numbers are widened or narrowed between numeric types,
 * an Instant becomes a java.sql.Date, and a string is handed to a class's String constructor.
 * Primitive and wrapper targets are checked side by side, so both forms of each type must be
 * handled.
 */
package net.aldadex.assira.text;

import java.time.Instant;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertThrows;
import static net.aldadex.assira.junit.NewAssert.assertTrue;

public class LexicalCastTest {
    
    public LexicalCastTest() {
    }
    
    @Test
    public void testCast_String() {

        assertEquals(13L, LexicalCast.cast("13", long.class));
        assertEquals(13, LexicalCast.cast("13", int.class));
        // asShort boxes to Short, so equality compares two Short objects; a plain 13 would box to
        // Integer and would never equal a Short.
        assertEquals(asShort(13), LexicalCast.cast("13", short.class));
        assertEquals(asByte(13), LexicalCast.cast("13", byte.class));
        assertEquals(3.14f, LexicalCast.cast("3.14", float.class), 0.001f);
        assertEquals(3.14, LexicalCast.cast("3.14", double.class), 0.001);
        assertTrue(LexicalCast.cast("true", boolean.class));

        assertEquals(13L, LexicalCast.cast("13", Long.class));
        assertEquals(13, LexicalCast.cast("13", Integer.class));
        assertEquals(asShort(13), LexicalCast.cast("13", Short.class));
        assertEquals(asByte(13), LexicalCast.cast("13", Byte.class));
        assertEquals(3.14f, LexicalCast.cast("3.14", Float.class), 0.001f);
        assertEquals(3.14, LexicalCast.cast("3.14", Double.class), 0.001);
        assertTrue(LexicalCast.cast("true", Boolean.class));

        // A string that is not read as a boolean, such as "yes", raises ClassCastException instead
        // of giving false.
        assertThrows(ClassCastException.class, () -> LexicalCast.cast("yes", boolean.class));
    }

    @Test
    public void testCast_Number() {
        assertEquals(13L, LexicalCast.cast(13, long.class));
        // A long source converted to int, like the double to float below, shows that cast narrows
        // as well as widens.
        assertEquals(13, LexicalCast.cast(13L, int.class));
        assertEquals(asShort(13), LexicalCast.cast(13, short.class));
        assertEquals(asByte(13), LexicalCast.cast(13, byte.class));
        assertEquals(3.14f, LexicalCast.cast(3.14, float.class), 0.001f);
        assertEquals(3.14, LexicalCast.cast(3.14, double.class), 0.001);

        assertEquals(13L, LexicalCast.cast(13, Long.class));
        assertEquals(13, LexicalCast.cast(13L, Integer.class));
        assertEquals(asShort(13), LexicalCast.cast(13, Short.class));
        assertEquals(asByte(13), LexicalCast.cast(13, Byte.class));
        assertEquals(3.14f, LexicalCast.cast(3.14, Float.class), 0.001f);
        // The float 3.14f widens to about 3.1400001, so the tolerance, not exact equality, is what
        // lets this pass.
        assertEquals(3.14, LexicalCast.cast(3.14f, Double.class), 0.001);
    }
    
    @Test
    public void testCast_SqlDate() {
        // The target is the SQL subclass, so a plain java.util.Date result fails the assignment.
        java.sql.Date date = LexicalCast.cast(Instant.EPOCH, java.sql.Date.class);
        assertEquals(0L, date.getTime());
    }

    @Test
    public void testStringConstructor() {
        // Name has only a public String constructor, and the brackets in the result show that cast
        // built the object through it.
        assertEquals("[aldadex]", LexicalCast.cast("aldadex", Name.class).name());
    }

    private static Short asShort(int value) {
        return Short.valueOf((short) value);
    }
    
    private static Byte asByte(int value) {
        return Byte.valueOf((byte) value);
    }
    
    private static final class Name {

        private final String mName;

        public Name(String iname) {
            mName = "[" + iname + "]";
        }
        
        public String name() {
            return mName;
        }
        
    }
    
}
