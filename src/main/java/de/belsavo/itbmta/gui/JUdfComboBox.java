package de.belsavo.itbmta.gui;

import java.util.List;

import javax.swing.JComboBox;

/**
 * A combo box bound to a LIST UDF: it offers the given items, preselects the UDF's value and writes
 * the selection back.
 */
public class JUdfComboBox extends JComboBox<String> {
	private static final long serialVersionUID = 1L;

	public JUdfComboBox(final BasicUDFVO udf, List<String> items) {
		super();
		final String value = udf.getValue();
		for (String item : items) {
			if (item != null) {
				addItem(item);
			}
		}
		if (value == null || value.isEmpty()) {
			setSelectedIndex(-1);
		} else {
			if (!items.contains(value)) {
				addItem(value);
			}
			setSelectedItem(value);
		}
		addActionListener(e -> udf.setValue((String) getSelectedItem()));
	}
}
