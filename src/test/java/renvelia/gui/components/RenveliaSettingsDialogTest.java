/*
 * Drives File > Preferences, File > Properties and the help from the event thread, and checks what
 * each does to the tree, the shared MtaProperties and the settings file on disk. Every GUI call
 * goes through onEdt, which runs it with invokeAndWait while a background thread hands each
 * showing modal dialog to a callback and then disposes it, so no dialog can block a test. Each
 * test opens the example afresh and answers No if an earlier test left changes to save. Tests that
 * change MtaProperties put the old values back in finally blocks, since later tests in the same
 * JVM read the same instance.
 */
package renvelia.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.gui.TcTree;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

import renvelia.controller.GlobalActions;
import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.Verdict;
import renvelia.gui.components.mainwindow.RenveliaMainMenuBar;
import renvelia.gui.uidesigns.detailwindow.RenveliaTreeUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.AWTEventListenerProxy;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.help.CSH;
import javax.help.HelpSet;
import javax.help.Map.ID;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * File &gt; Preferences, File &gt; Properties and the help, run as the menu runs them on examples/report.xml.
 */
class RenveliaSettingsDialogTest {

	/**
	 * A tree built earlier in this JVM keeps the UI delegate it was created with, so the class is
	 * registered first and updateUI then makes the tree take it.
	 */
	@BeforeAll
	static void setTreeUi() {
		// as Renvelia.main does before the tree is built (the tree may exist already in this JVM)
		UIManager.put("TreeUI", RenveliaTreeUI.class.getName());
		DataAccessor.getTree().updateUI();
	}

	/**
	 * The callback presses No on any modal dialog; when the tree has nothing to save no dialog
	 * shows and nothing is pressed, and openFiles must still report success.
	 */
	@BeforeEach
	void openExample() throws Exception {
		// a tree changed by an earlier test asks first whether to save it
		assertTrue(onEdt(() -> GlobalActions.openFiles(new File[] { new File("examples/report.xml") }),
				d -> press(d, UIManager.getString("OptionPane.noButtonText"))));
	}

	@Test
	void aSavedSettingRulesTheTreeAndIsThereAfterARestart() throws Exception {
		// The old value is read with true as the default so the finally block can restore it;
		// forcing true makes the single click in the dialog always turn propagation off.
		final String before = MtaProperties.INSTANCE.getProperty(MtaProperties.PROPAGATE, "true");
		MtaProperties.INSTANCE.setProperty(MtaProperties.PROPAGATE, "true");
		try {
			// Set on the event thread by the callback and read here after onEdt returns, so it
			// records the box as the dialog first showed it.
			final AtomicBoolean shown = new AtomicBoolean();
			onEdt(() -> {
				// The dialog is modal, so this call returns only after the callback pressed save
				// or the answerer disposed it.
				GlobalActions.openSettings.actionPerformed(null);
				return null;
			}, d -> {
				// The check box is found by its component name, which is the property key itself.
				final AbstractButton propagate = (AbstractButton) find(d, MtaProperties.PROPAGATE);
				shown.set(propagate.isSelected());
				propagate.doClick();
				press(d, "save");
			});
			assertTrue(shown.get());
			// Save has already written false into the shared instance.
			assertFalse(MtaProperties.INSTANCE.getPropagate());

			// PASS on the collapsed test case set: without propagation its test cases keep their verdicts
			final RenveliaTreeNode set = testCaseSet();
			// pass collapses the node first, so the verdict is set on the set itself.
			pass(set);
			assertEquals("PASS", set.getVerdict().getVerdictValue());
			// Without propagation the children keep the verdicts of the example: the first FAIL,
			// the second UNDEFINED.
			assertEquals("FAIL", ((RenveliaTreeNode) set.getChildAt(0)).getVerdict().getVerdictValue());
			assertEquals("UNDEFINED", ((RenveliaTreeNode) set.getChildAt(1)).getVerdict().getVerdictValue());

			// a restart reads the settings file
			final Properties saved = new Properties();
			// A restart reads this file, so reading it here shows the save reached the disk and
			// not only memory.
			final InputStream in = new FileInputStream(
					new File(System.getProperty("user.home"), "belsavoTestBench/renvelia.properties"));
			try {
				saved.load(in);
			} finally {
				in.close();
			}
			assertEquals("false", saved.getProperty(MtaProperties.PROPAGATE));
		} finally {
			MtaProperties.INSTANCE.setProperty(MtaProperties.PROPAGATE, before);
		}
	}

