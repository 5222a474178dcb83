package de.belsavo.util.tree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import de.belsavo.util.functional.Option;

/**
 * Searches in trees of {@link DefaultMutableTreeNode}s.
 */
public final class TreeSearch {

    private TreeSearch() {
    }

    /**
     * Finds the first node after start, in depth-first preorder of the whole tree, that the matcher accepts:
     * first in start's subtree, then in the nodes following it. start itself is left out, so
     * calling it again with the last hit finds the next one.
     */
    public static Option<DefaultMutableTreeNode> findNodeInSubtreeOf(DefaultMutableTreeNode start, NodeMatcher matcher) {
        boolean afterStart = false;
        Enumeration<?> nodes = ((DefaultMutableTreeNode) start.getRoot()).preorderEnumeration();
        while (nodes.hasMoreElements()) {
            Object node = nodes.nextElement();
            if (afterStart) {
                if (node instanceof DefaultMutableTreeNode && matcher.matches((DefaultMutableTreeNode) node)) {
                    return Option.some((DefaultMutableTreeNode) node);
                }
            } else if (node == start) {
                afterStart = true;
            }
        }
        return Option.none();
    }
}
