package de.belsavo.itbmta.gui;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the representative values that are file references, hyperlinks or attachments.
 */
public final class RepresentativeIcon {
	public static final Icon REFERENCE_ICON = load("rep_reference.png");
	public static final Icon HYPERLINK_ICON = load("rep_hyperlink.png");
	public static final Icon ATTACHMENT_ICON = load("rep_attachment.png");

	private RepresentativeIcon() {
	}

	private static Icon load(String name) {
		return new ImageIcon(RepresentativeIcon.class.getResource("/de/belsavo/itbmta/resource/icons/" + name));
	}
}
