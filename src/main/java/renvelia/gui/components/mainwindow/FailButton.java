package renvelia.gui.components.mainwindow;

import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.Verdict;
import renvelia.gui.Localizer;

import javax.swing.JButton;

/**
 * Sets the verdict FAIL on the selected tree node, replacing an existing verdict.
 */
public class FailButton extends JButton {
	private static final long serialVersionUID = 1L;

	public FailButton() {
		super(Localizer.i18n(Localizer.Scope.MAIN, "button.fail"));
		addActionListener(e -> DataAccessor.getTree().assignVerdict(Verdict.FAIL, false, true));
	}
}
