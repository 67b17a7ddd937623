/*
 * Serves ftp: URIs through Apache Commons Net FTP clients. Each handle derives an FTPHostName key
 * from the host, the port and the first credentials the resolver's user store matches. It calls
 * man.open with that key on creation and man.close on close. Metadata and file commands (stat,
 * list, rename, delete, create) run on man.shared for the key, while each input or output stream
 * gets its own client from man.fork, handed back through man.close when the stream closes. Paths
 * are normalised to forward slashes, and child and parent handles are built by rewriting the URI
 * path.
 */
package net.aldadex.assira.io.uri.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import net.aldadex.assira.collection.prototype.GenericMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.query.CQueryBuilder;
import net.aldadex.assira.credentials.UserProperty;
import net.aldadex.assira.credentials.UserStore;
import net.aldadex.assira.functional.checked.CheckedSupplier;
import net.aldadex.assira.generic.HashUtils;
import net.aldadex.assira.io.IOStreams;
import net.aldadex.assira.io.InputStreamWrapper;
import net.aldadex.assira.io.OutputStreamWrapper;
import net.aldadex.assira.io.uri.URIFlags;
import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIHandler;
import net.aldadex.assira.io.uri.URIResolver;
import net.aldadex.assira.io.uri.URITime;
import net.aldadex.assira.io.uri.URIUtils;
import net.aldadex.assira.text.StringUtils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilters;

public class CFTPHandler implements URIHandler {

    private final URIResolver resolver;
    /**
     * One manager per handler instance, shared by every handle this handler creates.
     */
    private final FTPManager man = new FTPManager();

    public CFTPHandler() {
        this.resolver = URIResolver.DEFAULT;
    }

