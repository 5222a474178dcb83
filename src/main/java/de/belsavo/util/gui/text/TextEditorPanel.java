package de.belsavo.util.gui.text;

import de.belsavo.util.transfer.richtext.RichTextVO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A panel holding a scrollable rich-text (HTML) {@link TextEditor} for the text of a primary key.
 * Font and foreground set on the panel are passed to the editor; its background shows through.
 *
 * @param <PK> the type of the primary key (the object whose text is shown)
 * @param <T> the type of the text
 * @param <E> the type pairing key and text
 */
public class TextEditorPanel<PK, T extends RichTextVO, E extends PKAndText<PK, T>> extends JPanel {
    private static final long serialVersionUID = 1L;

    private final TextEditor<T> textEditor = new TextEditor<T>();

    public TextEditorPanel() {
        super(new BorderLayout());
        final JScrollPane scrollPane = new JScrollPane(textEditor);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        add(scrollPane, BorderLayout.CENTER);
        textEditor.setFont(getFont());
        textEditor.setForeground(getForeground());
    }

    public TextEditor<T> getTextEditor() {
        return textEditor;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (textEditor != null) {
            textEditor.setFont(font);
        }
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        if (textEditor != null) {
            textEditor.setForeground(color);
        }
    }
}
