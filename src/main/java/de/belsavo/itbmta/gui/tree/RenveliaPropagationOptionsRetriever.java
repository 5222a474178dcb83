package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.gui.VerdictPropagationOptions;
import de.belsavo.util.functional.Option;

import renvelia.controller.WindowManager;
import renvelia.gui.Localizer;

import javax.swing.JOptionPane;

/**
 * Takes the configured propagation options; when there are none, asks the user whether the verdicts already set
 * below the node are overwritten, or only the items without a verdict get the new verdict (or SKIPPED).
 */
public class RenveliaPropagationOptionsRetriever implements PropagationOptionsRetriever {

    @Override
    public Option<VerdictPropagationOptions> retrieve(Option<VerdictPropagationOptions> configured) {
        if (configured.isSome()) {
            return configured;
        }
        String[] options = { Localizer.i18n(Localizer.Scope.MAIN, "propagation.options.overwrite"),
                Localizer.i18n(Localizer.Scope.MAIN, "propagation.options.undefinedonly"),
                Localizer.i18n(Localizer.Scope.MAIN, "propagation.options.undefinedtoskipped"),
                Localizer.i18n(Localizer.Scope.MAIN, "propagation.options.cancel") };
        int choice = JOptionPane.showOptionDialog(WindowManager.mainWindow(),
                Localizer.i18n(Localizer.Scope.MAIN, "propagation.options.message"),
                Localizer.i18n(Localizer.Scope.MAIN, "propagation.options.title"), JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        if (choice == 0) {
            return Option.some(new VerdictPropagationOptions(true, true));
        } else if (choice == 1) {
            return Option.some(new VerdictPropagationOptions(false, true));
        } else if (choice == 2) {
            return Option.some(new VerdictPropagationOptions(false, false));
        }
        return Option.none();
    }
}
