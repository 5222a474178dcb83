package de.belsavo.itbmta.gui;

import javax.swing.JCheckBox;

/**
 * A check box bound to a CHECK UDF, whose value is "true" or "false".
 */
public class JUdfCheckBox extends JCheckBox {
	private static final long serialVersionUID = 1L;

	public JUdfCheckBox(final BasicUDFVO udf) {
		super((String) null, Boolean.parseBoolean(udf.getValue()));
		addItemListener(e -> udf.setValue(String.valueOf(isSelected())));
	}
}
