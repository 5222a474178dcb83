package de.belsavo.itbmta.gui;

import de.belsavo.itbmta.gui.tree.Condition;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The current values ("TRUE", "FALSE" or "") of the pre- and postconditions, by the condition key path + name.
 */
public class ConditionsManagement {

	private static ConditionsManagement instance = null;

	private final Map<String, String> values = new HashMap<String, String>();

	private ConditionsPropagierer conditionsPropagierer = new ConditionsPropagierer(null);

	private ConditionsManagement() {
	}

	public static synchronized ConditionsManagement getInstance() {
		if (instance == null) {
			instance = new ConditionsManagement();
		}
		return instance;
	}

	/**
	 * Stores the value of a condition.
	 *
	 * @param pathAndName the condition key, path + name
	 * @param value "TRUE", "FALSE" or ""
	 */
	public void addCondition(String pathAndName, String value) {
		values.put(pathAndName, value == null ? "" : value);
	}

	/** @return the stored value of the condition, null if none is stored */
	String getConditionValue(String pathAndName) {
		return values.get(pathAndName);
	}

	/**
	 * Copies the stored values into those of the conditions whose key is one of the given keys.
	 */
	public void setConditionValue(Vector<Condition> conditions, Set<String> pathAndNames) {
		for (Condition condition : conditions) {
			String key = condition.getPath() + condition.getName();
			if (pathAndNames.contains(key) && values.containsKey(key)) {
				condition.setValue(values.get(key));
			}
		}
	}

	public ConditionsPropagierer getConditionsPropagierer() {
		return conditionsPropagierer;
	}

	/**
	 * Creates the propagator for a newly loaded tree.
	 */
	public void createConditionsPropagierer(RenveliaTreeNode root) {
		conditionsPropagierer = new ConditionsPropagierer(root);
	}
}
