/*
 * Drives the running Swing program through its static GlobalActions, DataAccessor and
 * WindowManager, with each test step run on the event dispatch thread through onEdt. A modal
 * dialog blocks the job that opened it, so answering starts a Swing Timer. The dialog's own event
 * loop keeps dispatching the timer's events, and the timer presses the expected buttons or
 * approves file choosers in order, recording each dialog title in the shared list asked. Program
 * state outlives single tests: main runs once before all of them, and before each one the tree is
 * marked current and the file is closed, so that close asks nothing. Nodes are found by label
 * under the first test case set, and verdicts are read from them.
 */
package renvelia.controller;

import static org.junit.jupiter.api.Assertions.*;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.exception.MtaException;
import de.belsavo.itbmta.gui.TcTree;
import de.belsavo.itbmta.gui.tree.Parameter;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.VerdictPopup;

import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.RenveliaWorkSpace;
import renvelia.gui.components.mainwindow.RenveliaMainMenuBar;
import renvelia.gui.Localizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.AWTEventListenerProxy;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program as main starts it: File menu, verdict popup, keys and the dialogs that ask the user (answered
 * by pressing their buttons).
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // a dialog left open fails, not hangs
class RenveliaStartTest {
	/**
	 * Relative path: the tests expect the project root as working directory.
	 */
	private static final File REPORT = new File("examples/report.xml");
	/**
	 * Labels of the two test case nodes, one per parameter combination of the report.
	 */
	private static final String TC1 = "1. Test case";
	private static final String TC2 = "2. Test case";

	/** The titles of the dialogs answered so far. */
	private static final List<String> asked = new ArrayList<String>();

	/**
	 * A new folder per test, so saved zips never meet files from another test.
	 */
	@TempDir
	File dir;

	/**
	 * Unlike Runnable, run may throw checked exceptions and assertion errors, which onEdt passes
	 * on to the test thread.
	 */
	private interface Job {
		void run() throws Throwable;
	}

	@BeforeAll
	static void start() throws Throwable {
		// main opens the main window, presumably asynchronously, so the check runs in a later EDT
		// task.
		Renvelia.main(new String[0]);
		onEdt(() -> assertTrue(WindowManager.mainWindow().isShowing()));
		// the default settings, which other tests may have changed
		MtaProperties.INSTANCE.setProperty(MtaProperties.PROPAGATE, "true");
		MtaProperties.INSTANCE.setProperty(MtaProperties.VERDICT_PROPAGATION_BEHAVIOR, "");
		MtaProperties.INSTANCE.setProperty(MtaProperties.CHECK_CALLBYREF_MANDATORY, "true");
	}

	@BeforeEach
	void closeTheFile() throws Throwable {
		onEdt(() -> {
			// the changes of the last test are dropped
			DataAccessor.getTree().setCurrent(true);
			// The tree was just marked current, so closing does not ask about unsaved changes.
			GlobalActions.closeFile.actionPerformed(null);
			asked.clear();
		});
	}

