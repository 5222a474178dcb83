package renvelia.gui.components.mainwindow.defects;

import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;

import renvelia.gui.Localizer;

import javax.swing.JButton;

/**
 * Opens the defect dialog for the selected tree node. It gets the focus after a FAIL verdict.
 */
public class DefectsButton extends JButton {
	private static final long serialVersionUID = 1L;

	public DefectsButton() {
		super(Localizer.i18n(Localizer.Scope.MAIN, "button.defects"));
		addActionListener(e -> ErrorReferenceHandler.getInstance().editErrorRefValues());
		MtaEventHandler.addListener(new MtaAdapter() {
			@Override
			public void setFocusOnErrorId(MtaEvent e) {
				requestFocusInWindow();
			}
		});
	}
}
