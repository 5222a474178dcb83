package renvelia.gui.uidesigns.constants;

import java.awt.Color;

/**
 * Colours of buttons and highlights.
 */
public final class ButtonConstants {

	/** Border and highlight of mandatory call-by-reference parameters. */
	public static final Color DETAILS_POPUP_HIGHLIGHT = new Color(0xF0, 0x8C, 0x1E);

	private ButtonConstants() {
	}
}
