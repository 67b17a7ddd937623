package net.aldadex.assira.credentials;

import java.net.URI;

import net.aldadex.assira.collection.prototype.GenericMap;
import net.aldadex.assira.collection.query.CQuery;

/**
 * A lookup of user records by URI or by account name.
 */
public interface UserStore {

  /**
   * Matches URI against the store and returns a query over
   * the matching accounts.
   *
   * @param uri URL to match
   * @return query of matching users
   */
  CQuery<GenericMap<String>> match(URI uri);

  /**
   * Returns a query over the users whose account equals the given name.
   */
  CQuery<GenericMap<String>> find(String user);

}
