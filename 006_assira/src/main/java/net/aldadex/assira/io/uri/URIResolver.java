/*
 * Maps URI schemes to handlers and turns strings, files and URIs into handles through the handler
 * registered for the URI's scheme. Registering a handler class builds one instance with this
 * resolver as its argument, records the class, and indexes the instance under each scheme it
 * reports. A later handler claiming the same scheme replaces the earlier one. The shared DEFAULT
 * instance is filled at class load with the classes of handlers found by ServiceLoader.
 * Credentials come from a merged user store that holds a store reading the login in the URI,
 * followed by every store added through users(UserStore), in list order.
 */
package net.aldadex.assira.io.uri;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import net.aldadex.assira.collection.lists.RTList;
import net.aldadex.assira.collection.prototype.OpenGenericMap;
import net.aldadex.assira.collection.prototype.GenericMap;
import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.query.CQueryBuilder;
import net.aldadex.assira.credentials.UserProperty;
import net.aldadex.assira.credentials.UserStore;
import net.aldadex.assira.reflection.IClass;

public final class URIResolver {

    /**
     * The resolver that the no-argument constructors of CFTPHandler and CFileHandler bind to.
     */
    public static final URIResolver DEFAULT = new URIResolver();

    static {
        // ServiceLoader instantiates each provider, but only its class is kept: register then
        // builds a fresh instance bound to DEFAULT, and the loaded instance is dropped.
        for (URIHandler h : ServiceLoader.load(URIHandler.class)) {
            DEFAULT.register(h.getClass());
        }
    }

    private final MergeStore store = new MergeStore();
    /**
     * Handler classes in registration order, kept so the copy constructor can rebuild handlers
     * bound to the copy.
     */
    private final List<IClass<? extends URIHandler>> types;
    /**
     * Scheme to handler; the last registration for a scheme wins.
     */
    private final Map<String, URIHandler> handlers;

    public URIResolver() {
        types = new RTList<>();
        handlers = new OpenMap<>();
    }

    /**
     * Copies the handler classes but constructs new instances with this as resolver, so handles
     * from the copy report the copy. The user store is not carried over: the copy starts with only
     * the store that reads the URI's own login.
     */
    public URIResolver(URIResolver source) {
        types = new RTList<>(source.types);
        handlers = new OpenMap<>();

        for (IClass<? extends URIHandler> type: types) {
            register0(type.construct(this));
        }
    }

    /**
     * A malformed string surfaces as an IOException wrapping the URISyntaxException, so callers
     * handle a single exception type.
     */
    public URIHandle resolve(String location) throws IOException {
        try {
            return resolve(new URI(location));
        } catch (URISyntaxException cause) {
            throw new IOException(cause);
        }
    }

    public URIHandle resolve(File location) throws IOException {
        return resolve(location.toURI());
    }

    public URIHandle resolve(URI location) throws IOException {
        // The scheme string is used as given, so "FTP" and "ftp" are different keys.
        String scheme = location.getScheme();
        URIHandler handler = handlers.get(scheme);

        if (null == handler) {
            throw new IOException("Unsupported scheme: " + scheme);
        }

        return handler.resolve(location);
    }

    /**
     * The handler is constructed before its class is recorded, so a constructor that throws leaves
     * the resolver unchanged. Returns this for chaining.
     */
    public URIResolver register(Class<? extends URIHandler> type) {
        IClass<? extends URIHandler> itype = IClass.typeinfo(type);
        URIHandler handler = itype.construct(this);
        types.add(itype);
        register0(handler);
        return this;
    }

    private void register0(URIHandler handler) {
        for (String scheme: handler.schemes()) {
            handlers.put(scheme, handler);
        }
    }

    /**
     * The store is appended after those added earlier. Returns this for chaining.
     */
    public URIResolver users(UserStore store) {
        this.store.add(store);
        return this;
    }

    public UserStore users() {
        return store;
    }

    /**
     * Presents the ExtractStore and every added store as one store: match and find unfold each
     * store's query in list order, so the URI's own login comes first.
     */
    private static final class MergeStore implements UserStore {
        private final List<UserStore> stores = new RTList<>(new ExtractStore());

        @Override
        public CQuery<GenericMap<String>> match(URI uri) {
            return CQueryBuilder.fromCollection(stores).unfold(s -> s.match(uri));
        }

        @Override
        public CQuery<GenericMap<String>> find(String user) {
            return CQueryBuilder.fromCollection(stores).unfold(s -> s.find(user));
        }

        public void add(UserStore store) {
            stores.add(store);
        }
    }

    /**
     * Yields one entry built from the login and password in the URI itself, none when the URI has
     * no login, and never knows users by name.
     */
    private static final class ExtractStore implements UserStore {
        @Override
        public CQuery<GenericMap<String>> match(URI uri) {
            GenericMap<String> a = new OpenGenericMap<>();
            // The map holds whatever URIUtils returns for the login and password; when no login is
            // present, the map is discarded and the query is empty.
            a.put(UserProperty.LOGIN,  URIUtils.getLogin(uri));
            a.put(UserProperty.PASSWORD,  URIUtils.getPassword(uri));
            return URIUtils.getLogin(uri).isPresent() ? CQueryBuilder.of(a) : CQueryBuilder.empty();
        }

        @Override
        public CQuery<GenericMap<String>> find(String user) {
            return CQueryBuilder.empty();
        }
    }
}
