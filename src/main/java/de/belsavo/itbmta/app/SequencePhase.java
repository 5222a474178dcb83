package de.belsavo.itbmta.app;

/**
 * The phase of a step or interaction in a test sequence (the optional {@code phase} attribute of the export).
 */
public enum SequencePhase {
    Setup,
    TestStep,
    Teardown;

    /**
     * @param name the phase name, compared case-insensitively; may be null
     * @param defaultValue returned when the name is null or no phase
     * @return the phase with the given name, or the default
     */
    public static SequencePhase valueOf(String name, SequencePhase defaultValue) {
        for (SequencePhase phase : values()) {
            if (phase.name().equalsIgnoreCase(name)) {
                return phase;
            }
        }
        return defaultValue;
    }
}
