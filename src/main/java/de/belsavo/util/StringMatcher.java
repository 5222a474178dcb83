package de.belsavo.util;

import java.util.regex.Pattern;

/**
 * Matches user input with wildcards against texts.
 */
public final class StringMatcher {

    private StringMatcher() {
    }

    /**
     * Tells whether the whole text matches the pattern, ignoring case.
     * In the pattern '*' stands for any sequence of characters and '?' for a single character.
     *
     * @return false if text (or pattern) is null
     */
    public static boolean matchesStringWithWildCards(String pattern, String text) {
        if (pattern == null || text == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                .matcher(text).matches();
    }
}
