/*
 * Builds the execution-references detail window around a RenveliaReferencesTable, with a check box
 * and four buttons below it. The check box is registered as the table's item listener, and the
 * add, open and delete buttons pass their actions on to the table. Events keep the window current:
 * a selection disables open and delete and decides again whether adding is allowed, an unloaded
 * file disables adding, and a redisplay reloads the check box from the properties. Open and delete
 * start disabled and are switched only through setOpenDelButStatus.
 */
package renvelia.gui.components.detailwindow;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.gui.tree.Interaction;
import de.belsavo.itbmta.gui.tree.InteractionStep;
import de.belsavo.itbmta.gui.tree.TestCase;

import renvelia.controller.WindowType;
import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.RunModeHandler;
import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Detail window with the execution references of the selected node: files, attachments and
 * hyperlinks can be added, opened and deleted.
 */
public class RenveliaExecRefWindows extends RenveliaBasicDetailWindow {
	private static final long serialVersionUID = 1L;

	/**
	 * Whether the availability of the referenced files is checked
	 */
	private final JCheckBox check = new JCheckBox(Localizer.i18n(Scope.DETAILS, "references.check"),
			MtaProperties.INSTANCE.getAvailableRefs(true));
	private final JButton addFileButton = new JButton(Localizer.i18n(Scope.DETAILS, "references.button.addfile"));
	private final JButton addLinkButton = new JButton(Localizer.i18n(Scope.DETAILS, "references.button.addlink"));
	private final JButton openButton = new JButton(Localizer.i18n(Scope.DETAILS, "references.button.open"));
	private final JButton delButton = new JButton(Localizer.i18n(Scope.DETAILS, "references.button.delete"));

	public RenveliaExecRefWindows() {
		super(WindowType.EXECREFERENCES, Localizer.i18n(Scope.DETAILS, "referenceswindow.exec.title"));
		final RenveliaReferencesTable table = new RenveliaReferencesTable(this, true);
		// The table is the item listener, so toggling the check box reaches the table directly.
		check.addItemListener(table);
		addFileButton.addActionListener(e -> table.newFileReferences(null));
		addLinkButton.addActionListener(e -> table.newHyperlink());
		openButton.addActionListener(e -> table.openReferences());
		delButton.addActionListener(e -> {
			table.delReferences();
			// If no row is selected after deleting, open and delete are disabled; if a row is
			// still selected, both buttons keep their state.
			if (table.getSelectedRow() == -1) {
				setOpenDelButStatus(false, false);
			}
		});
		// No row is selected yet, so open and delete start disabled.
		setOpenDelButStatus(false, false);

		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(addFileButton);
		buttons.add(addLinkButton);
		buttons.add(openButton);
		buttons.add(delButton);
		final JPanel south = new JPanel(new BorderLayout());
		south.add(check, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.CENTER);
		getContentPane().add(table.addToDefaultScrollPane(), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);

		MtaEventHandler.addListener(new MtaAdapter() {
			@Override
			public void itemSelected(MtaEvent e) {
				// the table has loaded the node's references, with no row selected
				setOpenDelButStatus(false, false);
				enableAddButtons(e.getSource());
			}

			@Override
			public void noFileLoaded(MtaEvent e) {
				enableAddButtons(null);
			}

			@Override
			public void redisplay(MtaEvent e) {
				// the settings dialog may have changed the availability check
				check.setSelected(MtaProperties.INSTANCE.getAvailableRefs(true));
			}
		});
		// A node may already be selected when the window is built, so the current selection sets
		// up the add buttons and the table without waiting for the next event.
		enableAddButtons(DataAccessor.getTree().getCurrentSelection());
		table.updateReferences(DataAccessor.getTree().getCurrentSelection());
	}

	/**
	 * References can be added to test cases, interactions and steps outside the view mode.
	 */
	private void enableAddButtons(Object node) {
		// Example: a TestCase in EXECUTION mode enables both add buttons. The same node in VIEW
		// mode, or a null node after noFileLoaded, disables them.
		final boolean canAdd = RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW
				&& (node instanceof TestCase || node instanceof Interaction || node instanceof InteractionStep);
		addFileButton.setEnabled(canAdd);
		addLinkButton.setEnabled(canAdd);
	}

	public boolean openButIsEnable() {
		return openButton.isEnabled();
	}

	public boolean delButIsEnable() {
		return delButton.isEnabled();
	}

	public void setOpenDelButStatus(boolean openEnabled, boolean deleteEnabled) {
		openButton.setEnabled(openEnabled);
		delButton.setEnabled(deleteEnabled);
	}

	public JCheckBox getCheck() {
		return check;
	}
}
