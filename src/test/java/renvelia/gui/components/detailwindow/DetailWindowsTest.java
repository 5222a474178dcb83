/*
 * Opens each detail window through the main window's Windows menu and checks it on
 * examples/report.xml: the description display, execution references (hyperlinks, copied files and
 * the availability check) and the user-defined fields of the execution, several of them through a
 * save to a zip and a reopen. GUI calls run on the event thread through edt, which rethrows what
 * they threw. Modal dialogs are answered by an Answers thread, which must be created before the
 * call that opens them: it waits for each dialog, fills in the input and presses the button, and
 * check() then fails on any dialog that never showed or stayed open. open and close answer No to
 * the save question whenever the tree holds changes.
 */
package renvelia.gui.components.detailwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.gui.BasicUDFVO;
import de.belsavo.itbmta.gui.BasicUDFVO.UdfType;
import de.belsavo.itbmta.gui.JUdfTextField;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.TestCase;
import renvelia.controller.GlobalActions;
import renvelia.controller.Renvelia;
import renvelia.controller.WindowManager;
import renvelia.controller.WindowType;
import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.ReferencesWithType;
import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;
import renvelia.gui.components.mainwindow.PassButton;

/**
 * The detail windows on examples/report.xml, opened from the Windows menu of the program as it starts.
 */
class DetailWindowsTest {

	/**
	 * A well-formed hyperlink that the add dialog accepts; the table must show the same text after
	 * a reopen.
	 */
	private static final String LINK = "https://ci.example.com/run/7";

	@TempDir
	File tempDir;

	@BeforeAll
	static void start() throws Exception {
		if (WindowManager.mainWindow() == null) {
			Renvelia.main(new String[0]);
		}
		// invokeAndWait runs this empty job only after the events queued by the startup, so the
		// tests begin on a built window.
		edt(() -> { });
	}

	@BeforeEach
	void openExample() throws Exception {
		open(new File("examples/report.xml"));
	}

	/** Closes the detail windows and the file, not saving the changes, so that no later test meets them. */
	@AfterAll
	static void close() throws Exception {
		// The answers are chosen before the call, since the thread starts when constructed: the
		// pair null/No answers the save question that a changed tree raises on close.
		final Answers answers = new Answers(DataAccessor.getTree().isCurrent() ? new String[0] : new String[] { null,
				option("no") });
		edt(() -> {
			// Each detail window is hidden so none shows in a later test class.
			for (final WindowType type : WindowType.values()) {
				WindowManager.getDetailWindow(type).setVisible(false);
			}
			GlobalActions.closeFile.actionPerformed(null);
		});
		answers.check();
	}

	@Test
	void showsTheDescriptionOfTheSelectedNode() throws Exception {
		// The returned window is cast to the class that this window type gives.
		final RenveliaCurrentNodeDescriptionWindow window = (RenveliaCurrentNodeDescriptionWindow) menu(
				WindowType.CURRENTNODEDESCRIPTIONS);
		// The test case's own description comes from its test case set, as the check below
		// expects.
		select(testCase(0));
		// a test case shows the description of its test case set
		assertTrue(window.descriptionArea.getText().contains("Checks the payment with a credit card."));
		assertEquals("Pay with a valid card. - Test case", window.windowTitle.getText());
		// Child 1, then 0, then 2 of the first test case: one of its interactions.
		select(testCase(0).getChildAt(1).getChildAt(0).getChildAt(2));
		assertTrue(window.descriptionArea.getText().contains("The card matches the scan in the receipt."));
		assertTrue(window.windowTitle.getText().endsWith("Interaction"));
	}

	@Test
	void addsAndDeletesAnExecutionHyperlink() throws Exception {
		final RenveliaExecRefWindows window = (RenveliaExecRefWindows) menu(WindowType.EXECREFERENCES);
		// The first references table inside the window.
		final RenveliaReferencesTable table = find(window, RenveliaReferencesTable.class).get(0);
		final RenveliaTreeNode scan = (RenveliaTreeNode) testCase(0).getChildAt(1).getChildAt(0).getChildAt(2);
		select(scan);
		// a text that is no hyperlink is refused; the user corrects it
		Answers answers = new Answers("not a link", "OK", null, option("ok"), LINK, "OK");
		press(window, text("references.button.addlink"));
		answers.check();
		final ReferencesWithType link = new ReferencesWithType(LINK, ReferencesWithType.ReferencesType.HYPERLINK);
		assertEquals(1, table.getRowCount());
		// The reference added on the interaction is also found on its test case.
		assertTrue(testCase(0).getExecReferences().contains(link));

		// deleted from the interaction, from its step, and on the user's word from the test case
		edt(() -> table.setRowSelectionInterval(0, 0));
		// the user says no first: the reference and its buttons stay
		answers = new Answers(null, option("no"));
		press(window, text("references.button.delete"));
		answers.check();
		assertEquals(1, table.getRowCount());
		assertTrue(window.openButIsEnable() && window.delButIsEnable());
		// Two questions, both answered yes: the first removes the reference and the second, as the
		// comment above says, also removes it from the test case.
		answers = new Answers(null, option("yes"), null, option("yes"));
		press(window, text("references.button.delete"));
		answers.check();
		assertEquals(0, table.getRowCount());
		// The step is the interaction's parent, and it lost the reference too.
		assertFalse(((RenveliaTreeNode) scan.getParent()).getExecReferences().contains(link));
		assertFalse(testCase(0).getExecReferences().contains(link));
	}

