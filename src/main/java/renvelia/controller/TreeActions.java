package renvelia.controller;

import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.gui.TcTree;
import de.belsavo.itbmta.gui.TcTreeModel;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.SWTimer;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.itbmta.gui.tree.TimerStatus;

import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.RunModeHandler;
import renvelia.gui.Localizer;

import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * The actions on the test case tree: the tree views, the navigation to the next or previous elements and the
 * stopwatch of the selected test case.
 * <p>
 * The tree view and timer actions are enabled while a file is loaded ({@link #hideInteractions} and
 * {@link #hidetestcases} only when the tree has interactions, see TcTree.load). The navigation actions are
 * enabled by the menu bar while their target exists.
 */
public final class TreeActions {

	/** Collapses the tree to the test cases. */
	public static final Action hideInteractions = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			DataAccessor.getTree().collapseToTestCases();
		}
	};

	/** Collapses the bottom level of the tree. */
	public static final Action hideBottomLevel = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			DataAccessor.getTree().collapseBottom();
		}
	};

	/** Collapses the tree to the test case sets. */
	public static final Action hidetestcases = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			DataAccessor.getTree().collapseToTestCasesSet();
		}
	};

	/** Expands the whole tree. */
	public static final Action showall = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			DataAccessor.getTree().expandTree();
		}
	};

	public static final NavigationAction nextTestTheme = new NavigationAction();
	public static final NavigationAction nextTestCaseSet = new NavigationAction();
	public static final NavigationAction nextTestCase = new NavigationAction();
	public static final NavigationAction prevtesttheme = new NavigationAction();
	public static final NavigationAction previoustcs = new NavigationAction();
	public static final NavigationAction previoustestcase = new NavigationAction();
	public static final NavigationAction selectfail = new NavigationAction();
	public static final NavigationAction selectpass = new NavigationAction();
	public static final NavigationAction selectcheck = new NavigationAction();

	/** Starts or resumes the stopwatch of the selected test case. */
	public static final Action timerStart = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			final TestCase testCase = selectedTestCase();
			if (testCase != null && (!testCase.getTimer().isRunning() || testCase.getTimer().isPaused())) {
				if (testCase.getTimer().getPanel() != null) {
					testCase.getTimer().getPanel().start();
				} else {
					testCase.getTimer().start();
				}
				refresh(testCase);
			}
		}
	};

	/** Pauses the stopwatch of the selected test case. */
	public static final Action timerPause = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			final TestCase testCase = selectedTestCase();
			if (testCase != null && testCase.getTimer().isRunning() && !testCase.getTimer().isPaused()) {
				if (testCase.getTimer().getPanel() != null) {
					testCase.getTimer().getPanel().pause();
				} else {
					testCase.getTimer().pause();
				}
				refresh(testCase);
			}
		}
	};

	/** Lets the user edit the elapsed time of the selected test case's stopwatch. */
	public static final Action timerEdit = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			final TestCase testCase = selectedTestCase();
			if (testCase != null) {
				final SWTimer timer = testCase.getTimer();
				final Object input = JOptionPane.showInputDialog(DataAccessor.getTree(),
						Localizer.i18n(Localizer.Scope.MAIN, "timing.edit.message"),
						Localizer.i18n(Localizer.Scope.MAIN, "timing.edit.title"), JOptionPane.QUESTION_MESSAGE, null, null,
						formatElapsedTime(timer.getMsecValue()));
				if (input == null) {
					return;
				}
				final Matcher matcher = ELAPSED_TIME.matcher(input.toString().trim());
				if (!matcher.matches()) {
					JOptionPane.showMessageDialog(DataAccessor.getTree(),
							Localizer.i18n(Localizer.Scope.MAIN, "timing.edit.invalid"),
							Localizer.i18n(Localizer.Scope.MAIN, "timing.edit.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				final long seconds = Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60
						+ Long.parseLong(matcher.group(3));
				final TimerStatus status = timer.isPaused() ? TimerStatus.PAUSED
						: timer.isRunning() ? TimerStatus.RUNNING : TimerStatus.STOPPED;
				timer.continueState(seconds * 1000, status);
				refresh(testCase);
			}
		}
	};

	/** Stops the stopwatch of the selected test case, keeping the duration. */
	public static final Action timerStop = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			final TestCase testCase = selectedTestCase();
			if (testCase != null && testCase.getTimer().isRunning()) {
				if (testCase.getTimer().getPanel() != null) {
					testCase.getTimer().getPanel().stop();
				} else {
					testCase.getTimer().stop();
				}
				refresh(testCase);
			}
		}
	};

	/** Resets the stopwatch of the selected test case to zero. */
	public static final Action timerReset = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			final TestCase testCase = selectedTestCase();
			if (testCase != null) {
				testCase.getTimer().reset();
				refresh(testCase);
			}
		}
	};

	/** hours:minutes:seconds */
	private static final Pattern ELAPSED_TIME = Pattern.compile("(\\d+):([0-5]?\\d):([0-5]?\\d)");

	static {
		final Action[] fileActions = { hideInteractions, hideBottomLevel, hidetestcases, showall, timerStart, timerPause,
				timerEdit, timerStop, timerReset, nextTestTheme, nextTestCaseSet, nextTestCase, prevtesttheme, previoustcs,
				previoustestcase, selectfail, selectpass, selectcheck };
		for (final Action action : fileActions) {
			action.setEnabled(false);
		}
		MtaEventHandler.addListener(new MtaAdapter() {
			@Override
			public void newFileLoaded(final MtaEvent e) {
				// hideInteractions and hidetestcases are enabled by TcTree.load, the navigation by the menu bar
				final Action[] actions = { hideBottomLevel, showall, timerStart, timerPause, timerEdit, timerStop, timerReset };
				for (final Action action : actions) {
					action.setEnabled(true);
				}
			}

			@Override
			public void noFileLoaded(final MtaEvent e) {
				for (final Action action : fileActions) {
					action.setEnabled(false);
				}
			}
		});
	}

	private TreeActions() {
	}

	/**
	 * @return the test case of the selected tree node, or null (also in VIEW mode, where timers are not changed)
	 */
	private static TestCase selectedTestCase() {
		if (RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
			return null;
		}
		final RenveliaTreeNode node = DataAccessor.getTree().getCurrentSelection();
		return node == null ? null : node.getTestCase();
	}

	/**
	 * Redraws the test case's row, whose clock icon and highlight depend on the timer.
	 */
	private static void refresh(final TestCase testCase) {
		((TcTreeModel) DataAccessor.getTree().getModel()).nodeChanged(testCase);
	}

	private static String formatElapsedTime(final long millis) {
		final long seconds = millis / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Action that selects its navigation target in the test case tree and scrolls it into view. The targets are
	 * set on every selection by RenveliaTreeNode.navigationFlags().
	 */
	public static final class NavigationAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private RenveliaTreeNode navigationTarget = null;

		/**
		 * @param target the node to jump to, null if there is none
		 */
		public void setNavigationTarget(final RenveliaTreeNode target) {
			this.navigationTarget = target;
		}

		/**
		 * @return the node to jump to, or null
		 */
		public RenveliaTreeNode getNavigationTarget() {
			return this.navigationTarget;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			if (this.navigationTarget != null) {
				final TcTree tree = DataAccessor.getTree();
				final TreePath path = new TreePath(this.navigationTarget.getPath());
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
			}
		}
	}
}