	@Test
	void filePropertiesCountTheVerdictsOfTheFileAndFollowThem() throws Exception {
		// The unchanged example: its single test case set is FAIL, and of its two test cases one
		// is FAIL and one UNDEFINED.
		assertEquals("File: protocol.xml\nTest themes: 3\nTest case sets: 1\n"
				+ "    PASS 0, FAIL 1, CHECK 0, WARN 0, BLOCKED/SKIPPED 0, UNDEFINED 0\nTest cases: 2\n"
				+ "    PASS 0, FAIL 1, CHECK 0, WARN 0, BLOCKED/SKIPPED 0, UNDEFINED 1", fileProperties());

		// PASS on the second test case, set as in the Preferences: no question, no parameter to confirm first
		final RenveliaTreeNode testCase = (RenveliaTreeNode) testCaseSet().getChildAt(1);
		// Parallel arrays: index 0 is the propagation behaviour, index 1 the call-by-reference
		// check, and the finally block restores both even when pass fails.
		final String[] keys = { MtaProperties.VERDICT_PROPAGATION_BEHAVIOR, MtaProperties.CHECK_CALLBYREF_MANDATORY };
		final String[] before = { MtaProperties.INSTANCE.getVerdictPropagationBehavior(),
				String.valueOf(MtaProperties.INSTANCE.getCheckCallbyRefMandatory()) };
		MtaProperties.INSTANCE.setProperty(keys[0], "overwrite");
		MtaProperties.INSTANCE.setProperty(keys[1], "false");
		try {
			pass(testCase);
		} finally {
			MtaProperties.INSTANCE.setProperty(keys[0], before[0]);
			MtaProperties.INSTANCE.setProperty(keys[1], before[1]);
		}
		assertEquals("PASS", testCase.getVerdict().getVerdictValue());
		// One PASS has replaced the UNDEFINED: PASS 1, FAIL 1, UNDEFINED 0.
		assertTrue(fileProperties().endsWith("Test cases: 2\n"
				+ "    PASS 1, FAIL 1, CHECK 0, WARN 0, BLOCKED/SKIPPED 0, UNDEFINED 0"), fileProperties());

		// the parameter table resets the verdicts of the first test case when another representative is chosen
		onEdt(() -> {
			((RenveliaTreeNode) testCaseSet().getChildAt(0)).restoreVerdict();
			// The empty callback closes any dialog restoreVerdict opens without answering it.
			return null;
		}, d -> { });
		// The first test case's FAIL has gone back to UNDEFINED, while the second keeps its PASS.
		assertTrue(fileProperties().endsWith("Test cases: 2\n"
				+ "    PASS 1, FAIL 0, CHECK 0, WARN 0, BLOCKED/SKIPPED 0, UNDEFINED 1"), fileProperties());
	}

