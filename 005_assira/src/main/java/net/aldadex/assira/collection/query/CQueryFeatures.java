/*
 * Declares the per-query capability hints and parallel flag, plus one distinct single-bit mask per
 * hint and for parallel, combinable into flags().
 */
package net.aldadex.assira.collection.query;

public interface CQueryFeatures {

    int EACH = (1 << 0);
    int STREAM = (1 << 1);
    int ITERATOR = (1 << 2);
    int LENGTH = (1 << 3);
    int LIST = (1 << 4);
    int PARALLEL = (1 << 5);

    boolean hasFastEach();
    boolean hasFastStream();
    boolean hasFastIterator();
    boolean hasFastLength();
    boolean hasFastList();

    boolean isParallel();

    int flags();

}
