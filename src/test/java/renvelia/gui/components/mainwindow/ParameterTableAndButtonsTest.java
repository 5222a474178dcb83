/*
 * Drives the application's real main window from JUnit. start builds the window once and finds the
 * parameter table. Each test then reopens the example report, selects tree nodes, edits cells and
 * clicks buttons, and checks table rows, verdicts, defect IDs and the contents of saved zips. All
 * Swing work runs on the event dispatch thread through edt, which rethrows failures on the test
 * thread. A modal dialog would block that work, so answering runs it while a daemon thread gives
 * each opened modal dialog the next scripted step, which presses buttons by their localized text.
 */
package renvelia.gui.components.mainwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.gui.ErrorReferenceValue;
import de.belsavo.itbmta.gui.Representative;
import de.belsavo.itbmta.gui.RepresentativeIcon;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

import renvelia.controller.GlobalActions;
import renvelia.controller.Renvelia;
import renvelia.controller.WindowManager;
import renvelia.datamodel.DataAccessor;
import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;
import renvelia.gui.components.mainwindow.defects.DefectsButton;
import renvelia.gui.components.mainwindow.defects.ErrorReferenceHandler;
import renvelia.gui.components.mainwindow.parametertable.RenveliaParameterTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Step 5: the parameter table, the Pass, Fail and Defects buttons and the defect dialog of the main window that
 * Renvelia.main builds, on the example report. Modal dialogs are answered as a user would, by pressing buttons.
 */
class ParameterTableAndButtonsTest {
	/**
	 * Test case labels; joined with the slash-separated step paths below, they form label paths
	 * that node resolves below the test case set.
	 */
	private static final String TC1 = "1. Test case";
	private static final String TC2 = "2. Test case";
	private static final String OPEN_SHOP = "/Prepare the shop/Open shop";
	private static final String LOG_OUT = "/Clean up/Log out";
	private static final String READ_ORDER = "/Pay the order/Confirm the payment/Read order number";
	/**
	 * Localized text of the defect dialog's OK button, matched by press against button labels.
	 */
	private static final String DEFECTS_OK = Localizer.i18n(Scope.MAIN, "defects.ok");

	/**
	 * Shared by all tests, because the main window is built only if none exists yet; it is
	 * assigned on the event dispatch thread in start.
	 */
	private static RenveliaParameterTable table;

