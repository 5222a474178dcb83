package de.belsavo.itbmta.app;

import de.belsavo.util.HtmlUtils;

/**
 * Character conversions for texts stored escaped (see XMLUtils.escape / escapeAttribute).
 */
public final class CharConvert {

    private CharConvert() {
    }

    /**
     * Decodes &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; and numeric character references.
     *
     * @return the decoded text, or null for null
     */
    public static String fromHtml(String escaped) {
        return HtmlUtils.decodeEntities(escaped);
    }
}
