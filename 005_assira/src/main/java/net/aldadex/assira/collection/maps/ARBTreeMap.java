package net.aldadex.assira.collection.maps;

import java.util.Comparator;

/**
 * Base of the red-black tree maps. Every path from the root down holds the same number of black
 * nodes and no red node has a red child, so the tree height stays under 2 log2(n + 1).
 *
 * @param <K> key type
 * @param <V> value type
 */
public abstract class ARBTreeMap<K, V> extends ATreeMap<K, V> {

    private static final long serialVersionUID = 1L;

    private static final int RED = 0, BLACK = 1;

    protected ARBTreeMap(Comparator<? super K> comparator, boolean unique) {
        super(comparator, unique);
    }

    private static boolean red(Node<?, ?> n) {
        return n != null && n.tag == RED;
    }

    /**
     * A new node is red; a red parent is mended by recoloring or by one or two rotations.
     */
    @Override
    protected final void linked(Node<K, V> x) {
        // The loop runs while x and its parent are both red; the root has no parent, and red(null)
        // is false.
        while (x != root && red(x.parent)) {
            // A red parent is never the root, which stays black, so g is not null.
            Node<K, V> p = x.parent, g = p.parent;
            boolean left = p == g.left;
            Node<K, V> uncle = child(g, !left);
            if (red(uncle)) {
                p.tag = BLACK;
                uncle.tag = BLACK;
                g.tag = RED;
                x = g;
            } else {
                // An inner child is first rotated to the outside, so one rotation at g finishes.
                if (x == child(p, !left)) {
                    x = p;
                    rotate(x, left);
                    p = x.parent;
                }
                p.tag = BLACK;
                g.tag = RED;
                rotate(g, !left);
            }
        }
        // Recoloring may have turned the root red by moving x up to it; painting it black adds one
        // black to every path alike.
        root.tag = BLACK;
    }

    /**
     * Taking out a black node leaves one black too few on its paths: a childless node is mended
     * while it is still in place, else its child is.
     */
    @Override
    protected final void unlink(Node<K, V> p) {
        Node<K, V> child = p.left != null ? p.left : p.right;
        // A black leaf is mended before splice, while its parent and sibling are still reachable
        // from it.
        if (child == null && !red(p)) {
            blacken(p);
        }
        splice(p);
        // A node with a single child is black and the child red, so blacken just paints the child
        // black.
        if (child != null && !red(p)) {
            blacken(child);
        }
    }

    private void blacken(Node<K, V> x) {
        while (x != root && !red(x)) {
            Node<K, V> p = x.parent;
            boolean left = x == p.left;
            Node<K, V> sibling = child(p, !left);
            // A red sibling is rotated up, so that x gets a black sibling and the cases below
            // apply.
            if (red(sibling)) {
                sibling.tag = BLACK;
                p.tag = RED;
                rotate(p, left);
                sibling = child(p, !left);
            }
            // Both nephews black: the sibling turns red, and the missing black moves up to the
            // parent.
            if (!red(sibling.left) && !red(sibling.right)) {
                sibling.tag = RED;
                x = p;
            } else {
                // A black far nephew: rotate the near red nephew up so that the far one is red.
                if (!red(child(sibling, !left))) {
                    child(sibling, left).tag = BLACK;
                    sibling.tag = RED;
                    rotate(sibling, !left);
                    sibling = child(p, !left);
                }
                sibling.tag = p.tag;
                p.tag = BLACK;
                child(sibling, !left).tag = BLACK;
                rotate(p, left);
                // The last rotation restores the black count, and x = root ends the loop.
                x = root;
            }
        }
        x.tag = BLACK;
    }
}
