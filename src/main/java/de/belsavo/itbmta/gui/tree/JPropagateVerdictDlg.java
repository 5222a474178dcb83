package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.app.MtaProperties;

import renvelia.controller.WindowManager;
import renvelia.gui.Localizer;

import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Asks whether a propagated verdict overwrites the verdict of an already executed test case.
 */
public final class JPropagateVerdictDlg {

    private JPropagateVerdictDlg() {
    }

    /**
     * @param testCaseLabel the test case
     * @param testCaseSetLabel its test case set
     * @return true to overwrite the verdict of the test case
     */
    public static boolean propagateVerdict2Tc(String testCaseLabel, String testCaseSetLabel) {
        JCheckBox applyToAll = new JCheckBox(Localizer.i18n(Localizer.Scope.MAIN, "propagateverdict.applytoall"));
        String message = MessageFormat.format(Localizer.i18n(Localizer.Scope.MAIN, "propagateverdict.message"),
                testCaseLabel, testCaseSetLabel);
        int answer = JOptionPane.showConfirmDialog(WindowManager.mainWindow(), new Object[] { message, applyToAll },
                Localizer.i18n(Localizer.Scope.MAIN, "propagateverdict.title"), JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // Closing the dialog counts as No.
        boolean overwrite = answer == JOptionPane.YES_OPTION;
        // Closing the dialog stores nothing, even with "apply to all" ticked. A No with the box
        // ticked stores "false", so the refusal is kept as the setting just like a Yes.
        if (answer != JOptionPane.CLOSED_OPTION && applyToAll.isSelected()) {
            MtaProperties.INSTANCE.setProperty(MtaProperties.PROPAGATE_VERDICT_TO_PERFORMED_TEST_CASE, Boolean.toString(overwrite));
        }
        return overwrite;
    }
}
