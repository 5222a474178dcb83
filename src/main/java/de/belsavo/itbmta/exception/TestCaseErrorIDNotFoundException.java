package de.belsavo.itbmta.exception;

/**
 * Thrown when a test case fails but no error ID (defect reference) is attached.
 */
public class TestCaseErrorIDNotFoundException extends MtaException {

    private static final long serialVersionUID = 1L;

    public TestCaseErrorIDNotFoundException() {
        super("no error ID for the failed test case");
    }
}
