/*
 * Generates test data. Subclasses map an index and a variant number to a value and supply their
 * own comparison and hashing. list, range and urange gather index/value pairs into TItems, which
 * can be sorted, shuffled or exported as arrays and collections. asIdentity wraps the generator so
 * that each index always yields the same cached instance, hashed by identity and ordered by index.
 */
package net.aldadex.assira.test;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.IntFunction;

import net.aldadex.assira.collection.HashComparator;
import net.aldadex.assira.collection.IntCollection;
import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.NativeArrayUtils;
import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.maps.OpenMap;

@SuppressWarnings({"unchecked","checkstyle:declarationorder"})
public abstract class TCollection<T> implements Serializable {

	// Delegates to the subclass's hash and cmp, so hash-based and sorted containers under test use
	// exactly the generator's notion of equality.
	private final HashComparator<T> kcmp = new HashComparator<T>() {

		@Override
		public int hashCode(T object) {
			return TCollection.this.hash(object);
		}

		@Override
		public int compare(T a, T b) {
			return TCollection.this.cmp(a, b);
		}

	};

	public static final class TItem<T> {

		private final int index;
		private final T value;

		protected TItem(int index, T value) {
			this.index = index;
			this.value = value;
		}

		public int index() {
			return index;
		}

		public T value() {
			return value;
		}

		public int valueInt() {
			// Unboxes through Integer, so this throws ClassCastException unless the value is an
			// Integer.
			return (int) value;
		}

		public <C extends Collection<T>> C into(C target) {
			target.add(value());
			return target;
		}

		public <C extends IntCollection> C intoInt(C target) {
			target.add(valueInt());
			return target;
		}

	}

	public static final class TItems<T> implements Iterable<TItem<T>> {

		protected final TCollection<T> that;
		protected final List<TItem<T>> data = new ArrayList<>();

		protected TItems(TCollection<T> that) {
			this.that = that;
		}

		public int[] indexes() {
			int array[] = new int[data.size()];

			for (int i = 0, n = data.size(); i < n; ++i) {
				array[i] = data.get(i).index();
			}

			return array;
		}

		public T[] values() {
			// The array component type comes from the runtime class of value(0), so that value
			// must exist even for empty data, and storing a value of another class raises
			// ArrayStoreException.
			T array[] = (T[]) ArrayAllocator.forComponent(that.value(0).getClass(), data.size());
			
			for (int i = 0, n = data.size(); i < n; ++i) {
				array[i] = data.get(i).value();
			}

			return array;
		}

		public int[] valuesInt() {
			int array[] = new int[data.size()];

			for (int i = 0, n = data.size(); i < n; ++i) {
				array[i] = data.get(i).valueInt();
			}

			return array;
		}

		public TItems<T> sort(Comparator<T> cmp) {
			// Returns a sorted copy and leaves this list's order as it was, unlike shuffle, which
			// reorders this list in place.
			final TItems<T> items = new TItems<>(that);

			items.data.addAll(data);
			items.data.sort((a, b) -> cmp.compare(a.value(), b.value()));

			return items;
		}

		public TItems<T> shuffle(long seed) {
			// A fixed seed gives the same permutation on every run, which keeps shuffled tests
			// repeatable.
			NativeArrayUtils.shuffle(new Random(seed), data.size(), ListUtils.swapper(data));
			return this;
		}

		public TItems<T> item(int item) {
			data.add(that.item(item, 0));
			return this;
		}

		public TItems<T> item(int item, int n) {
			data.add(that.item(item, n));
			return this;
		}

		@Override
		public Iterator<TItem<T>> iterator() {
			return data.iterator();
		}

		public TItem<T> at(int index) {
			return data.get(index);
		}

		public <C extends Collection<T>> C into(C target) {
			for (TItem<T> item : data) {
				target.add(item.value());
			}
			return target;
		}

		public List<T> intoList() {
			return into(new ArrayList<>());
		}

		public <C extends IntCollection> C intoInt(C target) {
			for (TItem<T> item : data) {
				target.add(item.valueInt());
			}
			return target;
		}

		public void dump(PrintStream out) {
			out.printf("TItems(%d)%n", data.size());

			for (int i = 0, n = data.size(); i < n; ++i) {
				out.printf(" - %3d. %s%n", i, data.get(i).value());
			}

		}
	}

	// Returns the value for index i in variant n; urange relies on variant 1 being available
	// alongside variant 0.
	protected abstract T value(int i, int n);

	protected abstract int cmp(T a, T b);

	protected abstract int hash(T v);

	protected T value(int i) {
		return value(i, 0);
	}

	public HashComparator<T> comparator() {
		return kcmp;
	}

	public TItem<T> item(int i) {
		return item(i, 0);
	}

	public TItem<T> item(int i, int n) {
		return new TItem<>(i, value(i, n));
	}

	public TItems<T> list(int... indexes) {
		final TItems<T> ret = new TItems<>(this);

		for (int i = 0; i < indexes.length; ++i) {
			ret.data.add(item(indexes[i]));
		}

		return ret;
	}

	public TItems<T> range(int begin, int end) {
		final TItems<T> ret = new TItems<>(this);

		for (int i = begin; i < end; ++i) {
			ret.data.add(item(i));
		}

		return ret;
	}

	public TItems<T> range(int count) {
		return range(0, count);
	}

	public TItems<T> urange(int begin, int end) {
		final TItems<T> ret = new TItems<>(this);

		for (int i = begin; i < end; ++i) {
			// Each index contributes three items, variant 0 twice and then variant 1; e.g.
			// urange(2) holds indexes 0,0,0,1,1,1 with variants 0,0,1,0,0,1.
			ret.data.add(item(i, 0));
			ret.data.add(item(i, 0));
			ret.data.add(item(i, 1));
		}

		return ret;
	}

	public TItems<T> urange(int count) {
		return urange(0, count);
	}

	public TCollection<T> asIdentity() {
		return new TIdentityCollection();
	}

	public IntFunction<T[]> asRangeGenerator() {
		// Maps a count to the values of range(count), producing a fresh array of the first count
		// values on each call.
		return (i) -> range(i).values();
	}
	
	// Inner class, so its values come from the enclosing generator through TCollection.this.
	private class TIdentityCollection extends TCollection<T> {

		private final OpenMap<Integer, TItem<T>> emap = new OpenMap<>();
		private final OpenMap<T, Integer> imap = new OpenMap<>();

		private TItem<T> iitem(int i, int n) {
			// Only variant 0 is supported, so urange on this collection fails when it asks for
			// variant 1.
			if (n != 0) {
				throw new UnsupportedOperationException("NO TEST");
			}

			// The first request for an index caches its item, so every later call returns the same
			// instance, and imap records that instance's index for cmp.
			if (!this.emap.containsKey(i)) {
				final TItem<T> item = TCollection.this.item(i);
				this.emap.put(i, item);
				this.imap.put(item.value(), i);
			}

			return emap.get(i);
		}

		@Override
		protected T value(int i, int n) {
			return iitem(i, n).value();
		}

		@Override
		protected int cmp(T a, T b) {
			// Orders by recorded index, and values never handed out count as index 0; subtracting
			// indexes is fine for the non-negative indexes used by range.
			return imap.getOrDefault(a, 0) - imap.getOrDefault(b, 0);
		}

		@Override
		protected int hash(T v) {
			// Identity hashing matches the cached-instance scheme, so equal but distinct objects
			// hash apart.
			return System.identityHashCode(v);
		}
	}

}
