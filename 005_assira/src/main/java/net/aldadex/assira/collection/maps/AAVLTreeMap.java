package net.aldadex.assira.collection.maps;

import java.util.Comparator;

/**
 * Base of the AVL tree maps. The heights of the two subtrees of every node differ by one at most;
 * after each change the path up to the root is rebalanced by single or double rotations.
 *
 * @param <K> key type
 * @param <V> value type
 */
public abstract class AAVLTreeMap<K, V> extends ATreeMap<K, V> {

    private static final long serialVersionUID = 1L;

    protected AAVLTreeMap(Comparator<? super K> comparator, boolean unique) {
        super(comparator, unique);
    }

    private static int height(Node<?, ?> n) {
        // tag holds the subtree height: 0 for no node, 1 for a leaf.
        return n == null ? 0 : n.tag;
    }

    private static void measure(Node<?, ?> n) {
        n.tag = 1 + Math.max(height(n.left), height(n.right));
    }

    @Override
    protected final void linked(Node<K, V> n) {
        // A new node is a leaf; fixing heights starts from its parent.
        n.tag = 1;
        rebalance(n.parent);
    }

    @Override
    protected final void unlink(Node<K, V> p) {
        // Read before splice, since rebalancing starts where p used to hang.
        Node<K, V> parent = p.parent;
        splice(p);
        rebalance(parent);
    }

    private void rebalance(Node<K, V> n) {
        for (; n != null; n = n.parent) {
            measure(n);
            int balance = height(n.left) - height(n.right);
            if (balance > 1 || balance < -1) {
                // left: the right side is the higher one, so n turns left
                boolean left = balance < 0;
                Node<K, V> c = child(n, !left);
                // When the inner grandchild is higher, rotating c first turns the double rotation
                // into a single one.
                if (height(child(c, left)) > height(child(c, !left))) {
                    rotate(c, !left);
                    measure(c);
                    measure(c.parent);
                }
                rotate(n, left);
                measure(n);
                // n has moved down. Its new parent, now the subtree root, is measured before the
                // loop goes on upward.
                n = n.parent;
                measure(n);
            }
        }
    }
}
