package renvelia.controller;

import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;

import renvelia.datamodel.DataAccessor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the test case tree expanded down to a given interaction level (like Alt+level in the tree).
 * The action is enabled while a file is loaded.
 */
public class CollapseInteractionsAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private final int level;

	/**
	 * @param level the interaction level to show, 1..8
	 */
	public CollapseInteractionsAction(final int level) {
		this.level = level;
		setEnabled(false);
		MtaEventHandler.addListener(new MtaAdapter() {
			@Override
			public void newFileLoaded(final MtaEvent e) {
				setEnabled(true);
			}

			@Override
			public void noFileLoaded(final MtaEvent e) {
				setEnabled(false);
			}
		});
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		DataAccessor.getTree().collapseTreeLevel(this.level);
	}
}
