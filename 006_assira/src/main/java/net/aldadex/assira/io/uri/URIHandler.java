package net.aldadex.assira.io.uri;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;

/**
 * Makes handles for the URIs of its schemes. Implementations are found through the service file
 * META-INF/services/net.aldadex.assira.io.uri.URIHandler and need a constructor taking the
 * {@link URIResolver} they belong to.
 */
public interface URIHandler {

    /**
     * The returned handle may hold connections or files until it is closed.
     */
    URIHandle resolve(URI uri) throws IOException;

    /**
     * The URI schemes this handler serves, as "file" or "http".
     */
    Collection<String> schemes();
}