	@Test
	void theAvailabilityCheckFollowsTheSetting() throws Exception {
		final RenveliaExecRefWindows window = (RenveliaExecRefWindows) menu(WindowType.EXECREFERENCES);
		final RenveliaReferencesTable table = find(window, RenveliaReferencesTable.class).get(0);
		select(testCase(0));
		// While the check is on, the first test case's first reference shows NOT_AVAILABLE in
		// column 0.
		assertEquals("NOT_AVAILABLE", table.getValueAt(0, 0).toString());
		// what the settings dialog does on OK when the user switched the check off
		edt(() -> {
			MtaProperties.INSTANCE.setProperty(MtaProperties.AVAILABLE_EXEC_REFS, "false");
			// With the check off, the redisplay shows the same row as UNCHECKED.
			MtaEventHandler.fireRedisplay(new MtaEvent("true"));
		});
		assertEquals("UNCHECKED", table.getValueAt(0, 0).toString());
		// Reopening the example keeps the setting off; the window's check box then turns it on
		// again, which also restores it for later tests.
		open(new File("examples/report.xml"));
		assertFalse(MtaProperties.INSTANCE.getAvailableRefs(true));
		edt(window.getCheck()::doClick);
		assertTrue(MtaProperties.INSTANCE.getAvailableRefs(true));
	}

	@Test
	void savesAnExecutionHyperlinkAndReadsItBack() throws Exception {
		final RenveliaExecRefWindows window = (RenveliaExecRefWindows) menu(WindowType.EXECREFERENCES);
		select(testCase(1));
		// One pair: the link typed into the add dialog and OK pressed.
		final Answers answers = new Answers(LINK, "OK");
		press(window, text("references.button.addlink"));
		answers.check();
		final File zip = new File(tempDir, "saved.zip");
		// The assertion runs on the event thread, and edt rethrows its failure here.
		edt(() -> assertTrue(GlobalActions.saveWorkSpace(zip)));

		open(zip);
		select(testCase(1));
		// The table is looked up after the reopen; column 1 holds the hyperlink.
		final RenveliaReferencesTable table = find(window, RenveliaReferencesTable.class).get(0);
		assertEquals(1, table.getRowCount());
		assertEquals(LINK, table.getValueAt(0, 1));
	}

