package de.belsavo.itbmta.exception;

import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

/**
 * Thrown when a mandatory call-by-reference parameter of a node is not confirmed.
 */
public class EmptyCbrException extends EmptyFieldException {

    private static final long serialVersionUID = 1L;

    public EmptyCbrException(String messageKey, RenveliaTreeNode node) {
        super(messageKey, node);
    }
}
