/*
 * Collects the parameters of a node that are mandatory call-by-reference and not yet confirmed,
 * and shows their names in a warning box over the main window.
 */
package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.gui.tree.Parameter.UseType;

import renvelia.controller.WindowManager;
import renvelia.gui.Localizer;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Tells the user that a node has mandatory call-by-reference parameters that are not confirmed yet.
 */
public final class MandatoryCBRDialogHandler {

    private MandatoryCBRDialogHandler() {
    }

    public static void showMandatoryCBRDialog(RenveliaTreeNode node) {
        StringBuilder parameters = new StringBuilder();
        for (int i = 0; i < node.getParameterCount(); i++) {
            Parameter parameter = node.getParameter(i);
            if (parameter.getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY && !parameter.isConfirmed()) {
                // Each name goes on its own line with a two-space indent; when none match, the
                // list in the message is empty.
                parameters.append("  ").append(parameter.getName()).append('\n');
            }
        }
        // The node's text fills placeholder {0} and the name list fills {1}.
        String message = MessageFormat.format(Localizer.i18n(Localizer.Scope.MAIN, "mandatorycbr.message"),
                node.toString(), parameters.toString());
        JOptionPane.showMessageDialog(WindowManager.mainWindow(), message,
                Localizer.i18n(Localizer.Scope.MAIN, "mandatorycbr.title"), JOptionPane.WARNING_MESSAGE);
    }
}
