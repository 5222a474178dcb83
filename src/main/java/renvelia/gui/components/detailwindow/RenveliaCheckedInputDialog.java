package renvelia.gui.components.detailwindow;

import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Modal text input whose text is checked before it is accepted: a hyperlink (check mode 0) or a
 * file name (check mode 1). Besides OK it has a second button, which either aborts the input or
 * answers without a text (e.g. "Overwrite"). Closing the dialog aborts it.
 */
public class RenveliaCheckedInputDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private static final int FILE_NAME = 1;

	private final int checkMode;
	private final JTextField input;
	private String validatedText = null;
	private boolean aborted = true;

	/**
	 * @param owner
	 *            the parent window
	 * @param title
	 *            the dialog title
	 * @param secondButtonText
	 *            the text of the second button
	 * @param message
	 *            the message above the input field
	 * @param initialText
	 *            the initial input
	 * @param checkMode
	 *            0 for a hyperlink, 1 for a file name
	 * @param secondButtonAborts
	 *            whether the second button aborts the input
	 */
	public RenveliaCheckedInputDialog(Window owner, String title, String secondButtonText, String message,
			String initialText, int checkMode, final boolean secondButtonAborts) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		this.checkMode = checkMode;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		final JTextArea messageArea = new JTextArea(message);
		messageArea.setEditable(false);
		messageArea.setOpaque(false);
		input = new JTextField(initialText, 30);
		input.selectAll();
		final JButton okButton = new JButton(Localizer.i18n(Scope.DETAILS, "checkedinput.ok"));
		okButton.addActionListener(e -> accept());
		final JButton secondButton = new JButton(secondButtonText);
		secondButton.addActionListener(e -> close(secondButtonAborts));
		getRootPane().setDefaultButton(okButton);
		getRootPane().registerKeyboardAction(e -> close(true), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(secondButton);
		final JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		content.add(messageArea, BorderLayout.NORTH);
		content.add(input, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * @return the accepted input, null unless the dialog was confirmed with OK
	 */
	public String getValidatedText() {
		return validatedText;
	}

	/**
	 * @return whether the dialog was closed or aborted without an answer
	 */
	public boolean isAborted() {
		return aborted;
	}

	private void accept() {
		final String text = input.getText().trim();
		if (!isAcceptable(text)) {
			JOptionPane.showMessageDialog(this, Localizer.i18n(Scope.DETAILS,
					checkMode == FILE_NAME ? "checkedinput.invalid.filename" : "checkedinput.invalid.hyperlink"),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		validatedText = text;
		aborted = false;
		dispose();
	}

	private void close(boolean abort) {
		aborted = abort;
		dispose();
	}

	private boolean isAcceptable(String text) {
		if (checkMode == FILE_NAME) {
			return !text.isEmpty() && !text.matches("\\.+|.*[\\\\/:*?\"<>|].*");
		}
		try {
			return new URI(text).getScheme() != null || text.startsWith("www.");
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
