package renvelia.gui.uidesigns.constants;

import java.awt.Color;
import java.awt.Font;

/**
 * The central fonts and colours of the Renvelia windows.
 */
public final class WindowConstants {

	/** Text colour on light backgrounds. */
	public static final Color DARK_FONT_COLOR = new Color(0x33, 0x33, 0x33);

	/** Text colour on dark backgrounds, e.g. the menu label. */
	public static final Color BRIGHT_FONT_COLOR = new Color(0xF2, 0xF2, 0xF2);

	/** Border around the window contents. */
	public static final Color WINDOW_BORDER_COLOR = new Color(0x9A, 0xA5, 0xB1);

	/** Darker border and separator lines. */
	public static final Color DARK_BORDER_COLOR = new Color(0x5F, 0x6B, 0x78);

	/** Text colour of read-only or disabled fields. */
	public static final Color DISABLE_TEXT_COLOR = new Color(0x80, 0x80, 0x80);

	/**
	 * Plain 12 point SansSerif; BOLD_FONT and ITALIC_FONT keep this family and size and differ
	 * only in style.
	 */
	public static final Font NORMAL_FONT = new Font("SansSerif", Font.PLAIN, 12);

	/**
	 * Same family and style as NORMAL_FONT, one point larger.
	 */
	public static final Font BIGGER_FONT = new Font("SansSerif", Font.PLAIN, 13);

	/** Confirmed mandatory call-by-reference values. */
	public static final Font BOLD_FONT = new Font("SansSerif", Font.BOLD, 12);

	/** Undefined and unconfirmed values. */
	public static final Font ITALIC_FONT = new Font("SansSerif", Font.ITALIC, 12);

	/**
	 * Holds constants only, so it is never instantiated.
	 */
	private WindowConstants() {
	}
}
