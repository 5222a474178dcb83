package renvelia.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belsavo.itbmta.gui.SearchType;
import de.belsavo.itbmta.gui.TcTree;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.itbmta.gui.tree.VerdictPopup;

import renvelia.datamodel.DataAccessor;
import renvelia.gui.Localizer;
import renvelia.gui.components.mainwindow.FailButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Step 4: the View, Navigation, Search and Timing menus on the example, run as the menu bar, the tree's keys and
 * its popup run them. Modal dialogs are answered as a user would, by pressing their buttons.
 */
class TreeActionsTest {
	private static final String TC1 = "1. Test case";
	private static final String TC2 = "2. Test case";

	@TempDir
	File dir;

	private interface Job {
		void run() throws Exception;
	}

	@BeforeAll
	static void start() throws Throwable {
		// When both test classes run in one JVM, the program started by the other class is reused.
		if (WindowManager.mainWindow() == null) {
			Renvelia.main(new String[0]);
		}
		onEdt(() -> assertTrue(WindowManager.mainWindow().isShowing()));
	}

	@BeforeEach
	void openTheExample() throws Throwable {
		onEdt(() -> {
			// Marked saved so that opening over the last test's file asks nothing.
			DataAccessor.getTree().setCurrent(true); // the changes of the last test are dropped
			assertTrue(GlobalActions.openFiles(new File[] { new File("examples/report.xml") }));
			// For the key tests; key() dispatches to the component it is given.
			DataAccessor.getTree().requestFocusInWindow();
		});
	}