	@Test
	void theHelpSetHasAPageForEveryHelpIdOfTheMenuAndF1ShowsIt() throws Exception {
		// getAWTEventListeners returns proxies, so they are unwrapped to compare the listeners
		// before and after the extra menu bar is built.
		final List<AWTEventListener> hotKeys = new ArrayList<AWTEventListener>();
		for (final AWTEventListener listener : Toolkit.getDefaultToolkit().getAWTEventListeners()) {
			hotKeys.add(((AWTEventListenerProxy) listener).getListener());
		}
		// The constructor is run as the Callable on the event thread; any dialog it raises is
		// closed unanswered.
		final RenveliaMainMenuBar menuBar = onEdt(RenveliaMainMenuBar::new, d -> { });
		for (final AWTEventListener listener : Toolkit.getDefaultToolkit().getAWTEventListeners()) {
			if (!hotKeys.contains(((AWTEventListenerProxy) listener).getListener())) {
				// this extra bar must not run the hotkeys of later tests
				Toolkit.getDefaultToolkit().removeAWTEventListener(((AWTEventListenerProxy) listener).getListener());
			}
		}
		// Each top-level menu's id is added as it is, while item ids are added only when set and
		// not yet listed; seven are expected in all.
		final List<String> ids = new ArrayList<String>();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			ids.add(CSH.getHelpIDString(menuBar.getMenu(i)));
			for (final Component item : menuBar.getMenu(i).getMenuComponents()) {
				final String id = CSH.getHelpIDString(item);
				if (id != null && !ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		assertEquals(7, ids.size(), ids.toString());
		final ClassLoader loader = getClass().getClassLoader();
		// The help set is loaded from the class path; each id must be valid in the combined map
		// and its page must open, which fails if the page is absent.
		final HelpSet helpSet = new HelpSet(loader, HelpSet.findHelpSet(loader, "renvelia/help/renvelia.hs"));
		for (final String id : ids) {
			assertTrue(helpSet.getCombinedMap().isValidID(id, helpSet), id);
			helpSet.getCombinedMap().getURLFromID(ID.create(id, helpSet)).openStream().close();
		}

		// F1 on the File menu: the help window, no error message
		final AtomicBoolean error = new AtomicBoolean();
		onEdt(() -> {
			// The File menu is the event source; any modal dialog during the call counts as an
			// error message.
			GlobalActions.showHelp.actionPerformed(new ActionEvent(menuBar.getMenu(0), ActionEvent.ACTION_PERFORMED, ""));
			return null;
		}, d -> error.set(true));
		assertFalse(error.get());
		boolean shown = false;
		// The help frame is disposed once found, so it is not left open for later tests.
		for (final Window window : Window.getWindows()) {
			if (window instanceof Frame && "Renvelia Help".equals(((Frame) window).getTitle()) && window.isShowing()) {
				shown = true;
				window.dispose();
			}
		}
		assertTrue(shown);
	}

	/** @return the text that File &gt; Properties shows */
	private static String fileProperties() throws Exception {
		// The callback runs on the event thread; this reference carries the message out to the
		// test thread.
		final AtomicReference<Object> message = new AtomicReference<Object>();
		onEdt(() -> {
			GlobalActions.showFileInfo.actionPerformed(null);
			return null;
		}, d -> {
			// A null name makes find return the first JOptionPane inside the dialog.
			message.set(((JOptionPane) find(d, null)).getMessage());
			press(d, "OK");
		});
		return (String) message.get();
	}

	/** The Pass button on the node, collapsed so that the verdict is its own. */
	private static void pass(final RenveliaTreeNode node) throws Exception {
		// assignVerdict must return true, and any dialog it raises is closed without an answer.
		assertTrue(onEdt(() -> {
			final TcTree tree = DataAccessor.getTree();
			tree.collapsePath(new TreePath(node.getPath()));
			tree.setSelectionPath(new TreePath(node.getPath()));
			return tree.assignVerdict(Verdict.PASS, false, true);
		}, d -> { }));
	}

	/**
	 * The first child at three levels down is the example's one test case set; its children 0 and
	 * 1 are the two test cases.
	 */
	private static RenveliaTreeNode testCaseSet() {
		return (RenveliaTreeNode) DataAccessor.getTree().getTcDataModel().getRoot().getChildAt(0).getChildAt(0)
				.getChildAt(0);
	}

	/**
	 * Runs the call on the event thread; meanwhile the user answers each modal dialog that shows.
	 */
	private static <T> T onEdt(final Callable<T> call, final Consumer<JDialog> user) throws Exception {
		// done stops the answerer; failure keeps only the first throwable from either thread.
		final AtomicBoolean done = new AtomicBoolean();
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		final Thread answerer = new Thread(() -> {
			while (!done.get()) {
				for (final Window window : Window.getWindows()) {
					// Polled every 100 ms; only showing modal JDialogs are answered.
					if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()) {
						// While the call waits in a modal dialog, that dialog's event loop still
						// dispatches this event on the event thread.
						SwingUtilities.invokeLater(() -> {
							try {
								// The dialog may have closed between the poll and this run, or
								// been queued by more than one poll.
								if (window.isShowing()) {
									user.accept((JDialog) window);
								}
							} catch (Throwable e) {
								failure.compareAndSet(null, e);
							} finally {
								window.dispose(); // a dialog left open would block the test
							}
						});
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Interruption ends the answerer.
					return;
				}
			}
		});
		answerer.start();
		final AtomicReference<T> result = new AtomicReference<T>();
		try {
			// A throwable from the call is stored, not thrown, so the finally block still stops
			// the answerer.
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(call.call());
				} catch (Throwable e) {
					failure.compareAndSet(null, e);
				}
			});
		} finally {
			done.set(true);
			// Waits for the answerer thread to end, so it polls no more after the call has
			// returned.
			answerer.join();
		}
		// Errors such as failed assertions are thrown as they are, so JUnit reports them directly;
		// other throwables are wrapped.
		if (failure.get() instanceof Error) {
			throw (Error) failure.get();
		} else if (failure.get() != null) {
			throw new IllegalStateException(failure.get());
		}
		return result.get();
	}

	private static void press(final Container dialog, final String button) {
		final Component found = find(dialog, button);
		// A missing button is ignored; the answerer disposes the dialog anyway.
		if (found instanceof AbstractButton) {
			((AbstractButton) found).doClick();
		}
	}

	/**
	 * @return the component named or labelled so, or with name null the option pane
	 */
	private static Component find(final Container container, final String name) {
		// Depth-first and in order, returning the first match: a JOptionPane when name is null,
		// otherwise a component with that name or a button with that text.
		for (final Component child : container.getComponents()) {
			if (name == null ? child instanceof JOptionPane
					: name.equals(child.getName())
							|| child instanceof AbstractButton && name.equals(((AbstractButton) child).getText())) {
				return child;
			}
			if (child instanceof Container) {
				final Component found = find((Container) child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
