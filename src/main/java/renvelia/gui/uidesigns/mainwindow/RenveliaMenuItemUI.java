package renvelia.gui.uidesigns.mainwindow;

import java.awt.Color;

import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Menu item UI with the Renvelia accelerator and selection colours. The items are not opaque, so the
 * popup's background shows through; only the armed item is filled with the selection colour.
 */
public class RenveliaMenuItemUI extends BasicMenuItemUI {

	private final Color accColor;
	private final Color accSelectedColor;
	private final Color selectedColor;

	/**
	 * @param accColor accelerator text colour
	 * @param accSelectedColor accelerator text colour of the selected item
	 * @param selectedColor background of the selected item
	 */
	public RenveliaMenuItemUI(final Color accColor, final Color accSelectedColor, final Color selectedColor) {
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
