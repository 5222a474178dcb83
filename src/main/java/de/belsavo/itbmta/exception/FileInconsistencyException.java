package de.belsavo.itbmta.exception;

import renvelia.datamodel.Inconsistence;

/**
 * Thrown when a loaded protocol does not match the test case tree built from the export report.
 */
public class FileInconsistencyException extends MtaException {

    private static final long serialVersionUID = 1L;

    private final Inconsistence inconsistence;

    public FileInconsistencyException(String message) {
        this(message, null);
    }

    public FileInconsistencyException(String message, Inconsistence inconsistence) {
        super(message);
        this.inconsistence = inconsistence;
    }

    /** @return the inconsistency to report, or null if none was given */
    public Inconsistence getInconsistence() {
        return inconsistence;
    }
}
