package de.belsavo.itbmta.exception;

import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

/**
 * Signals that a mandatory field of a node is empty.
 */
public class EmptyFieldException extends MtaException {

    private static final long serialVersionUID = 1L;

    private final transient RenveliaTreeNode node;

    protected EmptyFieldException(String message, RenveliaTreeNode node) {
        super(message);
        this.node = node;
    }

    /** @return the node with the empty field, or null */
    public RenveliaTreeNode getNode() {
        return node;
    }
}
