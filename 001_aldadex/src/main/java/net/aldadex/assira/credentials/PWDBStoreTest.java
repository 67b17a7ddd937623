/*
 * Builds a KeePass database in memory with one entry, saves it as KDBX bytes under the password
 * 123, and opens those bytes with PWDBStore. The store must report the entry's title, user name
 * and password as ACCOUNT, LOGIN and PASSWORD, match a URI by the entry's URL, and refuse the same
 * bytes under another password with IllegalStateException.
 */
package net.aldadex.assira.credentials;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

import net.aldadex.assira.collection.prototype.GenericMap;

import org.junit.Assert;
import org.junit.Test;
import org.linguafranca.pwdb.kdbx.KdbxCreds;
import org.linguafranca.pwdb.kdbx.jaxb.JaxbDatabase;
import org.linguafranca.pwdb.kdbx.jaxb.JaxbEntry;

public class PWDBStoreTest {

    @Test
    public void kdbx() throws IOException {
        JaxbDatabase db = new JaxbDatabase();
        JaxbEntry entry = db.newEntry();
        entry.setTitle("hello world");
        entry.setUsername("user");
        entry.setPassword("pass");
        entry.setUrl("http://example.com");
        db.getRootGroup().addEntry(entry);
        ByteArrayOutputStream kdbx = new ByteArrayOutputStream();
        // The saved bytes are kept so they can be read twice below, once with the right password
        // and once with a wrong one.
        db.save(new KdbxCreds("123".getBytes()), kdbx);

        PWDBStore store = new PWDBStore(new ByteArrayInputStream(kdbx.toByteArray()), "123".getBytes());

        // find takes the entry's title, which the store then reports back as ACCOUNT.
        GenericMap<String> user = store.find("hello world").first().get();
        Assert.assertEquals("user", user.get(UserProperty.LOGIN));
        Assert.assertEquals("pass", user.get(UserProperty.PASSWORD));
        Assert.assertEquals("hello world", user.get(UserProperty.ACCOUNT));
        // Only the URL stored in the entry matches; another host gives no result.
        Assert.assertEquals(1, store.match(URI.create("http://example.com")).size());
        Assert.assertEquals(0, store.match(URI.create("http://example.org")).size());

        try {
            new PWDBStore(new ByteArrayInputStream(kdbx.toByteArray()), "wrong".getBytes());
            Assert.fail("opened with a wrong password");
        } catch (IllegalStateException expected) {
            // KeePass reads the stream start bytes with the key, and they do not match
        }
    }
}
