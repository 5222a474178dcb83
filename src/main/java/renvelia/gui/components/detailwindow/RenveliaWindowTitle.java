package renvelia.gui.components.detailwindow;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * The title line of a detail window: a fixed text followed by a text that is shortened (ending in
 * "...") when the line is too narrow. The full title is the tool tip.
 */
public class RenveliaWindowTitle extends JLabel {
	private static final long serialVersionUID = 1L;

	private String fixedText = "";
	private String resizableText = "";

	public RenveliaWindowTitle() {
		setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
	}

	public void setResizableText(String text) {
		resizableText = text == null ? "" : text;
		updateText();
	}

	void setFixedText(String text) {
		fixedText = text == null ? "" : text;
		updateText();
	}

	private void updateText() {
		final String text = fixedText.isEmpty() || resizableText.isEmpty() ? fixedText + resizableText
				: fixedText + " - " + resizableText;
		setText(text);
		setToolTipText(text.isEmpty() ? null : text);
	}
}
