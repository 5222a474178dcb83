/*
 * Shows the references of the selected tree node in a table, with a check box and an Open button
 * below it. The check box starts from the stored availability setting and passes its item changes
 * to the table, which is its item listener. The button makes the table open the references. A
 * redisplay event copies the stored setting back into the check box, and when that changes the
 * box's state Swing fires an item event, so the table learns of it too.
 */
package renvelia.gui.components.detailwindow;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;

import renvelia.controller.WindowType;
import renvelia.datamodel.DataAccessor;
import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;

/**
 * Detail window with the specification references of the selected node; they can be opened.
 */
public class RenveliaReferencesWindow extends RenveliaBasicDetailWindow {
	private static final long serialVersionUID = 1L;

	/**
	 * Whether the availability of the referenced files is checked
	 */
	private final JCheckBox check = new JCheckBox(Localizer.i18n(Scope.DETAILS, "references.check"),
			MtaProperties.INSTANCE.getAvailableRefs(false));

	public RenveliaReferencesWindow() {
		super(WindowType.SPECREFERENCES, Localizer.i18n(Scope.DETAILS, "referenceswindow.spec.title"));
		final RenveliaReferencesTable table = new RenveliaReferencesTable(this, false);
		// Registered before any state change, so both user clicks and the redisplay listener's
		// setSelected reach the table.
		check.addItemListener(table);
		final JButton openButton = new JButton(Localizer.i18n(Scope.DETAILS, "references.button.open"));
		openButton.addActionListener(e -> table.openReferences());

		final Box buttons = Box.createHorizontalBox();
		buttons.add(check);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(openButton);
		getContentPane().add(table.addToDefaultScrollPane(), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		table.updateReferences(DataAccessor.getTree().getCurrentSelection());
		MtaEventHandler.addListener(new MtaAdapter() {
			@Override
			public void redisplay(MtaEvent e) {
				// the settings dialog may have changed the availability check
				check.setSelected(MtaProperties.INSTANCE.getAvailableRefs(false));
			}
		});
	}

	public JCheckBox getCheck() {
		return check;
	}
}
