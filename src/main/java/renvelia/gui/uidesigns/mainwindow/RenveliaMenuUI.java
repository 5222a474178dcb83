package renvelia.gui.uidesigns.mainwindow;

import renvelia.gui.uidesigns.constants.MainWindowConstants;

import java.awt.Color;

import javax.swing.plaf.basic.BasicMenuUI;

/**
 * Menu UI of the menu bar's menus and submenus in the Renvelia colours.
 */
public class RenveliaMenuUI extends BasicMenuUI {

	@Override
	protected void installDefaults() {
		super.installDefaults();
		acceleratorForeground = MainWindowConstants.MENUITEM_ACC_COLOR;
		acceleratorSelectionForeground = MainWindowConstants.MENUITEM_ACC_SELECTED_COLOR;
		selectionBackground = MainWindowConstants.MENUITEM_SELECTED_COLOR;
		selectionForeground = Color.WHITE;
	}
}
