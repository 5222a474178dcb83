package renvelia.gui.uidesigns.constants;

import renvelia.gui.uidesigns.util.GraphicsUtilities;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Selection colours and the icons of single elements.
 */
public final class ElementConstants {

	/** Background of selected elements; white text is drawn on it. */
	public static final Color SELECTION_BACKGROUND = new Color(0x3B, 0x6E, 0xA8);

	/** A lighter selection background; white text is drawn on it as well. */
	public static final Color LIGHT_SELECTION_BACKGROUND = new Color(0x6A, 0x96, 0xC8);

	/** The file of a reference exists. */
	public static final ImageIcon REFS_AVAILABLE = GraphicsUtilities.createImageIcon("refs_available.png", false);

	/** The file of a reference is missing. */
	public static final ImageIcon REFS_NOT_AVAILABLE = GraphicsUtilities.createImageIcon("refs_not_available.png", false);

	private ElementConstants() {
	}
}