	@Test
	void viewMenuCollapsesAndExpands() throws Throwable {
		onEdt(() -> {
			final TcTree tree = DataAccessor.getTree();
			// The example fully expanded shows 27 rows.
			assertEquals(27, tree.getRowCount());
			menuItem("view.hideinteractions").doClick(0);
			// Only the three levels above the set and the two test cases stay.
			assertEquals(Arrays.asList("1 Online Shop", "1.1 Checkout", "1.1.1 Pay by credit card", TC1, TC2), rows());
			menuItem("view.hidetestcases").doClick(0);
			assertEquals(3, tree.getRowCount());
			// level 1: the test cases' own steps, without what is inside the steps
			menuItem("view.showtoplevelinteraction").doClick(0);
			// Rows 0 to 2 are the theme and set rows above the test cases.
			assertEquals(Arrays.asList(TC1, "Prepare the shop", "Pay the order", "Clean up", TC2),
					rows().subList(3, 8));
			menuItem("view.showall").doClick(0);
			assertEquals(27, tree.getRowCount());
			menuItem("view.hidelastlevel").doClick(0);
			// Hiding the deepest level leaves 15 of the 27 rows.
			assertEquals(15, tree.getRowCount());

			// Alt+digit in the tree: 0 hides the interactions, 9 shows all
			tree.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_0, '0'));
			// Alt+0 gives the same 5 rows as hiding the interactions.
			assertEquals(5, tree.getRowCount());
			tree.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_9, '9'));
			assertEquals(27, tree.getRowCount());
		});
	}

	@Test
	void navigationFollowsTheVerdictsAndTheSelection() throws Throwable {
		onEdt(() -> {
			final TcTree tree = DataAccessor.getTree();
			// the example has a FAIL (the first test case) but no PASS
			assertFalse(menuItem("navigation.nextpass").isEnabled());

			// FAIL on the last interaction of the first test case, which has a defect (so none is asked for)
			select(node(TC1, "Clean up", "Log out"));
			((FailButton) find(c -> c instanceof FailButton, WindowManager.mainWindow())).doClick(0);
			assertEquals("FAIL", node(TC1, "Clean up", "Log out").getVerdict().getVerdictValue());

			select(node(TC1, "Prepare the shop", "Open shop"));
			// the FAIL went up to the step of the interaction, which comes first
			menuItem("navigation.nextfail").doClick(0);
			assertEquals(node(TC1, "Clean up"), tree.getCurrentSelection());
			menuItem("navigation.nextfail").doClick(0);
			assertEquals(node(TC1, "Clean up", "Log out"), tree.getCurrentSelection());
			// The Log out FAIL was the last one, so there is none after the selection.
			assertFalse(menuItem("navigation.nextfail").isEnabled());
			menuItem("navigation.prevtestcase").doClick(0);
			assertEquals(node(TC1), tree.getCurrentSelection());
			menuItem("navigation.prevtesttheme").doClick(0);
			assertEquals("1.1 Checkout", tree.getCurrentSelection().toString());
			menuItem("navigation.nexttestcaseset").doClick(0);
			assertEquals(node(), tree.getCurrentSelection());
			select(node(TC2, "Clean up", "Log out"));
			// The last interaction of the last test case has no next test case.
			assertFalse(TreeActions.nextTestCase.isEnabled());

			// nothing is left to navigate, view or time without a file
			tree.setCurrent(true);
			GlobalActions.closeFile.actionPerformed(null);
			for (final Action action : new Action[] { TreeActions.selectfail, TreeActions.previoustestcase,
					TreeActions.prevtesttheme, TreeActions.hideInteractions, TreeActions.showall, TreeActions.timerStart }) {
				assertFalse(action.isEnabled());
			}
		});
	}

	@Test
	void searchByNameAndIdFromTheSearchPanel() throws Throwable {
		final TcTree tree = DataAccessor.getTree();
		final Container panel = DataAccessor.getTreePanel().getSearchPanel();
		// The name field is the first text field in the panel, the id field the next one.
		final JTextField name = find(c -> c instanceof JTextField, panel);
		final JTextField id = find(c -> c instanceof JTextField && c != name, panel);
		final JMenuItem searchItem = menuItem("navigation.search");
		onEdt(() -> {
			// Ctrl+F in the tree opens the search panel and moves the focus into its name field
			tree.setSelectionRow(0);
			key(tree, KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
			assertTrue(panel.isVisible());
			assertTrue(searchItem.isSelected());
		});
		// Runs as a new event, after whatever Ctrl+F left on the event queue.
		onEdt(() -> {
			// The match ignores case: "*CARD" first hits the set "Pay by credit card", then the
			// card interactions in order.
			name.setText("*CARD");
			name.postActionEvent();
			assertEquals(node(), tree.getCurrentSelection());
			key(name, KeyEvent.VK_F3, 0);
			assertEquals(node(TC1, "Pay the order", "Enter the card"), tree.getCurrentSelection());
			key(name, KeyEvent.VK_F3, 0);
			assertEquals(node(TC1, "Pay the order", "Enter the card", "Compare the card scan with the card"),
					tree.getCurrentSelection());

			// past the last hit the user is asked to go on from the top
			id.setText("itba-TT-?");
			answering(id::postActionEvent, option("yes"));
			assertEquals("1 Online Shop", tree.getCurrentSelection().toString());

			// requirements belong to the test elements, not to their interactions
			select(node(TC1, "Prepare the shop", "Open shop"));
			((JComboBox<?>) find(c -> c instanceof JComboBox, panel)).setSelectedItem(SearchType.Requirement);
			id.setText("REQ-12");
			id.postActionEvent();
			assertEquals(node(TC2), tree.getCurrentSelection());

			name.setText("no such node");
			// Yes to go on from the top, then OK on the message that nothing was found; the
			// selection stays.
			answering(name::postActionEvent, option("yes"), option("ok"));
			assertEquals(node(TC2), tree.getCurrentSelection());

			key(name, KeyEvent.VK_ESCAPE, 0);
			assertFalse(panel.isVisible());
			assertFalse(searchItem.isSelected());
		});
	}

	@Test
	void timerStartPauseEditStopAndReset() throws Throwable {
		onEdt(() -> {
			final TestCase testCase = (TestCase) node(TC1);
			select(node(TC1, "Pay the order", "Enter the card", "Enter amount"));
			menuItem("timing.start").doClick(0);
			assertTrue(showsClock(testCase));
			// Sleeping on the event thread still counts: the timer measures elapsed time.
			Thread.sleep(150);

			// the tree's popup pauses the running timer
			popupItem(node(TC1, "Clean up", "Log out"), VerdictPopup.PAUSETIMER).doClick(0);
			assertTrue(testCase.getTimer().isPaused());
			final long paused = testCase.getDuration();
			// Durations are in milliseconds.
			assertTrue(paused >= 150, "duration " + paused);
			Thread.sleep(50);
			assertEquals(paused, testCase.getDuration());

			// the time is edited as hh:mm:ss; a wrong time is refused
			answering(() -> menuItem("timing.edit").doClick(0), "type:1:99:00", option("ok"), option("ok"));
			assertEquals(paused, testCase.getDuration());
			answering(() -> menuItem("timing.edit").doClick(0), "type:1:02:03", option("ok"));
			// 1 h 2 min 3 s = 3600 + 120 + 3 = 3723 s.
			assertEquals(3723000, testCase.getDuration());

			// time and state go into the protocol and come back on open
			final File zip = new File(dir, "timed.zip");
			assertTrue(GlobalActions.saveWorkSpace(zip));
			assertTrue(GlobalActions.openFiles(new File[] { zip }));
			final TestCase reopened = (TestCase) node(TC1);
			// The paused state is saved along with the time.
			assertTrue(reopened.getTimer().isPaused());
			assertEquals(3723000, reopened.getDuration());

			popupItem(reopened, VerdictPopup.STARTTIMER).doClick(0);
			assertFalse(reopened.getTimer().isPaused());
			menuItem("timing.pause").doClick(0);
			assertTrue(reopened.getTimer().isPaused());
			menuItem("timing.stop").doClick(0);
			assertFalse(showsClock(reopened));
			// Stopping keeps the time; only reset clears it.
			assertTrue(reopened.getDuration() >= 3723000);
			menuItem("timing.reset").doClick(0);
			assertEquals(0, reopened.getDuration());
		});
	}

	/** @return the main menu bar's item with the text of menubar.menu.KEY */
	private static JMenuItem menuItem(final String key) {
		final String text = Localizer.i18n(Localizer.Scope.MAIN, "menubar.menu." + key);
		// Items of a JMenu are reached only through getMenuComponents, which find follows.
		return find(c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()),
				WindowManager.mainWindow().getRenveliaMainMenuBar());
	}

	/** Right-clicks the node in the tree and returns the item of its popup with the action command. */
	private static JMenuItem popupItem(final RenveliaTreeNode node, final String command) {
		final TcTree tree = DataAccessor.getTree();
		// No scroll here: the node must already be viewable, as it is with the example fully
		// expanded.
		final Rectangle bounds = tree.getPathBounds(new TreePath(node.getPath()));
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
				bounds.x + 4, bounds.y + 4, 1, true, MouseEvent.BUTTON3));
		// A null root searches all windows, where the popup shows.
		final VerdictPopup popup = find(c -> c instanceof VerdictPopup && c.isShowing(), null);
		popup.setVisible(false);
		return find(c -> c instanceof JMenuItem && command.equals(((JMenuItem) c).getActionCommand()), popup);
	}

	/** @return true if the tree draws the node with the clock of a running timer */
	private static boolean showsClock(final RenveliaTreeNode node) {
		final TcTree tree = DataAccessor.getTree();
		// The clock is found by the ending of its icon's description in the renderer's component
		// for the node.
		return find(c -> c instanceof JLabel && ((JLabel) c).getIcon() instanceof ImageIcon
				&& ((ImageIcon) ((JLabel) c).getIcon()).getDescription().endsWith("clock.png"),
				tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, false, 0, false)) != null;
	}

	/**
	 * Runs the job while a timer answers the modal dialogs it opens, one after the other: "type:TEXT" types the
	 * text into the dialog's text field, any other answer presses the button with that text.
	 */
	private static void answering(final Job job, final String... answers) throws Exception {
		final List<String> open = new ArrayList<String>(Arrays.asList(answers));
		final Timer timer = new Timer(50, e -> {
			for (final Window window : Window.getWindows()) {
				final String answer = open.isEmpty() ? null : open.get(0);
				// Only a showing dialog is answered, and only while answers remain.
				final Component target = answer == null || !(window instanceof Dialog) || !window.isShowing() ? null
						: find(c -> answer.startsWith("type:") ? c instanceof JTextField
								: c instanceof AbstractButton && answer.equals(((AbstractButton) c).getText()), window);
				// Typing does not close the dialog; the next answer presses its button in a later
				// tick.
				if (target instanceof JTextField) {
					((JTextField) target).setText(open.remove(0).substring(5));
				} else if (target != null) {
					open.remove(0);
					((AbstractButton) target).doClick(0);
				}
			}
		});
		timer.start();
		try {
			job.run();
		} finally {
			timer.stop();
		}
		// An unused answer means an expected dialog never appeared.
		assertEquals(Collections.emptyList(), open, "dialogs not shown");
	}

	/** @return the first component under root (all windows if null), menus included, that passes the test */
	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(final Predicate<Component> test, final Component root) {
		// Breadth first: the shallowest match wins.
		final List<Component> todo = new ArrayList<Component>();
		todo.addAll(root == null ? Arrays.asList(Window.getWindows()) : Collections.singletonList(root));
		while (!todo.isEmpty()) {
			final Component component = todo.remove(0);
			if (test.test(component)) {
				// Unchecked: the caller's type must fit, or the cast fails where the result is
				// assigned.
				return (T) component;
			}
			if (component instanceof JMenu) {
				todo.addAll(Arrays.asList(((JMenu) component).getMenuComponents()));
			}
			if (component instanceof Container) {
				todo.addAll(Arrays.asList(((Container) component).getComponents()));
			}
		}
		return null;
	}

	/** @return the node reached from the test case set through the children with these labels */
	private static RenveliaTreeNode node(final String... labels) {
		RenveliaTreeNode node = (RenveliaTreeNode) DataAccessor.getTree().getRoot().getChildAt(0).getChildAt(0).getChildAt(0);
		for (final String label : labels) {
			final Enumeration<?> children = node.children();
			// Throws NoSuchElementException if no child has the label.
			do {
				node = (RenveliaTreeNode) children.nextElement();
			} while (!label.equals(node.toString()));
		}
		return node;
	}

	private static List<String> rows() {
		final TcTree tree = DataAccessor.getTree();
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tree.getRowCount(); i++) {
			rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
		}
		return rows;
	}

	private static void select(final RenveliaTreeNode node) {
		DataAccessor.getTree().setSelectionPath(new TreePath(node.getPath()));
	}

	/** Presses and releases the key on the component, as the focused component gets them. */
	private static void key(final JComponent target, final int key, final int modifiers) {
		// Both press and release go through dispatchEvent, so the component's key bindings handle
		// them as if it had the focus.
		for (final int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
			target.dispatchEvent(new KeyEvent(target, id, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
		}
	}

	private static String option(final String button) {
		return UIManager.getString("OptionPane." + button + "ButtonText");
	}

	private static void onEdt(final Job job) throws Throwable {
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