	/**
	 * A fresh directory per test; it receives the saved zips, the edited report copy and an editor
	 * path whose file is never created.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Throwable {
		// Set before Renvelia.main, so they are in place whenever this class is the one that
		// builds the window.
		MtaProperties.INSTANCE.setProperty(MtaProperties.PROPAGATE, "true");
		MtaProperties.INSTANCE.setProperty(MtaProperties.CHECK_CALLBYREF_MANDATORY, "true");
		// If another test in the same run has already opened the main window, it is reused rather
		// than built a second time.
		if (WindowManager.mainWindow() == null) {
			Renvelia.main(new String[0]);
		}
		// find searches the main window's component tree and takes the first parameter table it
		// meets.
		edt(() -> table = find(RenveliaParameterTable.class));
	}

	@BeforeEach
	void openTheExample() throws Throwable {
		edt(() -> {
			DataAccessor.getTree().setCurrent(true); // the changes of the last test are dropped
			// answering with no steps hides any modal dialog that opens, then fails because
			// steps.length is zero, so the report must open without asking anything.
			answering(() -> assertTrue(GlobalActions.openFiles(new File[] { new File("examples/report.xml") })));
		});
	}

	@Test
	void tableShowsTheParametersOfTheSelection() throws Throwable {
		edt(() -> {
			// a free-text interaction shows its description instead
			select(TC1 + "/Pay the order/Enter the card/Compare the card scan with the card");
			// The table's grandparent is the container whose visibility switches the table view on
			// and off.
			assertFalse(table.getParent().getParent().isVisible());
			// The description is searched for in any showing text component of the main window,
			// rather than in one located panel.
			assertTrue(all(WindowManager.mainWindow(), JTextComponent.class).stream().anyMatch(text -> text.isShowing()
					&& text.getText().contains("The card matches the scan in the receipt.")));
			// the test case set shows neither
			select("");
			assertFalse(table.getParent().getParent().isVisible());
		});
		// Selection and checks run as separate event-thread jobs, so that events queued by the
		// earlier job, such as layout, run in between.
		edt(() -> {
			select(TC1);
			// OrderId has no value yet, so nothing follows its equals sign.
			assertEquals("[CardType=Valid cards, ShopUrl=Test shop, Receipt=Card scan, OrderId=]", rows());
		});
		// shown again, the table is laid out
		edt(() -> assertTrue(table.getParent().getParent().isShowing() && table.getParent().getHeight() > 0));
		edt(() -> {
			select(TC1 + OPEN_SHOP);
			assertEquals("[ShopUrl=https://test.shop.example.com]", rows());
			// Renders row 0, column 1 through the table's own renderer, as painting would, to
			// check the icon given to the URL value.
			final Component value = table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
			assertEquals(RepresentativeIcon.HYPERLINK_ICON, ((JLabel) value).getIcon());
		});
	}

	@Test
	void doubleClickOpensAnAttachmentOrSaysWhyNot() throws Throwable {
		edt(() -> {
			select(TC1);
			// Row 2 is Receipt=Card scan; its file does not exist yet, so the double click yields
			// exactly one message dialog, answered with OK.
			assertEquals(Arrays.asList(text(Scope.DETAILS, "attachment.open.noexisted")),
					answering(() -> doubleClick(2), press("OK")));

			// Creating the file in the workspace's attachments folder takes the double click past
			// the missing-file message and on to opening it.
			final File attachment = new File(DataAccessor.getWorkSpaceDirectoryPath(), "attachments/visa_card.png");
			attachment.getParentFile().mkdirs();
			assertTrue(attachment.createNewFile());
			// The editor setting names a file in the temp dir that is never created, so opening
			// fails with the message that names the setting.
			MtaProperties.INSTANCE.setProperty(MtaProperties.USE_SPECIFIC_EDITOR, new File(dir, "editor").getPath());
			try {
				assertEquals(Arrays.asList(MessageFormat.format(text(Scope.DETAILS, "editor.cannot.open"),
						text(Scope.DATA, "settings.useSpecificEditor.name"))),
						answering(() -> doubleClick(2), press("OK")));
			} finally {
				// Reset in finally so later tests do not inherit the editor setting, even when the
				// assertion fails.
				MtaProperties.INSTANCE.setProperty(MtaProperties.USE_SPECIFIC_EDITOR, "");
			}
		});
	}

	@Test
	void confirmedCallByReferenceValuesGoIntoTheProtocol() throws Throwable {
		final File zip = new File(dir, "run.zip");
		edt(() -> {
			select(TC1 + READ_ORDER);
			// On the interaction, row 0 is OrderId; enter commits the value with Enter.
			enter(0, "A-100");
			assertEquals("[OrderId=A-100]", rows());
			assertTrue(node(TC1 + READ_ORDER).getParameter(0).isConfirmed());
			// on the test case the value goes into its interactions
			select(TC2);
			// On the test case, OrderId is row 3, matching the row order asserted in
			// tableShowsTheParametersOfTheSelection.
			enter(3, "B-7");
		});
		edt(() -> {
			// no other mandatory parameter to confirm: the next row is selected
			assertEquals(0, table.getSelectedRow());
			select(TC2 + READ_ORDER);
			assertEquals("[OrderId=B-7]", rows());
			assertTrue(GlobalActions.saveWorkSpace(zip));
		});
		// Reads one protocol entry from the saved zip; the \A delimiter makes next return the
		// whole entry as one string.
		try (ZipFile file = new ZipFile(zip); Scanner in = new Scanner(file.getInputStream(
				file.getEntry("protocols/protocol_testCase_TC-7.xml")), "UTF-8")) {
			// Collects, in document order, the value of every parameter written with useType 2 and
			// confirmed true.
			final Matcher confirmed = Pattern.compile("useType=\"2\" confirmed=\"true\" value=\"([^\"]*)")
					.matcher(in.useDelimiter("\\A").next());
			final List<String> values = new ArrayList<String>();
			while (confirmed.find()) {
				values.add(confirmed.group(1));
			}
			assertEquals("[A-100, A-100, B-7, B-7]", values.toString()); // on the test case and on its interaction
		}
	}

	@Test
	void aRepresentativeChosenInTheComboBoxStaysOne() throws Throwable {
		// the card type of the first test case called by reference: its combo box takes text too
		final File report = new File(dir, "report.xml");
		// The string replace must match the example's attribute order exactly, or the copy is
		// unchanged; this copy is opened instead of the example.
		Files.write(report.toPath(), new String(Files.readAllBytes(new File("examples/report.xml").toPath()), "UTF-8")
				.replace("\"CardType\" type=\"1\" defined=\"0\"", "\"CardType\" type=\"1\" defined=\"0\" useType=\"0\"")
				.getBytes("UTF-8"));
		edt(() -> {
			assertTrue(GlobalActions.openFiles(new File[] { report }));
			select(TC1);
			// editCellAt returns true only if editing started, and only then is the editor
			// component the combo box.
			assertTrue(table.editCellAt(0, 1));
			final JComboBox<?> box = (JComboBox<?>) table.getEditorComponent();
			box.setSelectedIndex(1);
			// Enter in its editor: the value is the representative Visa, not a text of that name
			answering(((JTextField) box.getEditor().getEditorComponent())::postActionEvent);
			// A plain String here would mean the field's text had replaced the chosen item.
			assertTrue(table.getValueAt(0, 1) instanceof Representative);
		});
	}

	@Test
	void passMovesTheSelectionFailKeepsIt() throws Throwable {
		edt(() -> {
			select(TC1 + OPEN_SHOP);
			// doClick(0) fires the button at once, with no pressed-look delay.
			find(PassButton.class).doClick(0);
			assertEquals("PASS", verdict(TC1 + OPEN_SHOP));
			assertEquals(node(TC1 + "/Pay the order"), DataAccessor.getTree().getCurrentSelection());
			// the test case has a defect already: no dialog
			select(TC1 + LOG_OUT);
			find(FailButton.class).doClick(0);
			assertEquals("FAIL", verdict(TC1 + LOG_OUT));
			// Unlike PASS, FAIL leaves the item selected.
			assertEquals(node(TC1 + LOG_OUT), DataAccessor.getTree().getCurrentSelection());
		});
	}

	@Test
	void failOnAnItemAsksForADefectAndCancelKeepsItOpen() throws Throwable {
		edt(() -> {
			// File > Close asks whether anything changed; that does not give the test case the fields of its defect
			assertTrue(DataAccessor.getTree().isCurrent());
			select(TC1);
			// addNewErrorRefValue opens the defect dialog for the selected node; the defect step
			// fills in the ID and title and presses OK.
			answering(() -> ErrorReferenceHandler.getInstance().addNewErrorRefValue(), defect("DEF-13", ""));
			// The new defect is appended after the one the example already holds for this test
			// case.
			assertEquals("[DEF-4711, DEF-13]", ids(TC1));

			select(TC2 + LOG_OUT);
			// Cancelling the defect dialog leaves the item's verdict, the test case's verdict and
			// its defect list as they were.
			answering(() -> find(FailButton.class).doClick(0), press(text(Scope.MAIN, "defects.cancel")));
			assertEquals("UNDEFINED UNDEFINED []", verdict(TC2 + LOG_OUT) + " " + verdict(TC2) + " " + ids(TC2));
			// the defect is given to the item; the test case has it through its item
			answering(() -> find(FailButton.class).doClick(0), defect("DEF-12", ""));
			assertEquals("FAIL FAIL [DEF-12]", verdict(TC2 + LOG_OUT) + " " + verdict(TC2) + " " + ids(TC2));
		});
	}

	@Test
	void defectsAreAddedEditedAndRemovedAndGoIntoTheProtocol() throws Throwable {
		final File zip = new File(dir, "run.zip");
		edt(() -> {
			select(TC2 + OPEN_SHOP);
			answering(() -> ErrorReferenceHandler.getInstance().addNewErrorRefValue(), defect("DEF-9", "Card & PIN"));
			// The third text field and the second text area take the status and the link, as the
			// read-back assertion below shows; OK then saves the edit.
			answering(() -> find(DefectsButton.class).doClick(0), window -> {
				all(window, JTextField.class).get(2).setText("open");
				all(window, JTextArea.class).get(1).setText("https://bugs.example.com/DEF-9");
				press(DEFECTS_OK).accept(window);
			});
			assertEquals("[DEF-9] [DEF-9]", ids(TC2 + OPEN_SHOP) + " " + ids(TC2));
			assertTrue(GlobalActions.saveWorkSpace(zip));
			// Saving clears the changed state, so the reopen below does not ask about unsaved
			// changes.
			assertTrue(DataAccessor.getTree().isCurrent());

			// Reopening replaces the tree, so node now resolves nodes read back from the zip.
			assertTrue(GlobalActions.openFiles(new File[] { zip }));
			final ErrorReferenceValue defect = node(TC2 + OPEN_SHOP).getErrorReferences().get(0);
			assertEquals("DEF-9; Card & PIN; open; https://bugs.example.com/DEF-9", defect.getErrorId() + "; "
					+ defect.getReference() + "; " + defect.getStatus() + "; " + defect.getReferences().get(0).getPath());

			// removed from the item, it goes from the test case too
			select(TC2 + OPEN_SHOP);
			// andThen runs Remove and then OK on the same dialog, as one step.
			answering(() -> find(DefectsButton.class).doClick(0),
					press(text(Scope.MAIN, "defects.remove")).andThen(press(DEFECTS_OK)));
			assertEquals("[]", ids(TC2));
			assertTrue(GlobalActions.saveWorkSpace(zip));
			// Opened again to show that the removal was saved, not just held in memory.
			assertTrue(GlobalActions.openFiles(new File[] { zip }));
			assertEquals("[] []", ids(TC2 + OPEN_SHOP) + " " + ids(TC2));
		});
	}

	/** Selects the node in the tree, as a click does. */
	private static void select(final String path) {
		DataAccessor.getTree().setSelectionPath(new TreePath(node(path).getPath()));
	}

