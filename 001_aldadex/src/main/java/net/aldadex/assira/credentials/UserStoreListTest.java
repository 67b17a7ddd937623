/*
 * Checks which stored users UserStoreIndex.find returns for a URI. Five entries are added, each
 * with an account, login and password plus either a fixed HOST or a URI predicate that matches the
 * whole URI string by wildcard. Every assertion maps the results to their logins, sorts them and
 * compares the list. The expectations show the rules under test: user info in the URI (as in
 * "home@") limits results to that account, a HOST entry matches only its host, and a predicate
 * entry matches whenever its pattern fits.
 */
package net.aldadex.assira.credentials;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.function.Predicate;

import net.aldadex.assira.collection.prototype.OpenGenericMap;
import net.aldadex.assira.text.Wildcard;

import org.junit.Assert;
import org.junit.Test;

public class UserStoreListTest {

    @Test
    public void simple() throws URISyntaxException {

        UserStoreIndex store = new UserStoreIndex();

        // Double-brace initialization: an anonymous OpenGenericMap subclass whose instance
        // initializer fills in the properties.
        store.add(new OpenGenericMap<String>() {{
            put(UserProperty.ACCOUNT, "home");
            put(UserProperty.LOGIN, "jdoe");
            put(UserProperty.PASSWORD, "password");
            put(UserProperty.HOST, "host.net");
        }});

        store.add(new OpenGenericMap<String>() {{
            put(UserProperty.ACCOUNT, "home");
            put(UserProperty.LOGIN, "john");
            put(UserProperty.PASSWORD, "444");
            put(UserProperty.HOST, "host.org");
        }});

        store.add(new OpenGenericMap<String>() {{
            put(UserProperty.ACCOUNT, "hidden");
            put(UserProperty.LOGIN, "anne");
            put(UserProperty.PASSWORD, "555");
            // The predicate tests u.toString(), so "*.htm" is matched against the full URI
            // including scheme, user info and host.
            put(UserProperty.URI, (Predicate<URI>) (u) -> Wildcard.compile("*.htm").test(u.toString()));
        }});

        store.add(new OpenGenericMap<String>() {{
            put(UserProperty.ACCOUNT, "hidden");
            put(UserProperty.LOGIN, "annette");
            put(UserProperty.PASSWORD, "666");
            put(UserProperty.URI, (Predicate<URI>) (u) -> Wildcard.compile("*.asp").test(u.toString()));
        }});

        store.add(new OpenGenericMap<String>() {{
            put(UserProperty.ACCOUNT, "custom");
            put(UserProperty.LOGIN, "joanne");
            put(UserProperty.PASSWORD, "666");
            put(UserProperty.URI, (Predicate<URI>) (u) -> Wildcard.compile("http://*").test(u.toString()));
        }});


        Assert.assertEquals(
                Arrays.asList("jdoe"),
                store.find(new URI("http://home@host.net/info.htm")).map(UserProperty.LOGIN).sort().list()
        );

        Assert.assertEquals(
                Arrays.asList("john"),
                store.find(new URI("http://home@host.org/info.asp")).map(UserProperty.LOGIN).sort().list()
        );

        Assert.assertEquals(
                Arrays.asList("annette"),
                store.find(new URI("http://hidden@host/info.asp")).map(UserProperty.LOGIN).sort().list()
        );

        Assert.assertEquals(
                Arrays.asList("annette"),
                store.find(new URI("ftp://host/info.asp")).map(UserProperty.LOGIN).sort().list()
        );

        Assert.assertEquals(
                Arrays.asList("annette", "joanne"),
                store.find(new URI("http://host/info.asp")).map(UserProperty.LOGIN).sort().list()
        );


        // The account "hidden" leaves anne and annette, and only anne's "*.htm" fits this path.
        Assert.assertEquals(
                Arrays.asList("anne"),
                store.find(new URI("http://hidden@domain/info.htm")).map(UserProperty.LOGIN).sort().list()
        );


        Assert.assertEquals(
                Arrays.asList("anne", "joanne"),
                store.find(new URI("http://host/info.htm")).map(UserProperty.LOGIN).sort().list()
        );


        Assert.assertEquals(
                Arrays.asList("anne", "joanne"),
                store.find(new URI("http://domain/info.htm")).map(UserProperty.LOGIN).sort().list()
        );

        Assert.assertEquals(
                Arrays.asList("joanne"),
                store.find(new URI("http://custom@domain/info.htm")).map(UserProperty.LOGIN).sort().list()
        );

    }

}
