package renvelia.gui.components.detailwindow;

import de.belsavo.util.HtmlUtils;

import javax.swing.JEditorPane;

/**
 * Shows a node description, which may be HTML or plain text.
 */
public class RenveliaDescriptionArea extends JEditorPane {
	private static final long serialVersionUID = 1L;

	public RenveliaDescriptionArea() {
		super("text/html", "");
		setEditable(false);
	}

	/**
	 * Shows the given description from its beginning.
	 * 
	 * @param text
	 *            HTML or plain text, null for none
	 * @param editable
	 *            whether the user may change the text
	 */
	public void setText(String text, boolean editable) {
		setEditable(editable);
		setText(HtmlUtils.maybeConvertToHtml(text));
		setCaretPosition(0);
	}
}
