package renvelia.gui.components.mainwindow.defects;

import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

import renvelia.controller.WindowManager;
import renvelia.datamodel.DataAccessor;

/**
 * Opens the defect dialog for the node selected in the tree.
 */
public final class ErrorReferenceHandler {
	private static final ErrorReferenceHandler INSTANCE = new ErrorReferenceHandler();

	private ErrorReferenceDialog dialog;

	private ErrorReferenceHandler() {
	}

	public static ErrorReferenceHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Lets the user enter a new defect for the selected node; cancelling adds nothing.
	 */
	public void addNewErrorRefValue() {
		open(true);
	}

	/**
	 * Lets the user add, edit and remove the defects of the selected node.
	 */
	public void editErrorRefValues() {
		open(false);
	}

	private void open(boolean addNew) {
		final RenveliaTreeNode node = DataAccessor.getTree().getCurrentSelection();
		if (node == null) {
			return;
		}
		if (dialog == null) {
			dialog = new ErrorReferenceDialog(WindowManager.mainWindow());
		}
		dialog.showFor(node, addNew);
	}
}