	@Test
	void copiesAnAttachmentAndAsksBeforeOverwriting() throws Exception {
		final RenveliaExecRefWindows window = (RenveliaExecRefWindows) menu(WindowType.EXECREFERENCES);
		select(testCase(0));
		final File log = new File(tempDir, "run.log");
		Files.write(log.toPath(), "first".getBytes("UTF-8"));
		// In the file chooser Answers sets the path, ticks the chooser's accessory check box and
		// approves, so the button text of this pair is never pressed.
		Answers answers = new Answers(log.getPath(), text("references.button.choice"));
		press(window, text("references.button.addfile"));
		answers.check();
		// The file is copied into the workspace's attachments directory under its own name.
		final File copy = new File(DataAccessor.getWorkSpaceAttachmentsPath(), "run.log");
		assertEquals("first", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

		// another file of that name: the user is asked and overwrites
		final File other = new File(new File(tempDir, "other"), "run.log");
		assertTrue(other.getParentFile().mkdir());
		Files.write(other.toPath(), "second".getBytes("UTF-8"));
		// The second pair answers the question about overwriting the copy of the same name.
		answers = new Answers(other.getPath(), text("references.button.choice"), null, text("attachment.overwrite"));
		press(window, text("references.button.addfile"));
		answers.check();
		assertEquals("second", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		// The test case lists two execution references after the two additions.
		assertEquals(2, testCase(0).getExecReferences().size());
	}

	@Test
	void writesAUdfValueIntoTheProtocol() throws Exception {
		final RenveliaUDFsExecutionWindow window = (RenveliaUDFsExecutionWindow) menu(WindowType.UDFSOFEXECUTION);
		select(testCase(0));
		edt(() -> {
			// The first UDF text field and the first combo box of the window, both set on the
			// event thread.
			find(window, JUdfTextField.class).get(0).setText("Edge");
			find(window, JComboBox.class).get(0).setSelectedItem("Production");
		});
		final File zip = new File(tempDir, "udf.zip");
		edt(() -> assertTrue(GlobalActions.saveWorkSpace(zip)));
		// The save has written the main protocol file of the workspace, which is read back as
		// UTF-8 text.
		final String protocol = new String(Files.readAllBytes(DataAccessor.getWorkSpace().mainProtocolFile().toPath()),
				"UTF-8");
		assertTrue(protocol.contains("<UserDefinedField label=\"Browser\" value=\"Edge\" type=\"0\" mustField=\"true\"/>"));
		assertTrue(protocol.contains("<UserDefinedField label=\"Environment\" value=\"Production\""));

		// Reopening the zip must bring back the text field's value.
		open(zip);
		select(testCase(0));
		assertEquals("Edge", find(window, JUdfTextField.class).get(0).getText());
	}

	@Test
	void anEmptyMandatoryUdfStopsAVerdict() throws Exception {
		final RenveliaUDFsExecutionWindow window = (RenveliaUDFsExecutionWindow) menu(WindowType.UDFSOFEXECUTION);
		select(testCase(1));
		// The first execution UDF of the second test case is emptied, which the dialogs below
		// treat as a mandatory field left empty.
		edt(() -> find(window, JUdfTextField.class).get(0).setText(""));
		final RenveliaTreeNode openShop = (RenveliaTreeNode) testCase(1).getChildAt(0).getChildAt(0);
		final PassButton pass = find(WindowManager.mainWindow(), PassButton.class).get(0);

		// closed: no verdict
		Answers answers = new Answers(null, Localizer.i18n(Scope.MAIN, "button.close"));
		select(openShop);
		edt(pass::doClick);
		answers.check();
		assertEquals("UNDEFINED", openShop.getVerdict().getVerdictValue());

		// "set in window": the field is still empty, so no verdict either
		answers = new Answers(null, text("udf.setInWindow"));
		select(openShop);
		edt(pass::doClick);
		answers.check();
		assertEquals("UNDEFINED", openShop.getVerdict().getVerdictValue());
		// "Set in window" leaves the UDF window showing.
		assertTrue(window.isVisible());

		// "set now" with the field empty is refused; then after filling it in in the dialog
		answers = new Answers(null, text("udf.setNow"), null, option("ok"), "Safari", text("udf.setNow"));
		select(openShop);
		edt(pass::doClick);
		answers.check();
		assertEquals("PASS", openShop.getVerdict().getVerdictValue());
		assertEquals("Safari", testCase(1).getExecUdfs().get(0).getValue());

		// the defect UDFs are not all filled while a mandatory one is empty
		edt(() -> {
			// A standalone defect box with one mandatory text UDF whose value is empty, so
			// getAllFilled is expected to be false.
			final RenveliaUDFBox defectUdfs = new RenveliaUDFBox(RenveliaUDFBox.UdfStyle.DEFECT);
			defectUdfs.getUDFPanel().rebuild(Arrays.asList(new BasicUDFVO("Severity", "", UdfType.TEXT, true, true)));
			assertFalse(defectUdfs.getUDFPanel().getAllFilled(true));
		});
	}

	/** Opens the window through its item in the Windows menu. */
	private static RenveliaBasicDetailWindow menu(final WindowType type) throws Exception {
		// The menu label is the localized text of the key built from the window type.
		final String label = Localizer.i18n(Scope.MAIN, "menubar.menu." + type);
		// Every item with that label is clicked, each in its own event-thread call.
		for (final JMenuItem item : find(WindowManager.mainWindow().getJMenuBar(), JMenuItem.class)) {
			if (label.equals(item.getText())) {
				edt(item::doClick);
			}
		}
		final RenveliaBasicDetailWindow window = WindowManager.getDetailWindow(type);
		assertTrue(window.isVisible());
		return window;
	}

	/** Opens the file as File > Open does, not saving the changes to the open one. */
	private static void open(final File file) throws Exception {
		// Chosen before the call, as in close: a changed tree raises the save question, answered
		// No.
		final Answers answers = new Answers(DataAccessor.getTree().isCurrent() ? new String[0] : new String[] { null,
				option("no") });
		edt(() -> assertTrue(GlobalActions.openFiles(new File[] { file })));
		answers.check();
	}

	/**
	 * The test cases are the children of the first test case set, found by the same path from the
	 * root.
	 */
	private static TestCase testCase(final int index) {
		return (TestCase) DataAccessor.getTree().getTcDataModel().getRoot().getChildAt(0).getChildAt(0).getChildAt(0)
				.getChildAt(index);
	}

	private static void select(final javax.swing.tree.TreeNode node) throws Exception {
		edt(() -> DataAccessor.getTree().setSelectionPath(new TreePath(((RenveliaTreeNode) node).getPath())));
	}

	/**
	 * Only the first button with that text is clicked; a button that opens a modal dialog blocks
	 * here until it closes, so its Answers must already run.
	 */
	private static void press(final Container container, final String button) throws Exception {
		for (final AbstractButton b : find(container, AbstractButton.class)) {
			if (button.equals(b.getText())) {
				edt(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + button);
	}

	private static String text(final String key) {
		return Localizer.i18n(Scope.DETAILS, key);
	}

	private static String option(final String button) {
		return UIManager.getString("OptionPane." + button + "ButtonText");
	}

	/**
	 * Collects every match in pre-order; a JMenu's items are reached through getMenuComponents,
	 * since they sit on its popup and not among its components.
	 */
	private static <T> List<T> find(final Component c, final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (final Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents()
					: ((Container) c).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Exceptions are rethrown as they are, and anything else as an Error.
	 */
	private static void edt(final ThrowingRunnable r) throws Exception {
		final Throwable[] error = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				error[0] = t;
			}
		});
		if (error[0] instanceof Exception) {
			throw (Exception) error[0];
		} else if (error[0] != null) {
			throw (Error) error[0];
		}
	}

	private interface ThrowingRunnable {
		void run() throws Exception;
	}

	/**
	 * Answers the next modal dialogs in turn as a user would: each pair of strings is the input (null for none; a
	 * file path in a file chooser) and the button pressed in the newest modal dialog.
	 */
	private static final class Answers extends Thread {
		private final List<String> steps;
		/**
		 * Volatile: set by the answering thread and on the event thread, read by check on the test
		 * thread.
		 */
		private volatile String failure = null;

		Answers(final String... inputAndButton) {
			steps = Arrays.asList(inputAndButton);
			// Daemon, so a thread still waiting does not keep the JVM alive; it starts at once
			// from the constructor.
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			for (int i = 0; i < steps.size(); i += 2) {
				// With no dialog given, awaitDialog returns the newest modal dialog, or null when
				// none showed within 10 s.
				final Dialog dialog = awaitDialog(null);
				if (dialog == null) {
					failure = "no dialog for " + steps.get(i + 1);
					return;
				}
				final String input = steps.get(i);
				final String button = steps.get(i + 1);
				// The input and the click run on the event thread, where Swing components must be
				// used.
				SwingUtilities.invokeLater(() -> answer(dialog, input, button));
				// The same dialog returned after the wait means it stayed open for 10 s; a newer
				// dialog or null lets the loop move on to the next pair.
				if (awaitDialog(dialog) == dialog) {
					failure = "dialog still open after " + button;
					dialog.dispose();
					return;
				}
			}
		}

		private void answer(final Dialog dialog, final String input, final String button) {
			final List<JFileChooser> choosers = find(dialog, JFileChooser.class);
			// A file chooser takes the input as the selected file and is approved directly, so the
			// button is not used.
			if (!choosers.isEmpty()) {
				choosers.get(0).setSelectedFiles(new File[] { new File(input) });
				((JCheckBox) choosers.get(0).getAccessory()).setSelected(true);
				choosers.get(0).approveSelection();
				return;
			}
			if (input != null) {
				// The input goes into the first text field of the dialog.
				find(dialog, JTextField.class).get(0).setText(input);
			}
			for (final AbstractButton b : find(dialog, AbstractButton.class)) {
				if (button.equals(b.getText())) {
					b.doClick();
					return;
				}
			}
			// Disposing a dialog without a matching button keeps it from blocking the test thread.
			failure = "no button " + button + " in " + dialog.getTitle();
			dialog.dispose();
		}

		/**
		 * @return the newest showing modal dialog once it is not the given one, null when that closed with none
		 *         left, the given one after 10 s
		 */
		private static Dialog awaitDialog(final Dialog previous) {
			// 200 rounds of 50 ms make the 10 s limit.
			for (int wait = 0; wait < 200; wait++) {
				final Window[] windows = Window.getWindows();
				// Searches from the end of the window array, where the javadoc above places the
				// newest windows.
				for (int i = windows.length - 1; i >= 0; i--) {
					if (windows[i] instanceof Dialog && ((Dialog) windows[i]).isModal() && windows[i].isShowing()) {
						if (windows[i] != previous) {
							return (Dialog) windows[i];
						}
						// The given dialog is still the newest showing one, so older dialogs
						// behind it are not returned.
						break;
					}
				}
				// The given dialog closed and no other modal dialog shows.
				if (previous != null && !previous.isShowing()) {
					return null;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return null;
				}
			}
			return previous;
		}

		void check() throws InterruptedException {
			// Waits 15 s, longer than one 10 s dialog wait, then fails on a recorded failure or a
			// thread still waiting.
			join(15000);
			assertNull(failure);
			assertFalse(isAlive());
		}
	}
}