	@Test
	void openSetVerdictFromPopupSaveAndReopen() throws Throwable {
		onEdt(() -> {
			// the "Menu" label shows (or hides) the menu bar
			final RenveliaMainMenuBar bar = WindowManager.mainWindow().getRenveliaMainMenuBar();
			final boolean shown = bar.isShowing();
			final Component label = bar.getMenuLabel();
			// Any click on the menu label toggles the menu bar, so the test checks the opposite of
			// the earlier state.
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			assertEquals(!shown, bar.isShowing());
			// Without a loaded file, "Save as" is disabled. Opening the report enables it.
			assertFalse(GlobalActions.saveAsNewLogFile.isEnabled());

			assertTrue(GlobalActions.openFiles(new File[] { REPORT }));
			assertTrue(GlobalActions.saveAsNewLogFile.isEnabled());
			final TcTree tree = DataAccessor.getTree();
			assertTrue(tree.isCurrent());
			choose(node(TC1, "Prepare the shop", "Open shop"), "PASS");
			assertEquals("PASS", verdict(TC1, "Prepare the shop", "Open shop"));
			// Setting a verdict marks the tree as changed (not current).
			assertFalse(tree.isCurrent());

			final File zip = new File(dir, "run.zip");
			// Saving the workspace marks the tree current again and writes the protocol under
			// protocols/ in the zip.
			assertTrue(GlobalActions.saveWorkSpace(zip));
			assertTrue(tree.isCurrent());
			try (ZipFile saved = new ZipFile(zip)) {
				assertNotNull(saved.getEntry("protocols/protocol.xml"));
			}

			// File > Close asks nothing after saving; the zip reopens with the verdict
			GlobalActions.closeFile.actionPerformed(null);
			assertFalse(tree.getTcDataModel().isFileLoaded());
			assertTrue(GlobalActions.openFiles(new File[] { zip }));
			assertTrue(tree.isCurrent());
			assertEquals("PASS", verdict(TC1, "Prepare the shop", "Open shop"));
			// The second test case was never touched, so its call keeps UNDEFINED after the
			// reload.
			assertEquals("UNDEFINED", verdict(TC2, "Prepare the shop", "Open shop"));

			// File > Save writes into the opened zip, without asking for a file
			choose(node(TC2, "Prepare the shop", "Open shop"), "WARN");
			GlobalActions.saveLogProtocolFile.actionPerformed(null);
			assertTrue(GlobalActions.openFiles(new File[] { zip }));
			assertEquals("WARN", verdict(TC2, "Prepare the shop", "Open shop"));
			// No dialog opened during this whole test, since every step ran without answering.
			assertEquals(Collections.emptyList(), asked);
		});
	}

	@Test
	void closeAndExitAskToSaveChanges() throws Throwable {
		onEdt(() -> {
			assertTrue(GlobalActions.openFiles(new File[] { REPORT }));
			choose(node(TC1, "Clean up", "Log out"), "BLOCKED");

			// With unsaved changes, both Close and Exit ask to save. Cancel leaves the file loaded
			// and the window open.
			answering(() -> GlobalActions.closeFile.actionPerformed(null), option("cancel"));
			answering(() -> GlobalActions.closeRenvelia.actionPerformed(null), option("cancel"));
			assertTrue(WindowManager.mainWindow().isShowing());
			assertTrue(DataAccessor.getTree().getTcDataModel().isFileLoaded());
			assertEquals(Arrays.asList(text("file.save.changes.title"), text("file.save.changes.title")), asked);

			// a workspace from an XML file is saved as a zip that the user chooses
			final File chosen = new File(dir, "closed");
			// "yes" leads to a file chooser. The chosen name "closed" is saved as closed.zip, as
			// the open below shows.
			answering(() -> GlobalActions.closeFile.actionPerformed(null), option("yes"), chosen);
			assertFalse(DataAccessor.getTree().getTcDataModel().isFileLoaded());
			assertTrue(GlobalActions.openFiles(new File[] { new File(dir, "closed.zip") }));
			assertEquals("BLOCKED", verdict(TC1, "Clean up", "Log out"));
		});
	}

