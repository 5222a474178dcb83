package de.belsavo.itbmta.gui;

/**
 * Options for propagating a verdict to the children of a node.
 */
public class VerdictPropagationOptions {
	private final boolean overwrite;
	private final boolean changeToCurrent;

	/**
	 * @param overwrite
	 *            set the new verdict on all children; otherwise only children with an undefined verdict are set
	 * @param changeToCurrent
	 *            without overwrite: undefined children get the new verdict if true, SKIPPED if false
	 */
	public VerdictPropagationOptions(boolean overwrite, boolean changeToCurrent) {
		this.overwrite = overwrite;
		this.changeToCurrent = changeToCurrent;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public boolean isChangeToCurrent() {
		return changeToCurrent;
	}
}
