package de.belsavo.itbmta.exception;

import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

/**
 * Thrown when mandatory execution UDFs of a node are still empty.
 */
public class EmptyUdfException extends EmptyFieldException {

    private static final long serialVersionUID = 1L;

    public EmptyUdfException(RenveliaTreeNode node) {
        super("mandatory UDFs are empty", node);
    }
}
