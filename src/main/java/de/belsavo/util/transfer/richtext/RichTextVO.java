package de.belsavo.util.transfer.richtext;

/**
 * A rich text in both renditions: HTML and plain text.
 */
public class RichTextVO {

    public final String html;
    public final String plain;

    public RichTextVO(String html, String plainText) {
        this.html = html;
        this.plain = plainText;
    }

    public static RichTextVO from(String html, String plain) {
        return new RichTextVO(html, plain);
    }
}
