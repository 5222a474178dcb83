package renvelia.gui.components.mainwindow;

import de.belsavo.itbmta.app.MtaGuiProperties;
import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.gui.TcTree;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

import renvelia.controller.CollapseInteractionsAction;
import renvelia.controller.GlobalActions;
import renvelia.controller.Renvelia;
import renvelia.controller.TreeActions;
import renvelia.controller.WindowManager;
import renvelia.controller.WindowType;
import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.JavahelpHelper;
import renvelia.gui.Localizer;
import renvelia.gui.components.RenveliaWindow;
import renvelia.gui.uidesigns.constants.ElementConstants;
import renvelia.gui.uidesigns.constants.MainWindowConstants;
import renvelia.gui.uidesigns.constants.WindowConstants;
import renvelia.gui.uidesigns.mainwindow.RenveliaCheckBoxMenuItemUI;
import renvelia.gui.uidesigns.mainwindow.RenveliaMenuItemUI;
import renvelia.gui.uidesigns.mainwindow.RenveliaMenuUI;
import renvelia.gui.uidesigns.mainwindow.RenveliaPopupMenuUI;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The menu bar of the IT orx main window, providing all the actions and hotkeys.
 * 
 */
public final class RenveliaMainMenuBar extends JMenuBar {
	private static final long serialVersionUID = 1L;
	/**
	 * This PropertyChange- and ActionListener to surveys the mouse's actions and displays the menu or hides
	 * it again appropriately.
	 */
	private final transient MainMenuBarHandler handler;
	/**
	 * Label for the menu button, which links the menu.
	 */
	private final JLabel menuLabel;
	/**
	 * The component that was focused before the menubar. It is reset to this component when it goes invisible.
	 */
	private Component lastFocus;
	/**
	 * Listens for keystrokes of all shortcuts available in AWT in order to process them.
	 */
	private final transient MenuHotKeyListener acceleratorListener;
	/**
	 * The last armed menu item; it is executed when Enter is pressed while the menu is open.
	 */
	private RenveliaMenuItem focusedItem;
	/**
	 * True if the menu automatically disappears after a mouse-over.
	 */
	private boolean autoHide = true;

	/**
	 * The menu item that toggles the search pane.
	 */
	private static JCheckBoxMenuItem searchNavigationItem = new JCheckBoxMenuItem(Localizer
			.i18n(Localizer.Scope.MAIN, "menubar.menu.navigation.search"));

	/**
	 * Construct the menu.
	 */
	public RenveliaMainMenuBar() {
		super();
		// The hotkey listener must exist before buildMenu runs, because every
		// RenveliaMenuItem.setAccelerator call writes into its keyEventMonitor map.
		acceleratorListener = new MenuHotKeyListener();
		// One listener on the default toolkit sees key events from every window of the
		// application, whether the bar is visible or not. That is why shortcuts work while the bar
		// is hidden.
		Toolkit.getDefaultToolkit().addAWTEventListener(acceleratorListener, AWTEvent.KEY_EVENT_MASK);
		setFocusable(true);
		setBorder(MainWindowConstants.MENUBAR_BORDER);
		// The handler must be created before buildMenu. Its constructor adds a container listener
		// to this bar, and componentAdded then registers the handler on every menu, popup and item
		// that buildMenu adds.
		handler = new MainMenuBarHandler();
		menuLabel = buildMenuLabel();
		buildMenu();
		// Clears the actions the look and feel installed for the menu bar, so its own key bindings
		// do nothing. Keyboard shortcuts are handled only by MenuHotKeyListener.
		SwingUtilities.getUIActionMap(this).clear();
		// Calls super.setVisible rather than the override, so the bar starts hidden without
		// recording a focus owner, starting the timer or writing to MtaGuiProperties. The label's
		// componentHidden listener then switches its icon to the down variant.
		super.setVisible(false);
	}