    public CFTPHandler(URIResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Building the handle resolves credentials and calls man.open; the path itself is not checked
     * here.
     */
    @Override
    public URIHandle resolve(URI uri) {
        return new CFTPHandle(uri);
    }

    @Override
    public Collection<String> schemes() {
        // Only the exact lowercase scheme "ftp" is claimed.
        return Arrays.asList("ftp");
    }

    private class CFTPHandle extends CHandle {

        private final URI uri;
        private final String path;
        private final Charset charset;
        private final boolean text;
        private final FTPHostName hostname;

        public CFTPHandle(URI uri) {
            this(uri, uri.getPath(), URIUtils.getParam(uri, "charset"));
        }

        /**
         * Trailing slashes are trimmed before backslashes become slashes, so "/pub\docs/" becomes
         * "/pub/docs". A charset query parameter both picks the charset and marks the handle as
         * text; without it, UTF-8 is used and the handle counts as binary.
         */
        public CFTPHandle(URI uri, String path, Optional<String> charset) {
            this.uri = uri;
            this.path = StringUtils.rtrim(path, '/').replace('\\', '/');
            this.charset = Charset.forName(charset.orElse("UTF-8"));
            this.text =  charset.isPresent();
            this.hostname = new FTPHostName(uri, resolver.users());
            // The key must be built before man.open, which is called with it.
            man.open(hostname);
        }

        @Override
        public void close() throws IOException {
            // Releases this handle's use of the host before the base close runs.
            man.close(hostname);
            super.close();
        }

        @Override
        public URIResolver resolver() {
            return resolver;
        }

        @Override
        public URI uri() {
            return uri;
        }

        @Override
        public void move(URIHandle target) throws IOException {
            // A target on the same host and login is renamed on the server, using its URI path as
            // given; any other target falls back to the base move.
            if (isSameHost(target)) {
                man.shared(hostname).rename(path, target.uri().getPath());
            } else {
                super.move(target);
            }
        }

        @Override
        public void create() throws IOException {
            // Storing an empty stream creates the file or cuts an existing file to zero length.
            man.shared(hostname).storeFile(path, IOStreams.EMPTY);
        }

        @Override
        public void delete() throws IOException {
            FTPClient fc = man.shared(hostname);
            // deleteFile reports a refusal as false, which becomes an IOException carrying the
            // server reply.
            if (!fc.deleteFile(path)) {
                throw refused(fc);
            }
        }

        @Override
        public OutputStream ostream() throws IOException {
            // Each stream gets a client of its own because an FTP transfer holds the control
            // connection until it completes.
            FTPClient fc = man.fork(hostname);
            return new OutputStreamWrapper(transfer(fc, () -> fc.storeFileStream(path))) {
                @Override
                public void close() throws IOException {
                    // The data stream must be closed first: only then can completePendingCommand,
                    // which FTPManager.reset calls, read the server's final reply.
                    super.close();
                    man.close(hostname, fc);
                }
            };
        }

        @Override
        public InputStream istream(long begin, long end) throws IOException {
            FTPClient fc = man.fork(hostname);
            // The restart offset makes the server start at begin; the stream is then limited to
            // the end - begin bytes up to end.
            fc.setRestartOffset(begin);
            // For begin 100 and end 250, the server sends from byte 100 and the stream stops after
            // 150 bytes.
            return new InputStreamWrapper(IOStreams.limit(transfer(fc, () -> fc.retrieveFileStream(path)), 0, end - begin)) {
                @Override
                public void close() throws IOException {
                    super.close();
                    man.close(hostname, fc);
                }
            };
        }

        @Override
        public InputStream istream() throws IOException {
            // Reads from the start through the base class's one-argument istream.
            return istream(0L);
        }


        @Override
        public CQuery<URIHandle> scan() throws IOException {
            // Child URIs keep the scheme, user info, host and port but drop the query, so children
            // lose a charset parameter and count as binary.
            return entries().map(f -> new CFTPHandle(ireplace(uri, path + "/" + f.getName())));
        }

        private CQuery<FTPFile> entries() throws IOException {
            // NON_NULL drops listing lines the parser could not read; "." and ".." are removed so
            // that scan and size count only real children.
            FTPFile[] files = man.shared(hostname).listFiles(path, FTPFileFilters.NON_NULL);

            return CQueryBuilder.fromArray(files)
                .filter(e -> !".".equals(e.getName()) && !"..".equals(e.getName()));
        }

        @Override
        public URIHandle parent() {
            // At a path with no slash, iparent returns the URI unchanged, so the parent is the
            // same location.
            return  new CFTPHandle(iparent(uri));
        }

        @Override
        public long size() throws IOException {
            // A missing path throws "No such file" from info rather than giving 0.
            FTPFile info = info();
            // A directory's size is its number of entries, as scan() lists them.
            return info.isDirectory() ? entries().size() : info.getSize();
        }

        @Override
        public Instant time(URITime ut) throws IOException {
            if (URITime.MODIFIED.equals(ut)) {
                // Only the modification time comes from the server's listing entry; every other
                // kind goes to the base class.
                return info().getTimestamp().toInstant();
            }

            return super.time(ut);
        }

        @Override
        public boolean exists() throws IOException {
            // A path exists when MLST returns a valid entry, with symbolic links followed.
            return null != stat(path);
        }

        @Override
        public Set<URIFlags> flags() throws IOException {
            // Directories get only EXISTS, SIZE and DIR. Files also get FILE, access flags, TEXT
            // or BINARY, and SEEK when any of world, group or user may read or write, matching
            // istream's restart offset.
            FTPFile stat = stat(path);
            Set<URIFlags> re = URIFlags.collect();

            if (null == stat) {
                return re;
            }

            re.add(URIFlags.EXISTS);
            re.add(URIFlags.SIZE);

            if (stat.isDirectory()) {
                re.add(URIFlags.DIR);
            }

            if (stat.isFile()) {
                re.add(URIFlags.FILE);
                re.add(URIFlags.SIZE);

                if (hasPermission(stat, FTPFile.READ_PERMISSION)) {
                    re.add(URIFlags.READABLE);
                    re.add(URIFlags.SEEK);
                }

                if (hasPermission(stat, FTPFile.WRITE_PERMISSION)) {
                    re.add(URIFlags.WRITABLE);
                    re.add(URIFlags.SEEK);
                }

                if (hasPermission(stat, FTPFile.EXECUTE_PERMISSION)) {
                    re.add(URIFlags.EXECUTE);
                }

                if (text) {
                    re.add(URIFlags.TEXT);
                } else {
                    re.add(URIFlags.BINARY);
                }
            }

            return re;
        }

        @Override
        public Charset charset() {
            return charset;
        }

        /**
         * Opens a transfer stream on a forked client; a client whose transfer fails or is refused
         * is disconnected.
         */
        private <S> S transfer(FTPClient fc, CheckedSupplier<S, IOException> open) throws IOException {
            // storeFileStream and retrieveFileStream return null on refusal, and a thrown
            // exception also leaves stream null. In both cases the finally disconnects the forked
            // client; a null result then becomes an IOException with the reply.
            S stream = null;
            try {
                stream = open.get();
            } finally {
                if (null == stream) {
                    fc.disconnect();
                }
            }
            if (null == stream) {
                throw refused(fc);
            }
            return stream;
        }

        private FTPFile info() throws IOException {
            FTPFile info = stat(path);
            if (null == info) {
                throw new IOException("No such file: " + path);
            }
            return info;
        }

        /**
         * A null or invalid MLST entry counts as absent; a symbolic link is resolved by statting
         * its link target path.
         */
        private FTPFile stat(String path) throws IOException {
            FTPFile ret = man.shared(hostname).mlistFile(path);
            if (null == ret || !ret.isValid()) {
                return null;
            }

            if (ret.isSymbolicLink()) {
                return stat(ret.getLink());
            }

            return ret;
        }

        private boolean hasPermission(FTPFile file, int perm) {
            // Permission holds if world, group or user access grants it, whichever account is
            // logged in.
            return file.hasPermission(FTPFile.WORLD_ACCESS,  perm)
                || file.hasPermission(FTPFile.GROUP_ACCESS,  perm)
                || file.hasPermission(FTPFile.USER_ACCESS,  perm);
        }

        private boolean isSameHost(URIHandle target) {
            // Same host means an FTP handle whose key has equal host, port, user and password;
            // only then does a server-side rename apply.
            return target instanceof CFTPHandler.CFTPHandle
                && ((CFTPHandler.CFTPHandle) target).hostname.equals(hostname);
        }
    }

    /**
     * "/a/b/" trims to "/a/b", its last slash is at 2, and the parent is "/a"; "/a" has its slash
     * at 0 and gives an empty path. Query and fragment are dropped.
     */
    private static URI iparent(URI uri) {
        String path = StringUtils.rtrim(uri.getPath(), '/').replace('\\', '/');
        int last = path.lastIndexOf("/");
        if (last < 0) {
            return uri;
        }

        return ireplace(uri, path.substring(0, last));
    }

    private static URI ireplace(URI uri, String path) {
        try {
            // With a host present, java.net.URI requires the path to be empty or to start with
            // "/"; otherwise the URISyntaxException is rethrown as an AssertionError.
            return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), path, null, null);
        } catch (URISyntaxException cause) {
            throw new AssertionError("Invalid URI: " + path, cause);
        }
    }

    /**
     * The error for a command the server refused, with its reply code and text.
     */
    private static IOException refused(FTPClient fc) {
        // For reply code 550, the message starts "FTP E550: " followed by the server's reply text.
        return new IOException("FTP E" + fc.getReplyCode() + ": " + fc.getReplyString());
    }

    /**
     * Key for one FTP login: host, optional port, and credentials from the first entry the user
     * store matches for the URI. Two keys are equal only when all four values match and both are
     * exactly this class; the hash is precomputed from the same values.
     */
    private static final class FTPHostName {

        private final int hash;
        private final String host;
        private final Optional<String> user;
        private final Optional<String> pass;
        private final Optional<Integer> port;

        public FTPHostName(URI uri, UserStore users) {
            this.host = uri.getHost();

            // Only the first matching entry is used; with none, user and password stay empty and
            // connect skips login.
            Optional<GenericMap<String>> uis = users.match(uri).first();
            if (uis.isPresent()) {
                GenericMap<String> ui = uis.get();
                this.user = ui.getOptional(UserProperty.LOGIN);
                this.pass = ui.getOptional(UserProperty.PASSWORD);
            } else {
                this.user = Optional.empty();
                this.pass = Optional.empty();
            }

            port = URIUtils.getPort(uri);
            hash = HashUtils.hashValues(5, 23, host, user, pass, port);
        }

        @Override
        public boolean equals(Object object) {
            if (null == object || !FTPHostName.class.equals(object.getClass())) {
                return false;
            }

            FTPHostName that = (FTPHostName) object;

            return this.host.equals(that.host)
                && this.user.equals(that.user)
                && this.pass.equals(that.pass)
                && this.port.equals(that.port);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        /**
         * Connects to the URI's port or the library's default port, then switches to passive mode
         * so the client opens the data connections. It logs in only when a user is known.
         */
        public FTPClient connect() throws IOException {
            FTPClient ftp = new FTPClient();
            FTPClientConfig config = new FTPClientConfig();
            ftp.configure(config);

            if (port.isPresent()) {
                ftp.connect(host, port.get());
            } else {
                ftp.connect(host);
            }

            ftp.enterLocalPassiveMode();

            // A refused login disconnects and then throws with the server's reply.
            if (user.isPresent() && !ftp.login(user.orElse(null), pass.orElse(null))) {
                ftp.disconnect();
                throw refused(ftp);
            }

            // Files go through unchanged: the default ASCII type would rewrite line ends.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);

            return ftp;
        }
    }

    /**
     * Supplies the steps the generic manager calls: connect through the key, reset by finishing a
     * pending transfer, and disconnect.
     */
    private static final class FTPManager extends CHandleManager<FTPHostName, FTPClient> {

        @Override
        protected void disconnect(FTPClient host) throws IOException {
            host.disconnect();
        }

        @Override
        protected void reset(FTPClient host) throws IOException {
            // Reads the final reply of a finished transfer, which must happen before the client
            // can accept another command.
            host.completePendingCommand();
        }

        @Override
        protected FTPClient connect(FTPHostName hostname) throws IOException {
            return hostname.connect();
        }
    }
}
