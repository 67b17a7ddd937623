/*
 * Web-service view of a class: the static factories resolve it through WSInpsector's cache, and
 * the instance exposes service metadata and operations looked up by name.
 */
package net.aldadex.assira.reflection;

import java.util.Map;
import java.util.Optional;

import net.aldadex.assira.reflection.impl.WSInpsector;

public interface WSModel {

    static WSModel typeinfo(Class<?> type) { return typeinfo(IClass.typeinfo(type)); }

    static WSModel typeinfo(IClass<?> type) { return WSInpsector.resolve(type); }

    static WSModel typefor(Object object) { return typeinfo(IClass.typefor(object)); }

    IClass<?> type();

    Optional<WSMethod> method(String name);

    Map<String, WSMethod> methods();

    String name();

    String port();

    String service();

    String namespace();

    String location();
}
