package de.belsavo.itbmta.gui;

import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.gui.tree.Condition;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Pushes changed condition values to the conditions of all nodes of the tree (also of hidden ones), and reports
 * every node whose preconditions changed, so that the tree can offer to skip it.
 */
public class ConditionsPropagierer {

	private final RenveliaTreeNode root;

	ConditionsPropagierer(RenveliaTreeNode root) {
		this.root = root;
	}

	/**
	 * @param node the node whose conditions were changed
	 * @param pathAndNames the keys of the changed conditions; their values are in ConditionsManagement
	 * @param includeNode false when the node's own conditions are already set
	 */
	public void propagateConditionsValue(RenveliaTreeNode node, Set<String> pathAndNames, boolean includeNode) {
		if (root == null) {
			return;
		}
		List<RenveliaTreeNode> changedPreconditions = new ArrayList<RenveliaTreeNode>();
		propagate(root, includeNode ? null : node, pathAndNames, changedPreconditions);
		for (RenveliaTreeNode changed : changedPreconditions) {
			MtaEventHandler.fireOnChangedPreconditionValue(new MtaEvent(changed));
		}
	}

	private static void propagate(RenveliaTreeNode current, RenveliaTreeNode excluded, Set<String> pathAndNames,
			List<RenveliaTreeNode> changedPreconditions) {
		if (current != excluded) {
			if (update(current.getPreConditions(), pathAndNames)) {
				changedPreconditions.add(current);
			}
			update(current.getPostConditions(), pathAndNames);
		}
		for (RenveliaTreeNode child : current.getReportableChildren()) {
			propagate(child, excluded, pathAndNames, changedPreconditions);
		}
	}

	/** @return true if a value changed */
	private static boolean update(Vector<Condition> conditions, Set<String> pathAndNames) {
		boolean changed = false;
		for (Condition condition : conditions) {
			String key = condition.getPath() + condition.getName();
			String value = ConditionsManagement.getInstance().getConditionValue(key);
			if (pathAndNames.contains(key) && value != null && !value.equals(condition.getValue())) {
				condition.setValue(value);
				changed = true;
			}
		}
		return changed;
	}
}