	@Test
	void testCaseVerdictAsksForParametersAndPropagation() throws Throwable {
		onEdt(() -> {
			assertTrue(GlobalActions.openFiles(new File[] { REPORT }));
			// The test case has an unconfirmed mandatory call-by-reference parameter, so PASS is
			// refused with a dialog and the verdict stays FAIL.
			answering(() -> choose(node(TC1), "PASS"), option("ok"));
			assertEquals(Collections.singletonList(text("mandatorycbr.title")), asked);
			assertEquals("FAIL", verdict(TC1));

			confirm(node(TC1), "OrderId");
			// Once OrderId is confirmed, PASS is accepted. The propagation dialog's overwrite
			// choice also sets PASS on the calls below.
			answering(() -> choose(node(TC1), "PASS"), text("propagation.options.overwrite"));
			assertEquals(text("propagation.options.title"), asked.get(1));
			assertEquals("PASS", verdict(TC1));
			assertEquals("PASS", verdict(TC1, "Pay the order", "Enter the card", "Enter amount"));

			// a verdict for the set asks before it overwrites the executed (hidden) test case
			MtaProperties.INSTANCE.setProperty(MtaProperties.SHOW_NOT_PERFORMED_TC_ONLY, "true");
			try {
				confirm(node(TC2), "OrderId");
				// The set's verdict first asks about propagation (overwrite), then asks whether to
				// overwrite the hidden executed test case. "no" keeps PASS on the first test case
				// while the second gets CHECK.
				answering(() -> choose(node(), "CHECK"), text("propagation.options.overwrite"), option("no"));
			} finally {
				MtaProperties.INSTANCE.setProperty(MtaProperties.SHOW_NOT_PERFORMED_TC_ONLY, "false");
			}
			// asked holds four titles by now: the mandatory check, two propagation prompts and
			// this question at index 3.
			assertEquals(text("propagateverdict.title"), asked.get(3));
			assertEquals("PASS", verdict(TC1));
			assertEquals("CHECK", verdict(TC2));
		});
	}

	@Test
	void falsePreconditionAsksToSkip() throws Throwable {
		final String report = new String(Files.readAllBytes(REPORT.toPath()), StandardCharsets.UTF_8);
		final File withPrecondition = new File(dir, "report.xml");
		// Gives the "Log out" call a FALSE precondition. The copy goes to the temp folder, so the
		// example file stays unchanged.
		Files.write(withPrecondition.toPath(), report.replace("<metawordCall id=\"MW-14\" name=\"Log out\" type=\"F\"/>",
				"<metawordCall id=\"MW-14\" name=\"Log out\" type=\"F\">"
						+ "<precondition name=\"Order stored\" value=\"FALSE\" path=\"Shop/Orders\"/></metawordCall>")
				.getBytes(StandardCharsets.UTF_8));
		onEdt(() -> {
			assertTrue(GlobalActions.openFiles(new File[] { withPrecondition }));
			final TcTree tree = DataAccessor.getTree();
			// Selecting a call with a false precondition asks whether to skip it. Skipping sets
			// BLOCKED, and not skipping leaves UNDEFINED, as the second selection shows.
			answering(() -> tree.setSelectionPath(new TreePath(node(TC1, "Clean up", "Log out").getPath())),
					text("skipprecondition.skip"));
			assertEquals("BLOCKED", verdict(TC1, "Clean up", "Log out"));
			answering(() -> tree.setSelectionPath(new TreePath(node(TC2, "Clean up", "Log out").getPath())),
					text("skipprecondition.dontskip"));
			assertEquals("UNDEFINED", verdict(TC2, "Clean up", "Log out"));
			assertEquals(Arrays.asList(text("skipprecondition.title"), text("skipprecondition.title")), asked);
		});
	}

