package de.belsavo.itbmta.gui;

import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of the defects (error IDs) of the loaded file. Equal defects (see ErrorReferenceValue.equals) read
 * from the export and the protocols share one instance, which records the nodes that use it. The registry is
 * emptied when a new file is loaded.
 */
public class ErrorRefValueManagement {

	private static ErrorRefValueManagement instance = null;

	private final List<ErrorReferenceValue> errorRefs = new ArrayList<ErrorReferenceValue>();

	private ErrorRefValueManagement() {
		// registered before TcDataModel, so the registry is empty when the new file is read
		MtaEventHandler.addListener(new MtaAdapter() {
			@Override
			public void newFileLoaded(MtaEvent e) {
				errorRefs.clear();
			}
		});
	}

	public static synchronized ErrorRefValueManagement getInstance() {
		if (instance == null) {
			instance = new ErrorRefValueManagement();
		}
		return instance;
	}

	/**
	 * Registers a defect read from the export or from a protocol.
	 *
	 * @param ref the defect as read
	 * @param usedIn the node the defect belongs to
	 * @param recordUsage true to record the node as a user of the defect
	 * @param imported true for a defect of a former run (export), which may be ignored; false for one given in
	 *            this tool (protocol), whose values then replace those of an equal registered defect
	 * @return the registered instance of the defect
	 */
	public ErrorReferenceValue addErrorRefFromScript(ErrorReferenceValue ref, RenveliaTreeNode usedIn,
			boolean recordUsage, boolean imported) {
		ErrorReferenceValue known;
		int index = errorRefs.indexOf(ref);
		if (index < 0) {
			known = ref;
			known.setImported(imported);
			errorRefs.add(known);
		} else {
			known = errorRefs.get(index);
			if (!imported) {
				known.updateFrom(ref);
			}
		}
		if (recordUsage) {
			known.setUsedIn(usedIn);
		}
		return known;
	}

	/**
	 * The node no longer uses the defect; a defect used nowhere is dropped.
	 */
	public void deleteErrorRefValue(ErrorReferenceValue ref, RenveliaTreeNode node) {
		ref.setNotUsedIn(node);
		int index = errorRefs.indexOf(ref);
		if (index >= 0) {
			ErrorReferenceValue known = errorRefs.get(index);
			known.setNotUsedIn(node);
			if (!known.isUsed()) {
				errorRefs.remove(index);
			}
		}
	}
}
