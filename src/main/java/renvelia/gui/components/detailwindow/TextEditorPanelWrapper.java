package renvelia.gui.components.detailwindow;

import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.util.gui.text.EditingStrategy;
import de.belsavo.util.gui.text.PKAndText;
import de.belsavo.util.gui.text.TextEditorPanel;
import de.belsavo.util.transfer.richtext.RichTextVO;

import renvelia.gui.components.DefaultRichTextSettings;

/**
 * Builds and owns a {@link TextEditorPanel} for the rich-text descriptions of tree nodes.
 */
public class TextEditorPanelWrapper {

	/**
	 * Stores nothing: for panels that only show texts.
	 */
	private static final EditingStrategy DUMMY_EDITING_STRATEGY = new EditingStrategy() {
	};

	private final TextEditorPanel<RenveliaTreeNode, RichTextVO, PKAndText<RenveliaTreeNode, RichTextVO>> textEditorPanel;

	/**
	 * @param name
	 *            the name of the panel
	 * @param strategy
	 *            how edits are stored back
	 * @param settings
	 *            the editor settings
	 */
	public TextEditorPanelWrapper(String name, EditingStrategy strategy, DefaultRichTextSettings settings) {
		textEditorPanel = new TextEditorPanel<RenveliaTreeNode, RichTextVO, PKAndText<RenveliaTreeNode, RichTextVO>>();
		textEditorPanel.setName(name);
	}

	public static EditingStrategy getDummyEditingStrategy() {
		return DUMMY_EDITING_STRATEGY;
	}

	public TextEditorPanel<RenveliaTreeNode, RichTextVO, PKAndText<RenveliaTreeNode, RichTextVO>> getTextEditorPanel() {
		return textEditorPanel;
	}
}