	/**
	 * Returns the static check-box menu item within the main menu-bar, which displays whether search panel
	 * is visible.
	 * @return the static check-box menu item within the main menu-bar, which displays whether search panel
	 * is visible
	 */
	public JCheckBoxMenuItem getSearchNavigationItem() {
		return searchNavigationItem;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void setVisible(final boolean isVisible) {
		if (isVisible) {
			// The focus owner is remembered on show, so focus can be handed back when the bar
			// hides.
			lastFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			handler.startMenuTimer();
			if (!autoHide) {
				// The visible state is stored in MtaGuiProperties only when auto-hide is off. An
				// auto-hiding bar comes and goes too often for its state to be kept.
				MtaGuiProperties.INSTANCE.setMenuVisible(true);
			}
		} else {
			handler.stopMenuTimer();
			if (popupMenuVisible() >= 0) {
				// Clearing the selected path closes any open popup, so no popup is left floating
				// over a hidden bar.
				MenuSelectionManager.defaultManager().clearSelectedPath();
			}
			// Focus goes back only if it is currently inside the bar and a previous owner was
			// recorded. Otherwise focus that has already moved elsewhere is left alone.
			if ((SwingUtilities.isDescendingFrom(this, KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.getFocusOwner())) && (lastFocus != null)) {
				lastFocus.requestFocus();
			}
			if (!autoHide) {
				MtaGuiProperties.INSTANCE.setMenuVisible(false);
			}
		}
		// The parent call comes last, so the timer, popups and focus are settled before listeners
		// see the visibility change.
		super.setVisible(isVisible);
	}

	/**
	 * Returns true if the menu automatically disappears after a mouse-over.
	 * @return True if the menu automatically disappears after a mouse-over
	 */
	public boolean isAutoHide() {
		return autoHide;
	}

	/**
	 * Set whether the menu automatically disapper after a mouse-over.
	 * @param autoHide True if the menu automatically disapper after a mouse-over
	 */
	public void setAutoHide(final boolean autoHide) {
		this.autoHide = autoHide;
		// When auto-hide is turned on while the pointer is away from the bar, the countdown starts
		// at once. If the pointer is over the bar, the next mouseExited starts it.
		if (autoHide && !isMouseOverBar()) {
			handler.startMenuTimer();
		}
	}

	/**
	 * Returns the number of the first popup menu that is currently visible.
	 * @return The number of the first popup menu that is currently visible
	 */
	protected int popupMenuVisible() {
		// Returns the index of the first menu whose popup is open, or -1 if none is open.
		for (int i = 0; i < getMenuCount(); i++) {
			if (getMenu(i).isPopupMenuVisible()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the number of the popup menu that is currently selected.
	 * @return The number of the popup menu that is currently selected
	 */
	protected int popupMenuSelected() {
		// Returns the index of the first selected menu, or -1. A menu can be selected while its
		// popup is closed.
		for (int i = 0; i < getMenuCount(); i++) {
			if (getMenu(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns true if the mouse is over the menu bar.
	 * @return True if the mouse is over the menu bar
	 */
	protected boolean isMouseOverBar() {
		boolean isOverBar = false;
		final Point originalOfBar = new Point(0, 0);
		// Both points are in screen coordinates, and the test includes the edges. Example: a bar
		// at screen (100, 50) sized 800x20 matches x 100..900 and y 50..70.
		SwingUtilities.convertPointToScreen(originalOfBar, this);
		final Point pointOfMouse = MouseInfo.getPointerInfo().getLocation();
		if ((pointOfMouse.x >= originalOfBar.x) && (pointOfMouse.x <= originalOfBar.x + this.getWidth())
				&& (pointOfMouse.y >= originalOfBar.y) && (pointOfMouse.y <= originalOfBar.y + this.getHeight())) {
			isOverBar = true;
		}
		return isOverBar;
	}

	/**
	 * Return the label referencing the menu button.
	 * @return Menu label.
	 */
	public JLabel getMenuLabel() {
		return menuLabel;
	}

	/**
	 * Supplies all menu items with their actions, key bindings and mnemonics.
	 */
	protected void buildMenu() {
		//remove all existing menus
		this.removeAll();
		//File Menu.
		JMenu currentMenuGroup = buildMenuGroup("file");
		add(currentMenuGroup);
		currentMenuGroup.add(buildMenuItem("file.open", KeyStroke.getKeyStroke(KeyEvent.VK_O,
				InputEvent.CTRL_DOWN_MASK), GlobalActions.openRenveliaFile));
		currentMenuGroup.add(buildMenuItem("file.close", KeyStroke.getKeyStroke(KeyEvent.VK_W,
				InputEvent.CTRL_DOWN_MASK), GlobalActions.closeFile));
		currentMenuGroup.add(buildMenuItem("file.save", KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.CTRL_DOWN_MASK), GlobalActions.saveLogProtocolFile));
		currentMenuGroup.add(buildMenuItem("file.saveas", KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), GlobalActions.saveAsNewLogFile));
		currentMenuGroup.add(buildMenuItem("file.preferences", KeyStroke
				.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), GlobalActions.openSettings));
		currentMenuGroup.add(buildMenuItem("file.properties", KeyStroke.getKeyStroke(KeyEvent.VK_I,
				InputEvent.CTRL_DOWN_MASK), GlobalActions.showFileInfo));
		currentMenuGroup.add(buildMenuItem("file.exit", KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				InputEvent.CTRL_DOWN_MASK), GlobalActions.closeRenvelia));
		JavahelpHelper.setHelpIDString(currentMenuGroup, "menu_file.htm");

		//View Menu.
		currentMenuGroup = buildMenuGroup("view");
		add(currentMenuGroup);
		RenveliaMenuItem hideInteractions = buildMenuItem("view.hideinteractions", KeyStroke
				.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
				TreeActions.hideInteractions);
		currentMenuGroup.add(hideInteractions);
		currentMenuGroup.add(buildMenuItem("view.hidelastlevel", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
				InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK),
				TreeActions.hideBottomLevel));
		currentMenuGroup.add(buildMenuItem("view.hidetestcases", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
				InputEvent.ALT_DOWN_MASK), TreeActions.hidetestcases));
		RenveliaMenuItem showAll = buildMenuItem("view.showall", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
				InputEvent.ALT_DOWN_MASK), TreeActions.showall);
		// These extra keystrokes go straight into the map and are not shown as accelerators.
		// Alt+Shift+Right and Ctrl+Alt+Right also trigger showAll.
		acceleratorListener.keyEventMonitor.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
				InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), showAll);
		acceleratorListener.keyEventMonitor.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
				InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), showAll);
		currentMenuGroup.add(showAll);
		// Alt+1 is also set on the first submenu item below. The map keeps one item per keystroke,
		// so the later put wins and the keyboard fires the submenu item.
		RenveliaMenuItem showTopLevelInteraction = buildMenuItem("view.showtoplevelinteraction", KeyStroke
				.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK), new CollapseInteractionsAction(1));
		currentMenuGroup.add(showTopLevelInteraction);
		//sub menu.
		final JMenu showLevelInteraction = buildMenuGroup("view.showlevelinteraction");
		// These labels are already localized. The lookup under "menubar.menu." plus the text finds
		// no resource key, so buildMenuItem shows the text as given.
		showLevelInteraction.add(buildMenuItem(levelInteractionMessage(1), KeyStroke.getKeyStroke(
				KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK), new CollapseInteractionsAction(1)));
		showLevelInteraction.add(buildMenuItem(levelInteractionMessage(2), KeyStroke.getKeyStroke(
				KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK), new CollapseInteractionsAction(2)));
		showLevelInteraction.add(buildMenuItem(levelInteractionMessage(3), KeyStroke.getKeyStroke(
				KeyEvent.VK_3, InputEvent.ALT_DOWN_MASK), new CollapseInteractionsAction(3)));
		showLevelInteraction.add(buildMenuItem(levelInteractionMessage(4), KeyStroke.getKeyStroke(
				KeyEvent.VK_4, InputEvent.ALT_DOWN_MASK), new CollapseInteractionsAction(4)));
		showLevelInteraction.add(buildMenuItem(levelInteractionMessage(5), KeyStroke.getKeyStroke(
				KeyEvent.VK_5, InputEvent.ALT_DOWN_MASK), new CollapseInteractionsAction(5)));
		showLevelInteraction.add(buildMenuItem(levelInteractionMessage(6),
				KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.ALT_DOWN_MASK), new CollapseInteractionsAction(6)));
		showLevelInteraction.add(buildMenuItem(levelInteractionMessage(7), KeyStroke.getKeyStroke(
				KeyEvent.VK_7, InputEvent.ALT_DOWN_MASK), new CollapseInteractionsAction(7)));
		showLevelInteraction.add(buildMenuItem(levelInteractionMessage(8), KeyStroke.getKeyStroke(
				KeyEvent.VK_8, InputEvent.ALT_DOWN_MASK), new CollapseInteractionsAction(8)));
		showLevelInteraction.add(buildMenuItem(
				Localizer.i18n(Localizer.Scope.MAIN, "menubar.menu.view.showlevelinteraction.showall"),
				KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.ALT_DOWN_MASK), TreeActions.showall));
		showLevelInteraction.setBorder(BorderFactory.createEmptyBorder(2, 2, 1, 2));
		currentMenuGroup.add(showLevelInteraction);
		JavahelpHelper.setHelpIDString(currentMenuGroup, "menu_treeview.htm");

		//Navigation Menu.
		currentMenuGroup = buildMenuGroup("navigation");
		add(currentMenuGroup);
		RenveliaMenuItem nextFail = buildMenuItem("navigation.nextfail", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
				InputEvent.SHIFT_DOWN_MASK), TreeActions.selectfail);
		// An additional unshown shortcut, Ctrl+Alt+2, for nextFail. Ctrl+Alt+1 below does the same
		// for nextPass.
		acceleratorListener.keyEventMonitor.put(KeyStroke.getKeyStroke(KeyEvent.VK_2,
				InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), nextFail);
		currentMenuGroup.add(nextFail);
		RenveliaMenuItem nextPass = buildMenuItem("navigation.nextpass", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
				InputEvent.SHIFT_DOWN_MASK), TreeActions.selectpass);
		acceleratorListener.keyEventMonitor.put(KeyStroke.getKeyStroke(KeyEvent.VK_1,
				InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), nextPass);
		currentMenuGroup.add(nextPass);
		currentMenuGroup.add(buildMenuItem("navigation.nextcheck", KeyStroke.getKeyStroke(KeyEvent.VK_3,
				InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), TreeActions.selectcheck));
		currentMenuGroup.add(buildMenuItem("navigation.nexttheme", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
				InputEvent.CTRL_DOWN_MASK), TreeActions.nextTestTheme));
		currentMenuGroup.add(buildMenuItem("navigation.nexttestcaseset", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
				InputEvent.ALT_DOWN_MASK), TreeActions.nextTestCaseSet));
		currentMenuGroup.add(buildMenuItem("navigation.nexttestcase", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
				InputEvent.CTRL_DOWN_MASK), TreeActions.nextTestCase));
		currentMenuGroup.add(buildMenuItem("navigation.prevtesttheme", KeyStroke.getKeyStroke(
				KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK), TreeActions.prevtesttheme));
		currentMenuGroup.add(buildMenuItem("navigation.prevtestcaseset", KeyStroke.getKeyStroke(
				KeyEvent.VK_PAGE_UP, InputEvent.ALT_DOWN_MASK), TreeActions.previoustcs));
		currentMenuGroup.add(buildMenuItem("navigation.prevtestcase", KeyStroke.getKeyStroke(KeyEvent.VK_UP,
				InputEvent.CTRL_DOWN_MASK), TreeActions.previoustestcase));

		// Search in tree view
		searchNavigationItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
		searchNavigationItem.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 Object src = e.getSource();
				 JPanel searchPanel = DataAccessor.getTreePanel().getSearchPanel();
				 if (src instanceof JCheckBoxMenuItem) {
					 // Only an event whose modifiers are exactly Ctrl can open the panel without
					 // closing it. Any other activation, including a click, makes the panel follow
					 // the check state. Ctrl+Shift counts as a toggle.
					 if (e.getModifiers() != ActionEvent.CTRL_MASK) {
						 searchPanel.setVisible(((JCheckBoxMenuItem)src).isSelected());
					 } else if (!searchPanel.isVisible()) {
						 searchPanel.setVisible(true);
					 }
					 ((JCheckBoxMenuItem)src).setSelected(searchPanel.isVisible());
				 }
			}
		});
		searchNavigationItem.setOpaque(false);
		searchNavigationItem.setUI(new RenveliaCheckBoxMenuItemUI(MainWindowConstants.MENUITEM_ACC_COLOR,
				MainWindowConstants.MENUITEM_ACC_SELECTED_COLOR, MainWindowConstants.MENUITEM_SELECTED_COLOR));
		searchNavigationItem.setBorderPainted(false);

		final JPopupMenu.Separator separator = new JPopupMenu.Separator();
		separator.setForeground(MainWindowConstants.MENUITEM_SELECTED_COLOR);
		currentMenuGroup.add(separator);
		currentMenuGroup.add(searchNavigationItem);

		// Listener for making menu items reflect their selectable state
		registerTreeActionHandlers();

		JavahelpHelper.setHelpIDString(currentMenuGroup, "menu_navigation.htm");

		//Timing Menu.
		currentMenuGroup = buildMenuGroup("timing");
		add(currentMenuGroup);
		currentMenuGroup.add(buildMenuItem("timing.start", KeyStroke
				.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK), TreeActions.timerStart));
		currentMenuGroup.add(buildMenuItem("timing.pause", KeyStroke.getKeyStroke(KeyEvent.VK_F6,
				InputEvent.CTRL_DOWN_MASK), TreeActions.timerPause));
		currentMenuGroup.add(buildMenuItem("timing.edit", KeyStroke.getKeyStroke(KeyEvent.VK_F7,
				InputEvent.CTRL_DOWN_MASK), TreeActions.timerEdit));
		currentMenuGroup.add(buildMenuItem("timing.stop", KeyStroke.getKeyStroke(KeyEvent.VK_F8,
				InputEvent.CTRL_DOWN_MASK), TreeActions.timerStop));
		currentMenuGroup.add(buildMenuItem("timing.reset", KeyStroke.getKeyStroke(KeyEvent.VK_F9,
				InputEvent.CTRL_DOWN_MASK), TreeActions.timerReset));
		JavahelpHelper.setHelpIDString(currentMenuGroup, "menu_timer.htm");

		//Windows Menu.
		final JMenu windowMenuGroup = buildMenuGroup("windows");
		add(windowMenuGroup);
		addWindowMenuItemsTo(windowMenuGroup);
		// The Windows menu is rebuilt on each status change. The container listener moves handler
		// registration from the old items to the new ones. Each new accelerator replaces the old
		// entry under the same keystroke in keyEventMonitor.
		MtaGuiProperties.INSTANCE.addWindowStatusListener(new MtaGuiProperties.WindowStatusListener() {
			public void windowsModified(final Hashtable<WindowType, WindowType.Status> newStatuses) {
				addWindowMenuItemsTo(windowMenuGroup);
			}
		});
		JavahelpHelper.setHelpIDString(windowMenuGroup, "menu_windows.htm");

		//Help Menu.
		currentMenuGroup = buildMenuGroup("help");
		add(currentMenuGroup);
		// F1 with no modifier, so the bare key opens help. Ctrl+F1 is a separate shortcut below.
		final RenveliaMenuItem openHelp = buildMenuItem("help.contents", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
				GlobalActions.showHelp);
		currentMenuGroup.add(openHelp);
		JavahelpHelper.setDefaultHelpIDString(openHelp);
		currentMenuGroup.add(buildMenuItem("help.context", KeyStroke.getKeyStroke(KeyEvent.VK_F1,
				InputEvent.CTRL_MASK), GlobalActions.startContextHelp));
		currentMenuGroup.add(buildMenuItem("help.about", GlobalActions.showAboutDialog));
		JavahelpHelper.setHelpIDString(currentMenuGroup, "menu_help.htm");
	}

	/**
	 * Returns the localised text describing a given level of tree interaction.
	 * @param level Tree interaction level
	 * @return Text describing a given level of tree interaction
	 */
	private String levelInteractionMessage(final int level) {
		// The localized pattern is formatted with the level as its first argument.
		return MessageFormat.format(Localizer.i18n(Localizer.Scope.MAIN,
				"menubar.menu.view.showlevelinteraction.level"), level);
	}

	/**
	 * Registers a listener that enables or disables the navigation actions and the search item according to
	 * the current tree selection and whether a file is loaded.
	 */
	private static void registerTreeActionHandlers() {
		// Without an active instance no listener is registered, and the actions keep their current
		// enabled state.
		if (Renvelia.getActiveInstance() == null) {
			return;
		}
		MtaEventHandler.addListener(new MtaAdapter() {
			@Override
			public void itemSelected(MtaEvent e) {
				// Selection events are ignored until a file is loaded. The event source must be a
				// RenveliaTreeNode, or the cast fails.
				if (DataAccessor.getTree().getTcDataModel().isFileLoaded()) {
					final TcTree tree = DataAccessor.getTree();
					// The node's flags are stored on the tree before the enabled states below are
					// queried.
					tree.navigationFlags = ((RenveliaTreeNode) e.getSource()).navigationFlags();
					TreeActions.nextTestTheme.setEnabled(tree.getIsNextThemeExist());
					TreeActions.nextTestCaseSet.setEnabled(tree.getIsNextTcsExist());
					TreeActions.nextTestCase.setEnabled(tree.getIsNextTcExist());
					TreeActions.prevtesttheme.setEnabled(tree.getIsPreviousThemeExist());
					TreeActions.previoustcs.setEnabled(tree.getIsPreviousTcsExist());
					TreeActions.previoustestcase.setEnabled(tree.getIsPreviousTcExist());
					TreeActions.selectfail.setEnabled(tree.nextFailExists());
					TreeActions.selectpass.setEnabled(tree.nextPassExists());
					TreeActions.selectcheck.setEnabled(tree.nextCheckExists());
					searchNavigationItem.setEnabled(true);
				}
			}

			@Override
			public void noFileLoaded(MtaEvent e) {
				TreeActions.nextTestTheme.setEnabled(false);
				TreeActions.nextTestCaseSet.setEnabled(false);
				TreeActions.nextTestCase.setEnabled(false);
				TreeActions.prevtesttheme.setEnabled(false);
				TreeActions.previoustcs.setEnabled(false);
				TreeActions.previoustestcase.setEnabled(false);
				TreeActions.selectfail.setEnabled(false);
				TreeActions.selectpass.setEnabled(false);
				TreeActions.selectcheck.setEnabled(false);
				searchNavigationItem.setEnabled(false);
			}
		});
	}

	/**
	 * Creates a new {@link JMenu} according to the specified menu key. The name shown on the menu is fetched
	 * from the corresponding ResourceBundles.
	 * @param key
	 *            Menu key.
	 * @return The newly configured menu.
	 */
	protected JMenu buildMenuGroup(final String key) {
		final String fullKey = "menubar.menu." + key;
		final JMenu menu = new JMenu(Localizer.i18n(Localizer.Scope.MAIN, fullKey)) {
			private static final long serialVersionUID = 1L;
			@Override
			public JMenuItem add(final JMenuItem menuItem) {
				// Each item takes the menu's font at the time it is added. That is why the menu
				// font is set right after the menu is created, before any item is added.
				menuItem.setFont(getFont());
				return super.add(menuItem);
			}
		};
		menu.setFont(WindowConstants.NORMAL_FONT);
		menu.setBorder(BorderFactory.createEmptyBorder());
		menu.getPopupMenu().setBorder(MainWindowConstants.MENUBAR_POPUP_BORDER);
		menu.getPopupMenu().setUI(new RenveliaPopupMenuUI(MainWindowConstants.MENUBAR_POPUP_BACKGROUND_GRADIENT));
		menu.setFocusPainted(false);
		menu.setUI(new RenveliaMenuUI());
		// A mnemonic is set only if the resource defines one for the key.
		if (Localizer.containsMnemonic(Localizer.Scope.MAIN, fullKey)) {
			menu.setMnemonic(Localizer.getMnemonic(Localizer.Scope.MAIN, fullKey));
		}
		return menu;
	}

	/**
	 * Creates a new configured {@link JMenuItem}. The name shown on the menu is fetched from the corresponding
	 * ResourceBundles.
	 * @param key
	 *            Menu item key.
	 * @param action
	 *            Action triggered by this menu item, may be null.
	 * @return The newly configured menu item.
	 */
	protected RenveliaMenuItem buildMenuItem(final String key, final Action action) {
		final String fullKey = "menubar.menu." + key;
		final RenveliaMenuItem result;
		// Lookup order is text plus mnemonic, then text alone, then the raw key. The raw key is
		// the path for labels that are already localized and for window type names.
		if (Localizer.containsMnemonic(Localizer.Scope.MAIN, fullKey)) {
			result = new RenveliaMenuItem(Localizer.i18n(Localizer.Scope.MAIN, fullKey), Localizer.getMnemonic(
					Localizer.Scope.MAIN, fullKey));
		} else if (Localizer.containsKey(Localizer.Scope.MAIN, fullKey)) {
			result = new RenveliaMenuItem(Localizer.i18n(Localizer.Scope.MAIN, fullKey));
		} else {
			result = new RenveliaMenuItem(key);
		}
		result.setBorder(BorderFactory.createEmptyBorder(2, 2, 1, 2));
		result.setOpaque(false);
		result.setUI(new RenveliaMenuItemUI(MainWindowConstants.MENUITEM_ACC_COLOR,
				MainWindowConstants.MENUITEM_ACC_SELECTED_COLOR, MainWindowConstants.MENUITEM_SELECTED_COLOR));
		if (action != null) {
			// An Action passed here also decides whether the item is enabled; see
			// RenveliaMenuItem.addActionListener.
			result.addActionListener(action);
		}
		result.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				// Tracks the last armed item, so Enter can run it from processEnter.
				if (result.isArmed()) {
					focusedItem = result;
				}
			}
		});
		return result;
	}

	protected RenveliaMenuItem buildMenuItem(final String key) {
		return buildMenuItem(key, (Action) null);
	}

	/**
	 * Creates a new configured {@link JMenuItem}. The name shown on the menu is fetched from the corresponding
	 * ResourceBundles.
	 * @param key
	 *            Menu item key.
	 * @param accelerator
	 *            Shortcut to activate this menu item directly from everywhere.
	 * @return The newly configured menu item.
	 */
	protected RenveliaMenuItem buildMenuItem(final String key, final KeyStroke accelerator) {
		final RenveliaMenuItem result = buildMenuItem(key);
		// The accelerator is set after construction, so the overridden setAccelerator records it
		// in keyEventMonitor.
		result.setAccelerator(accelerator);
		result.setBorderPainted(false);
		return result;
	}

	/**
	 * Creates a new configured {@link JMenuItem}. The name shown on the menu is fetched from the corresponding
	 * ResourceBundles.
	 * @param key
	 *            Menu item key.
	 * @param accelerator
	 *            Shortcut to activate this menu item directly from everywhere.
	 * @param action
	 *            Action triggered by this menu item, may be null.
	 * @return The newly configured menu item.
	 */
	protected RenveliaMenuItem buildMenuItem(final String key, final KeyStroke accelerator, final Action action) {
		final RenveliaMenuItem result = buildMenuItem(key, action);
		result.setAccelerator(accelerator);
		result.setBorderPainted(false);
		return result;
	}

	/**
	 * Adds menu items to the specified menu.
	 * @param currentMenuGroup Window menu.
	 */
	protected void addWindowMenuItemsTo(final JMenu currentMenuGroup) {
		// Old items are removed first, so repeated rebuilds do not pile up duplicates.
		currentMenuGroup.removeAll();
		for (final WindowType type : WindowType.usedValues()) {
			currentMenuGroup.add(buildMenuItem(type.toString(), type.getHotkey(), new AbstractAction() {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(final ActionEvent e) {
					if (e instanceof MenuActionEvent) {
						// Keyboard activation is passed on, so the window manager can tell it
						// apart from a click.
						WindowManager.activateDetailWindow(type, ((MenuActionEvent) e).isTriggeredByKey());
					} else {
						WindowManager.activateDetailWindow(type);
					}
				}
			}));
		}
	}

	private JLabel buildMenuLabel() {
		final JLabel newMenuLabel = new JLabel(Localizer.i18n(Localizer.Scope.MAIN, "button.menu"),
				(isVisible() ? MainWindowConstants.MAIN_MENUICON_UP : MainWindowConstants.MAIN_MENUICON_DOWN),
				SwingConstants.RIGHT);
		newMenuLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		newMenuLabel.setForeground(WindowConstants.BRIGHT_FONT_COLOR);
		newMenuLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(final ComponentEvent e) {
				if (newMenuLabel.getIcon() == MainWindowConstants.MAIN_MENUICON_DOWN_MOUSEOVER) {
					newMenuLabel.setIcon(MainWindowConstants.MAIN_MENUICON_UP_MOUSEOVER);
				} else {
					newMenuLabel.setIcon(MainWindowConstants.MAIN_MENUICON_UP);
				}
			}

			@Override
			public void componentHidden(final ComponentEvent e) {
				if (newMenuLabel.getIcon() == MainWindowConstants.MAIN_MENUICON_UP_MOUSEOVER) {
					newMenuLabel.setIcon(MainWindowConstants.MAIN_MENUICON_DOWN_MOUSEOVER);
				} else {
					newMenuLabel.setIcon(MainWindowConstants.MAIN_MENUICON_DOWN);
				}
			}
		});
		newMenuLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(final MouseEvent e) {
				newMenuLabel.setForeground(ElementConstants.SELECTION_BACKGROUND);
				if (isVisible()) {
					newMenuLabel.setIcon(MainWindowConstants.MAIN_MENUICON_UP_MOUSEOVER);
				} else {
					newMenuLabel.setIcon(MainWindowConstants.MAIN_MENUICON_DOWN_MOUSEOVER);
				}
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				newMenuLabel.setForeground(WindowConstants.BRIGHT_FONT_COLOR);
				if (isVisible()) {
					newMenuLabel.setIcon(MainWindowConstants.MAIN_MENUICON_UP);
				} else {
					newMenuLabel.setIcon(MainWindowConstants.MAIN_MENUICON_DOWN);
				}
			}

			@Override
			public void mouseClicked(final MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					// A left click goes through the shared toggle action instead of calling
					// setVisible, so the label and the keyboard toggle behave the same.
					GlobalActions.toggleMenu.actionPerformed(new ActionEvent(
							e.getComponent(), e.getID(), "Show menu bar"));
				}
			}
		});
		return newMenuLabel;
	}

	/**
	 * The ActionListener that surveys the mouse's actions and displays the menu or hides it again
	 * appropriately.
	 */
	private final class MainMenuBarHandler extends MouseAdapter implements ActionListener,
			ContainerListener, PropertyChangeListener {
		/**
		 * Constant for Property Change listening.
		 */
		private static final String VISIBLE_PROPERTY = "visible";
		/**
		 * The timer that hides the menu bar after a delay.
		 */
		private final Timer timer = new Timer(3000, this);
		/**
		 * Property change listener for switching off the menu when no popup menu is open any more.
		 */
		private final PropertyChangeListener pcl = new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				// While a menu is still selected, the user is moving within the bar, so the bar
				// stays up.
				if ((!autoHide) || (popupMenuSelected() != -1)) {
					return;
				}
				if ((evt.getPropertyName().equals(VISIBLE_PROPERTY))
						&& (evt.getNewValue() instanceof Boolean) && (evt.getNewValue().equals(false))) {
					// The bar is hidden only if this popup was the one being waited for. The
					// listener detaches itself first, so it acts only once.
					if (waitingFor != null) {
						waitingFor.removePropertyChangeListener(pcl);
						waitingFor = null;
						RenveliaMainMenuBar.this.setVisible(false);
					}
				}
			}
		};

		/**
		 * The object currently waited for; the PropertyChangeListener pcl is attached to it.
		 */
		private JPopupMenu waitingFor = null;

		public MainMenuBarHandler() {
			this.timer.setRepeats(false);
			this.addRecursivelyTo(RenveliaMainMenuBar.this);
		}

		/**
		 * Add the MainMenuBarHandler instance as a listener to the menu bar element and to all of its
		 * descendents.
		 * @param component
		 *            Component to add listener to.
		 */
		private void addRecursivelyTo(final Component component) {
			// The handler listens on every item and popup as well as the bar. Hovering an open
			// popup therefore counts as being over the menu and stops the timer.
			component.addMouseListener(this);
			component.addPropertyChangeListener(VISIBLE_PROPERTY, this);
			component.addPropertyChangeListener("JPopupMenu.firePopupMenuCanceled", this);
			if (component instanceof JMenuItem) {
				((JMenuItem) component).addActionListener(this);
			}
			if (component instanceof Container) {
				final Container cont = (Container) component;
				cont.addContainerListener(this);
				for (final Component child : cont.getComponents()) {
					this.addRecursivelyTo(child);
				}
			}
			if (component instanceof JMenu) {
				final JMenu menu = (JMenu) component;
				// A JMenu's popup is not one of its child components, so it is visited separately.
				this.addRecursivelyTo(menu.getPopupMenu());
			}
		}

		/**
		 * Remove the MainMenuBarHandler instance from being a listener of the menu bar element and of all
		 * its descendants.
		 * @param component
		 *            Component to remove listener from.
		 */
		private void removeRecursivelyFrom(final Component component) {
			component.removeMouseListener(this);
			component.removePropertyChangeListener(VISIBLE_PROPERTY, this);
			component.removePropertyChangeListener("JPopupMenu.firePopupMenuCanceled", this);
			if (component instanceof JMenuItem) {
				((JMenuItem) component).removeActionListener(this);
			}
			if (component instanceof Container) {
				final Container cont = (Container) component;
				cont.removeContainerListener(this);
				for (final Component child : cont.getComponents()) {
					this.removeRecursivelyFrom(child);
				}
			}
			if (component instanceof JMenu) {
				final JMenu menu = (JMenu) component;
				this.removeRecursivelyFrom(menu.getPopupMenu());
			}
		}

		/**
		 * {@inheritDoc}.
		 */
		public void propertyChange(final PropertyChangeEvent evt) {
			// A component hiding, or a popup being cancelled, restarts the countdown when
			// auto-hide is on.
			if ((evt.getPropertyName().equals(VISIBLE_PROPERTY))
					&& (evt.getNewValue().toString().equals("false")) && (autoHide)) {
				this.timer.start();
			} else if ((evt.getPropertyName().equals("JPopupMenu.firePopupMenuCanceled"))
					&& (evt.getNewValue().toString().equals("true")) && (autoHide)) {
				this.timer.start();
			}
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
			if (!autoHide) {
				return;
			}
			// The pointer is back, so the countdown stops and any pending wait for a popup is
			// dropped.
			this.timer.stop();
			if (waitingFor != null) {
				waitingFor.removePropertyChangeListener(pcl);
				waitingFor = null;
			}
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			if (!autoHide) {
				return;
			}
			this.timer.start();
		}

		/**
		 * Method that is called by the timer to decide whether the menu bar is to be displayed or hidden.
		 */
		public void actionPerformed(final ActionEvent e) {
			if (!autoHide) {
				return;
			}
			if (e.getSource() == this.timer) {
				final int visibleMenuIndex = popupMenuVisible();
				// The bar hides only if no popup is open, no menu is selected and the pointer is
				// away. Otherwise it waits for the open popup to close.
				if ((visibleMenuIndex == -1) && (popupMenuSelected() == -1) && (!isMouseOverBar())) {
					RenveliaMainMenuBar.this.setVisible(false);
				} else {
					// When no popup is open, the index is -1 and getMenu returns null, so nothing
					// is attached. The bar stays until the next exit or popup close.
					final JMenu menu = getMenu(visibleMenuIndex);
					if (menu != null) {
						if (waitingFor != null) {
							waitingFor.removePropertyChangeListener(this.pcl);
						}
						waitingFor = menu.getPopupMenu();
						if (waitingFor != null) {
							waitingFor.addPropertyChangeListener(this.pcl);
						}
					}
				}
			}
			// Clicked items restart the countdown. Keyboard events carry the focused component as
			// their source, so they take this branch only when that component is a menu item.
			if (e.getSource() instanceof JMenuItem) {
				this.timer.start();
			}
			if (e.getSource() == menuLabel) {
				this.timer.start();
			}
		}

		/** Registers this handler on a newly added component and its descendants. */
		public void componentAdded(final ContainerEvent e) {
			this.addRecursivelyTo(e.getChild());
		}

		/** Unregisters this handler from a removed component and its descendants. */
		public void componentRemoved(final ContainerEvent e) {
			this.removeRecursivelyFrom(e.getChild());
		}

		private void startMenuTimer() {
			if (autoHide) {
				this.timer.start();
			}
		}

		private void stopMenuTimer() {
			if (autoHide) {
				this.timer.stop();
			}
		}
	}

	/**
	 * A menu item that is enabled while at least one of its actions is enabled and that can be triggered
	 * from the keyboard.
	 */
	protected class RenveliaMenuItem extends JMenuItem {
		private static final long serialVersionUID = 1L;
		/** All actions used in this menu item. */
		private final List<Action> actions = new ArrayList<Action>();
		/**
		 * {@link PropertyChangeListener} to update if enabled state of an action wrapped into this menu item
		 * has changed.
		 */
		private final PropertyChangeListener pcl = new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("enabled")) {
					RenveliaMenuItem.this.checkActive();
				}
			}
		};

		/**
		 * Creates a new <code>JMenuItem</code> with the supplied text and keyboard mnemonic.
		 * @param text
		 *            the text of the <code>JMenuItem</code>
		 * @param mnemonic
		 *            the keyboard mnemonic for the <code>JMenuItem</code>
		 */
		public RenveliaMenuItem(final String text, final int mnemonic) {
			super(text, mnemonic);
			// An item starts disabled and is enabled only through an added Action that is enabled.
			setEnabled(false);
		}

		/**
		 * Creates a new <code>JMenuItem</code> with the supplied text.
		 * @param text
		 *            the text of the <code>JMenuItem</code>
		 */
		public RenveliaMenuItem(final String text) {
			super(text);
			setEnabled(false);
		}

		public void setAccelerator(final KeyStroke keyStroke) {
			// The old keystroke is removed before the new one is stored, so the item is not
			// reachable under both. Another item stored under the same keystroke is replaced.
			if (getAccelerator() != null) {
				acceleratorListener.keyEventMonitor.remove(getAccelerator());
			}
			super.setAccelerator(keyStroke);
			acceleratorListener.keyEventMonitor.put(keyStroke, this);
		}

		public void addActionListener(final ActionListener l) {
			super.addActionListener(l);
			if (l instanceof Action) {
				final Action a = (Action) l;
				this.actions.add(a);
				// Adding an Action can only turn the item on here. checkActive recomputes the
				// state once that Action's enabled flag changes.
				this.setEnabled(this.isEnabled() | a.isEnabled());
				a.addPropertyChangeListener(this.pcl);
			}
		}

		public void removeActionListener(final ActionListener l) {
			super.removeActionListener(l);
			if (l instanceof Action) {
				final Action a = (Action) l;
				this.actions.remove(a);
				a.removePropertyChangeListener(this.pcl);
			}
			// The state is recomputed after removal, so an item whose last enabled Action is gone
			// turns disabled.
			this.checkActive();
		}

		/**
		 * For some reason <code>JMenuItem</code> has this method protected instead of public so we'll just
		 * re-offer it publicly here.
		 * @param event
		 *            The action event.
		 */
		public void fireActionPerformed(final ActionEvent event) {
			super.fireActionPerformed(event);
		}

		/**
		 * Enable this item if at least one of the actions used is enabled.
		 */
		protected void checkActive() {
			boolean active = false;
			for (final Action action: this.actions) {
				active |= action.isEnabled();
				if (active) {
					break;
				}
			}
			this.setEnabled(active);
		}

		/**
		 * Notify all action listeners. Operate as ActionListener if the menu is opened from keyboard instead
		 * of mouse.
		 * @param ke
		 *            Keyboard event that triggers this execution of <code>Action</code>.
		 */
		public void executeWithKeyboard(final KeyEvent ke) {
			// Disabled items ignore keyboard activation, just as they ignore clicks.
			if (!this.isEnabled()) {
				return;
			}
			this.fireThisActionPerformed(new MenuActionEvent(ke, this.getActionCommand(), ke
					.getWhen(), ke.getModifiers()));
		}

		/**
		 * Only fires the ActionListeners of this MenuItem, not all Actions.
		 * @param evt
		 *            ActionEvent to be fired
		 */
		public void fireThisActionPerformed(final ActionEvent evt) {
			// Calls every listener directly, including the handler, which is itself an
			// ActionListener.
			for (final ActionListener listener : getActionListeners()) {
				listener.actionPerformed(evt);
			}
		}
	}

	/**
	 * Keyboard listener listening to shortcuts contained in every menu item, and activates the menu items'
	 * actions.
	 */
	private class MenuHotKeyListener implements AWTEventListener {
		private final Map<KeyStroke, RenveliaMenuItem> keyEventMonitor = new HashMap<KeyStroke, RenveliaMenuItem>();
		private final Set<Integer> pressedCodes = new HashSet<Integer>();

		/** {@inheritDoc} */
		public void eventDispatched(final AWTEvent e) {
			if (e instanceof KeyEvent) {
				final KeyEvent ke = (KeyEvent) e;
				if (ke.getID() == KeyEvent.KEY_PRESSED) {
					// Keys are taken only from a RenveliaWindow or from a component inside one
					// that has no binding for the keystroke in its own focused input map.
					// Components that bind the key themselves keep it.
					if (this.eventComesFromRENVELIAComponentAndIsNotOverridden(ke)) {
						final KeyStroke identifierForKeyEvent = KeyStroke.getKeyStroke(ke.getKeyCode(), ke
								.getModifiers());
						final RenveliaMenuItem item = this.keyEventMonitor.get(identifierForKeyEvent);
						// held is read before the code is recorded, so the first press fires and
						// auto-repeat presses are ignored until the key is released.
						final boolean held = this.pressedCodes.contains(ke.getKeyCode());
						// F1 and presses with exactly Ctrl held are not recorded, so holding them
						// repeats the action. Example: held Ctrl+F5 keeps firing, while held
						// Alt+Right fires once.
						if ((ke.getKeyCode() != KeyEvent.VK_F1) && (ke.getModifiers() != InputEvent.CTRL_MASK)) {
							this.pressedCodes.add(ke.getKeyCode());
						}
						if ((item != null)
								&& (!held)) {
							item.executeWithKeyboard(ke);
							ke.consume();
						}
						// Enter and Escape only drive the menu while the bar is visible.
						if (isVisible()) {
							if (ke.getKeyChar() == '\n') {
								this.processEnter(ke);
							}
							if (ke.getKeyChar() == '\u001B') {
								this.processEscape(ke);
							}
						}
					}
				} else if (ke.getID() == KeyEvent.KEY_RELEASED) {
					this.pressedCodes.remove(ke.getKeyCode());
				}
			}
		}

		/**
		 * Checks whether the key event comes from an IT orx component and is not bound by that component
		 * itself.
		 * @param ke
		 *            Key event
		 * @return True if the event comes from RENVELIA and is not intercepted by another component
		 */
		private boolean eventComesFromRENVELIAComponentAndIsNotOverridden(final KeyEvent ke) {
			return ((ke.getSource() instanceof RenveliaWindow) || ((ke.getSource() instanceof JComponent)
					&& (((JComponent) ke.getSource()).getTopLevelAncestor() instanceof RenveliaWindow) && (((JComponent) ke
					.getSource()).getInputMap().get(KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers())) == null)));
		}

		/**
		 * Process enter while menu is open.
		 * @param ke
		 *            Key event
		 */
		private void processEnter(final KeyEvent ke) {
			// An armed item runs on Enter. Its parent is assumed to be a JPopupMenu, which is
			// closed before the action runs.
			if ((focusedItem != null) && (focusedItem.isEnabled()) && (focusedItem.isDisplayable())
					&& (focusedItem.isArmed())) {
				((JPopupMenu) focusedItem.getParent()).setVisible(false);
				focusedItem.executeWithKeyboard(ke);
				focusedItem = null;
				ke.consume();
			}
			if (!RenveliaMainMenuBar.this.isVisible()) {
				return;
			}
			final int menuCount = RenveliaMainMenuBar.this.getComponentCount();
			for (int i = 0; i < menuCount; i++) {
				final Component child = RenveliaMainMenuBar.this.getComponent(i);
				if ((child instanceof JMenu) && (((JMenu) child).isSelected())) {
					// Enter on a selected menu opens its popup. Pressed again with no armed or
					// selected item, it closes the popup.
					if (!((JMenu) child).isPopupMenuVisible()) {
						((JMenu) child).setPopupMenuVisible(true);
					} else {
						if ((focusedItem == null)
								|| ((focusedItem != null) && (!focusedItem.isArmed()) && (!focusedItem
										.isSelected()))) {
							((JMenu) child).setPopupMenuVisible(false);
						}
					}
					ke.consume();
					return;
				}
			}
		}

		/**
		 * Processes escape while menu is open.
		 * @param ke
		 *            Key event
		 */
		private void processEscape(final KeyEvent ke) {
			if (!RenveliaMainMenuBar.this.isVisible()) {
				return;
			}
			final int menuCount = RenveliaMainMenuBar.this.getComponentCount();
			if (menuCount != 0) {
				for (int i = 0; i < menuCount; i++) {
					// Escape closes only the first open popup and leaves the bar visible.
					if (RenveliaMainMenuBar.this.getComponent(i) instanceof JMenu) {
						if (((JMenu) RenveliaMainMenuBar.this.getComponent(i)).isPopupMenuVisible()) {
							((JMenu) RenveliaMainMenuBar.this.getComponent(i)).setPopupMenuVisible(false);
							ke.consume();
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Wraps {@link ActionEvent} and sets {@link #triggeredByKey} if created with a
	 * {@link KeyEvent} as the original event. This allows to distinguish between
	 * keyboard-triggered and click-triggered actions.
	 */
	public static class MenuActionEvent extends ActionEvent {
		private static final long serialVersionUID = 1L;
		/** True iff this event is triggered by a keystroke. */
		private boolean triggeredByKey = false;

		/**
		 * Creates new {@link MenuActionEvent}.
		 * @param e Original {@link AWTEvent} triggering this event. Used for source ID, and
		 * setting {@link #triggeredByKey} to true.
		 * @param command Command identification
		 * @param when Timestamp for this action
		 * @param modifiers Modifiers of the key event
		 */
		MenuActionEvent(final AWTEvent e, final String command, final long when, final int modifiers) {
			// The source is the key event's source, the focused component, not the menu item.
			super(e.getSource(), ActionEvent.ACTION_PERFORMED, command, when, modifiers);
			if (e instanceof KeyEvent) {
				triggeredByKey = true;
			}
		}

		/**
		 * Returns true iff this event is triggered by a keystroke.
		 * @return True iff this event is triggered by a keystroke
		 * false iff this event is triggered by click
		 */
		public boolean isTriggeredByKey() {
			return triggeredByKey;
		}
	}
}
