package de.belsavo.itbmta.app;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import renvelia.controller.WindowType;

/**
 * The GUI state of Renvelia, kept in <code>${user.home}/belsavoTestBench/renvelia-gui.properties</code>: whether
 * the pinned main menu is visible and the status of the detail windows, whose changes are reported to
 * {@link WindowStatusListener}s.
 */
public enum MtaGuiProperties {
	INSTANCE;

	/**
	 * Is told when the status of a detail window changes.
	 */
	public interface WindowStatusListener {
		/**
		 * @param newStatuses the status of every detail window whose status is known
		 */
		void windowsModified(Hashtable<WindowType, WindowType.Status> newStatuses);
	}

	/** Key of the menu visibility in the GUI settings file. */
	public static final String MENU_VISIBLE = "menuVisible";

	/** Key prefix of the detail windows' status in the GUI settings file. */
	private static final String WINDOW_STATUS = "window.";

	private Properties properties;
	private final Hashtable<WindowType, WindowType.Status> windowStatuses = new Hashtable<WindowType, WindowType.Status>();
	private final List<WindowStatusListener> windowStatusListeners = new ArrayList<WindowStatusListener>();

	private synchronized Properties properties() {
		if (properties == null) {
			properties = MtaProperties.load(MtaProperties.settingsFile("renvelia-gui.properties"));
		}
		return properties;
	}

	private synchronized void save() {
		MtaProperties.store(properties(), MtaProperties.settingsFile("renvelia-gui.properties"));
	}

	/**
	 * @return whether the pinned (not auto-hiding) main menu is visible; true if never stored
	 */
	public synchronized boolean isMenuVisible() {
		return Boolean.parseBoolean(properties().getProperty(MENU_VISIBLE, "true"));
	}

	/**
	 * Stores whether the pinned main menu is visible, and saves it at once.
	 */
	public synchronized void setMenuVisible(boolean visible) {
		properties().setProperty(MENU_VISIBLE, String.valueOf(visible));
		save();
	}

	public synchronized void addWindowStatusListener(WindowStatusListener listener) {
		windowStatusListeners.add(listener);
	}

	/**
	 * @return the status of the detail window as last recorded, also in an earlier session; null if never
	 */
	public synchronized WindowType.Status getWindowStatus(WindowType type) {
		final String status = properties().getProperty(WINDOW_STATUS + type.name());
		return status == null ? null : WindowType.Status.valueOf(status);
	}

	/**
	 * Records the new status of a detail window, saves it at once and tells the listeners, if the status changed.
	 */
	public void setWindowStatus(WindowType type, WindowType.Status status) {
		final Hashtable<WindowType, WindowType.Status> statuses;
		final WindowStatusListener[] listeners;
		synchronized (this) {
			if (status == windowStatuses.get(type)) {
				return;
			}
			windowStatuses.put(type, status);
			properties().setProperty(WINDOW_STATUS + type.name(), status.name());
			save();
			statuses = new Hashtable<WindowType, WindowType.Status>(windowStatuses);
			listeners = windowStatusListeners.toArray(new WindowStatusListener[windowStatusListeners.size()]);
		}
		for (WindowStatusListener listener : listeners) {
			listener.windowsModified(statuses);
		}
	}
}
