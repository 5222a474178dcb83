package de.belsavo.util;

/**
 * Null-safe conversions.
 */
public final class Nullsafe {

    private Nullsafe() {
    }

    /** @return the given string, or "" for null */
    public static String string(String s) {
        return s == null ? "" : s;
    }
}
