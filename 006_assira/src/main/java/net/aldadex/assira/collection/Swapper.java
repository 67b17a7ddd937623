/*
 * Callback that swaps the items at positions i and j.
 */
package net.aldadex.assira.collection;

public interface Swapper {

    public abstract void swap(int i, int j);
}
