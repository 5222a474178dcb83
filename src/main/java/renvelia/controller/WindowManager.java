package renvelia.controller;

import de.belsavo.itbmta.app.MtaGuiProperties;

import renvelia.gui.components.detailwindow.RenveliaBasicDetailWindow;
import renvelia.gui.components.detailwindow.RenveliaCurrentNodeDescriptionWindow;
import renvelia.gui.components.detailwindow.RenveliaExecRefWindows;
import renvelia.gui.components.detailwindow.RenveliaReferencesWindow;
import renvelia.gui.components.detailwindow.RenveliaUDFsExecutionWindow;
import renvelia.gui.components.mainwindow.RenveliaMainWindow;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;

/**
 * Registry of the main window and of the detail windows, one per {@link WindowType}.
 */
public final class WindowManager {
	private static RenveliaMainWindow mainWindow = null;

	private static final Hashtable<WindowType, RenveliaBasicDetailWindow> detailWindows = new Hashtable<WindowType, RenveliaBasicDetailWindow>();

	private WindowManager() {
	}

	/**
	 * @return the main window, null before {@link #createMainWindow()}
	 */
	public static RenveliaMainWindow mainWindow() {
		return mainWindow;
	}

	/**
	 * Creates the main window and, hidden, the enabled detail windows, so that they follow the selection
	 * from the start. The tree (and its data model) is created first by the main window, so that it
	 * registers at the event bus before the detail windows do.
	 * 
	 * @return the new main window
	 */
	static RenveliaMainWindow createMainWindow() {
		mainWindow = new RenveliaMainWindow();
		for (final WindowType type : WindowType.values()) {
			if (type.isEnabled()) {
				createDetailWindow(type);
			}
		}
		return mainWindow;
	}

	/**
	 * @param type the window type
	 * @return the detail window of that type, null if it has not been created
	 */
	public static RenveliaBasicDetailWindow getDetailWindow(final WindowType type) {
		return detailWindows.get(type);
	}

	/**
	 * Shows the detail window of the type (creating it if needed) and brings it to the front.
	 * 
	 * @param type the window type
	 */
	public static void activateDetailWindow(final WindowType type) {
		activateDetailWindow(type, false);
	}

	/**
	 * Shows the detail window of the type (creating it if needed) and brings it to the front. Only when
	 * triggered by a hotkey does it take the keyboard focus; otherwise the focus stays where it is.
	 * 
	 * @param type the window type
	 * @param triggeredByKey true if a hotkey asked for the window
	 */
	public static void activateDetailWindow(final WindowType type, final boolean triggeredByKey) {
		if (!type.isEnabled()) {
			return;
		}
		RenveliaBasicDetailWindow window = detailWindows.get(type);
		if (window == null) {
			window = createDetailWindow(type);
		}
		window.setAutoRequestFocus(triggeredByKey);
		window.setVisible(true);
		window.toFront();
		if (triggeredByKey) {
			window.requestFocus();
		}
	}

	private static RenveliaBasicDetailWindow createDetailWindow(final WindowType type) {
		final RenveliaBasicDetailWindow window;
		switch (type) {
		case CURRENTNODEDESCRIPTIONS:
			window = new RenveliaCurrentNodeDescriptionWindow();
			break;
		case SPECREFERENCES:
			window = new RenveliaReferencesWindow();
			break;
		case EXECREFERENCES:
			window = new RenveliaExecRefWindows();
			break;
		case UDFSOFEXECUTION:
			window = new RenveliaUDFsExecutionWindow();
			break;
		default:
			throw new IllegalArgumentException("Unknown window type " + type);
		}
		window.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(final ComponentEvent e) {
				MtaGuiProperties.INSTANCE.setWindowStatus(type, WindowType.Status.OPEN);
			}

			@Override
			public void componentHidden(final ComponentEvent e) {
				MtaGuiProperties.INSTANCE.setWindowStatus(type, WindowType.Status.CLOSED);
			}
		});
		detailWindows.put(type, window);
		return window;
	}
}
