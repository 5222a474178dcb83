package de.belsavo.util.gui.text;

import de.belsavo.util.transfer.richtext.RichTextVO;

import javax.swing.JEditorPane;

/**
 * The HTML editor inside a {@link TextEditorPanel}; it shows a rich text of type T.
 *
 * @param <T> the type of the text
 */
public class TextEditor<T extends RichTextVO> extends JEditorPane {
    private static final long serialVersionUID = 1L;

    public TextEditor() {
        super("text/html", "");
        // use the font and colour set on the component for the HTML text
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        setOpaque(false);
    }

    /**
     * Shows the HTML rendition of the given text (nothing for null) from its beginning.
     */
    public void setText(T text) {
        setText(text == null || text.html == null ? "" : text.html);
        setCaretPosition(0);
    }
}
