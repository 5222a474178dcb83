package de.belsavo.itbmta.gui;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.exception.EmptyCbrException;
import de.belsavo.itbmta.exception.EmptyFieldException;
import de.belsavo.itbmta.exception.EmptyUdfException;
import de.belsavo.itbmta.exception.TestCaseErrorIDNotFoundException;
import de.belsavo.itbmta.gui.tree.Condition;
import de.belsavo.itbmta.gui.tree.Interaction;
import de.belsavo.itbmta.gui.tree.InteractionStep;
import de.belsavo.itbmta.gui.tree.RenveliaPropagationOptionsRetriever;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.SWTimer;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.itbmta.gui.tree.TestCasesSet;
import de.belsavo.itbmta.gui.tree.TestTheme;
import de.belsavo.itbmta.gui.tree.VerdictIcon;
import de.belsavo.itbmta.gui.tree.VerdictPopup;

import renvelia.controller.TreeActions;
import renvelia.controller.WindowManager;
import renvelia.controller.WindowType;
import renvelia.datamodel.RunModeHandler;
import renvelia.datamodel.SelectedTester;
import renvelia.datamodel.Verdict;
import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;
import renvelia.gui.components.RenveliaSettingsDialog;
import renvelia.gui.components.LabelTextPane;
import renvelia.gui.components.detailwindow.RenveliaUDFBox;
import renvelia.gui.components.detailwindow.RenveliaUDFBox.UdfStyle;
import renvelia.gui.components.detailwindow.RenveliaUDFsExecutionWindow;
import renvelia.gui.uidesigns.constants.WindowConstants;
import renvelia.gui.uidesigns.detailwindow.RenveliaTreeUI;
import renvelia.gui.uidesigns.util.GraphicsUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * <b>Class TcTree</b><br>
 * 
 * Title: TcTree<br>
 * Description: View for navigation in test cases and statuses<br><br>
 */
public class TcTree extends JTree implements ActionListener, KeyListener {
	static final Logger logger = Logger.getLogger(TcTree.class);

	private static final long serialVersionUID = 1L;

	private static TcTree instance = null;

	private final TcTreeModel model;

	private TcDataModel dataModel = null;

	private VerdictPopup menu;

	private RenveliaTreeNode nodeWithPopup = null;

	private SWTimer timerAtNode = null;

	RenveliaTreeNode root = null;

	RenveliaTreeNode scanNode = null;

	RequestHandler requestHandler = new RequestHandler();

	private ResourceBundle bundle = null;

	private Color selectionBackground = new JTable().getSelectionBackground();

	public NavigationFlags navigationFlags = new NavigationFlags();

	private int selectionRow = -1;
	private int lastSelectedRow = -1;

	private RenveliaUDFBox copyUdfBox;

	/**
	 * Button texts of the mandatory UDFs dialog
	 */
	private static final String setInWindow = Localizer.i18n(Scope.DETAILS, "udf.setInWindow");
	private static final String cancel = Localizer.i18n(Scope.MAIN, "button.close");
	private static final String setNow = Localizer.i18n(Scope.DETAILS, "udf.setNow");

	private SkipOnPreConFalseDialog skipOnPreConFalseDialog = null;
	// Set when an item has been selected; a node is only skipped after a selection.
	private boolean isItemSelected = false;

	private final Vector<TreePath> parentPath = new Vector<>();

	private final List<MenuItemListener> itemListeners = new ArrayList<>();
	private boolean dontSkip = false;

	// default, minimum and current size for the mandatory UDFs dialog
	private Dimension mandatoryUDFsDialogDefaultSize = new Dimension(550, 324);
	private Dimension mandatoryUDFsDialogMinimumSize = new Dimension(400, 200);
	private Dimension mandatoryUDFsDialogSize = null;

	/**
	 * Text color for nodes in the test set that are filtered out.
	 */
	private static final Color FILTERED_UNSELECTED = new Color(128, 128, 128);

	private static final Color FILTERED_SELECTED = new Color(224, 224, 224);

	/**
	 * Singleton features
	 */

	public static synchronized TcTree getInstance() {
		if (instance == null) {
			instance = new TcTree();
		}
		return instance;
	}

	private TcTree() {
		super();
		this.bundle = ResourceBundle.getBundle("de.belsavo.itbmta.app.Bundle", Locale.getDefault()); //$NON-NLS-1$
		this.dataModel = new TcDataModel();
		this.model = new TcTreeModel(this.dataModel);
		setModel(this.model);
		this.root = (RenveliaTreeNode) this.model.getRoot();
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new TcTreeRenderer());
		setScrollsOnExpand(true);

