package net.aldadex.assira.reflection.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.functional.checked.CheckedFunction;

/**
 * Finds the providers of a service listed in the META-INF/services/&lt;service name&gt; files of
 * the class path, like java.util.ServiceLoader, but with a resolver of its own that turns each
 * listed class name into a service.
 *
 * @param <T> service type
 */
public final class ServiceScanner<T> {

    private final Class<T> service;
    private final ClassLoader loader;
    /**
     * Not final: resolver() swaps it after construction.
     */
    private CheckedFunction<String, Optional<T>, ? extends Exception> resolver;

    private ServiceScanner(Class<T> service, ClassLoader loader) {
        this.service = service;
        this.loader = loader;
        // By default each listed class is loaded and created with its no-argument constructor.
        this.resolver = name -> Optional.of(service.cast(Class.forName(name, true, loader).getDeclaredConstructor().newInstance()));
    }

    /**
     * Scans with the default class loader.
     */
    public static <T> ServiceScanner<T> scanner(Class<T> service) {
        return new ServiceScanner<>(service, ClassLoaderUtils.getDefault());
    }

    /**
     * Turns a listed class name into a service; an empty result skips the name.
     */
    public ServiceScanner<T> resolver(CheckedFunction<String, Optional<T>, ? extends Exception> resolver) {
        this.resolver = resolver;
        return this;
    }

    /**
     * Class names listed for the service, in class path order, each once. Blank lines and comments
     * (from '#' on) are skipped.
     */
    private List<String> names() {
        // A LinkedHashSet keeps the first position of a name listed in several files.
        final Set<String> names = new LinkedHashSet<>();
        try {
            final Enumeration<URL> files = loader.getResources("META-INF/services/" + service.getName());
            while (files.hasMoreElements()) {
                // Provider files are read as UTF-8, as the service file format prescribes.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A '#' anywhere cuts the rest of the line, e.g. "a.B # note" gives "a.B".
                        final int comment = line.indexOf('#');
                        final String name = (comment >= 0 ? line.substring(0, comment) : line).trim();
                        if (!name.isEmpty()) {
                            names.add(name);
                        }
                    }
                }
            }
        } catch (IOException cause) {
            // Unchecked, so services() needs no throws clause.
            throw new UncheckedIOException(cause);
        }
        return new ArrayList<>(names);
    }

    /**
     * Services of the listed names, through the resolver. An exception of the resolver is thrown
     * unchanged.
     */
    public CQuery<T> services() {
        final List<T> services = new ArrayList<>();
        // Each call reads the files again and, with the default resolver, creates new instances.
        for (String name : names()) {
            // Names are resolved in listing order; an exception stops the scan and the services
            // already made are discarded.
            resolver.$apply(name).ifPresent(services::add);
        }
        return CQuery.from(services);
    }
}