	/** @return the node below the example's test case set with this path of labels */
	private static RenveliaTreeNode node(final String path) {
		// Descends through first children until it reaches a node whose label starts with 1.1.1,
		// taken as the example's test case set.
		RenveliaTreeNode node = DataAccessor.getTree().getRoot();
		while (!node.toString().startsWith("1.1.1")) {
			node = (RenveliaTreeNode) node.getChildAt(0);
		}
		// An empty path resolves to the test case set itself; otherwise each label picks the first
		// child whose toString equals it.
		for (final String label : path.isEmpty() ? new String[0] : path.split("/")) {
			int i = 0;
			// There is no bounds check; the path must name existing nodes.
			while (!label.equals(node.getChildAt(i).toString())) {
				i++;
			}
			node = (RenveliaTreeNode) node.getChildAt(i);
		}
		return node;
	}

	private static String verdict(final String path) {
		return node(path).getVerdict().getVerdictValue();
	}

	private static String ids(final String path) {
		return node(path).getErrorReferences().stream().map(ErrorReferenceValue::getErrorId)
				.collect(Collectors.toList()).toString();
	}

	private static String rows() {
		return IntStream.range(0, table.getRowCount()).mapToObj(row -> table.getValueAt(row, 0) + "="
				+ table.getValueAt(row, 1)).collect(Collectors.toList()).toString();
	}

