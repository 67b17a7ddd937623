/*
 * Supplies a map for named lookups; EMPTY yields an empty map.
 */
package net.aldadex.assira.reflection;

import java.util.Collections;
import java.util.Map;

public interface ResolveContext {

    public static final ResolveContext EMPTY = Collections::emptyMap;
    
    Map<Object, Object> getResolveMap();
}
