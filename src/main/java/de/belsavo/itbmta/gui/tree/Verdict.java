package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.exception.EmptyCbrException;
import de.belsavo.itbmta.exception.EmptyUdfException;
import de.belsavo.itbmta.exception.TestCaseErrorIDNotFoundException;

import renvelia.datamodel.VerdictTime;
import renvelia.gui.Localizer;

/**
 * The verdict of one tree node: a canonical value (written to the protocol), its localized display string, a rank
 * and the time it was given.
 * <p>
 * Ranks: -1 not set, 0 SKIPPED and BLOCKED, 1 WARN, 2 PASS, 3 CHECK, 4 UNDEFINED, 5 FAIL. A parent takes the verdict
 * of the child with the highest rank, so one open (undefined) child keeps the parent open, one failed child fails it,
 * and skipped or blocked children never hide a result of their siblings.
 */
public class Verdict {

    static final String PASS = "PASS";
    static final String FAIL = "FAIL";
    static final String CHECK = "CHECK";
    static final String WARN = "WARN";
    static final String BLOCKED = "BLOCKED";
    static final String SKIPPED = "SKIPPED";
    static final String UNDEFINED = "UNDEFINED";

    private static final String[] VALUES = { PASS, FAIL, CHECK, WARN, BLOCKED, SKIPPED, UNDEFINED };

    /**
     * False while a verdict other than FAIL is being set, so that a FAIL a parent gets from another child does not ask
     * for an error ID.
     */
    static boolean allowCheckForDefect = true;

    private final RenveliaTreeNode node;
    private int rank = -1;
    private String value = UNDEFINED;
    private VerdictTime verdictTime = null;

    /**
     * A verdict that is not set yet (rank -1).
     */
    public Verdict(RenveliaTreeNode node) {
        this.node = node;
    }

    public Verdict(RenveliaTreeNode node, String verdict) {
        this(node);
        setVerdict(verdict);
    }

    public Verdict(Verdict other) {
        this.node = other.node;
        this.rank = other.rank;
        this.value = other.value;
        this.verdictTime = other.verdictTime;
    }

    /**
     * Maps a verdict as text (canonical value, display string, export or protocol value, any case) to its canonical
     * value; unknown or empty text gives UNDEFINED.
     */
    static String toValue(String verdict) {
        if (verdict == null || verdict.trim().isEmpty()) {
            return UNDEFINED;
        }
        String text = verdict.trim();
        for (String candidate : VALUES) {
            if (text.equalsIgnoreCase(candidate) || text.equalsIgnoreCase(displayString(candidate))) {
                return candidate;
            }
        }
        if (text.equalsIgnoreCase(Localizer.i18n(Localizer.Scope.DATA, "verdict.blocked"))) {
            return BLOCKED;
        }
        if (text.equalsIgnoreCase("toverify")) { // ITB export
            return CHECK;
        }
        return UNDEFINED;
    }

    private static int rankOf(String value) {
        if (WARN.equals(value)) {
            return 1;
        } else if (PASS.equals(value)) {
            return 2;
        } else if (CHECK.equals(value)) {
            return 3;
        } else if (FAIL.equals(value)) {
            return 5;
        } else if (UNDEFINED.equals(value)) {
            return 4;
        }
        return 0; // SKIPPED, BLOCKED
    }

    private static String displayString(String value) {
        if (SKIPPED.equals(value)) {
            return Localizer.i18n(Localizer.Scope.OLD, "verdict.skipped");
        } else if (UNDEFINED.equals(value)) {
            return Localizer.i18n(Localizer.Scope.OLD, "verdict.undefined");
        }
        return Localizer.i18n(Localizer.Scope.OLD, "verdict." + value);
    }

    /** a verdict that says the item was executed */
    private static boolean isExecuted(String value) {
        return PASS.equals(value) || FAIL.equals(value) || CHECK.equals(value) || WARN.equals(value);
    }

    public int getRank() {
        return rank;
    }

    /**
     * Sets the verdict without any check and without touching the verdict time (initialisation, loading).
     */
    public void setVerdict(String verdict) {
        value = toValue(verdict);
        rank = rankOf(value);
    }

    /**
     * Sets the verdict on a user action or a propagation. A new verdict time is stamped when the verdict changes or
     * the user sets it; an undefined verdict has no time. When a propagation started by the user turns the verdict
     * into FAIL, the test case must have an error ID.
     */
    public void setVerdict(String verdict, boolean initiatedByUser, boolean setByUser)
            throws TestCaseErrorIDNotFoundException {
        String newValue = toValue(verdict);
        boolean changed = !newValue.equals(value);
        if (FAIL.equals(newValue) && changed && allowCheckForDefect && initiatedByUser && !setByUser) {
            checkErrorIDsOfTestCase();
        }
        value = newValue;
        rank = rankOf(newValue);
        if (UNDEFINED.equals(newValue)) {
            verdictTime = null;
        } else if (changed || setByUser) {
            verdictTime = new VerdictTime();
        }
    }

    public String getVerdictString() {
        return displayString(value);
    }

    public String getVerdictValue() {
        return value;
    }

    public VerdictTime getVerdictTime() {
        return verdictTime;
    }

    public void setVerdictTime(VerdictTime time) {
        this.verdictTime = time;
    }

    public RenveliaTreeNode getNode() {
        return node;
    }

    /**
     * @return true if the tester is recorded with this verdict, i.e. it is set and not undefined
     */
    public boolean isShowTester() {
        return rank != -1 && !UNDEFINED.equals(value);
    }

    /**
     * A user may give an executed verdict only when the mandatory call-by-reference parameters are confirmed.
     */
    public void checkConstrainParam(boolean setByUser, String newVerdict) throws EmptyCbrException {
        if (setByUser && node != null && isExecuted(toValue(newVerdict))) {
            node.checkCallbyRefMandatory();
        }
    }

    /**
     * A user may give an executed verdict only when the mandatory execution UDFs of the test case are filled in.
     */
    public void checkConstrainUDF(boolean setByUser, String newVerdict) throws EmptyUdfException {
        if (setByUser && node != null && isExecuted(toValue(newVerdict))
                && MtaProperties.INSTANCE.getMustFieldActivated()) {
            TestCase testCase = node.getTestCase();
            if (testCase != null) {
                testCase.checkMustExecUDFs();
            }
        }
    }

    /**
     * A user may set FAIL only when the test case has an error ID; the user is asked for one otherwise.
     */
    public void checkConstrainErrorIDByFail(boolean setByUser) throws TestCaseErrorIDNotFoundException {
        if (setByUser) {
            checkErrorIDsOfTestCase();
        }
    }

    private void checkErrorIDsOfTestCase() throws TestCaseErrorIDNotFoundException {
        TestCase testCase = node == null ? null : node.getTestCase();
        if (testCase != null) {
            testCase.calcErrorReference(); // the test case's defects include those of its items
            testCase.checkErrorIDsByFail(node);
        }
    }

    /**
     * Verdicts are equal when their values are; the node and the time do not count.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Verdict && value.equals(((Verdict) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
