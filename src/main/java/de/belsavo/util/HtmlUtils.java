package de.belsavo.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between plain text and HTML, for comments and descriptions that may be either.
 * A text counts as HTML if it starts with "&lt;html" (ignoring case and leading white space).
 */
public final class HtmlUtils {

    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    private HtmlUtils() {
    }

    private static boolean isHtml(String text) {
        return text.trim().toLowerCase().startsWith("<html");
    }

    /**
     * @return HTML input unchanged; plain text escaped and wrapped in html/body with line breaks as &lt;br&gt;;
     *         "" for null or an empty text
     */
    public static String maybeConvertToHtml(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (isHtml(text)) {
            return text;
        }
        String body = XMLUtils.escape(text).replace("\r\n", "\n").replace('\r', '\n').replace("\n", "<br>\n");
        return "<html><body>" + body + "</body></html>";
    }

    /** @return the plain text of HTML input, other text unchanged; "" for null */
    public static String maybeConvertToPlainText(String text) {
        return text == null ? "" : plainTextFrom(text);
    }

    /**
     * Strips the tags of HTML and decodes its entities. Line breaks remain for &lt;br&gt;, &lt;/p&gt;,
     * &lt;/div&gt; and newlines; runs of spaces are collapsed. Text that is not HTML is returned
     * unchanged, null gives "".
     */
    public static String plainTextFrom(String html) {
        if (html == null) {
            return "";
        }
        if (!isHtml(html)) {
            return html;
        }
        String text = html.replaceAll("(?is)<head\\b.*?</head>", "")
                .replace("\r\n", "\n").replace('\r', '\n')
                // a break tag and a newline right after it make one line break
                .replaceAll("(?i)(<br\\s*/?>|</p\\s*>|</div\\s*>)[ \\t]*\n?", "\n")
                .replaceAll("<[^>]*>", "")
                .replaceAll("[ \\t\\f\\u000B]+", " ")
                .replaceAll(" *\n *", "\n")
                .replaceAll("\n{3,}", "\n\n")
                .trim();
        return decodeEntities(text);
    }

    /**
     * Decodes the character references &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp; and numeric ones;
     * unknown entities stay as they are.
     */
    public static String decodeEntities(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        Matcher m = ENTITY.matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String replacement;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                replacement = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else if (name.startsWith("#")) {
                replacement = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } else if (name.equals("amp")) {
                replacement = "&";
            } else if (name.equals("lt")) {
                replacement = "<";
            } else if (name.equals("gt")) {
                replacement = ">";
            } else if (name.equals("quot")) {
                replacement = "\"";
            } else if (name.equals("apos")) {
                replacement = "'";
            } else if (name.equals("nbsp")) {
                replacement = " ";
            } else {
                replacement = m.group();
            }
            m.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(result);
        return result.toString();
    }
}
