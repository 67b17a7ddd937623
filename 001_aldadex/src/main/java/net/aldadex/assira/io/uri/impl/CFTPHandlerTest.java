/*
 * Runs an embedded Apache FtpServer around each test and drives CFTPHandler through a resolver
 * that has only that handler registered. The server listens on loopback port 0, so a free port is
 * picked, and start reads that port back to build a base URI with the login in it. The tests read
 * from an offset, then write, rename and delete files. They also check that binary bytes pass
 * unchanged, that deleting a missing file fails, that a folder reports its entry count as its
 * size, and that the URI's login wins over a user store.
 */
package net.aldadex.assira.io.uri.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.aldadex.assira.collection.prototype.OpenGenericMap;
import net.aldadex.assira.credentials.BasicUserStore;
import net.aldadex.assira.credentials.UserProperty;
import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIResolver;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static net.aldadex.assira.junit.NewAssert.*;

public class CFTPHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final URIResolver resolver = new URIResolver().register(CFTPHandler.class);
    private FtpServer server;
    private File pub;
    private String base;

    /**
     * An FTP server on a free loopback port, with user u (password p) at home in a folder holding
     * pub/a.txt.
     */
    @Before
    public void start() throws IOException, FtpException {
        // The user's home is the temporary root, so the URI path /pub/ maps to this folder.
        pub = tmp.newFolder("pub");
        Files.writeString(new File(pub, "a.txt").toPath(), "hello ftp\n");

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port; the actual one is read after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("u");
        user.setPassword("p");
        user.setHomeDirectory(tmp.getRoot().getPath());
        // WritePermission allows the upload, rename and delete that testHandle performs.
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        // The cast to DefaultFtpServer is needed to reach the listener and learn the port it was
        // given.
        base = "ftp://u:p@127.0.0.1:" + ((DefaultFtpServer) server).getListener("default").getPort() + "/pub/";
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void testHandle() throws IOException {
        try (URIHandle h = resolver.resolve(base + "a.txt")) {
            assertTrue(h.exists());
            // The size is 10: the nine characters of "hello ftp" plus the line feed.
            assertEquals(10, h.size());
            // Starting at offset 6 skips "hello " and leaves "ftp\n".
            try (InputStream in = h.istream(6)) {
                assertEquals("ftp\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        try (URIHandle h = resolver.resolve(base + "b.txt")) {
            try (OutputStream out = h.ostream()) {
                out.write("written".getBytes(StandardCharsets.UTF_8));
            }
            // The output stream is closed before move, so the upload is complete when the rename
            // runs.
            h.move(base + "c.txt");
        }
        assertEquals("written", Files.readString(new File(pub, "c.txt").toPath()));
        try (URIHandle h = resolver.resolve(base + "c.txt")) {
            h.delete();
            assertFalse(h.exists());
        }
        // Only a.txt remains, so b.txt was renamed away and c.txt was deleted.
        assertEquals(List.of("a.txt"), List.of(pub.list()));
    }

    @Test
    public void testBinary() throws IOException {
        // An ASCII-mode FTP transfer would rewrite the CR LF pair, so getting it back unchanged
        // shows the bytes went across in binary mode.
        Files.write(new File(pub, "x.bin").toPath(), new byte[] {'x', '\r', '\n', 'y'});
        try (URIHandle h = resolver.resolve(base + "x.bin"); InputStream in = h.istream()) {
            assertArrayEquals(new byte[] {'x', '\r', '\n', 'y'}, in.readAllBytes());
        }
        try (URIHandle h = resolver.resolve(base + "y.bin"); OutputStream out = h.ostream()) {
            out.write(new byte[] {'a', '\r', 'b'});
        }
        assertArrayEquals(new byte[] {'a', '\r', 'b'}, Files.readAllBytes(new File(pub, "y.bin").toPath()));
    }

    @Test
    public void testDeleteMissing() throws IOException {
        try (URIHandle h = resolver.resolve(base + "none.txt")) {
            assertThrows(IOException.class, h::delete);
        }
    }

    @Test
    public void testFolderSize() throws IOException {
        try (URIHandle h = resolver.resolve(base)) {
            // A folder's size is its entry count, and pub holds only a.txt.
            assertEquals(1, h.size());
        }
    }

    @Test
    public void testUriLoginBeforeStore() throws IOException {
        // The login written in the URI is used, not that of an added store matching the same host.
        OpenGenericMap<String> user = new OpenGenericMap<>();
        user.put(UserProperty.ACCOUNT, "u");
        user.put(UserProperty.LOGIN, "u");
        user.put(UserProperty.PASSWORD, "other");
        // The store's password "other" would not log in, so reading the size shows that the URI's
        // password was used.
        resolver.users(new BasicUserStore().add(user));
        try (URIHandle h = resolver.resolve(base + "a.txt")) {
            assertEquals(10, h.size());
        }
    }
}
