package de.belsavo.itbmta.exception;

/**
 * The application's checked exception for failures while loading and converting files.
 */
public class MtaException extends Exception {

    private static final long serialVersionUID = 1L;

    public MtaException(String message) {
        super(message);
    }

    public MtaException(String message, Throwable cause) {
        super(message, cause);
    }
}