	/** Types the value into the cell of the row and presses Enter. */
	private static void enter(final int row, final String value) {
		assertTrue(table.editCellAt(row, 1));
		// The cell editor is a scroll pane whose viewport view is the text area that takes the
		// text.
		final JTextArea area = (JTextArea) ((JScrollPane) table.getEditorComponent()).getViewport().getView();
		area.setText(value);
		// A synthetic Enter key press is dispatched straight to the area, so its own key handling
		// commits the edit as typing would.
		area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
	}

	private static void doubleClick(final int row) {
		final Rectangle cell = table.getCellRect(row, 1, false);
		// One MOUSE_PRESSED event with click count 2, five pixels inside the value cell's top left
		// corner, stands for the double click.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK,
				cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
	}

	/** The user enters a new defect with this error ID and title in the defect dialog and presses OK. */
	private static Consumer<Window> defect(final String errorId, final String title) {
		return window -> {
			all(window, JTextField.class).get(0).setText(errorId);
			all(window, JTextField.class).get(1).setText(title);
			press(DEFECTS_OK).accept(window);
		};
	}

	private static Consumer<Window> press(final String button) {
		// Clicks the first button whose text matches exactly; get throws if there is none, which
		// fails the step.
		return window -> all(window, AbstractButton.class).stream().filter(b -> button.equals(b.getText()))
				.findFirst().get().doClick(0);
	}