		addMouseListener(new MouseAdapter() {
			private void showIfPopupTrigger(MouseEvent mouseEvent) {
				if (mouseEvent.isPopupTrigger()//
						&& TcTree.this.dataModel.isFileLoaded() //
						&& RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW) {
					TcTree.this.timerAtNode = null;
					final int x = mouseEvent.getX();
					final int y = mouseEvent.getY();
					TcTree.this.setSelectionPath(getPathForLocation(x, y));
					TcTree.this.nodeWithPopup = (RenveliaTreeNode) TcTree.this.getClosestPathForLocation(x, y).getLastPathComponent();
					if (TcTree.this.nodeWithPopup instanceof TestCase) {
						TcTree.this.timerAtNode = ((TestCase) TcTree.this.nodeWithPopup).getTimer();
					} else if (TcTree.this.nodeWithPopup instanceof InteractionStep) {
						TcTree.this.timerAtNode = ((InteractionStep) TcTree.this.nodeWithPopup).getTestCase().getTimer();
					} else if (TcTree.this.nodeWithPopup instanceof Interaction) {
						TcTree.this.timerAtNode = ((Interaction) TcTree.this.nodeWithPopup).getTestCase().getTimer();
					}
					if (TcTree.this.timerAtNode != null) {
						if (TcTree.this.timerAtNode.isRunning()) {
							if (TcTree.this.timerAtNode.isPaused()) {
								TcTree.this.menu = new VerdictPopup(TcTree.this, true, false, true);
							} else {
								TcTree.this.menu = new VerdictPopup(TcTree.this, false, true, true);
							}
						} else {
							TcTree.this.menu = new VerdictPopup(TcTree.this, true, false, false);
						}
					} else {
						TcTree.this.menu = new VerdictPopup(TcTree.this, false, false, false);
					}
					TcTree.this.menu.show(mouseEvent.getComponent(), x, y);
				}
			}

			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				showIfPopupTrigger(mouseEvent);
			}

			@Override
			public void mouseReleased(MouseEvent mouseEvent) {
				showIfPopupTrigger(mouseEvent);
			}
		});
		addKeyListener(this);
		setToolTipText(""); //$NON-NLS-1$
		MtaEventHandler.addListener(this.requestHandler);
		getSelectionModel().addTreeSelectionListener(this.selectionListener);
	}

	/**
	 * getRoot
	 * 
	 * @return RenveliaTreeNode as root node
	 */
	public RenveliaTreeNode getRoot() {
		return this.root;
	}

	/**
	 * Returns the string to be used as the tooltip for event.
	 * 
	 * @param e MouseEvent
	 * @return String
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		return ""; //$NON-NLS-1$
	}

	/**
	 * Expands the tree, so that all tree nodes are on top level visible
	 */
	public void expandTree() {
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}
	}

	/**
	 * Recursive collapsing/expanding of trees
	 * 
	 * @param level the level till which the tree is expanded.
	 */

	public void collapseTreeLevel(final int level) {

		final TreePath rootPath = instance.getPathForRow(0).getParentPath();
		collapseTreeNode(rootPath, level);
	}

	/**
	 * Collapses or expands the subtree of the path; test themes and test case sets do not count as a level.
	 * 
	 * @param path input path
	 * @param depth level depth
	 */
	private void collapseTreeNode(final TreePath path, final int depth) {

		final Object pathNode = path.getLastPathComponent();

		final int childCount = instance.getModel().getChildCount(pathNode);

		for (int i = 0; i < childCount; i++) {
			final TreePath pathOfChild = path.pathByAddingChild(instance.getModel().getChild(pathNode, i));

			if ((pathOfChild.getLastPathComponent() instanceof TestTheme)//
					|| (pathOfChild.getLastPathComponent() instanceof TestCasesSet)) {
				collapseTreeNode(pathOfChild, depth);
			} else {
				collapseTreeNode(pathOfChild, depth - 1);
			}
		}
		if (depth < 0) {
			instance.collapsePath(path);
		} else {
			instance.expandPath(path);
		}
	}

	/**
	 * Remove all items from the tree
	 */
	private void clearTree() {
		this.dataModel.clearTree();
		setRootVisible(true);
		this.root = (RenveliaTreeNode) this.model.getRoot();
		this.model.nodeStructureChanged(this.root);
	}

	/**
	 * Sets the verdict of the selected item. <br>
	 * The specified verdict will be set only if the currently selected item
	 * has not yet been evaluated or if overwriteVerdict is set to true.
	 * Propagation of verdict according to preferences.
	 * 
	 * @param verdict verdict the verdict that is to be set
	 * @param setCompound true, if the verdict should be applied to existing subtree items
	 * @param overwriteVerdict true, if the existing verdict should be overwritten
	 * @return true, if a verdict was set
	 */
	public boolean assignVerdict(final Verdict verdict, boolean setCompound, final boolean overwriteVerdict) {
		boolean retVal = false;
		boolean canceled = false;
		dontSkip = false;
		final RenveliaTreeNode node = (RenveliaTreeNode) getLastSelectedPathComponent();

		if (RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW && node != null) {
			if (overwriteVerdict || node.getVerdict().getRank() == 4) {

				if (verdict == Verdict.PASS && isCollapsed(instance.selectionRow)) {
					setCompound = true;
				}

				canceled = assignVerdictAndHandleExceptions(node, this.bundle.getString("verdict." + verdict.name()), //$NON-NLS-1$
						setCompound);

				retVal = true;
				switch (verdict) {
					case FAIL:
						// focus error IDs in case of failure - if mandatory or optional UDFs dialog is not cancelled
						if (!canceled) {
							MtaEventHandler.fireSetFocusOnErrorId(new MtaEvent());
						}
						break;
					default:
						if (this.bundle.getString("verdict." + verdict.name()).equals(node.getVerdict().getVerdictString()) && !dontSkip) { //$NON-NLS-1$
							if (MtaProperties.INSTANCE.getPropagate()) {
								selectAppropriateNextNode(node, verdict, true);
							}
						} else if (verdict == Verdict.PASS && !canceled && !dontSkip) {
							// Select the next item if the verdict was not applied
							MtaEventHandler.fireSelectNext(new MtaEvent());
						}
						break;
				}
			} else if (!dontSkip) {
				selectAppropriateNextNode(node, verdict, false);
			}
		}

		return retVal;
	}

	/**
	 * Selects the next possible tree node based on the current node and chosen verdict
	 * 
	 * @param node of the tree
	 * @param verdict the verdict that has been set
	 * @param verdictSet true if a verdict has been set, false if the node had already had a verdict before calling this method
	 */
	private static void selectAppropriateNextNode(final RenveliaTreeNode node, final Verdict verdict, final boolean verdictSet) {
		if (verdictSet) {
			if (node.isLeaf()) {
				// - if the verdict PASSED has been set on a node and the user
				// has not requested a propagation to all children and this node is a
				// leaf, then the system sets the focus on the next testcase
				if (verdict == Verdict.PASS) {
					MtaEventHandler.fireSelectNext(new MtaEvent());
				}
			} else {
				// - If a verdict not PASSED has been set on a node and the user
				// has not requested a propagation to all children, then
				// the system sets the focus on the next structure element of the
				// corresponding level
				if (Verdict.FAIL != verdict) {
					MtaEventHandler.fireSelectNextOnLevel(new MtaEvent());
				}
			}
		} else {
			// - If the verdict has not been applied, and the user has not requested a propagation
			// to all children, then the system sets the focus on the next structure
			// element of the corresponding level
			if (Verdict.FAIL != verdict) {
				MtaEventHandler.fireSelectNextOnLevel(new MtaEvent());
			}
		}
	}

	/**
	 * Wrapper for {@link de.belsavo.itbmta.gui.tree.RenveliaTreeNode#setVerdict(RenveliaPropagationOptionsRetriever, String, String, boolean, boolean)}.
	 * <p>
	 * The verdict and setCompound are passed unchanged together with a new propagation options retriever
	 * and the selected tester; the last argument is always set to true.
	 * 
	 * @param node the RenveliaTreeNode of the affected item
	 * @param verdict the verdict string to be set
	 * @param setCompound {@code true} to apply the selected verdict to all
	 *            items under the affected item, else {@code false}
	 * @return the result of setVerdict
	 * @throws EmptyUdfException if a mandatory udf is empty
	 * @throws EmptyCbrException if a mandatory cbr is empty
	 * @throws TestCaseErrorIDNotFoundException if a error id is not found
	 */
	private static boolean assignVerdictFromString(final RenveliaTreeNode node, final String verdict, final boolean setCompound)//
			throws EmptyUdfException, EmptyCbrException, TestCaseErrorIDNotFoundException {
		return node.setVerdict(new RenveliaPropagationOptionsRetriever(), SelectedTester.get(), verdict, setCompound, true);
	}

	private UserSelection checkForMandatoryUDFs() {
		final UserSelection selection = showSetMandatoryDialog();

		// Dialog: User wants to set in UDFsExecution window.
		if (selection == UserSelection.INWINDOW) {
			final RenveliaUDFsExecutionWindow udfWindow = (RenveliaUDFsExecutionWindow) WindowManager.getDetailWindow(WindowType.UDFSOFEXECUTION);
			if (WindowType.UDFSOFEXECUTION.isEnabled() && udfWindow != null) {
				if (!udfWindow.isVisible()) {
					WindowManager.activateDetailWindow(WindowType.UDFSOFEXECUTION, false);
				}
				udfWindow.focusFirstMandatory(true);
			}
		}
		return selection;
	}

	/**
	 * @param e ActionEvent
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		if (this.nodeWithPopup != null) {
			if (e.getActionCommand().equals(VerdictPopup.STOPTIMER)) {
				this.timerAtNode.getPanel().stop();
			} else if (e.getActionCommand().equals(VerdictPopup.PAUSETIMER)) {
				this.timerAtNode.getPanel().pause();
			} else if (e.getActionCommand().equals(VerdictPopup.STARTTIMER)) {
				if (this.timerAtNode.getPanel() != null) {
					this.timerAtNode.getPanel().start();
				}
			} else {
				// Verdict Actions
				assignVerdictAndHandleExceptions(this.nodeWithPopup, e.getActionCommand(), true);
				if (e.getActionCommand().equalsIgnoreCase(this.bundle.getString("verdict.FAIL"))) { //$NON-NLS-1$

					final Vector<Condition> postCond = this.nodeWithPopup.getPostConditions();
					final Hashtable<String, String> pathValue = new Hashtable<>(postCond.size());
					for (int i = 0; i < postCond.size(); i++) {
						final Condition cd = postCond.get(i);
						pathValue.put(cd.getPath(), ""); //$NON-NLS-1$
					}
				}
			}
		}
	}

	private static boolean assignVerdictAndHandleExceptions(final RenveliaTreeNode node, final String verdict, //
			final boolean setCompound) {
		boolean canceled = false;
		try {
			canceled = assignVerdictFromString(node, verdict, setCompound);
		} catch (final TestCaseErrorIDNotFoundException e1) {
			return true;
		} catch (final EmptyCbrException e1) {
			if (e1.getNode() != null) {
				return true;
			}
		} catch (final EmptyUdfException e) {
			return true;
		}
		return canceled;
	}

	/**
	 * keyPressed
	 * 
	 * @param e KeyEvent
	 */
	@Override
	public void keyPressed(final KeyEvent e) {
		boolean consume = false;
		final int keyCode = e.getKeyCode();
		if (this.dataModel.isFileLoaded()) {
			consume = true;
			// Tree collapsing/expanding with added capability of tree navigation
			// typing the tree levels along with alt button
			if (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_8 && e.isAltDown()) {
				collapseTreeLevel(keyCode - KeyEvent.VK_0);

			} else if (keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD8 && e.isAltDown()) {
				collapseTreeLevel(keyCode - KeyEvent.VK_NUMPAD0);

			} else if ((keyCode == KeyEvent.VK_9 || keyCode == KeyEvent.VK_NUMPAD9) && e.isAltDown()) {
				expandTree();
			}
			// Tree navigation
			else if (keyCode == KeyEvent.VK_PAGE_UP) {
				if (e.isControlDown()) {
					this.requestHandler.selectPreviousTheme(new MtaEvent(""));
				} else {
					this.requestHandler.selectPreviousTestCaseSet(new MtaEvent(""));
				}
			} else if (keyCode == KeyEvent.VK_PAGE_DOWN) {
				if (e.isControlDown()) {
					this.requestHandler.selectNextTheme(new MtaEvent(""));
				} else {
					this.requestHandler.selectNextTestCaseSet(new MtaEvent(""));
				}
			} else if (keyCode == KeyEvent.VK_UP) {
				if (e.isControlDown()) {
					this.requestHandler.selectPreviousTestCase(new MtaEvent(""));
				} else {
					this.requestHandler.selectPrevious(new MtaEvent(""));
				}
			} else if (keyCode == KeyEvent.VK_DOWN) {
				if (e.isControlDown()) {
					this.requestHandler.selectNextTestCase(new MtaEvent(""));
				} else {
					this.requestHandler.selectNext(new MtaEvent(""));
				}
			} else if (keyCode == KeyEvent.VK_HOME) {
				this.requestHandler.selectFirst(new MtaEvent(""));
			} else if (keyCode == KeyEvent.VK_END) {
				this.requestHandler.selectLast(new MtaEvent(""));
			} else {
				consume = false;
			}
		}
		if (consume) {
			e.consume();
		}
	}

	/**
	 * keyReleased
	 * 
	 * @param event KeyEvent
	 */
	@Override
	public void keyReleased(final KeyEvent event) {
		// nothing to do here
	}

	/**
	 * keyTyped
	 * 
	 * @param event KeyEvent
	 */
	@Override
	public void keyTyped(final KeyEvent event) {
		// nothing to do here
	}

	/**
	 * <b>Renderer for test data tree</b><br>
	 * 
	 */
	class TcTreeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		private final ImageIcon themeIcon = new ImageIcon(getClass().getResource("/de/belsavo/itbmta/resource/icons/Testtheme_B.png")); //$NON-NLS-1$
		private final ImageIcon casesSetIcon = new ImageIcon(getClass().getResource("/de/belsavo/itbmta/resource/icons/TestCaseSet_B.png")); //$NON-NLS-1$
		private final ImageIcon caseIcon = new ImageIcon(getClass().getResource("/de/belsavo/itbmta/resource/icons/TestCase_B.png")); //$NON-NLS-1$
		private final ImageIcon interactionCheckIcon = new ImageIcon(getClass().getResource("/de/belsavo/itbmta/resource/icons/Interaction_B_Check.png")); //$NON-NLS-1$
		private final ImageIcon interactionCheckSetupIcon = new ImageIcon(
				getClass().getResource("/de/belsavo/itbmta/resource/icons/Interaction_B_Check_Setup.png")); //$NON-NLS-1$
		private final ImageIcon interactionCheckTeardownIcon = new ImageIcon(
				getClass().getResource("/de/belsavo/itbmta/resource/icons/Interaction_B_Check_Teardown.png")); //$NON-NLS-1$
		private final ImageIcon interactionFlowIcon = new ImageIcon(getClass().getResource("/de/belsavo/itbmta/resource/icons/Interaction_B_Flow.png")); //$NON-NLS-1$
		private final ImageIcon interactionFlowSetupIcon = new ImageIcon(getClass().getResource("/de/belsavo/itbmta/resource/icons/Interaction_B_Flow_Setup.png")); //$NON-NLS-1$
		private final ImageIcon interactionFlowTeardownIcon = new ImageIcon(
				getClass().getResource("/de/belsavo/itbmta/resource/icons/Interaction_B_Flow_Teardown.png")); //$NON-NLS-1$
		private final ImageIcon interactionTextualIcon = new ImageIcon(getClass().getResource("/de/belsavo/itbmta/resource/icons/Interaction-Freetext.png")); //$NON-NLS-1$

		private final ImageIcon interactionTextualSetupIcon = new ImageIcon(
				getClass().getResource("/de/belsavo/itbmta/resource/icons/Interaction-Freetext_Setup.png")); //$NON-NLS-1$
		private final ImageIcon interactionTextualTeardownIcon = new ImageIcon(
				getClass().getResource("/de/belsavo/itbmta/resource/icons/Interaction-Freetext_Teardown.png")); //$NON-NLS-1$
		private final ImageIcon attentionIcon = new ImageIcon(getClass().getResource("/de/belsavo/itbmta/resource/icons/exclamation.png")); //$NON-NLS-1$

		private final ImageIcon clockIcon = new ImageIcon(getClass().getResource("/de/belsavo/itbmta/resource/icons/clock.png"));//$NON-NLS-1$

		private JPanel panel = new JPanel();

		private final JLabel typeLabel = new JLabel();

		private final JLabel statusLabel = new JLabel();

		private final JLabel clockLabel = new JLabel();

		@Override
		public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, //
				final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {

			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			final RenveliaTreeNode node = (RenveliaTreeNode) value;

			boolean timerRunning = false;

			this.panel = new JPanel();
			this.panel.setLayout(new BoxLayout(this.panel, BoxLayout.X_AXIS));
			this.panel.setOpaque(false);

			this.panel.add(this.typeLabel);
			this.panel.add(this.statusLabel);
			this.panel.add(this.clockLabel);
			this.statusLabel.setText(node.toString());
			this.statusLabel.setForeground(node.isFilteredOut() ? FILTERED_UNSELECTED : TcTree.this.getForeground());
			this.statusLabel.setFont(TcTree.this.getFont());

			this.clockLabel.setIcon(null);

			if (node instanceof TestTheme) {
				this.typeLabel.setIcon(this.themeIcon);
				this.statusLabel.setIcon(VerdictIcon.getForVerdictStatus(node.getVerdict().getVerdictString()));
			} else if (node instanceof TestCasesSet) {
				this.typeLabel.setIcon(this.casesSetIcon);
				this.statusLabel.setIcon(VerdictIcon.getForVerdictStatus(node.getVerdict().getVerdictString()));
			} else if (node instanceof TestCase) {
				this.typeLabel.setIcon(this.caseIcon);
				this.statusLabel.setIcon(VerdictIcon.getForVerdictStatus(node.getVerdict().getVerdictString()));

				if (((TestCase) node).getTimer().isRunning()) {
					this.clockLabel.setIcon(this.clockIcon);
					timerRunning = true;
				}
			} else if (node instanceof InteractionStep) {
				final InteractionStep step = (InteractionStep) node;
				// setup check icon
				switch (step.getSequencePhase()) {
					case Setup:
						if (step.isCheck()) {
							this.typeLabel.setIcon(this.interactionCheckSetupIcon);
						} else {
							this.typeLabel.setIcon(this.interactionFlowSetupIcon);
						}
						break;
					case Teardown:
						if (step.isCheck()) {
							this.typeLabel.setIcon(this.interactionCheckTeardownIcon);
						} else {
							this.typeLabel.setIcon(this.interactionFlowTeardownIcon);
						}
						break;
					default:
						if (step.isCheck()) {
							this.typeLabel.setIcon(this.interactionCheckIcon);
						} else {
							this.typeLabel.setIcon(this.interactionFlowIcon);
						}
						break;
				}
				this.statusLabel.setIcon(VerdictIcon.getForVerdictStatus(node.getVerdict().getVerdictString()));
			} else if (node instanceof Interaction) {
				final Interaction interaction = (Interaction) node;
				switch (interaction.getSequencePhase()) {
					case Setup:
						if (interaction.isTextual()) {
							this.typeLabel.setIcon(this.interactionTextualSetupIcon);
						} else if (interaction.isCheck()) {
							this.typeLabel.setIcon(this.interactionCheckSetupIcon);
						} else {
							this.typeLabel.setIcon(this.interactionFlowSetupIcon);
						}
						break;
					case Teardown:
						if (interaction.isTextual()) {
							this.typeLabel.setIcon(this.interactionTextualTeardownIcon);
						} else if (interaction.isCheck()) {
							this.typeLabel.setIcon(this.interactionCheckTeardownIcon);
						} else {
							this.typeLabel.setIcon(this.interactionFlowTeardownIcon);
						}
						break;
					default:
						if (interaction.isTextual()) {
							this.typeLabel.setIcon(this.interactionTextualIcon);
						} else if (interaction.isCheck()) {
							this.typeLabel.setIcon(this.interactionCheckIcon);
						} else {
							this.typeLabel.setIcon(this.interactionFlowIcon);
						}
						break;
				}
				this.statusLabel.setIcon(VerdictIcon.getForVerdictStatus(node.getVerdict().getVerdictString()));
			} else {
				this.typeLabel.setIcon(this.attentionIcon);
				this.statusLabel.setIcon(null);
			}

			this.statusLabel.setOpaque(true);

			// set back the text color after it was possibly set to FILTERED_UNSELECTED/FILTERED_SELECTED for
			// a filtered-out node.

			if (selected) {
				this.statusLabel.setBackground(TcTree.this.selectionBackground);
				this.statusLabel.setForeground(node.isFilteredOut() ? FILTERED_SELECTED : Color.WHITE);
			} else if (!timerRunning) {
				this.statusLabel.setBackground(tree.getBackground());
			} else {
				this.statusLabel.setBackground(Color.YELLOW);
			}
			return this.panel;
		}
	}

	/**
	 * Decides, by asking the user or from the settings, whether a node with false preconditions is skipped.
	 * A skipped node is set to blocked and the selection moves on to the next item.
	 */
	private class PreconditionSkipper {
		private final RenveliaTreeNode node;

		public PreconditionSkipper(final RenveliaTreeNode node) {
			this.node = node;
		}

		private boolean scanNodes(final RenveliaTreeNode parentNode, final RenveliaTreeNode selNode, final Class<?> selClass) {
			for (int i = 0; i < parentNode.getChildCount(); i++) {
				final RenveliaTreeNode nodeLocal = (RenveliaTreeNode) parentNode.getChildAt(i);
				if (nodeLocal == selNode) {
					TcTree.this.scanNode = nodeLocal;
				} else if (parentNode.getChildAt(i).getClass() == selClass && TcTree.this.scanNode != null) {
					TcTree.this.scanNode = nodeLocal;
					return true;
				}
				if (scanNodes(nodeLocal, selNode, selClass)) {
					return true;
				}
			}
			return false;
		}

		public void run() {
			RenveliaSettingsDialog.updateSettings();
			TcTree.this.isItemSelected = false;
			boolean skipIt = false;
			boolean ask = MtaProperties.INSTANCE.getAskSkipItemOnPreconditionsFalse();
			final boolean skip = MtaProperties.INSTANCE.getSkipItemOnPreconditionsFalse();

			if (!SkipOnPreConFalseDialog.doUntilEndOfSession) {
				if (!MtaProperties.INSTANCE.getEvaluatePreconditionActivated() || this.node instanceof TestCasesSet) {
					ask = false;
				}
				if (!ask) {
					if (skip) {
						skipIt = true;
					}
				} else {

					TcTree.this.skipOnPreConFalseDialog = new SkipOnPreConFalseDialog();
					TcTree.this.skipOnPreConFalseDialog.setVisible(true);

					if (TcTree.this.skipOnPreConFalseDialog.getSkipItem()) {
						if (!TcTree.this.skipOnPreConFalseDialog.doNothing()) {
							skipIt = true;
						}
					}
				}
				if (!MtaProperties.INSTANCE.getEvaluatePreconditionActivated() || this.node instanceof TestCasesSet) {
					skipIt = false;
				}
			}

			if (SkipOnPreConFalseDialog.doUntilEndOfSession) {
				if (!(this.node instanceof TestCasesSet)) {
					if (SkipOnPreConFalseDialog.skipWhenDoingUntilEndOfSession && MtaProperties.INSTANCE.getEvaluatePreconditionActivated()) {
						skipIt = true;
					} else {
						skipIt = false;
					}
				} else {
					skipIt = false;
				}
			}

			if (skipIt) {
				if (!this.node.getVerdict().getVerdictValue().equals("BLOCKED")) { //$NON-NLS-1$
					try {
						if (this.node instanceof TestCase) {
							this.node.setVerdict(new RenveliaPropagationOptionsRetriever(), SelectedTester.get(),
									Localizer.i18n(Localizer.Scope.DATA, "verdict.blocked"), true, true);
						} else {
							this.node.setVerdict(new RenveliaPropagationOptionsRetriever(), SelectedTester.get(),
									Localizer.i18n(Localizer.Scope.DATA, "verdict.blocked"), false, true);
						}
					} catch (final TestCaseErrorIDNotFoundException e) {
						logger.warn("test case ID not found", e); //$NON-NLS-1$
					} catch (final EmptyFieldException e) {
						logger.warn("field is empty", e); //$NON-NLS-1$
					}
				}
				this.node.setAllPostConditionsUndefined();
				MtaEventHandler.fireItemReSelect(new MtaEvent(this.node));

				if (this.node instanceof TestCasesSet) {
					TcTree.this.scanNode = null;
					final boolean res = scanNodes(TcTree.this.root, this.node, TestCasesSet.class) && TcTree.this.scanNode != null;
					if (res) {
						MtaEventHandler.fireSelectNextTestCaseSet(new MtaEvent(""));
					}
				} else if (this.node instanceof TestCase) {
					TcTree.this.scanNode = null;
					RenveliaTreeNode selNode = this.node;
					boolean res = true;
					while (res) {
						res = scanNodes(TcTree.this.root, selNode, TestCase.class) && TcTree.this.scanNode != null;
						if (TcTree.this.model.getIndexOfChild(TcTree.this.scanNode.getParent(), TcTree.this.scanNode) != -1) {
							break;
						}
						selNode = TcTree.this.scanNode;
						TcTree.this.scanNode = null;

					}
					if (!res) {
						return;
					}
					MtaEventHandler.fireSelectNextTestCase(new MtaEvent(""));
				} else if (this.node instanceof InteractionStep) {
					MtaEventHandler.fireSelectNext(new MtaEvent(this.node));
				} else if (this.node instanceof Interaction) {
					MtaEventHandler.fireSelectNext(new MtaEvent(this.node));
				}
			}
		}
	}

	/**
	 * set current.
	 */
	public void setCurrent(final boolean includeHideVerdict) {
		if (this.dataModel.isFileLoaded()) {
			this.dataModel.setCurrent(includeHideVerdict);
		}
	}

	/**
	 * isCurrent.
	 * 
	 * @return boolean.
	 */
	public boolean isCurrent() {
		if (this.dataModel.isFileLoaded()) {
			return this.dataModel.isCurrent();
		} else {
			return true;
		}
	}

	/**
	 * Stop all timers
	 */
	public void stopAllTimers() {
		if (this.dataModel.isFileLoaded()) {
			stopTimer((RenveliaTreeNode) this.model.getRoot());
			updateUI();
		}
	}

	private void stopTimer(final RenveliaTreeNode node) {
		if (node instanceof TestCase) {
			final TestCase tc = (TestCase) node;
			tc.getTimer().stop();
		}

		for (int i = 0; i < node.getChildCount(); i++) {
			stopTimer((RenveliaTreeNode) node.getChildAt(i));
		}
	}

	/**
	 * Report
	 * 
	 * @param logFile log file
	 * @param inputFile input file
	 * @param reportBuffer buffer for the report
	 */
	public void report(final File logFile, final File inputFile, final StringBuffer reportBuffer) {
		this.dataModel.report(logFile, inputFile, reportBuffer);
	}

	/**
	 * Loads the tree from the data model
	 */
	public void load(final boolean initBasicStructureInLoad) {
		if (!this.dataModel.isFileLoaded()) {
			return;
		}
		synchronized (getTreeLock()) {

			this.model.setupTree(initBasicStructureInLoad);
			this.root = (RenveliaTreeNode) this.model.getRoot();

			ConditionsManagement.getInstance().createConditionsPropagierer(this.root);

			setRootVisible(false);
			expandTree();

			final Vector<Integer> temVector = new Vector<>();
			this.parentPath.removeAllElements();
			for (int k = 0; k < getRowCount(); k++) {
				temVector.removeAllElements();
				final int lastNodeofPath = getPathForRow(k).getPathCount() - 1;
				final RenveliaTreeNode temNode = (RenveliaTreeNode) getPathForRow(k).getPathComponent(lastNodeofPath);
				for (int i = 0; i < temNode.getChildCount(); i++) {
					if (temNode.getChildAt(i).isLeaf()) {
						temVector.add(i);
					}
				}
				if (temVector.size() == temNode.getChildCount() && !temNode.isLeaf()) {
					this.parentPath.add(getPathForRow(k));
				}
				temVector.removeAllElements();
			}

		}

		for (int i = 0; i < getRowCount(); i++) {
			if (getPathForRow(i).getPathComponent(getPathForRow(i).getPathCount() - 1) instanceof Interaction) {
				TreeActions.hideInteractions.setEnabled(true);
				break;
			}

		}
		for (int i = 0; i < getRowCount(); i++) {
			if (getPathForRow(i).getPathComponent(getPathForRow(i).getPathCount() - 1) instanceof Interaction) {
				TreeActions.hidetestcases.setEnabled(true);
				break;
			}

		}

	}

	/**
	 * Initializes a partial tree structure of the TestCases Sets without replacing the root node.
	 */
	public void initBasicStructureOfTestCaseSets() {
		if (!this.dataModel.isFileLoaded()) {
			return;
		} else {
			this.model.initBasicStructureOfTestCaseSets();
		}
	}

	/**
	 * updateTcTree
	 */
	public void updateTcTree() {
		this.dataModel.updateTreeNodesVisibility();

		final TreePath selectionPath = getSelectionPath();

		((TcTreeModel) getModel()).nodeStructureChanged(this.root);
		expandTree();

		final int selectionRow = selectionPath == null ? -1 : getRowForPath(selectionPath);
		setSelectionRow(selectionRow == -1 ? 0 : selectionRow);
	}

	/**
	 * Skip the node if any precondition is false
	 * 
	 * @param node RenveliaTreeNode
	 */
	private void skipNode(final RenveliaTreeNode node) {
		if (this.dataModel.isFileLoaded()) {
			if ((node instanceof TestCasesSet) || (node instanceof TestCase) || (node instanceof InteractionStep) || (node instanceof Interaction)) {

				final boolean preConditionsMet = checkPreConditionsRecursive(node);
				if (!preConditionsMet && this.isItemSelected) {

					if (RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW) {
						final PreconditionSkipper t = new PreconditionSkipper(node);
						t.run();
					}
				}
			}
		}
	}

	/**
	 * Checks the preconditions of the node, or of its test case set if the node is a test case,
	 * for a value equal to FALSE.
	 * 
	 * @param inNode the node to check
	 * @return true if no false value found in the precondition
	 */
	private static boolean checkPreConditionsRecursive(final RenveliaTreeNode inNode) {
		RenveliaTreeNode node = inNode;
		if (node == null) {
			return true;
		}

		if (node instanceof TestCase) {
			node = node.getTestCasesSet();
		}

		final Vector<Condition> preConditions = node.getPreConditions();

		for (int i = 0; i < preConditions.size(); i++) {
			final Condition preCondition = preConditions.get(i);
			final String value = preCondition.getValue();
			if (value.equals("FALSE")) { //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	/**
	 * getFirstSelectionRow
	 * 
	 * @return int
	 */
	private int getFirstSelectionRow() {
		final int[] selectedRows = getSelectionRows();
		if (selectedRows != null) {
			if (selectedRows.length > 0) {
				return selectedRows[0];
			}
		}
		return -1;
	}

	/**
	 * For handling of external TestEventHandler - events fired in other program parts
	 */
	private class RequestHandler extends MtaAdapter {
		@Override
		public void itemSelected(final MtaEvent e) {

			if (TcTree.this.selectionRow != -1) {
				TcTree.this.lastSelectedRow = TcTree.this.selectionRow;
			}

			final int tempSelectedRow = getFirstSelectionRow();

			if (tempSelectedRow == -1) {
				TcTree.this.selectionRow = 0;
			} else {
				TcTree.this.selectionRow = tempSelectedRow;
			}

			TcTree.this.isItemSelected = true;
		}

		@Override
		public void noFileLoaded(final MtaEvent e) {
			clearTree();
		}

		@Override
		public void showLabelChanged(final MtaEvent e) {
			synchronized (getTreeLock()) {
				TcTree.this.root.showLabelChanged();
			}
			((RenveliaTreeUI) getUI()).invalidateLayout();
			repaint();
		}

		@Override
		public void itemReSelect(final MtaEvent e) {
			if (TcTree.this.dataModel.isFileLoaded()) {
				TcTree.this.isItemSelected = false;
				repaint();
			}
		}

		@Override
		public void itemModified(final MtaEvent e) {
			if (TcTree.this.dataModel.isFileLoaded() && e.getSource() != null && e.getSource() instanceof RenveliaTreeNode) {
				TcTree.this.model.nodeChanged((RenveliaTreeNode) e.getSource());
			}
		}

		@Override
		public void selectFirst(final MtaEvent e) {
			if (TcTree.this.dataModel.isFileLoaded()) {
				TcTree.this.setSelectionRow(0);
				TcTree.this.scrollRowToVisible(getFirstSelectionRow());
			}
		}

		@Override
		public void selectLast(final MtaEvent e) {
			if (TcTree.this.dataModel.isFileLoaded()) {
				TcTree.this.setSelectionRow(getRowCount() - 1);
				TcTree.this.scrollRowToVisible(getFirstSelectionRow());
			}
		}

		@Override
		public void selectNext(final MtaEvent e) {
			if (TcTree.this.dataModel.isFileLoaded()) {
				final int selectedRow = getFirstSelectionRow();
				if (selectedRow == -1) {
					TcTree.this.setSelectionRow(0);
				} else {
					if (selectedRow < getRowCount() - 1) {
						TcTree.this.setSelectionRow(selectedRow + 1);
					}
				}
				TcTree.this.scrollRowToVisible(getFirstSelectionRow());
			}
		}

		@Override
		public void selectNextOnLevel(final MtaEvent e) {
			if (TcTree.this.dataModel.isFileLoaded()) {
				if (getFirstSelectionRow() == -1) {
					TcTree.this.setSelectionRow(0);
				} else if (getFirstSelectionRow() < getRowCount() - 1) {
					RenveliaTreeNode selNode = (RenveliaTreeNode) getLastSelectedPathComponent();
					if (selNode instanceof TestCasesSet) {
						selectNextTestCaseSet(e);
						return;
					} else if (selNode instanceof TestCase) {
						selectNextTestCase(e);
						return;
					} else if (selNode instanceof TestTheme) {
						final RenveliaTreeNode nextTT = getNextUpToLevel(TestTheme.class, selNode, selNode.getLevel());
						TcTree.this.setSelectionRow(getRowForPath(new TreePath(nextTT.getPath())));
						TcTree.this.scrollRowToVisible(getFirstSelectionRow());
						return;
					} else if (selNode instanceof Interaction) {
						selectNext(e);
						return;
					} else if (selNode instanceof InteractionStep) {
						do {
							if (selNode.getNextSibling() != null) {
								TcTree.this.setSelectionRow(getRowForPath(new TreePath(selNode.getNextSibling().getPath())));
								TcTree.this.scrollRowToVisible(getFirstSelectionRow());
								return;
							}
							selNode = selNode.getParentNode();
						} while (!(selNode instanceof TestCase));
						selectNextTestCase(e);
						return;
					}
				}
				TcTree.this.scrollRowToVisible(getFirstSelectionRow());
			}
		}

		private RenveliaTreeNode getNextUpToLevel(final Class<?> type, final RenveliaTreeNode beginAt, final int maxLevel) {
			int currentRow = TcTree.this.getRowForPath(new TreePath(beginAt.getPath())) + 1;
			for (; currentRow < getRowCount(); currentRow++) {
				final RenveliaTreeNode currentNode = (RenveliaTreeNode) TcTree.this.getPathForRow(currentRow).getLastPathComponent();
				if (currentNode.getLevel() <= maxLevel && currentNode.getClass().equals(type)) {
					return currentNode;
				}
			}
			return beginAt;
		}

		@Override
		public void selectPrevious(final MtaEvent e) {
			if (TcTree.this.dataModel.isFileLoaded()) {
				final int selectedRow = getFirstSelectionRow();
				if (selectedRow == -1) {
					TcTree.this.setSelectionRow(0);
				} else {
					if (selectedRow > 0) {
						TcTree.this.setSelectionRow(selectedRow - 1);
					}
				}
				TcTree.this.scrollRowToVisible(getFirstSelectionRow());
			}
		}

		@Override
		public void selectPreviousTheme(final MtaEvent e) {
			jumpToTarget(TreeActions.prevtesttheme.getNavigationTarget());
		}

		@Override
		public void selectNextTheme(final MtaEvent e) {
			jumpToTarget(TreeActions.nextTestTheme.getNavigationTarget());
		}

		@Override
		public void selectPreviousTestCaseSet(final MtaEvent e) {
			jumpToTarget(TreeActions.previoustcs.getNavigationTarget());
		}

		@Override
		public void selectNextTestCaseSet(final MtaEvent e) {
			jumpToTarget(TreeActions.nextTestCaseSet.getNavigationTarget());
		}

		@Override
		public void selectPreviousTestCase(final MtaEvent e) {
			jumpToTarget(TreeActions.previoustestcase.getNavigationTarget());
		}

		@Override
		public void selectNextTestCase(final MtaEvent e) {
			jumpToTarget(TreeActions.nextTestCase.getNavigationTarget());
		}

		private void jumpToTarget(final RenveliaTreeNode target) {
			if (target != null) {
				final TreePath path = new TreePath(target.getPath());
				setSelectionPath(path);
				scrollPathToVisible(path);
			}
		}

		@Override
		public void setFocusOnTree(final MtaEvent e) {
			if (TcTree.this.dataModel.isFileLoaded()) {
				requestFocus();
				MtaEventHandler.fireSelectNext(new MtaEvent(""));
			}
		}

		@Override
		public void onChangedPreconditionValue(final MtaEvent e) {
			if (TcTree.this.dataModel.isFileLoaded()) {
				final Object src = e.getSource();
				if (src != null && src instanceof RenveliaTreeNode) {
					final RenveliaTreeNode node = (RenveliaTreeNode) src;
					skipNode(node);
				}
			}
		}

	}

	/**
	 * Sets the background color to be used for rendering nodes which are currently selected.
	 * 
	 * @param selectionBackground the background color to be used for rendering selected nodes.
	 */
	public void setSelectionBackground(final Color selectionBackground) {
		this.selectionBackground = selectionBackground;
	}

	/**
	 * tree listener.
	 *
	 */
	private final TreeSelectionListener selectionListener = new TreeSelectionListener() {

		@Override
		public void valueChanged(final TreeSelectionEvent e) {
			if ((e != null) && (e.getNewLeadSelectionPath() != null) && e.getNewLeadSelectionPath().getLastPathComponent() != null) {
				final RenveliaTreeNode node = (RenveliaTreeNode) e.getNewLeadSelectionPath().getLastPathComponent();

				// item selected is only fired for nodes with a defined type
				if (node != null && !node.getTreeNodeType().equals(RenveliaTreeNode.TreeNodeType.UNDEFINED)) {
					MtaEventHandler.fireItemSelected(new MtaEvent(node));
				}

				skipNode(node);
			}
		}
	};

	/**
	 * get the listener of item selected.
	 * 
	 * @return TreeSelectionListener
	 */
	public TreeSelectionListener getFireItemSelectListener() {
		return this.selectionListener;
	}

	/**
	 * collapse all testCases.
	 */
	public void collapseToTestCases() {
		final Vector<TreePath> temPath = new Vector<>();
		for (int i = 0; i < getRowCount(); i++) {
			final int lastNodeofPath = getPathForRow(i).getPathCount() - 1;
			final RenveliaTreeNode temNode = (RenveliaTreeNode) getPathForRow(i).getPathComponent(lastNodeofPath);
			if (temNode instanceof TestTheme || temNode instanceof TestCasesSet) {
				if (!isExpanded(i)) {
					temPath.add(getPathForRow(i));
					expandRow(i);
				}
			}
			if (getPathForRow(i).getPathComponent(lastNodeofPath) instanceof TestCase) {
				collapseRow(i);
			}
		}
		for (int i = temPath.size() - 1; i >= 0; i--) {
			collapsePath(temPath.elementAt(i));
		}
		temPath.removeAllElements();
	}

	/**
	 * Collapse the bottom's leaves row by row according to the depths of the trees
	 */
	public void collapseBottom() {
		final Vector<TreePath> temPath = new Vector<>();
		for (int k = 0; k < getRowCount(); k++) {
			final int lastNodeofPath = getPathForRow(k).getPathCount() - 1;
			final RenveliaTreeNode temNode = (RenveliaTreeNode) getPathForRow(k).getPathComponent(lastNodeofPath);

			if ((temNode instanceof TestTheme || temNode instanceof TestCasesSet || temNode instanceof TestCase)) {
				if (!isExpanded(k) && !temNode.isLeaf()) {
					temPath.add(getPathForRow(k));
					expandRow(k);
				}

			}
		}

		if (this.parentPath.size() > 0) {
			for (int i = 0; i < this.parentPath.size(); i++) {
				collapsePath(this.parentPath.get(i));
			}
		}
		if (temPath.size() > 0) {
			for (int j = temPath.size() - 1; j >= 0; j--) {
				collapsePath(temPath.get(j));
			}
		}
	}

	/**
	 * collapse to testcaseSet
	 */
	public void collapseToTestCasesSet() {
		final Vector<TreePath> temPath = new Vector<>();
		for (int i = 0; i < getRowCount(); i++) {
			final int lastNodeofPath = getPathForRow(i).getPathCount() - 1;
			final RenveliaTreeNode temNode = (RenveliaTreeNode) getPathForRow(i).getPathComponent(lastNodeofPath);
			if (temNode instanceof TestTheme) {
				if (!isExpanded(i)) {
					temPath.add(getPathForRow(i));
					expandPath(getPathForRow(i));
				}
			}
			if (temNode instanceof TestCasesSet) {
				collapsePath(getPathForRow(i));
			}
		}
		for (int j = temPath.size() - 1; j >= 0; j--) {
			collapsePath(temPath.elementAt(j));
		}
		temPath.removeAllElements();
	}

	/**
	 * checks if the next test theme node exists
	 * 
	 * @return boolean
	 */
	public boolean getIsNextThemeExist() {
		return this.navigationFlags.nextTestThemeExists;
	}

	/**
	 * checks if the previous test theme node exists
	 * 
	 * @return boolean
	 */
	public boolean getIsPreviousThemeExist() {
		return this.navigationFlags.previousTestThemeExists;
	}

	/**
	 * checks if the next test case set exists
	 * 
	 * @return boolean
	 */
	public boolean getIsNextTcsExist() {
		return this.navigationFlags.nextTestCaseSetExists;
	}

	/**
	 * checks if the previous testcase set node exists
	 * 
	 * @return boolean
	 */
	public boolean getIsPreviousTcsExist() {
		return this.navigationFlags.previousTestCaseSetExists;
	}

	/**
	 * checks if the next testcase node exists
	 * 
	 * @return boolean
	 */
	public boolean getIsNextTcExist() {
		return this.navigationFlags.nextTestCaseExists;
	}

	/**
	 * checks if there exist a path to the previous tc node
	 * 
	 * @return boolean
	 */
	public boolean getIsPreviousTcExist() {
		return this.navigationFlags.previousTestCaseExists;
	}

	/**
	 * checks if there exist a node in fail mode
	 * 
	 * @return boolean
	 */
	public boolean nextFailExists() {
		return this.navigationFlags.nextFailExists;
	}

	/**
	 * checks if there exist a node in pass mode
	 * 
	 * @return boolean
	 */
	public boolean nextPassExists() {
		return this.navigationFlags.nextPassExists;
	}

	/**
	 * checks if there exist a check node
	 * 
	 * @return boolean
	 */
	public boolean nextCheckExists() {

		return this.navigationFlags.nextCheckExists;

	}

	/**
	 * @return {@link TcDataModel}
	 */
	public TcDataModel getTcDataModel() {
		return this.dataModel;
	}

	/**
	 * @return the lastSelectedRow
	 */
	public int getLastSelectedRow() {
		return this.lastSelectedRow;
	}

	/**
	 * @return {@link RenveliaTreeNode}
	 */
	public RenveliaTreeNode getCurrentSelection() {

		if (getSelectionPath() != null) {
			return (RenveliaTreeNode) getSelectionPath().getLastPathComponent();
		} else {
			return null;
		}
	}

	/**
	 * @param l {@code MenuItemListener}
	 */
	public void addMenuItemListener(final MenuItemListener l) {
		this.itemListeners.add(l);
	}

	/**
	 * @param l {@code MenuItemListener}
	 */
	public void removeMenuItemListener(final MenuItemListener l) {
		this.itemListeners.remove(l);
	}

	/**
	 * @return {@code List<MenuItemListener>}
	 */
	public List<MenuItemListener> getMenuItemListeners() {
		return new ArrayList<>(this.itemListeners);
	}

	/**
	 * @return UserSelection
	 */
	private UserSelection showSetMandatoryDialog() {
		final SetMandatoryUDFsDialog dialog = createSetMandatoryUDFsDialog();
		GraphicsUtilities.centerOnMainWindowOutput(dialog);
		dialog.setVisible(true);
		// Let the UDF window select the item again if it exists
		final RenveliaUDFsExecutionWindow udfWindow = (RenveliaUDFsExecutionWindow) WindowManager.getDetailWindow(WindowType.UDFSOFEXECUTION);
		if (udfWindow != null) {
			udfWindow.triggerItemSelect();
		}
		return dialog.userClickedSet();
	}

	public boolean showUdfDialogOn(final RenveliaTreeNode node) {
		setSelectionPath(new TreePath(node.getPath()));
		final UserSelection userAction = checkForMandatoryUDFs();
		if (userAction == UserSelection.INWINDOW) {
			if (!node.hasEmptyMandatoryUDFs()) {
				this.dontSkip = true;
			}
		}
		return (userAction == UserSelection.OK || (userAction == UserSelection.INWINDOW && !node.hasEmptyMandatoryUDFs()));
	}

	/**
	 * Button chosen in the mandatory UDFs dialog
	 */
	private enum UserSelection {
		INWINDOW,
		OK,
		CLOSE;
	}

	/**
	 * createSetMandatoryUDFsDialog
	 * 
	 * @return SetMandatoryUDFsDialog
	 */
	private SetMandatoryUDFsDialog createSetMandatoryUDFsDialog() {
		final SetMandatoryUDFsDialog dlg = new SetMandatoryUDFsDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow());
		dlg.setup();
		if (this.mandatoryUDFsDialogSize == null) {
			dlg.setSize(this.mandatoryUDFsDialogDefaultSize);
		} else {
			dlg.setSize(this.mandatoryUDFsDialogSize);
		}
		return dlg;
	}

	/**
	 * Dialog to ask for SET when mandatory UDFs not filled yet.
	 */
	private class SetMandatoryUDFsDialog extends JDialog {

		private static final long serialVersionUID = 1L;

		private UserSelection buttonClicked = UserSelection.CLOSE;

		private SetMandatoryUDFsDialog(final Window owner) {
			super(owner, TcTree.this.bundle.getString("emptyMustFieldsFound.title"), ModalityType.APPLICATION_MODAL); //$NON-NLS-1$
		}

		private void setup() {
			final JComponent contentPane = (JComponent) getContentPane();

			contentPane.setLayout(new BorderLayout());

			final LabelTextPane textLabel = new LabelTextPane(Localizer.i18n(Scope.DETAILS, "udf.emptyudf.message"));

			final Style centered = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
			StyleConstants.setAlignment(centered, StyleConstants.ALIGN_CENTER);
			StyleConstants.setFontFamily(centered, "SansSerif");
			StyleConstants.setFontSize(centered, 11);
			StyleConstants.setForeground(centered, WindowConstants.DARK_FONT_COLOR);
			textLabel.getDocument().setParagraphAttributes(0, Integer.MAX_VALUE, centered, true);
			textLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
			textLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 8, 10));

			final Box buttonBox = Box.createHorizontalBox();
			final JButton okButton = new JButton(setNow);
			buttonBox.add(Box.createVerticalStrut(20));
			buttonBox.add(Box.createHorizontalGlue());
			buttonBox.add(okButton);
			buttonBox.add(Box.createHorizontalStrut(30));

			final JButton setButton = new JButton(setInWindow);
			setButton.setEnabled(WindowType.UDFSOFEXECUTION.isEnabled());
			buttonBox.add(setButton);
			buttonBox.add(Box.createHorizontalStrut(30));

			final JButton closeButton = new JButton(cancel);
			buttonBox.add(closeButton);
			buttonBox.add(Box.createHorizontalGlue());
			buttonBox.add(Box.createVerticalStrut(40));

			okButton.setPreferredSize(setButton.getPreferredSize());
			closeButton.setPreferredSize(setButton.getPreferredSize());

			final Box verticalBox = Box.createVerticalBox();
			verticalBox.add(Box.createVerticalStrut(10));
			verticalBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 8, 10));
			TcTree.this.copyUdfBox = new RenveliaUDFBox(UdfStyle.EXECUTION);
			TcTree.this.copyUdfBox.setBorder(new LineBorder(WindowConstants.WINDOW_BORDER_COLOR));
			verticalBox.add(TcTree.this.copyUdfBox);
			TcTree.this.copyUdfBox.getUDFPanel().triggerItemSelect(getCurrentSelection());

			contentPane.add(Box.createVerticalStrut(30));
			contentPane.add(textLabel, BorderLayout.NORTH);
			contentPane.add(verticalBox, BorderLayout.CENTER);
			contentPane.add(buttonBox, BorderLayout.SOUTH);

			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(final WindowEvent e) {
					SetMandatoryUDFsDialog.this.buttonClicked = UserSelection.CLOSE;
					TcTree.this.mandatoryUDFsDialogSize = getSize();
					dispose();
				}

				@Override
				public void windowOpened(final WindowEvent e) {
					TcTree.this.copyUdfBox.getUDFPanel().setFocusForMandatoryUDF();
				}
			});
			setButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					SetMandatoryUDFsDialog.this.buttonClicked = UserSelection.INWINDOW;
					dispose();
				}
			});

			closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
			closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, InputEvent.SHIFT_DOWN_MASK), "cancel");
			final Action closeAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					SetMandatoryUDFsDialog.this.buttonClicked = UserSelection.CLOSE;
					TcTree.this.mandatoryUDFsDialogSize = getSize();
					dispose();
				}
			};

			closeButton.getActionMap().put("cancel", closeAction);
			closeButton.addActionListener(closeAction);

			final Action okAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					if (TcTree.this.copyUdfBox.getUDFPanel().getAllFilled(false)) {
						SetMandatoryUDFsDialog.this.buttonClicked = UserSelection.OK;
						dispose();
					} else {
						JOptionPane.showMessageDialog(SetMandatoryUDFsDialog.this, Localizer.i18n(Scope.DETAILS, "udf.oknotallowed"),
								TcTree.this.bundle.getString("emptyMustFieldsFound.title"), JOptionPane.ERROR_MESSAGE);
						TcTree.this.copyUdfBox.getUDFPanel().setFocusForMandatoryUDF();
					}
				}
			};
			okButton.addActionListener(okAction);

			okButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), "ok");
			okButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK), "ok");
			okButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), "ok");
			okButton.getActionMap().put("ok", okAction);

			pack();
			setMinimumSize(TcTree.this.mandatoryUDFsDialogMinimumSize);
			setMaximumSize(new Dimension(1200, 800));
		}

		/**
		 * userClickedSet
		 * 
		 * @return UserSelection
		 */
		public UserSelection userClickedSet() {
			return this.buttonClicked;
		}
	}

	public interface MenuItemListener {
		void fireItemUpdate();
	}

}
