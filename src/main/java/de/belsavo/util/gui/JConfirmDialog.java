package de.belsavo.util.gui;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal yes/no confirmation dialog that remembers the answer.
 * {@link #getValue()} is 0 for yes, 1 for no and -1 when the dialog was closed without an answer.
 */
public class JConfirmDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private int value = JOptionPane.CLOSED_OPTION;

    /**
     * @param owner the owner frame, may be null
     * @param message the question
     * @param title the dialog title
     */
    public JConfirmDialog(Frame owner, String message, String title) {
        super(owner, title, true);
        final JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getNewValue() instanceof Integer) {
                    value = ((Integer) evt.getNewValue()).intValue();
                    dispose();
                }
            }
        });
        setContentPane(pane);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * @return 0 = yes, 1 = no, -1 = closed without an answer
     */
    public int getValue() {
        return value;
    }
}
