/*
 * Exercises CacheMap instances from three getInstance overloads, each given Text::new, so a miss
 * without a supplier yields a Text reading "DEF-" plus the key. Lookups reuse cached values over
 * supplied ones, entries may vanish after a forced garbage collection, and clear empties the
 * cache.
 */
package net.aldadex.assira.collection.maps;

import java.time.Duration;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertSame;
import static net.aldadex.assira.system.RuntimeUtils.forceGC;
import static org.junit.Assume.assumeTrue;

public class CacheMapTest {

    private static final class Text {

        public final String value;

        public Text(String value) {
            this.value = value;
        }

        public Text(int value) {
            this.value = "DEF-" + value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Keys 0 to 23 get default values and keys 24 to 47 get "INT-" values; key 70 stays absent.
     */
    private CacheMap<Integer, Text> fill(CacheMap<Integer, Text> cache) {
        for (int i = 0; i < 24; ++i) {
            cache.get(i);
        }

        for (int i = 24; i < 48; ++i) {
            cache.get(i, v -> new Text("INT-" + v));
        }

        return cache;
    }

    @Test
    public void testBasic() {
        testBasic(CacheMap.getInstance(Text::new));
        testBasic(CacheMap.getInstance(128, Text::new));
        testBasic(CacheMap.getInstance(Duration.ofMillis(1000), Text::new));
    }

    private void testBasic(CacheMap<Integer, Text> cache) {
        fill(cache);

        Text a = cache.get(15, () -> new Text("C15"));
        Text b = cache.get(70, () -> new Text("C70"));

        // Key 15 was filled, so its supplier is ignored and the DEF-15 value is returned.
        assertEquals("DEF-15", a.value);
        assertSame(a, cache.get(15));
        assertEquals("C70", b.value);
        assertSame(b, cache.get(70, () -> new Text("C70!")));

        a = null;
        b = null;

        forceGC();

        Text c = cache.get(15, () -> new Text("C15"));
        Text d = cache.get(70, () -> new Text("C70"));

        // After dropping a and b and forcing a GC, the entries are expected to be gone and rebuilt
        // by the suppliers; assumeTrue skips the test rather than failing it if the collector kept
        // them.
        assumeTrue("Unexpected GC behaviour", "C15".equals(c.value));
        assumeTrue("Unexpected GC behaviour", c == cache.get(15));
        assumeTrue("Unexpected GC behaviour", c == cache.get(15));

        assumeTrue("Unexpected GC behaviour", "C70".equals(d.value));
        assumeTrue("Unexpected GC behaviour", d == cache.get(70, () -> new Text("C70!")));

        cache.clear();

        Text e = cache.get(15, () -> new Text("R15"));
        Text f = cache.get(70, () -> new Text("R70"));

        assertEquals("R15", e.value);
        assertEquals("R70", f.value);
    }

}
