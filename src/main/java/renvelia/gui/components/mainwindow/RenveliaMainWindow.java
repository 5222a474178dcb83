package renvelia.gui.components.mainwindow;

import de.belsavo.itbmta.app.MtaGuiProperties;
import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.gui.JTestCaseTreePanel;

import renvelia.controller.GlobalActions;
import renvelia.datamodel.DataAccessor;
import renvelia.gui.Localizer;
import renvelia.gui.components.RenveliaSettingsDialog;
import renvelia.gui.components.RenveliaWindow;
import renvelia.gui.components.mainwindow.defects.DefectsButton;
import renvelia.gui.components.mainwindow.parametertable.RenveliaParameterTable;
import renvelia.gui.uidesigns.constants.WindowConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The main window: the menu bar (hidden until the "Menu" label is clicked), the test case tree, the
 * parameter table of the selected element and the verdict buttons.
 */
public class RenveliaMainWindow extends JFrame implements RenveliaWindow {
	private static final long serialVersionUID = 1L;

	private final RenveliaMainMenuBar menuBar;

	public RenveliaMainWindow() {
		super(Localizer.i18n(Localizer.Scope.MAIN, "mainwindow.title"));
		// the tree (and its data model) first, so that it registers at the event bus before the others
		final JTestCaseTreePanel treePanel = DataAccessor.getTreePanel();
		final RenveliaParameterTable parameterTable = new RenveliaParameterTable();
		// the one-line height the table's rows get when lines are not wrapped; a cell with an icon keeps it
		parameterTable.setRowHeight(23);
		menuBar = new RenveliaMainMenuBar();
		setJMenuBar(menuBar);
		if (!isMenuAutoHide()) {
			// without auto-hide the bar shows as it was when Renvelia was closed
			menuBar.setAutoHide(false);
			menuBar.setVisible(MtaGuiProperties.INSTANCE.isMenuVisible());
		}

		final JPanel header = new JPanel(new FlowLayout(FlowLayout.LEADING, 6, 2));
		header.setBackground(WindowConstants.DARK_BORDER_COLOR);
		header.add(menuBar.getMenuLabel());

		final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel,
				parameterTable.getDefaultContainer());
		split.setResizeWeight(0.65);
		split.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 4));

		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 6));
		buttons.add(new PassButton());
		buttons.add(new FailButton());
		buttons.add(new DefectsButton());

		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				GlobalActions.closeRenvelia.actionPerformed(new ActionEvent(RenveliaMainWindow.this,
						ActionEvent.ACTION_PERFORMED, "close"));
			}
		});
		setSize(520, 760);
		setLocationByPlatform(true);
	}

	public RenveliaMainMenuBar getRenveliaMainMenuBar() {
		return menuBar;
	}

	/**
	 * Applies a changed auto-hide setting to the menu bar. Without auto-hide the bar's visibility is kept
	 * for the next start.
	 */
	public void applyMenuAutoHide() {
		final boolean autoHide = isMenuAutoHide();
		if (autoHide != menuBar.isAutoHide()) {
			menuBar.setAutoHide(autoHide);
			if (!autoHide) {
				MtaGuiProperties.INSTANCE.setMenuVisible(menuBar.isVisible());
			}
		}
	}

	private static boolean isMenuAutoHide() {
		return Boolean.parseBoolean(MtaProperties.INSTANCE.getProperty(RenveliaSettingsDialog.MENU_AUTO_HIDE, "true"));
	}
}
