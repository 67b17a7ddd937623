/*
 * Stores values in an OpenGenericMap under UserProperty keys and reads them back with the type
 * each key carries: an int port, a string login, an empty Optional for a host never put, and the
 * generic type a key reports.
 */
package net.aldadex.assira.collection.prototype;

import java.util.Optional;

import net.aldadex.assira.credentials.UserProperty;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;

public class GenericMapTest {

    @Test
    public void testUserProperties() {
        GenericMap<String> user = new OpenGenericMap<>();
        user.put(UserProperty.LOGIN, "jdoe");
        user.put(UserProperty.PORT, 21);

        // The key's type gives the value's type, with no cast.
        int port = user.get(UserProperty.PORT);
        assertEquals(21, port);
        assertEquals("jdoe", user.get(UserProperty.LOGIN));
        assertEquals(Optional.empty(), user.getOptional(UserProperty.HOST));
        // type() keeps the full generic type with its type argument, not only the raw class.
        assertEquals("java.util.function.Predicate<java.net.URI>", UserProperty.URI.type().toString());
    }
}
