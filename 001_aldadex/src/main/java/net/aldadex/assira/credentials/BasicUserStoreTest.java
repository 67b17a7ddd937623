/*
 * Adds one user record to a BasicUserStore and matches URIs against it: a URI with user info home
 * on host host.net yields the login jdoe, while the same URI on host.org yields an empty list.
 */
package net.aldadex.assira.credentials;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import net.aldadex.assira.collection.prototype.OpenGenericMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BasicUserStoreTest {

    @Test
    public void matchByURI() {
        OpenGenericMap<String> user = new OpenGenericMap<>();
        user.put(UserProperty.ACCOUNT, "home");
        user.put(UserProperty.LOGIN, "jdoe");
        user.put(UserProperty.HOST, "host.net");
        BasicUserStore store = new BasicUserStore().add(user);

        // map(UserProperty.LOGIN) turns each matched record into its login, and list collects
        // them.
        assertEquals(Arrays.asList("jdoe"), store.match(URI.create("http://home@host.net/info.htm")).map(UserProperty.LOGIN).list());
        assertEquals(Collections.emptyList(), store.match(URI.create("http://home@host.org/info.htm")).list());
    }
}
