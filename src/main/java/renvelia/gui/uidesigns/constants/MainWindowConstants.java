package renvelia.gui.uidesigns.constants;

import renvelia.gui.uidesigns.util.GraphicsUtilities;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * The look of the main window and its menu bar.
 */
public final class MainWindowConstants {

	/**
	 * One pixel line under the menu bar only; top, left and right widths are 0.
	 */
	public static final Border MENUBAR_BORDER = BorderFactory.createMatteBorder(0, 0, 1, 0, WindowConstants.WINDOW_BORDER_COLOR);

	/**
	 * One pixel on all four sides of each popup.
	 */
	public static final Border MENUBAR_POPUP_BORDER = BorderFactory.createLineBorder(WindowConstants.DARK_BORDER_COLOR);

	/** Top and bottom colour of the menu popups' background. */
	public static final Color[] MENUBAR_POPUP_BACKGROUND_GRADIENT = { new Color(0xFA, 0xFB, 0xFC), new Color(0xDD, 0xE3, 0xEA) };

	/** Accelerator text of a menu item. */
	public static final Color MENUITEM_ACC_COLOR = new Color(0x70, 0x78, 0x82);

	/** Accelerator text of the selected menu item. */
	public static final Color MENUITEM_ACC_SELECTED_COLOR = new Color(0xE6, 0xEE, 0xF7);

	/** Background of the selected menu item. */
	public static final Color MENUITEM_SELECTED_COLOR = new Color(0x4A, 0x7D, 0xB5);

	/** Background of the description of a free interaction. */
	public static final Color INTERACTION_NAME_COLOR = new Color(0xF7, 0xF7, 0xEE);

	/*
	 * The arrow of the menu label: UP while the menu bar is shown, DOWN while it is hidden. RenveliaMainMenuBar compares
	 * them by reference, so each one is a single instance.
	 */
	public static final ImageIcon MAIN_MENUICON_UP = GraphicsUtilities.createImageIcon("menu_up.png", true);

	/**
	 * Static final fields are created once when the class is first used, which keeps the
	 * single-instance rule; creating new icons elsewhere would break the reference comparison.
	 */
	public static final ImageIcon MAIN_MENUICON_DOWN = GraphicsUtilities.createImageIcon("menu_down.png", true);

	public static final ImageIcon MAIN_MENUICON_UP_MOUSEOVER = GraphicsUtilities.createImageIcon("menu_up_mouseover.png", true);

	public static final ImageIcon MAIN_MENUICON_DOWN_MOUSEOVER = GraphicsUtilities.createImageIcon("menu_down_mouseover.png", true);

	/**
	 * Holds constants only; no instances.
	 */
	private MainWindowConstants() {
	}
}
