package net.aldadex.assira.collection.maps;

import java.io.Serializable;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import net.aldadex.assira.collection.iterators.AListIterator;

/**
 * Base of the binary search tree maps. Each node knows its parent, so entries are walked both ways
 * and iterators can take them out. A subclass keeps the tree balanced in {@link #linked(Node)} and
 * {@link #unlink(Node)}, with the rotations given here. With unique false, equal keys stay separate
 * entries in the order they were put, and lookups find the first of them.
 *
 * @param <K> key type
 * @param <V> value type
 */
public abstract class ATreeMap<K, V> extends ASortedMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final boolean unique;

    protected Node<K, V> root;

    private int size;

    protected ATreeMap(Comparator<? super K> comparator, boolean unique) {
        super(comparator);
        this.unique = unique;
    }

    /**
     * Balances the tree after n was added as a leaf.
     */
    protected abstract void linked(Node<K, V> n);

    /**
     * Takes p, which has at most one child, out of the tree with {@link #splice(Node)} and balances
     * the tree.
     */
    protected abstract void unlink(Node<K, V> p);

    /**
     * The node of a new entry.
     */
    protected Node<K, V> node(K key, V value, Node<K, V> parent) {
        return new Node<>(key, value, parent);
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void clear() {
        root = null;
        size = 0;
    }

    /**
     * Returns the previous value of the key, or null when a new entry was added, which is always
     * the case when keys are not unique.
     */
    @Override
    public V put(K key, V value) {
        Node<K, V> parent = null;
        boolean left = false;
        for (Node<K, V> n = root; n != null; n = child(n, left)) {
            int cmp = compare(key, n.key);
            // With unique false an equal key goes right, after the entries already put, so equal
            // keys keep their order.
            if (cmp == 0 && unique) {
                return n.setValue(value);
            }
            parent = n;
            left = cmp < 0;
        }
        Node<K, V> node = node(key, value, parent);
        if (parent == null) {
            root = node;
        } else if (left) {
            parent.left = node;
        } else {
            parent.right = node;
        }
        size++;
        linked(node);
        return null;
    }

    /**
     * Removes the first entry of the key.
     */
    @Override
    public V remove(Object key) {
        Node<K, V> node = findEntry((K) key);
        if (node == null) {
            return null;
        }
        V value = node.value;
        delete(node);
        return value;
    }

    @Override
    protected Node<K, V> findEntry(K key) {
        Node<K, V> node = search(key, true);
        // search stops at the first node not less than key, the first of any equal ones; the
        // compare checks that it is the key itself.
        return node != null && compare(key, node.key) == 0 ? node : null;
    }

    @Override
    protected Node<K, V> firstEntry() {
        return edge(root, true);
    }

    @Override
    protected Node<K, V> lastEntry() {
        return edge(root, false);
    }

    @Override
    protected ListIterator<Entry<K, V>> entryIterator() {
        return new EntryIterator(edge(root, true), null);
    }

    @Override
    protected ListIterator<Entry<K, V>> entryIterator(K key) {
        return new EntryIterator(search(key, true), null);
    }

    @Override
    protected ASortedMap<K, V> submap(K begin, boolean bottom, K end, boolean top) {
        return new Range(begin, bottom, end, top);
    }

    /**
     * With ceiling true the first node whose key is not less than key, else the last node whose key
     * is less than key; null when there is none.
     */
    protected final Node<K, V> search(K key, boolean ceiling) {
        Node<K, V> found = null;
        for (Node<K, V> n = root; n != null;) {
            // Going left on an equal key finds the first of equal keys. With keys 10, 20 and 30,
            // search(20, true) gives 20, and search(20, false) gives 10.
            boolean left = compare(key, n.key) <= 0;
            if (left == ceiling) {
                found = n;
            }
            n = child(n, left);
        }
        return found;
    }

    /**
     * A node with two children takes the key and value of its successor, which is taken out in its
     * place.
     */
    protected final void delete(Node<K, V> node) {
        if (node.left != null && node.right != null) {
            // The successor is the leftmost node of the right subtree, so it has no left child and
            // meets the at-most-one-child rule of unlink.
            Node<K, V> next = step(node, false);
            // The entry moves into node, so a reference to node now shows the successor's key and
            // value; EntryIterator.remove depends on this.
            node.key = next.key;
            node.value = next.value;
            node = next;
        }
        size--;
        unlink(node);
    }

    /**
     * Puts the only child of p, or nothing, in the place of p.
     */
    protected final void splice(Node<K, V> p) {
        Node<K, V> child = p.left != null ? p.left : p.right;
        if (child != null) {
            // The child takes its parent link before replace, which still reads p.parent.
            child.parent = p.parent;
        }
        replace(p, child);
        // p leaves fully detached and holds no links into the tree.
        p.left = p.right = p.parent = null;
    }

    /**
     * Rotates left (the right child of p takes its place) or right.
     */
    protected final void rotate(Node<K, V> p, boolean left) {
        // c must not be null: a left rotation needs a right child, and a right rotation a left
        // one.
        Node<K, V> c = child(p, !left);
        Node<K, V> inner = child(c, left);
        if (left) {
            p.right = inner;
            c.left = p;
        } else {
            p.left = inner;
            c.right = p;
        }
        if (inner != null) {
            inner.parent = p;
        }
        // c.parent is taken before replace, which reads p.parent, and p.parent is changed only
        // afterwards.
        c.parent = p.parent;
        replace(p, c);
        p.parent = c;
    }

    protected static <K, V> Node<K, V> child(Node<K, V> n, boolean left) {
        return left ? n.left : n.right;
    }

    private void replace(Node<K, V> p, Node<K, V> n) {
        if (p.parent == null) {
            root = n;
        } else if (p == p.parent.left) {
            p.parent.left = n;
        } else {
            p.parent.right = n;
        }
    }

    /**
     * The leftmost (or rightmost) node below n, n itself included.
     */
    private static <K, V> Node<K, V> edge(Node<K, V> n, boolean left) {
        while (n != null && child(n, left) != null) {
            n = child(n, left);
        }
        return n;
    }

    /**
     * The previous node with left true, else the next one.
     */
    private static <K, V> Node<K, V> step(Node<K, V> n, boolean left) {
        if (child(n, left) != null) {
            return edge(child(n, left), !left);
        }
        Node<K, V> p = n.parent;
        // Climbs while n came from the side of the step; the first parent reached from the other
        // side is the answer, and null means none.
        while (p != null && n == child(p, left)) {
            n = p;
            p = p.parent;
        }
        return p;
    }

    /**
     * A tree node. tag is the color in a red-black tree and the height in an AVL tree.
     */
    protected static class Node<K, V> extends AEntry<K, V> implements Serializable {

        private static final long serialVersionUID = 1L;

        K key;
        V value;
        Node<K, V> left, right, parent;
        int tag;

        protected Node(K key, V value, Node<K, V> parent) {
            this.key = key;
            this.value = value;
            this.parent = parent;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V setValue(V value) {
            final V prev = this.value;
            this.value = value;
            return prev;
        }

        @Override
        public V getValue() {
            return value;
        }
    }

    /**
     * Walks the tree from a node, within the bounds of a range when one is given. Indexes count
     * from the starting node.
     */
    private final class EntryIterator extends AListIterator<Entry<K, V>> {

        private final Range range;
        private Node<K, V> next, last;
        private int index;

        EntryIterator(Node<K, V> next, Range range) {
            this.next = next;
            this.range = range;
        }

        private boolean inside(Node<K, V> n) {
            return n != null && (range == null || range.inside(n.key));
        }

        private Node<K, V> prev() {
            // A null next means the walk is past the end, so the previous entry is the last node.
            return next == null ? edge(root, false) : step(next, true);
        }

        @Override
        public boolean hasNext() {
            return inside(next);
        }

        @Override
        public boolean hasPrevious() {
            return inside(prev());
        }

        @Override
        public Entry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            last = next;
            next = step(next, false);
            index++;
            return last;
        }

        @Override
        public int nextIndex() {
            return index;
        }

        @Override
        public Entry<K, V> previous() {
            Node<K, V> prev = prev();
            if (!inside(prev)) {
                throw new NoSuchElementException();
            }
            index--;
            // next and last both become the node returned, so a following next() returns it again.
            return last = next = prev;
        }

        @Override
        public int previousIndex() {
            return index - 1;
        }

        @Override
        public void remove() {
            if (last == null) {
                throw new IllegalStateException();
            }
            // After next() the removed node lies before the cursor, so the index drops; after
            // previous() it does not.
            if (next != last) {
                index--;
            }
            // A node with two children stays in the tree with the next entry in it.
            if (last.left != null && last.right != null) {
                next = last;
            } else if (next == last) {
                // After previous(), next is the removed node, so the cursor moves on to its
                // successor.
                next = step(last, false);
            }
            delete(last);
            last = null;
        }
    }

    /**
     * A key range of this tree.
     */
    private final class Range extends ASubmap {

        private static final long serialVersionUID = 1L;

        Range(K begin, boolean bottom, K end, boolean top) {
            super(begin, bottom, end, top);
        }

        private Node<K, V> within(Node<K, V> n) {
            return n != null && inside(n.key) ? n : null;
        }

        @Override
        protected Entry<K, V> findEntry(K key) {
            return inside(key) ? ATreeMap.this.findEntry(key) : null;
        }

        @Override
        protected Entry<K, V> firstEntry() {
            return within(bottom ? edge(root, true) : search(begin, true));
        }

        @Override
        protected Entry<K, V> lastEntry() {
            return within(top ? edge(root, false) : search(end, false));
        }

        @Override
        protected ListIterator<Entry<K, V>> entryIterator() {
            return new EntryIterator(bottom ? edge(root, true) : search(begin, true), this);
        }

        @Override
        protected ListIterator<Entry<K, V>> entryIterator(K key) {
            return new EntryIterator(search(bottom ? key : higher(key, begin), true), this);
        }
    }
}
