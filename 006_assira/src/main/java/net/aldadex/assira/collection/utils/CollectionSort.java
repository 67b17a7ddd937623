package net.aldadex.assira.collection.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.Swapper;
import net.aldadex.assira.collection.arrays.ArrayUtils;
import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.arrays.NativeArraySort;
import net.aldadex.assira.collection.lists.IntList;
import net.aldadex.assira.collection.lists.IntListUtils;
import net.aldadex.assira.collection.lists.ListUtils;

/**
 * Utilities for sorting functions. Sorts one collection according to the order
 * established by a comparator and synchronically sorts other collections.
 * Collections may be objects of {@link List}, array
 * or {@link net.aldadex.assira.collection.lists.IntList}.
 */
public final class CollectionSort {

  private CollectionSort() {}

  /**
   * Sorts collection specified as first argument according to
   * the specified integer comparator.
   * Synchronically sorts all remaining collection specified as remaining
   * arguments of the function. Elements of all collections are swapped
   * together.
   *
   * @param cmp         the comparator to determine the order of the elements
   * @param collections collections to sort
   */
  public static void isort(IntComparator cmp, Object... collections) {
    // The first collection decides both the range and the order; every other collection only
    // follows its swaps. All collections should be at least as long as the first, since the same
    // indices are swapped in each.
    NativeArraySort.quickSort(0, size(collections[0]), cmp, concat0(collections));
  }

  /**
   * Sorts collection specified as first argument according to
   * the specified comparator.
   * Synchronically sorts all remaining collection specified as remaining
   * arguments of the function. The first collection must be an object of
   * {@link List} or a native array.
   *
   * @param cmp         the comparator to determine the order of the elements
   * @param collections collections to sort
   */
  @SuppressWarnings("unchecked")
  public static void sortArrays(Comparator<?> cmp, Object... collections) {
    // The comparator reads elements from the first collection by index, so it always sees the
    // current state as the swaps proceed. A Swapper is not accepted as the first argument here,
    // because it has no size or elements.
    NativeArraySort.quickSort(0, size(collections[0]), comparator(collections[0], cmp), concat0(collections));
  }

  /**
   * Concatenate swappers into one that swaps elements in all of them.
   */
  public static Swapper concat(Swapper... swappers) {
    // Swappers run in the order given, and each one receives the same pair of indices.
    return (a, b) -> {
      for (Swapper s : swappers) {
        s.swap(a, b);
      }
    };
  }

  private static Swapper concat0(Object... collections) {
    return concat(Arrays.stream(collections).map(CollectionSort::swapper).toArray(Swapper[]::new));
  }

  /**
   * Returns swapper to access elements of the specified collection, which may
   * be objects of {@link Swapper}, {@link net.aldadex.assira.collection.lists.IntList},
   * {@link List} or a native array.
   *
   * @param collection collection to swap elements of
   * @return object of {@link Swapper} which may be used to swap elements
   * in the specified collection
   */
  private static Swapper swapper(Object collection) {
    if (collection == null) {
      throw new IllegalArgumentException("Collection is NULL");
    } else if (collection instanceof Swapper) {
      return (Swapper) collection;
    } else if (collection instanceof IntList) {
      return IntListUtils.swapper((IntList) collection);
    } else if (collection instanceof List) {
      return ListUtils.swapper((List) collection);
    } else {
      if (collection.getClass().isArray()) {
        return NativeArray.wrap(collection);
      }
    }

    throw new IllegalArgumentException("Unsupported collection: " + collection.getClass());
  }

  /**
   * Returns comparator to access elements of the specified collection, which may
   * be objects of {@link net.aldadex.assira.collection.lists.IntList},
   * {@link List} or a native array.
   *
   * @param collection collection to compare elements of
   * @param cmp        comparator to compare elements of the collection
   * @return comparator to compare elements of the specified collection
   */
  @SuppressWarnings("unchecked")
  private static IntComparator comparator(Object collection, Comparator cmp) {
    if (collection == null) {
      throw new IllegalArgumentException("Collection is NULL");
    } else if (collection instanceof IntList) {
      IntList list = (IntList) collection;
      return (a, b) -> cmp.compare(list.getInt(a), list.getInt(b));
    } else if (collection instanceof List) {
      List<?> list = (List) collection;
      return (a, b) -> cmp.compare(list.get(a), list.get(b));
    } else if (collection.getClass().isArray()) {
      return NativeArray.wrap(collection).comparator(cmp);
    }
    throw new IllegalArgumentException("Unsupported collection: " + collection.getClass());
  }

  /**
   * Returns a size of the specified collection. Arrays and instances of {@link Collection}
   * would be properly handled.
   *
   * @param collection collection to return size of
   * @return size of the specified collection
   */
  private static int size(Object collection) {
    if (collection instanceof Collection) {
      return ((Collection) collection).size();
    } else if (collection.getClass().isArray()) {
      return ArrayUtils.size(collection);
    }
    throw new IllegalArgumentException("Unsupported collection: " + collection.getClass());
  }
}
