/*
 * Map entry for a PrototypeMap property, exposing its value type and owning map.
 */
package net.aldadex.assira.collection.prototype;

import java.util.Map;

import net.aldadex.assira.reflection.IClass;

public interface PrototypeEntry<V> extends Map.Entry<Object, V> {
    IClass<V> getType();

    PrototypeMap getMap();
}
