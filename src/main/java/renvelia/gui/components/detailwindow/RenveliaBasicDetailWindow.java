package renvelia.gui.components.detailwindow;

import renvelia.controller.WindowManager;
import renvelia.controller.WindowType;
import renvelia.gui.components.RenveliaWindow;

import javax.swing.JDialog;

/**
 * The common frame of the separate detail windows: a non-modal dialog owned by the main window
 * that is hidden, not disposed, when it is closed.
 */
public abstract class RenveliaBasicDetailWindow extends JDialog implements RenveliaWindow {
	private static final long serialVersionUID = 1L;

	/**
	 * @param type
	 *            the kind of the window
	 * @param title
	 *            the localized window title
	 */
	protected RenveliaBasicDetailWindow(WindowType type, String title) {
		super(WindowManager.mainWindow(), title);
		setName(type.name());
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setSize(450, 300);
		setLocationByPlatform(true);
	}
}
