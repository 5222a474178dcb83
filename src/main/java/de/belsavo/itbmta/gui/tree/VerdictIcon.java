package de.belsavo.itbmta.gui.tree;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The small status icons of the verdicts, loaded once from
 * {@code /de/belsavo/itbmta/resource/icons/verdict_<VALUE>.png}.
 */
public final class VerdictIcon {

    private static final Map<String, Icon> ICONS = new HashMap<String, Icon>();

    private VerdictIcon() {
    }

    /**
     * @param verdictString a verdict display string (or value)
     * @return the icon of the verdict; a blank one for an undefined or unknown verdict, so that a tree row keeps
     *         its width when its verdict is set
     */
    public static Icon getForVerdictStatus(String verdictString) {
        String value = Verdict.toValue(verdictString);
        if (!ICONS.containsKey(value)) {
            URL url = VerdictIcon.class.getResource("/de/belsavo/itbmta/resource/icons/verdict_" + value + ".png");
            ICONS.put(value, url == null ? null : new ImageIcon(url));
        }
        return ICONS.get(value);
    }
}