	/**
	 * A depth-first search; the children of a matching component are not searched, so matches
	 * nested inside a match are missed.
	 */
	private static <T extends Component> List<T> all(final Component component, final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		} else if (component instanceof Container) {
			for (final Component child : ((Container) component).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	private static <T extends Component> T find(final Class<T> type) {
		// Throws IndexOutOfBoundsException if the main window holds no component of that type.
		return all(WindowManager.mainWindow(), type).get(0);
	}

	/**
	 * Runs the job while another thread answers the modal dialogs it opens, one step per dialog; a dialog not asked
	 * for, or open too long, is closed, so that nothing hangs. Returns their messages (or titles).
	 */
	@SafeVarargs
	private static List<String> answering(final Executable job, final Consumer<Window>... steps) throws Throwable {
		// Steps are used up in order, one for each modal dialog as it is found.
		final List<Consumer<Window>> open = new ArrayList<Consumer<Window>>(Arrays.asList(steps));
		final List<String> shown = new ArrayList<String>();
		final List<Window> handled = new ArrayList<Window>();
		// A one-element array, so the lambdas can read the flag that finally sets; it ends the
		// polling and stops new dialogs from being taken.
		final boolean[] done = new boolean[1];
		// After twenty seconds, handled windows are forgotten, so a dialog still open is taken
		// again and, once the steps are used up, hidden.
		final long deadline = System.currentTimeMillis() + 20000;
		final Thread user = new Thread(() -> {
			try {
				while (!done[0]) {
					Thread.sleep(50);
					// The scan runs on the event dispatch thread, which keeps pumping events in a
					// modal dialog's nested loop, so it proceeds while the job waits inside that
					// dialog.
					SwingUtilities.invokeAndWait(() -> {
						handled.removeIf(window -> !window.isShowing() || System.currentTimeMillis() > deadline);
						for (final Window window : Window.getWindows()) {
							if (!done[0] && window instanceof Dialog && ((Dialog) window).isModal() && window.isShowing()
									&& !handled.contains(window)) {
								handled.add(window);
								final List<JOptionPane> pane = all(window, JOptionPane.class);
								// Records the option pane's message, or the dialog's title if it
								// holds no option pane.
								shown.add(pane.isEmpty() ? ((Dialog) window).getTitle()
										: String.valueOf(pane.get(0).getMessage()));
								// With no steps left the dialog is hidden, which ends its modal
								// loop and lets the job go on.
								final Consumer<Window> step = open.isEmpty() ? w -> w.setVisible(false) : open.remove(0);
								// invokeLater lets this invokeAndWait return before the step runs
								// as its own event.
								SwingUtilities.invokeLater(() -> step.accept(window));
								// At most one dialog is taken per poll.
								return;
							}
						}
					});
				}
			} catch (Exception e) {
				// the job is over
			}
		});
		// A daemon thread, so a poller that is still running cannot keep the JVM alive.
		user.setDaemon(true);
		user.start();
		try {
			job.execute();
		} finally {
			// Set even if the job throws, so the thread stops taking dialogs.
			done[0] = true;
		}
		// The count must equal the number of steps; a dialog that only the default hiding answered
		// makes it too high and fails.
		assertEquals(steps.length, shown.size(), "dialogs answered: " + shown);
		return shown;
	}

	private static String text(final Scope scope, final String key) {
		return Localizer.i18n(scope, key);
	}

	private static void edt(final Executable job) throws Throwable {
		// Runs the job synchronously on the event dispatch thread, catches any Throwable,
		// assertion errors included, and rethrows it here so JUnit sees it.
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.execute();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
