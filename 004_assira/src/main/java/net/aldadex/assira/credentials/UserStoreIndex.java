/*
 * Keeps user entries as string-keyed generic maps in an indexed tree and finds those that fit a
 * URI or an account name. The constructor registers account, host and port indexes, and add puts
 * entries into them. A URI lookup narrows by those keys and then by each entry's own URI test.
 */
package net.aldadex.assira.credentials;

import java.net.URI;

import net.aldadex.assira.collection.prototype.GenericKey;
import net.aldadex.assira.collection.prototype.GenericMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.index.IQueryMap;
import net.aldadex.assira.index.IQueryMapTree;
import net.aldadex.assira.io.uri.URIUtils;

public class UserStoreIndex implements UserStore {

    private final IQueryMap<GenericMap<String>> tree = new IQueryMapTree<>();

    public UserStoreIndex() {
        index(UserProperty.ACCOUNT);
        index(UserProperty.HOST);
        index(UserProperty.PORT);
    }

    private <T> void index(GenericKey<String, T> key) {
        tree.index(key.id(), key);
    }

    @Override
    public CQuery<GenericMap<String>> match(URI uri) {
        return find(uri);
    }

    public CQuery<GenericMap<String>> find(URI uri) {
        var login = URIUtils.getLogin(uri);
        // With a login in the URI, the account must match exactly. Host and port pass true as
        // nullable, so entries indexed under a null host or port also match.
        if(login.isPresent()) {
            return tree.find()
                    .eq(UserProperty.ACCOUNT, login.get())
                    .eq(UserProperty.HOST, true, uri.getHost())
                    .eq(UserProperty.PORT, true, uri.getPort())
                    .filter(u -> urimatch(u, uri));
        } else {
            return tree.find()
                    .eq(UserProperty.HOST, true, uri.getHost())
                    .eq(UserProperty.PORT, true, uri.getPort())
                    .filter(u -> urimatch(u, uri));
        }
    }

    /**
     * An entry without a URI property accepts every URI.
     */
    private boolean urimatch(GenericMap<String> u, URI uri) {
        return u.getOptional(UserProperty.URI)
                .map(p -> p.test(uri))
                .orElse(true);
    }

    public CQuery<GenericMap<String>> find(String query) {
        return tree.find().eq(UserProperty.ACCOUNT, query);
    }

    public UserStoreIndex add(GenericMap<String> user) {
        tree.put(user);
        return this;
    }

}
