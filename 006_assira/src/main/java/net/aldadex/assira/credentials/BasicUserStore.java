/*
 * Holds user records as generic maps in a query tree indexed on account, host and port, and
 * answers lookups by building queries over that tree. Records enter through add. match narrows by
 * the URI's login, host and port, then applies any per-user URI predicate. find selects by account
 * alone.
 */
package net.aldadex.assira.credentials;

import java.net.URI;
import java.util.Optional;

import net.aldadex.assira.collection.prototype.GenericKey;
import net.aldadex.assira.collection.prototype.GenericMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.index.IQueryMap;
import net.aldadex.assira.index.IQueryMapTree;
import net.aldadex.assira.io.uri.URIUtils;

public class BasicUserStore implements UserStore {

  private final IQueryMap<GenericMap<String>> tree;

  public BasicUserStore() {
    this.tree = new IQueryMapTree<>();
    this.index(UserProperty.ACCOUNT);
    this.index(UserProperty.HOST);
    this.index(UserProperty.PORT);
  }

  /**
   * Registers an index on the tree, named by the key's own id.
   */
  private <T> void index(GenericKey<String, T> key) {
    this.tree.index(key.id(), key);
  }

  @Override
  public CQuery<GenericMap<String>> match(URI uri) {
    Optional<String> login = URIUtils.getLogin(uri);

    // With a login, the account must match; host and port match the URI or are not set. Without
    // one, the account is free.
    if (login.isPresent()) {
      return this.tree.find()
              .eq(UserProperty.ACCOUNT, login.get())
              .eq(UserProperty.HOST, true, uri.getHost())
              .eq(UserProperty.PORT, true, uri.getPort()).filter(u -> urimatch(u, uri));
    } else {
      return this.tree.find()
              .eq(UserProperty.HOST, true, uri.getHost())
              .eq(UserProperty.PORT, true, uri.getPort()).filter(u -> urimatch(u, uri));
    }
  }

  /**
   * A user without a URI predicate passes; a user with one passes only if the predicate accepts
   * the URI.
   */
  private boolean urimatch(GenericMap<String> u, URI uri) {
    return u.getOptional(UserProperty.URI).map(p -> p.test(uri)).orElse(true);
  }

  @Override
  public CQuery<GenericMap<String>> find(String user) {
    return this.tree.find().eq(UserProperty.ACCOUNT, user);
  }

  /**
   * Returns this store so that calls to add can be chained.
   */
  public BasicUserStore add(GenericMap<String> user) {
    this.tree.put(user);
    return this;
  }

}
