package renvelia.controller;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.KeyStroke;

/**
 * The detail windows of Renvelia. Each one has a hotkey and a menu key: <code>toString()</code> returns the
 * key suffix of its entry in the Windows menu ("menubar.menu." + toString() in Localizer scope MAIN).
 */
public enum WindowType {
	/** The description of the selected element. */
	CURRENTNODEDESCRIPTIONS("windows.description", KeyEvent.VK_1),
	/** The references of the specification. */
	SPECREFERENCES("windows.specreferences", KeyEvent.VK_2),
	/** The references added during the execution. */
	EXECREFERENCES("windows.execreferences", KeyEvent.VK_3),
	/** The user defined fields of the execution. */
	UDFSOFEXECUTION("windows.udfsofexecution", KeyEvent.VK_4);

	/**
	 * Whether a detail window is shown.
	 */
	public enum Status {
		OPEN, CLOSED
	}

	private final String menuKey;
	private final KeyStroke hotkey;

	private WindowType(final String menuKey, final int keyCode) {
		this.menuKey = menuKey;
		this.hotkey = KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
	}

	/**
	 * @return true if this window is available in this product
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * @return the hotkey that opens the window (Ctrl+Shift+1..4)
	 */
	public KeyStroke getHotkey() {
		return hotkey;
	}

	/**
	 * @return the windows offered in the Windows menu, in menu order
	 */
	public static Iterable<WindowType> usedValues() {
		return Arrays.asList(values());
	}

	/**
	 * @return the key suffix of the menu entry, e.g. "windows.description"
	 */
	@Override
	public String toString() {
		return menuKey;
	}
}
