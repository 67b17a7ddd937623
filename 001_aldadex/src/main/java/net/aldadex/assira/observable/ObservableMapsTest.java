/*
 * Checks the put events of three observable maps. The generic map and the prototype map raise
 * exactly one Put per put, carrying the map, key, previous value and new value. A plain
 * ObservableMap also raises Put when a value changes through its entry set.
 */
package net.aldadex.assira.observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.aldadex.assira.credentials.UserProperty;
import net.aldadex.assira.events.EventDispatcher;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ObservableMapsTest {

    @Test
    public void onePutEventPerPut() {
        List<Object> events = new ArrayList<>();

        ObservableGenericMap<String> generic = new ObservableGenericMap<>(EventDispatcher.newInstance());
        generic.addEventListener(GenericMapEvent.Put.class, e -> events.add(Arrays.asList(e.map() == generic, e.key(), e.previous(), e.value())));
        generic.put(UserProperty.PORT, 21);
        // The second put reports 21 as the previous value.
        generic.put(UserProperty.PORT, 22);

        ObservablePrototypeMap prototype = new ObservablePrototypeMap(EventDispatcher.newInstance());
        prototype.addEventListener(MapEvent.Put.class, e -> events.add(Arrays.asList(e.map() == prototype, e.key(), e.previous(), e.value())));
        prototype.put("size", 3);

        assertEquals(Arrays.asList(
                Arrays.asList(true, UserProperty.PORT, null, 21),
                Arrays.asList(true, UserProperty.PORT, 21, 22),
                Arrays.asList(true, "size", null, 3)), events);
        // The map itself keeps the last value put.
        assertEquals(Integer.valueOf(22), generic.get(UserProperty.PORT));
    }

    @Test
    public void putEventOnSetValue() {
        List<Object> events = new ArrayList<>();

        ObservableMap<String, Integer> map = new ObservableMap<>(EventDispatcher.newInstance(), new HashMap<>());
        map.put("a", 1);
        // The listener is attached after the first put, so only the setValue change is recorded.
        map.addEventListener(MapEvent.Put.class, e -> events.add(Arrays.asList(e.key(), e.previous(), e.value())));
        // Changing the value through the entry must raise the same Put event that map.put does.
        map.entrySet().iterator().next().setValue(2);

        assertEquals(Arrays.asList(Arrays.asList("a", 1, 2)), events);
    }
}
