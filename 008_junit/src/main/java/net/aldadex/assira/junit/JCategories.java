package net.aldadex.assira.junit;

/**
 * Marker types for org.junit.experimental.categories.Category.
 */
public final class JCategories {

    /**
     * Holds only marker types and is never instantiated.
     */
    private JCategories() {

    }

    /**
     * Tests that depend on timing and may fail on a busy machine.
     */
    public interface UnstableTest {

    }

}
