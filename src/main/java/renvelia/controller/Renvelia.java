package renvelia.controller;

import de.belsavo.itbmta.app.MtaGuiProperties;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;

import renvelia.gui.uidesigns.detailwindow.RenveliaTreeUI;

import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The running Renvelia application and its start.
 */
public class Renvelia {
	/**
	 * The kinds Renvelia runs as.
	 */
	public enum RenveliaKind {
		/** The desktop program, started by {@link Renvelia#main(String[])}. */
		STANDALONE,
		/** Run online for SIGITORX: the report is regenerated after every verdict change. */
		ONLINE_SIGITORX
	}

	private static Renvelia activeInstance = null;

	/** The kind this instance runs as. */
	public final RenveliaKind renveliaKind;

	private Renvelia(final RenveliaKind renveliaKind) {
		this.renveliaKind = renveliaKind;
	}

	/**
	 * @return the running application, null if none runs (e.g. in tools)
	 */
	public static Renvelia getActiveInstance() {
		return activeInstance;
	}

	/**
	 * Starts Renvelia: opens the main window and, if the first argument names a file (a zip or XML file),
	 * opens it as File &gt; Open does.
	 * 
	 * @param args optional: the file to open
	 */
	public static void main(final String[] args) {
		// the instance must exist before the menu bar is built (RenveliaMainMenuBar.registerTreeActionHandlers)
		activeInstance = new Renvelia(RenveliaKind.STANDALONE);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// the test case tree relies on its UI staying a RenveliaTreeUI across updateUI()
				UIManager.put("TreeUI", RenveliaTreeUI.class.getName());
				WindowManager.createMainWindow().setVisible(true);
				// the detail windows that were open when Renvelia was last left
				for (final WindowType type : WindowType.usedValues()) {
					if (MtaGuiProperties.INSTANCE.getWindowStatus(type) == WindowType.Status.OPEN) {
						WindowManager.activateDetailWindow(type);
					}
				}
				// no file is loaded yet: the items that need one start disabled
				MtaEventHandler.fireNoFileLoaded(new MtaEvent(""));
				if (args.length > 0) {
					GlobalActions.openFiles(new File[] { new File(args[0]) });
				}
			}
		});
	}
}
