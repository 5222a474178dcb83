package de.belsavo.itbmta.gui.tree;

import renvelia.gui.Localizer;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The context menu of a tree node: one item per verdict, whose action command is the localized verdict string,
 * and the Start, Pause and Stop items of the test case's timer.
 */
public class VerdictPopup extends JPopupMenu {
    private static final long serialVersionUID = 1L;

    public static final String STARTTIMER = "VerdictPopup.startTimer";
    public static final String PAUSETIMER = "VerdictPopup.pauseTimer";
    public static final String STOPTIMER = "VerdictPopup.stopTimer";

    private static final String[] VERDICT_KEYS = { "verdict.PASS", "verdict.FAIL", "verdict.CHECK", "verdict.WARN",
            "verdict.BLOCKED", "verdict.undefined" };

    /**
     * @param listener receives the actions of all items
     * @param startEnabled enables Start timer
     * @param pauseEnabled enables Pause timer
     * @param stopEnabled enables Stop timer
     */
    public VerdictPopup(ActionListener listener, boolean startEnabled, boolean pauseEnabled, boolean stopEnabled) {
        for (String key : VERDICT_KEYS) {
            String verdict = Localizer.i18n(Localizer.Scope.OLD, key);
            JMenuItem item = new JMenuItem(verdict, VerdictIcon.getForVerdictStatus(verdict));
            item.setActionCommand(verdict);
            item.addActionListener(listener);
            add(item);
        }
        addSeparator();
        addTimerItem(listener, "verdictpopup.timer.start", STARTTIMER, startEnabled);
        addTimerItem(listener, "verdictpopup.timer.pause", PAUSETIMER, pauseEnabled);
        addTimerItem(listener, "verdictpopup.timer.stop", STOPTIMER, stopEnabled);
    }

    private void addTimerItem(ActionListener listener, String textKey, String command, boolean enabled) {
        JMenuItem item = new JMenuItem(Localizer.i18n(Localizer.Scope.MAIN, textKey));
        item.setActionCommand(command);
        item.setEnabled(enabled);
        item.addActionListener(listener);
        add(item);
    }
}
