package de.belsavo.itbmta.gui;

import renvelia.gui.Localizer;

/**
 * What the search in the test case tree matches: the test elements themselves (label or UID), their defects
 * (reference or error ID) or their requirements (name or extended ID).
 */
public enum SearchType {
	TestElement,
	Defect,
	Requirement;

	/**
	 * @return the localized name shown in the search type combo box
	 */
	@Override
	public String toString() {
		return Localizer.i18n(Localizer.Scope.OLD, "searchableTreePanel.type." + name());
	}
}
