/*
 * Runs each GenericMapTester check (basic operations, contains, entries, views and setEntry)
 * against OpenGenericMap, passing the constructor reference as the factory for the maps under
 * test.
 */
package net.aldadex.assira.collection.maps;

import net.aldadex.assira.collection.prototype.OpenGenericMap;
import net.aldadex.test.contracts.collection.maps.GenericMapTester;

import org.junit.Test;

public class OpenGenericMapTest {

    @Test
    public void basic() {
        GenericMapTester.basic(OpenGenericMap::new);
    }

    @Test
    public void contains() {
        GenericMapTester.contains(OpenGenericMap::new);
    }

    @Test
    public void entries() {
        GenericMapTester.entries(OpenGenericMap::new);
    }

    @Test
    public void views() {
        GenericMapTester.views(OpenGenericMap::new);
    }

    @Test
    public void setEntry() {
        GenericMapTester.setEntry(OpenGenericMap::new);
    }

}
