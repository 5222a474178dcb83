package renvelia.gui.components.mainwindow;

import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.Verdict;
import renvelia.gui.Localizer;

import javax.swing.JButton;

/**
 * Sets the verdict PASS on the selected tree node, replacing an existing verdict.
 */
public class PassButton extends JButton {
	private static final long serialVersionUID = 1L;

	public PassButton() {
		super(Localizer.i18n(Localizer.Scope.MAIN, "button.pass"));
		addActionListener(e -> DataAccessor.getTree().assignVerdict(Verdict.PASS, false, true));
	}
}