	@Test
	void aHotKeyLetGoWhileItsDialogIsOpenWorksAgain() throws Throwable {
		onEdt(() -> {
			assertTrue(GlobalActions.openFiles(new File[] { REPORT }));
			final TcTree tree = DataAccessor.getTree();
			// Toolkit listeners registered for an event mask come back wrapped in
			// AWTEventListenerProxy. The menu hot-key listener is picked out by its class name.
			final AWTEventListener hotKeys = Arrays.stream(Toolkit.getDefaultToolkit().getAWTEventListeners())
					.map(listener -> ((AWTEventListenerProxy) listener).getListener())
					.filter(listener -> listener.getClass().getName().endsWith("MenuHotKeyListener")).findFirst().get();
			final int ctrlShift = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
			// Two rounds: the second Ctrl+Shift+S only opens the chooser again if the key release
			// during the first dialog was taken into account.
			for (int i = 0; i < 2; i++) {
				// Ctrl+Shift+S, let go while the Save as dialog is open
				final Timer release = new Timer(10, e -> hotKeys.eventDispatched(
						new KeyEvent(tree, KeyEvent.KEY_RELEASED, 0, ctrlShift, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED)));
				release.setRepeats(false);
				release.start();
				// The chooser's cancel button text comes from the look and feel, so it matches
				// whatever language is active.
				answering(() -> hotKeys.eventDispatched(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, ctrlShift,
						KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED)), UIManager.getString("FileChooser.cancelButtonText"));
			}
		});
	}

	@Test
	void keysMoveTheSelection() throws Throwable {
		onEdt(() -> {
			assertTrue(GlobalActions.openFiles(new File[] { REPORT }));
			final TcTree tree = DataAccessor.getTree();
			tree.setSelectionRow(0);
			// keyPressed is called directly, so the tree needs no keyboard focus.
			press(tree, KeyEvent.VK_DOWN, 0);
			assertEquals(1, tree.getLeadSelectionRow());
			press(tree, KeyEvent.VK_END, 0);
			assertEquals(tree.getRowCount() - 1, tree.getLeadSelectionRow());
			press(tree, KeyEvent.VK_HOME, 0);
			assertEquals(0, tree.getLeadSelectionRow());
			tree.setSelectionPath(new TreePath(node(TC1, "Prepare the shop", "Open shop").getPath()));
			// Ctrl+Down from a call inside the first test case moves the selection to the next
			// test case node.
			press(tree, KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
			assertEquals(node(TC2), tree.getCurrentSelection());
		});
	}

	@Test
	void openAndSaveRefuseWhatDoesNotFit() throws Throwable {
		// pom.xml in the working directory is XML but not a report.
		final File notAReport = new File("pom.xml");
		onEdt(() -> {
			// not a report; a report with a protocol that is no protocol
			answering(() -> assertFalse(GlobalActions.openFiles(new File[] { notAReport })), option("ok"));
			// A report followed by a file that is no protocol fails the whole open as well.
			answering(() -> assertFalse(GlobalActions.openFiles(new File[] { REPORT, notAReport })), option("ok"));
			// a zip without report.xml leaves nothing for the next file's zip
			final File notes = new File(dir, "notes.zip");
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(notes))) {
				zip.putNextEntry(new ZipEntry("notes.txt"));
			}
			answering(() -> assertFalse(GlobalActions.openFiles(new File[] { notes })), option("ok"));
			// After the failed zip, neither a file nor an active workspace is left.
			assertFalse(DataAccessor.getTree().getTcDataModel().isFileLoaded());
			assertFalse(DataAccessor.getWorkSpace().isActive());
			// a zip with an entry that leads out of the workspace folder
			final File escaping = new File(dir, "escaping.zip");
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(escaping))) {
				// The second entry name contains "..", so extracting it would land above the
				// workspace folder. The open must fail, and no escaped.txt may appear beside the
				// tmp folder under user.home.
				zip.putNextEntry(new ZipEntry("report.xml"));
				zip.write(Files.readAllBytes(REPORT.toPath()));
				zip.putNextEntry(new ZipEntry("../escaped.txt"));
			}
			answering(() -> assertFalse(GlobalActions.openFiles(new File[] { escaping })), option("ok"));
			assertFalse(new File(System.getProperty("user.home"), "belsavoTestBench/tmp/escaped.txt").exists());

			// a protocol whose interaction differs from the report's is not applied
			assertTrue(GlobalActions.openFiles(new File[] { REPORT }));
			choose(node(TC1, "Prepare the shop", "Open shop"), "PASS");
			final File protocols = DataAccessor.getWorkSpace().protocolsDir();
			assertTrue(GlobalActions.saveWorkSpace(new File(dir, "run.zip")));
			try (ZipFile saved = new ZipFile(new File(dir, "run.zip"))) {
				// The notes.txt of the earlier failed zip must not end up in the newly saved
				// workspace.
				assertNull(saved.getEntry("notes.txt"));
			}
			final File other = new File(dir, "other");
			assertTrue(other.mkdir());
			// Copies each protocol file into another folder with a changed description, so it no
			// longer matches the report.
			for (final File file : protocols.listFiles()) {
				final String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				Files.write(new File(other, file.getName()).toPath(), xml.replaceFirst(
						"<description></description>", "<description>Another shop</description>")
						.getBytes(StandardCharsets.UTF_8));
			}
			// The open succeeds but reports inconsistencies and does not apply the protocol, so
			// the saved PASS is missing.
			answering(() -> assertTrue(GlobalActions.openFiles(new File[] { REPORT, new File(other, "protocol.xml") })),
					option("ok"));
			assertEquals("UNDEFINED", verdict(TC1, "Prepare the shop", "Open shop"));

			// a zip that cannot be written
			choose(node(TC1, "Prepare the shop", "Open shop"), "PASS");
			// The parent folder "missing" does not exist, so the save fails with a dialog and the
			// tree stays not current.
			answering(() -> assertFalse(GlobalActions.saveWorkSpace(new File(dir, "missing/run.zip"))), option("ok"));
			assertFalse(DataAccessor.getTree().isCurrent());
			// The four open errors, the inconsistency notice and the failed save, in the order
			// they appeared.
			assertEquals(Arrays.asList(text("file.open.error.title"), text("file.open.error.title"),
					text("file.open.error.title"), text("file.open.error.title"), text("file.protocol.inconsistencies.title"),
					text("file.save.title")), asked);
		});
	}

	@Test
	void aWorkspaceFolderThatCannotBeMadeFailsTheOpen() throws Throwable {
		final String home = System.getProperty("user.home");
		// A plain file named tmp stands where the workspace folder must go. Pointing user.home at
		// the temp folder makes the workspace fail to create it.
		assertTrue(new File(dir, "belsavoTestBench").mkdir() && new File(dir, "belsavoTestBench/tmp").createNewFile());
		System.setProperty("user.home", dir.getPath());
		try {
			assertThrows(MtaException.class, () -> new RenveliaWorkSpace().initWithXmlFiles(REPORT, null));
		} finally {
			// Restored in finally, so a failure cannot leave a changed user.home for later tests.
			System.setProperty("user.home", home);
		}
	}

	/** Right-clicks the node in the tree and chooses the item of the verdict popup with the action command. */
	private static void choose(final RenveliaTreeNode node, final String command) {
		final TcTree tree = DataAccessor.getTree();
		final TreePath path = new TreePath(node.getPath());
		tree.scrollPathToVisible(path);
		final Rectangle bounds = tree.getPathBounds(path);
		// A right-button press at 4 px into the row, half its height down, with popupTrigger set
		// so the tree opens its verdict popup.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, bounds.x + 4, bounds.y + bounds.height / 2, 1, true, MouseEvent.BUTTON3));
		// The popup is searched through all windows, since it may be placed in its own window or
		// inside the main window.
		final VerdictPopup popup = (VerdictPopup) find(c -> c instanceof VerdictPopup && c.isShowing(),
				Window.getWindows());
		final JMenuItem item = (JMenuItem) find(c -> c instanceof JMenuItem
				&& command.equals(((JMenuItem) c).getActionCommand()), popup);
		// The popup is hidden first, so it does not stay open after the item's action runs.
		popup.setVisible(false);
		item.doClick(0);
	}

	/**
	 * Runs the job while a timer answers the modal dialogs it opens, one after the other: a String presses
	 * the button with that text, a File is chosen in a file chooser.
	 */
	private static void answering(final Job job, final Object... answers) throws Throwable {
		// The answers are used front first. An entry is removed only when its dialog control is
		// found.
		final List<Object> open = new ArrayList<Object>(Arrays.asList(answers));
		// The 50 ms timer fires on the EDT, and the modal dialog's event loop keeps dispatching it
		// while job.run is blocked.
		final Timer timer = new Timer(50, null);
		timer.addActionListener(e -> {
			for (final Window window : Window.getWindows()) {
				if (open.isEmpty() || !(window instanceof Dialog) || !window.isShowing()) {
					continue;
				}
				final Object answer = open.get(0);
				// A File answer targets the first JFileChooser in the dialog. A String answer
				// targets the button with exactly that text.
				final Component target = find(c -> answer instanceof File ? c instanceof JFileChooser
						: c instanceof AbstractButton && answer.equals(((AbstractButton) c).getText()), window);
				// If the dialog's controls are not showing yet, nothing is consumed and the next
				// tick tries again.
				if (target != null) {
					open.remove(0);
					asked.add(((Dialog) window).getTitle());
					if (target instanceof JFileChooser) {
						((JFileChooser) target).setSelectedFile((File) answer);
						((JFileChooser) target).approveSelection();
					} else {
						((AbstractButton) target).doClick(0);
					}
				}
			}
		});
		timer.start();
		try {
			job.run();
		} finally {
			// The timer stops even when the job fails, so it cannot answer dialogs of a later
			// test.
			timer.stop();
		}
		// Any answer left over means an expected dialog never showed.
		assertEquals(Collections.emptyList(), open, "dialogs not shown");
	}

	/**
	 * Depth-first search over the components and their children. It returns the first match, or
	 * null if none.
	 */
	private static Component find(final Predicate<Component> test, final Component... components) {
		for (final Component component : components) {
			final Component found = test.test(component) ? component
					: component instanceof Container ? find(test, ((Container) component).getComponents()) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** @return the node reached from the test case set "1.1.1" through the children with these labels */
	private static RenveliaTreeNode node(final String... labels) {
		// Three levels down the first children from the root, to the test case set. The labels
		// then select a child at each level.
		RenveliaTreeNode node = (RenveliaTreeNode) DataAccessor.getTree().getRoot().getChildAt(0).getChildAt(0)
				.getChildAt(0);
		for (final String label : labels) {
			// get() throws NoSuchElementException when no child has the label, which fails the
			// test.
			node = (RenveliaTreeNode) Collections.list(node.children()).stream()
					.filter(child -> label.equals(child.toString())).findFirst().get();
		}
		return node;
	}

	private static String verdict(final String... labels) {
		return node(labels).getVerdict().getVerdictValue();
	}

	/** Confirms a mandatory call-by-reference parameter, as the parameter table does. */
	private static void confirm(final RenveliaTreeNode node, final String name) {
		// Every parameter of the node with that name is confirmed, not just the first.
		for (int i = 0; i < node.getParameterCount(); i++) {
			final Parameter parameter = node.getParameter(i);
			if (name.equals(parameter.getName())) {
				parameter.setConfirmed(true);
			}
		}
	}

	private static void press(final TcTree tree, final int key, final int modifiers) {
		tree.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
	}

	private static String option(final String button) {
		// Uses the look-and-feel texts of JOptionPane buttons, the texts answering matches
		// against.
		return UIManager.getString("OptionPane." + button + "ButtonText");
	}

	private static String text(final String key) {
		return Localizer.i18n(Localizer.Scope.MAIN, key);
	}

	/**
	 * invokeAndWait may not be called on the EDT. Each call is made from the test thread and waits
	 * for the job to finish.
	 */
	private static void onEdt(final Job job) throws Throwable {
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Throwable e) {
				// A throwable is kept and rethrown on the test thread. Left on the EDT, it would
				// not fail the test.
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
