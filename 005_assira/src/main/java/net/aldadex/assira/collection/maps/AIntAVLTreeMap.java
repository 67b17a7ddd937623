/*
 * Int-keyed sorted map that keeps its entries in an AVL tree map with Integer keys and passes each
 * operation on to it, boxing the int keys on the way. The protected constructor builds that tree
 * and has it make every new node an IntNode, so each entry can also give its key as an int. The
 * range views wrap the range map the tree returns in another instance of this class through the
 * private constructor. The key set wraps the tree's key set in a KeySet whose own ranges are
 * KeySets again. The range methods with boxed bounds unbox them and go to the int ones.
 */
package net.aldadex.assira.collection.maps;

import java.util.Collection;
import java.util.Comparator;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.iterators.IntIterator;
import net.aldadex.assira.collection.sets.AIntSet;
import net.aldadex.assira.collection.sets.ASortedSet;
import net.aldadex.assira.collection.sets.IntSortedSet;

/**
 * Base of the int-keyed AVL tree maps: an {@link IntSortedMap} over an {@link AAVLTreeMap} with
 * Integer keys whose entries are {@link IntEntry}s. The range views are maps of the same kind over
 * a range of that tree.
 *
 * @param <V> value type
 */
public abstract class AIntAVLTreeMap<V> extends AIntMap<V> implements IntSortedMap<V> {

    private static final long serialVersionUID = 1L;

    /**
     * The backing tree, or in a view the range map the tree returned; every size, lookup, put,
     * removal and view goes to it.
     */
    private final ASortedMap<Integer, V> tree;

    /**
     * unique is handed to the tree, which decides whether a put with an equal key replaces the
     * value or adds an entry.
     */
    protected AIntAVLTreeMap(Comparator<? super Integer> comparator, boolean unique) {
        this(new AAVLTreeMap<Integer, V>(comparator, unique) {

            private static final long serialVersionUID = 1L;

            @Override
            protected Node<Integer, V> node(Integer key, V value, Node<Integer, V> parent) {
                // Making each node an IntNode is what lets fastEntrySet hand the tree's entries
                // out as IntEntries.
                return new IntNode<>(key, value, parent);
            }
        });
    }

    private AIntAVLTreeMap(ASortedMap<Integer, V> tree) {
        this.tree = tree;
    }

    /**
     * The class is abstract, so a view is an empty anonymous subclass whose only state is the
     * range map.
     */
    private static <V> IntSortedMap<V> view(ASortedMap<Integer, V> range) {
        return new AIntAVLTreeMap<V>(range) {

            private static final long serialVersionUID = 1L;
        };
    }

    @Override
    public int size() {
        return tree.size();
    }

    @Override
    public void clear() {
        tree.clear();
    }

    @Override
    public V get(int key) {
        return tree.get(key);
    }

    @Override
    public boolean containsKey(int key) {
        return tree.containsKey(key);
    }

    @Override
    public V put(int key, V value) {
        return tree.put(key, value);
    }

    /**
     * The put the constructors use, which a subclass cannot change.
     */
    protected final V $put(int key, V value) {
        return tree.put(key, value);
    }

    @Override
    public V remove(int key) {
        return tree.remove(key);
    }

    @Override
    public boolean remove(int key, Object value) {
        // The key is boxed, and the tree removes the entry only if its value matches too.
        return tree.remove(key, value);
    }

    @Override
    public IntComparator comparator() {
        return IntComparator.wrap(tree.comparator());
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ASortedSet<IntEntry<V>> fastEntrySet() {
        // Unchecked raw cast: the tree's entries are typed as Entry<Integer, V> but read as
        // IntEntry, because the tree's nodes are IntNodes.
        return (ASortedSet) tree.entrySet();
    }

    @Override
    public ASortedSet<Entry<Integer, V>> entrySet() {
        return tree.entrySet();
    }

    @Override
    public IntSortedSet keySet() {
        // Each call wraps the tree's current key set in a new KeySet.
        return new KeySet(tree.keySet());
    }

    @Override
    public Collection<V> values() {
        return tree.values();
    }

    @Override
    public Integer firstKey() {
        return tree.firstKey();
    }

    @Override
    public int firstIntKey() {
        // The Integer from the tree is unboxed to give the int result.
        return tree.firstKey();
    }

    @Override
    public Integer lastKey() {
        return tree.lastKey();
    }

    @Override
    public int lastIntKey() {
        return tree.lastKey();
    }

    @Override
    public IntSortedMap<V> subMap(int fromKey, int toKey) {
        // For example, subMap(3, 7) boxes both bounds, asks the tree for that range and wraps it
        // as a new int map.
        return view(tree.subMap(fromKey, toKey));
    }

    @Override
    public IntSortedMap<V> headMap(int toKey) {
        return view(tree.headMap(toKey));
    }

    @Override
    public IntSortedMap<V> tailMap(int fromKey) {
        return view(tree.tailMap(fromKey));
    }

    @Override
    public IntSortedMap<V> subMap(Integer fromKey, Integer toKey) {
        // A null bound throws NullPointerException when it is unboxed.
        return subMap(fromKey.intValue(), toKey.intValue());
    }

    @Override
    public IntSortedMap<V> headMap(Integer toKey) {
        return headMap(toKey.intValue());
    }

    @Override
    public IntSortedMap<V> tailMap(Integer fromKey) {
        return tailMap(fromKey.intValue());
    }

    /**
     * Tree node that also serves as an IntEntry; getIntKey unboxes the stored Integer key.
     */
    private static final class IntNode<V> extends ATreeMap.Node<Integer, V> implements IntEntry<V> {

        private static final long serialVersionUID = 1L;

        IntNode(Integer key, V value, ATreeMap.Node<Integer, V> parent) {
            super(key, value, parent);
        }

        @Override
        public int getIntKey() {
            return getKey();
        }
    }

    /**
     * The keys of a tree; removing a key takes out its first entry.
     */
    private static final class KeySet extends AIntSet implements IntSortedSet {

        /**
         * The tree's key set, or a range of it for a sub-set view.
         */
        private final ASortedSet<Integer> keys;

        KeySet(ASortedSet<Integer> keys) {
            this.keys = keys;
        }

        @Override
        public IntIterator iterator() {
            return IntIterator.wrap(keys.iterator());
        }

        @Override
        public int size() {
            return keys.size();
        }

        @Override
        public boolean contains(int value) {
            return keys.contains(value);
        }

        @Override
        public boolean rem(int value) {
            // The int is boxed, so this goes to remove(Object) on the wrapped key set.
            return keys.remove(value);
        }

        @Override
        public Comparator<? super Integer> comparator() {
            return keys.comparator();
        }

        @Override
        public Integer first() {
            return keys.first();
        }

        @Override
        public Integer last() {
            return keys.last();
        }

        @Override
        public IntSortedSet subSet(Integer fromElement, Integer toElement) {
            // Each range of the key set is wrapped again so that it stays an IntSortedSet.
            return new KeySet(keys.subSet(fromElement, toElement));
        }

        @Override
        public IntSortedSet headSet(Integer toElement) {
            return new KeySet(keys.headSet(toElement));
        }

        @Override
        public IntSortedSet tailSet(Integer fromElement) {
            return new KeySet(keys.tailSet(fromElement));
        }
    }
}
