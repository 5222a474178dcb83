package renvelia.gui.components;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

/**
 * A read-only, non-focusable text pane that wraps its text and looks like a label.
 */
public class LabelTextPane extends JTextPane {
	private static final long serialVersionUID = 1L;

	/**
	 * @param text the (multi-line) text to show
	 */
	public LabelTextPane(final String text) {
		super();
		setText(text);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
	}

	@Override
	public StyledDocument getDocument() {
		return (StyledDocument) super.getDocument();
	}
}
