package de.belsavo.itbmta.gui;

import renvelia.controller.WindowManager;
import renvelia.gui.Localizer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Asks whether an item whose preconditions are FALSE is skipped (set to BLOCKED). The answer may be kept until the
 * end of the session; closing the dialog gives no answer.
 */
public class SkipOnPreConFalseDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** true when the user chose to keep the answer until the end of the session */
	public static boolean doUntilEndOfSession = false;

	/** the answer kept until the end of the session */
	public static boolean skipWhenDoingUntilEndOfSession = false;

	private boolean skipItem = false;
	private boolean answered = false;

	private final JCheckBox untilEndOfSession = new JCheckBox(
			Localizer.i18n(Localizer.Scope.MAIN, "skipprecondition.untilendofsession"));

	public SkipOnPreConFalseDialog() {
		super(WindowManager.mainWindow(), Localizer.i18n(Localizer.Scope.MAIN, "skipprecondition.title"), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JTextArea message = new JTextArea(Localizer.i18n(Localizer.Scope.MAIN, "skipprecondition.message"));
		message.setEditable(false);
		message.setFocusable(false);
		message.setOpaque(false);
		message.setFont(UIManager.getFont("Label.font"));

		JButton skipButton = new JButton(Localizer.i18n(Localizer.Scope.MAIN, "skipprecondition.skip"));
		skipButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				answer(true);
			}
		});
		JButton dontSkipButton = new JButton(Localizer.i18n(Localizer.Scope.MAIN, "skipprecondition.dontskip"));
		dontSkipButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				answer(false);
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(skipButton);
		buttons.add(dontSkipButton);

		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 12));
		content.add(message, BorderLayout.NORTH);
		content.add(untilEndOfSession, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);

		// Esc closes the dialog without an answer
		content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		content.getActionMap().put("close", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getRootPane().setDefaultButton(skipButton);

		pack();
		setResizable(false);
		setLocationRelativeTo(getOwner());
	}

	private void answer(boolean skip) {
		skipItem = skip;
		answered = true;
		if (untilEndOfSession.isSelected()) {
			doUntilEndOfSession = true;
			skipWhenDoingUntilEndOfSession = skip;
		}
		dispose();
	}

	/** @return true if the user chose to skip the item */
	public boolean getSkipItem() {
		return skipItem;
	}

	/** @return true if the dialog was closed without an answer */
	public boolean doNothing() {
		return !answered;
	}
}
