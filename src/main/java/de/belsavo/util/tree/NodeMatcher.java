package de.belsavo.util.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A predicate on tree nodes, used by {@link TreeSearch}.
 */
public interface NodeMatcher {

    boolean matches(DefaultMutableTreeNode node);
}
