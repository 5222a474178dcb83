package de.belsavo.itbmta.app;

import de.belsavo.itbmta.gui.VerdictPropagationOptions;
import de.belsavo.util.functional.Option;

/**
 * How a verdict set on a node with children is propagated downwards (setting
 * {@link MtaProperties#VERDICT_PROPAGATION_BEHAVIOR}). A behaviour either fixes the propagation options, or
 * has none, in which case the user is asked each time.
 */
public enum VerdictPropagationBehavior {
	/** Ask the user each time. */
	ASK("ask", Option.<VerdictPropagationOptions>none()),
	/** Set the new verdict on all children. */
	OVERWRITE("overwrite", Option.some(new VerdictPropagationOptions(true, true))),
	/** Set the new verdict on the children whose verdict is undefined. */
	UNDEFINED_ONLY("undefinedOnly", Option.some(new VerdictPropagationOptions(false, true))),
	/** Set the children whose verdict is undefined to SKIPPED. */
	UNDEFINED_TO_SKIPPED("undefinedToSkipped", Option.some(new VerdictPropagationOptions(false, false)));

	/** The value stored in the settings. */
	public final String configValue;
	/** The fixed propagation options, or none to ask the user. */
	public final Option<VerdictPropagationOptions> verdictPropagationOption;

	private VerdictPropagationBehavior(String configValue, Option<VerdictPropagationOptions> verdictPropagationOption) {
		this.configValue = configValue;
		this.verdictPropagationOption = verdictPropagationOption;
	}

	/**
	 * @return the behaviour with the given config value, {@link #ASK} if there is none
	 */
	public static VerdictPropagationBehavior byConfigValueOrDefault(String configValue) {
		for (VerdictPropagationBehavior behavior : values()) {
			if (behavior.configValue.equals(configValue)) {
				return behavior;
			}
		}
		return ASK;
	}
}
