package renvelia.gui.uidesigns.mainwindow;

import java.awt.Color;

import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * Check box menu item UI with the same colours as {@link RenveliaMenuItemUI}.
 */
public class RenveliaCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {

	private final Color accColor;
	private final Color accSelectedColor;
	private final Color selectedColor;

	/**
	 * @param accColor accelerator text colour
	 * @param accSelectedColor accelerator text colour of the selected item
	 * @param selectedColor background of the selected item
	 */
	public RenveliaCheckBoxMenuItemUI(final Color accColor, final Color accSelectedColor, final Color selectedColor) {
		this.accColor = accColor;
		this.accSelectedColor = accSelectedColor;
		this.selectedColor = selectedColor;
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		acceleratorForeground = this.accColor;
		acceleratorSelectionForeground = this.accSelectedColor;
		selectionBackground = this.selectedColor;
		selectionForeground = Color.WHITE;
	}
}
