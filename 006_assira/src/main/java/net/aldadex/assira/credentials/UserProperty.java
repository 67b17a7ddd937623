/*
 * Declares the typed keys under which user records store their fields; ACCOUNT, HOST and PORT are
 * the keys BasicUserStore indexes.
 */
package net.aldadex.assira.credentials;

import java.net.URI;
import java.util.function.Predicate;

import net.aldadex.assira.collection.prototype.GenericKey;

public final class UserProperty<V> {

    private UserProperty() {}

    public static final GenericKey<String, String> ACCOUNT = GenericKey.of(String.class, "account");

    public static final GenericKey<String, String> DOMAIN = GenericKey.of(String.class, "user.domain");

    public static final GenericKey<String, String> LOGIN = GenericKey.of(String.class, "user.login");

    public static final GenericKey<String, String> PASSWORD = GenericKey.of(String.class, "user.password");

    public static final GenericKey<String, String> EMAIL = GenericKey.of(String.class, "user.e-mail");

    public static final GenericKey<String, String> HOST = GenericKey.of(String.class, "addr.host");

    public static final GenericKey<String, Integer> PORT = GenericKey.of(Integer.class, "addr.port");

    /**
     * Built as an anonymous subclass rather than through GenericKey.of, since a generic type such
     * as Predicate<URI> has no class literal; the stored value is a test applied to a URI.
     */
    public static final GenericKey<String, Predicate<URI>> URI = new GenericKey<String, Predicate<URI>>("addr.uri") { };

}
