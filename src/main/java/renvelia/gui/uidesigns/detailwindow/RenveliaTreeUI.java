package renvelia.gui.uidesigns.detailwindow;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * The UI of the test case tree. It is registered as "TreeUI" with the UIManager, so that it stays installed
 * when the tree calls updateUI().
 */
public class RenveliaTreeUI extends BasicTreeUI {

	/**
	 * @param c the tree
	 * @return a new RenveliaTreeUI
	 */
	public static ComponentUI createUI(final JComponent c) {
		return new RenveliaTreeUI();
	}

	/**
	 * Discards the cached row sizes, so that all rows are measured again, e.g. after their labels changed.
	 */
	public void invalidateLayout() {
		treeState.invalidateSizes();
		updateSize();
	}
}
