/*
 * Exposes entries of a KDBX password database as credential records. The stream constructor loads
 * and decrypts the database with the given password. match selects entries by URL and find selects
 * them by title. Each hit is wrapped in a PWDMap, which reads fields on demand through a static
 * table of key-to-getter functions shared by all instances.
 */
package net.aldadex.assira.credentials;

import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.aldadex.assira.collection.prototype.AGenericMap;
import net.aldadex.assira.collection.prototype.GenericEntry;
import net.aldadex.assira.collection.prototype.GenericKey;
import net.aldadex.assira.collection.prototype.GenericMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.query.CQueryBuilder;
import net.aldadex.assira.collection.sets.SetUtils;
import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IExecutable;

import org.linguafranca.pwdb.Database;
import org.linguafranca.pwdb.Entry;
import org.linguafranca.pwdb.Group;
import org.linguafranca.pwdb.Icon;
import org.linguafranca.pwdb.kdbx.KdbxCreds;
import org.linguafranca.pwdb.kdbx.jaxb.JaxbDatabase;

public class PWDBStore implements UserStore {

    /**
     * Backing database that match and find search on every call; this class caches no results.
     */
    private final Database<? extends Database, ? extends Group, ? extends Entry, ? extends Icon> db;

    public PWDBStore(InputStream db, byte[] password) {
        // The stream is read and decrypted during construction, so an exception from load
        // propagates out of this constructor.
        this(JaxbDatabase.load(new KdbxCreds(password), db));
    }

    public PWDBStore(Database db) {
        this.db = db;
    }

    @Override
    public CQuery<GenericMap<String>> match(URI uri) {
        String uristr = uri.toString();
        // Each entry's own matchUrl test decides a hit, given the whole URI text; the hits are
        // collected into a list before the query is built.
        List<GenericMap<String>> list = db.findEntries(m -> m.matchUrl(uristr))
            .stream().map(PWDMap::new).collect(Collectors.toList());
        return CQueryBuilder.fromCollection(list);
    }

    @Override
    public CQuery<GenericMap<String>> find(String user) {
        // Requires exact, case-sensitive equality with the entry title, not the username; a null
        // user throws as soon as any entry is tested.
        List<GenericMap<String>> list = db.findEntries(m -> user.equals(m.getTitle()))
            .stream().map(PWDMap::new).collect(Collectors.toList());
        return CQueryBuilder.fromCollection(list);
    }

    /**
     * Read-only map over one entry whose keys are fixed by PWM; size reports 4 to match the four
     * keys registered below.
     */
    private static class PWDMap extends AGenericMap<String> {

        private static final Map<GenericKey<String, ?>, Function<Entry, ?>> PWM = new HashMap<>();

        static {
            IClass<Entry> im = IClass.typeinfo(Entry.class);
            PWM.put(UserProperty.LOGIN, (getMethod(im, "getUsername")));
            PWM.put(UserProperty.PASSWORD, (getMethod(im, "getPassword")));
            PWM.put(UserProperty.ACCOUNT, (getMethod(im, "getTitle")));
            // URI maps to a predicate rather than a string, so get(URI) returns a test over
            // candidate URIs.
            PWM.put(UserProperty.URI, getPredicateURI(im));
        }

        private final Entry value;

        public PWDMap(Entry value) { this.value = value; }

        @Override
        public int size() { return 4; }

        @Override
        public boolean containsKey(GenericKey<String, ?> key) { return PWM.containsKey(key); }

        @Override
        public <V> V get(GenericKey<String, V> key) {
            Function<Entry, ?> m = PWM.get(key);
            // An unknown key gives null; otherwise the extracted value is cast to the key's
            // declared type, and a mismatch throws ClassCastException here.
            return m == null ? null : key.type().cast(m.apply(value));
        }

        @Override
        public Set<GenericEntry<String>> entrySet() {
            // Calls every getter for this entry at once.
            return SetUtils.map(PWM.keySet(), m -> new GenericEntry.Simple(m, PWM.get(m).apply(value)));
        }

        @SuppressWarnings("unchecked")
        private static Function<Entry, Object> getMethod(IClass<Entry> im, String name) {
            return ((IExecutable) im.method(name).get())::invoke;
        }


        @SuppressWarnings("unchecked")
        private static Function<Entry, Predicate<URI>> getPredicateURI(IClass<Entry> im) {
            Function<Object, String> getURL = im.method("getUrl").get()
                .handle(new TypeToken<Function<Object, String>>() {});
            return e -> u -> u.toString().contains(getURL.apply(e));
        }

    }
}
