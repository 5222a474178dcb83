package de.belsavo.itbmta.gui;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field bound to a UDF: it shows the UDF's value and writes every change back.
 */
public class JUdfTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	public JUdfTextField(final BasicUDFVO udf) {
		super(udf.getValue() == null ? "" : udf.getValue(), 20);
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				udf.setValue(getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				udf.setValue(getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				udf.setValue(getText());
			}
		});
	}
}
