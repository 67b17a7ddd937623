package net.aldadex.assira.collection.maps;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class TagTest {

    @Test
    public void testWithMap() {
        // The Key fixes the value type, so get returns Integer or Float without a cast while the
        // raw map holds Object.
        Key<String, Integer> key1 = new Key<>(Integer.class, "int");
        Key<String, Float> key2 = new Key<>(Float.class, "float");

        Map<String, Object> map = new HashMap<>();

        key1.put(map, 14);
        key2.put(map, 14.5f);

        Assert.assertEquals(Integer.valueOf(14), map.get("int"));
        // The float is compared with a tolerance of 0.1.
        Assert.assertEquals(14.5f, (float) map.get("float"), 0.1f);

        Assert.assertEquals(Integer.valueOf(14), key1.get(map));
        Assert.assertEquals(14.5f, key2.get(map), 0.1f);
    }

    @Test
    public void testWrapper() {
        // A HashMap has no getEntry method, so the wrapper falls back to plain map access.
        Key<String, Integer> key = new Key<>(Integer.class, "int");
        Map<String, Integer> map = new HashMap<>();
        key.wrapper(map).set(14);
        Assert.assertEquals(Integer.valueOf(14), map.get("int"));
    }

}
