/*
 * Drives the shared test case tree through the entry points the menus use: GlobalActions opens
 * reports and saved workspaces, setVerdict gives verdicts, defects are registered as the defect
 * dialog does, and protocols are saved and loaded again. The tree in DataAccessor and
 * MtaProperties.INSTANCE are global, so every test starts from the default settings plus overwrite
 * propagation and ends by closing the file without saving. Results are compared as strings that
 * tree, line and snapshot build from a subtree. Dialogs that the code under test shows are
 * answered by pressingIn, which clicks a named button from a background thread and returns the
 * dialog's title.
 */
package de.belsavo.itbmta.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.document.mtaLogImport.MtaLogScanner;
import de.belsavo.itbmta.exception.EmptyCbrException;
import de.belsavo.itbmta.exception.EmptyUdfException;
import de.belsavo.itbmta.exception.TestCaseErrorIDNotFoundException;
import de.belsavo.itbmta.gui.tree.Condition;
import de.belsavo.itbmta.gui.tree.Parameter;
import de.belsavo.itbmta.gui.tree.RenveliaPropagationOptionsRetriever;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.SWTimer;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.itbmta.mtaconvert.MtaUserObject;
import renvelia.controller.GlobalActions;
import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.ReferencesWithType;
import renvelia.datamodel.ReferencesWithType.ReferencesType;
import renvelia.datamodel.SelectedTester;
import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;
import renvelia.gui.uidesigns.detailwindow.RenveliaTreeUI;

/**
 * The test case tree model as File &gt; Open and File &gt; Save use it: report, verdicts, protocol.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TcDataModelTest {

  /**
   * A relative path, resolved against the working directory, so the tests must run where
   * examples/report.xml exists.
   */
  private static final File REPORT = new File("examples/report.xml");
  /**
   * Verdicts of one fully passed test case of the example, in the shape tree(node, true) prints:
   * three steps, whose second has a step of three items and a step of one.
   */
  private static final String ALL_PASS = "PASS[PASS[PASS], PASS[PASS[PASS, PASS, PASS], PASS[PASS]], PASS[PASS]]";

  /**
   * JUnit gives each test a new directory and deletes it afterwards; saved workspaces and copied
   * protocols go there.
   */
  @TempDir
  File dir;

  /**
   * Runs once before all tests, before anything is opened.
   */
  @BeforeAll
  static void startAsTheProgramDoes() throws Throwable {
    // as Renvelia.main: the test case tree relies on its UI staying a RenveliaTreeUI
    UIManager.put("TreeUI", RenveliaTreeUI.class.getName());
    // The tree already exists when the UI class is registered, so updateUI is needed for it to
    // take the RenveliaTreeUI now.
    DataAccessor.getTree().updateUI();
    // Leaves the shared tree empty, whatever an earlier run left open.
    closeWithoutSaving();
  }

  @BeforeEach
  void settings() {
    // defaultSettings leaves the propagation behaviour empty; the tests start from overwrite
    // instead.
    defaultSettings();
    setting(MtaProperties.VERDICT_PROPAGATION_BEHAVIOR, "overwrite");
  }

  @AfterEach
  void close() throws Throwable {
    // Each test opens a file; closing it here means the next openSet finds the set again at the
    // same place under the root.
    closeWithoutSaving();
    // Undoes settings a test changed, such as PROPAGATE set to false, so they do not leak into the
    // next test or the program.
    defaultSettings();
  }

  /** File &gt; Close, the user does not save the changes */
  private static void closeWithoutSaving() throws Throwable {
    // If closing asks to save, the look and feel's own "No" text is pressed; when no dialog comes,
    // pressingIn simply stops once the action returns.
    pressingIn(UIManager.getString("OptionPane.noButtonText"), () -> GlobalActions.closeFile.actionPerformed(null));
  }

  /** the settings the tests rely on, as a new user has them */
  private static void defaultSettings() {
    // Both switched on: verdicts propagate, and mandatory call-by-reference parameters are checked
    // before a verdict.
    for (String key : new String[] { MtaProperties.PROPAGATE, MtaProperties.CHECK_CALLBYREF_MANDATORY }) {
      setting(key, "true");
    }
    for (String key : new String[] { MtaProperties.REPORT_ON_CHANGES, MtaProperties.SHOW_NOT_PERFORMED_TC_ONLY,
        MtaProperties.SHOW_PATH, MtaProperties.SHOW_TEST_CASE_COMMENT, MtaProperties.IGNORE_FORMER_DEFECTS }) {
      setting(key, "false");
    }
    // Empty here; settings() sets overwrite after calling this.
    setting(MtaProperties.VERDICT_PROPAGATION_BEHAVIOR, "");
  }

  @Test
  void loadsTheExampleReport() {
    // The example has one theme, one group and one set, so openSet lands on "1.1.1 Pay by credit
    // card".
    RenveliaTreeNode set = openSet(REPORT);
    RenveliaTreeNode first = child(set, 0);
    assertEquals(1, DataAccessor.getTree().getTcDataModel().getRoot().getChildCount());
    // toString of each node is its numbered label, which is what this chain prints.
    assertEquals("1 Online Shop / 1.1 Checkout / 1.1.1 Pay by credit card",
        set.getParent().getParent() + " / " + set.getParent() + " / " + set);
    assertEquals("1. Test case[Prepare the shop[Open shop], Pay the order[Enter the card[Select card type, "
        + "Enter amount, Compare the card scan with the card], Confirm the payment[Read order number]], "
        + "Clean up[Log out]]", tree(first, false));
    // One defect as line() prints it: its toString, then status, priority, classification,
    // comment, each reference path and each defect UDF, joined by "|".
    String defect = " defect DEF-4711; Valid Visa card declined; 1714982400000|open|high|major|The payment "
        + "provider rejects valid Visa cards.|https://bugs.example.com/DEF-4711|Severity=Major|Reproducible=true";
    // The three spaces come from an empty verdict time and no tester; "*" marks a UDF that must be
    // filled.
    assertEquals("1.1.1 Pay by credit card FAIL   'Retest after the fix of DEF-4711.' '' udf Browser=Firefox* "
        + "udf Retested=false" + defect, line(set));
    // "OrderId=!" is a mandatory call-by-reference parameter not yet confirmed, and the closing "
    // 0" is the running timer of the test case.
    assertEquals("1. Test case FAIL   'Failed in the last run.' '' CardType=Valid cards ShopUrl=Test shop "
        + "Receipt=Card scan OrderId=! udf Browser=Firefox* udf Retested=false "
        + "udf Environment=Staging[Staging, Production]" + defect + " ref REFERENCE C:\\logs\\payment.log 0",
        line(first));
    // Only the start is checked: the rest of the second test case depends on the same report data
    // asserted above.
    assertTrue(line(child(set, 1)).startsWith("2. Test case UNDEFINED   '' '' CardType=Mastercard "));
    assertEquals("Open shop UNDEFINED   '' '' ShopUrl=https://test.shop.example.com",
        line(child(child(first, 0), 0)));
    assertEquals("Pay the order UNDEFINED   '' '' pre Shop/Session Logged in=yes", line(child(first, 1)));
    assertEquals("Read order number UNDEFINED   '' '' OrderId=! post Shop/Orders Order stored=yes",
        line(child(child(child(first, 1), 1), 0)));
  }

  @Test
  void verdictsPropagateAsTheSettingsSay() throws Throwable {
    // Switched off so that the unconfirmed OrderId of the first test case does not stop its
    // verdicts.
    setting(MtaProperties.CHECK_CALLBYREF_MANDATORY, "false");
    RenveliaTreeNode set = openSet(REPORT);
    RenveliaTreeNode shop = (RenveliaTreeNode) set.getParent().getParent();
    RenveliaTreeNode first = child(set, 0);
    RenveliaTreeNode second = child(set, 1);

    // overwrite: down to every item, up to the themes (the first test case still fails)
    give(second, "PASS");
    // Overwrite reaches every descendant, but the set and the theme stay FAIL because the first
    // test case still fails.
    assertEquals(ALL_PASS, tree(second, true));
    assertEquals("FAIL FAIL", v(set) + " " + v(shop));
    // a failed item fails its step and test case; its defect is given first, as in the defect dialog
    addDefect(child(child(child(second, 1), 0), 1), "BUG-1");
    give(child(child(child(second, 1), 0), 1), "FAIL");
    // Upwards only the failed item's step and test case change; the sibling items keep PASS.
    assertEquals("FAIL[PASS[PASS], FAIL[FAIL[PASS, FAIL, PASS], PASS[PASS]], PASS[PASS]]", tree(second, true));

    // only the items without a verdict, and those set to SKIPPED
    setting(MtaProperties.VERDICT_PROPAGATION_BEHAVIOR, "undefinedOnly");
    // With undefinedOnly the PASS of the step then skips this WARN item and fills only the
    // undefined ones.
    give(child(child(child(first, 1), 0), 1), "WARN");
    give(child(child(first, 1), 0), "PASS");
    setting(MtaProperties.VERDICT_PROPAGATION_BEHAVIOR, "undefinedToSkipped");
    // With undefinedToSkipped the step's undefined item becomes SKIPPED rather than PASS, as the
    // assertion below shows.
    give(child(child(first, 1), 1), "PASS");
    // the test case takes the highest ranked verdict of its items: UNDEFINED before the export's FAIL
    assertEquals("UNDEFINED[UNDEFINED[UNDEFINED], PASS[PASS[PASS, WARN, PASS], PASS[SKIPPED]], "
        + "UNDEFINED[UNDEFINED]]", tree(first, true));

    // asked each time: the user chooses to overwrite
    setting(MtaProperties.VERDICT_PROPAGATION_BEHAVIOR, "ask");
    // The title proves the options dialog was shown; pressing overwrite then behaves as the
    // overwrite setting above.
    assertEquals(i18n("propagation.options.title"),
        pressingIn(i18n("propagation.options.overwrite"), () -> give(first, "PASS")));
    assertEquals(ALL_PASS, tree(first, true));
    // The second test case still has its failed item, so the set and theme stay FAIL until it
    // passes below.
    assertEquals("FAIL FAIL", v(set) + " " + v(shop));
    setting(MtaProperties.VERDICT_PROPAGATION_BEHAVIOR, "overwrite");
    give(second, "PASS");
    // Now both test cases pass, and PASS reaches the set, the group and the theme.
    assertEquals("PASS PASS PASS", v(set) + " " + v(set.getParent()) + " " + v(shop));

    // without propagation only the item itself changes
    setting(MtaProperties.PROPAGATE, "false");
    // With propagation off a step takes WARN while its items keep PASS, and the test case and
    // theme keep their PASS.
    give(child(child(second, 1), 0), "WARN");
    give(child(child(second, 2), 0), "BLOCKED");
    assertEquals("PASS[PASS[PASS], PASS[WARN[PASS, PASS, PASS], PASS[PASS]], PASS[BLOCKED]]", tree(second, true));
    assertEquals("PASS", v(shop));
  }

  @Test
  void mandatoryChecksStopTheVerdict() throws Throwable {
    RenveliaTreeNode set = openSet(REPORT);
    TestCase first = (TestCase) child(set, 0);

    // the mandatory call-by-reference parameter OrderId is not confirmed: the user is told so
    assertEquals(i18n("mandatorycbr.title"), pressingIn(UIManager.getString("OptionPane.okButtonText"),
        () -> assertThrows(EmptyCbrException.class, () -> give(first, "PASS"))));
    assertEquals("FAIL[UNDEFINED[UNDEFINED], UNDEFINED[UNDEFINED[UNDEFINED, UNDEFINED, UNDEFINED], "
        + "UNDEFINED[UNDEFINED]], UNDEFINED[UNDEFINED]]", tree(first, true));
    // After the refused verdict the selection is on that test case.
    assertEquals(first, DataAccessor.getTree().getCurrentSelection());
    // the user enters it in the parameter table
    first.setParameterValue("OrderId", "A-1001", "itba-P-4");
    give(first, "PASS");
    assertEquals(ALL_PASS, tree(first, true));

    // a mandatory execution UDF of the test case is empty: the user closes the dialog that asks for it
    RenveliaTreeNode openShop = child(child(child(set, 1), 0), 0);
    // The first execution UDF is the mandatory Browser field; emptying it makes every verdict
    // below the test case ask for it.
    BasicUDFVO browser = child(set, 1).getExecUdfs().get(0);
    browser.setValue("");
    assertEquals(Localizer.i18n(Scope.OLD, "emptyMustFieldsFound.title"), pressingIn(i18n("button.close"),
        () -> assertThrows(EmptyUdfException.class, () -> give(openShop, "PASS"))));
    // Closing the dialog instead of filling the field leaves the verdict unchanged.
    assertEquals("UNDEFINED", v(openShop));
    browser.setValue("Chrome");
    give(openShop, "PASS");
    assertEquals("PASS", v(openShop));

    // FAIL needs a defect of the test case: the user cancels the defect dialog
    RenveliaTreeNode logOut = child(child(child(set, 1), 2), 0);
    // Only the presence of a dialog is checked; cancelling the defect dialog throws and adds no
    // defect.
    assertNotNull(pressingIn(i18n("defects.cancel"),
        () -> assertThrows(TestCaseErrorIDNotFoundException.class, () -> give(logOut, "FAIL"))));
    assertEquals("UNDEFINED", v(logOut));
    assertTrue(logOut.getErrorReferences().isEmpty());
  }

  @Test
  void aParameterGivenByItsLoopAliasWithoutAValueIsUndefined() {
    RenveliaTreeNode openShop = child(child(child(openSet(REPORT), 0), 0), 0);
    Parameter url = openShop.getParameter(0);
    // as calculateInstancesArray names the parameter of a looped row
    openShop.setParameterAlias(url, "Shops[0]", ".Url");
    // A representative without values is shown as "undef.".
    openShop.setParameterValue("Shops[0].Url", new Representative("none", false), 0, 0, true, null);
    assertEquals("undef.", url.getValue());
    // an undefined value confirms it
    url.setConfirmed(false);
    Representative undefined = new Representative("none", false);
    undefined.addValue(RepresentativeValue.undefined());
    openShop.setParameterValue("Shops[0].Url", undefined, 0, 0, true, null);
    assertTrue(url.isConfirmed());
  }

  @Test
  void aDefectKnowsWhereItIsUsed() {
    RenveliaTreeNode item = child(child(child(child(openSet(REPORT), 1), 1), 0), 1);
    // Item 1 of "Enter the card" in the second test case; the defect is registered and attached to
    // it.
    addDefect(item, "BUG-1");
    ErrorReferenceValue defect = item.getErrorReferences().get(0);
    // Replacing the node's list with an empty one detaches the defect, after which it is no longer
    // used.
    item.setErrorReference(new ArrayList<ErrorReferenceValue>());
    assertFalse(defect.isUsed());
    // the same defect before it had its error id (equal by the created time) is one in a hash set
    ErrorReferenceValue unsent = new ErrorReferenceValue(defect.getCreated(), "Card declined", "", "", "", "", "",
        "", null, null);
    // Same created time, different other fields: the set keeps one entry, so equality and hash
    // code depend on the created time.
    assertEquals(1, new HashSet<ErrorReferenceValue>(Arrays.asList(defect, unsent)).size());
  }

  @Test
  void savedProtocolReopensAsItWasLeft() throws Throwable {
    RenveliaTreeNode set = openSet(REPORT);
    TestCase first = (TestCase) child(set, 0);
    ((TestCase) child(set, 1)).setParameterValue("OrderId", "A-1001", "itba-P-4");
    give(child(set, 1), "PASS");
    addDefect(child(child(child(first, 1), 0), 1), "BUG-7");
    give(child(child(child(first, 1), 0), 1), "FAIL");
    // A short run then a pause, so the saved timer has a value and the paused state.
    first.getTimer().start();
    Thread.sleep(20);
    first.getTimer().pause();
    first.setCommentOfExecution("Declined twice.");
    child(child(first, 1), 1).setCommentOfExecution("Order number missing.");
    first.addExecReference(new ReferencesWithType("https://ci.example.com/run/42", ReferencesType.HYPERLINK));
    first.getExecUdfs().get(2).setValue("Production");
    // Quote, ampersand and angle brackets must survive writing the XML protocol and reading it
    // back.
    first.setTester(new MtaUserObject(7, "o'neil&<co>", "Anna \"A\" Doe"));
    assertTrue(GlobalActions.saveWorkSpace(new File(dir, "run.zip")));
    // Taken after saving, the state that reopening must reproduce.
    String before = snapshot(set);
    // Each change above appears in the snapshot, so the equality after reopening covers them.
    for (String given : new String[] { "BUG-7; Card declined; 1714982400001|open|high|major|Amount is rejected.",
        " o'neil&<co> 'Declined twice.'", "'Order number missing.'", "HYPERLINK https://ci.example.com/run/42",
        "Environment=Production", "OrderId=A-1001 ", "paused " + first.getTimer().getMsecValue() }) {
      assertTrue(before.contains(given), given);
    }

    set = openSet(new File(dir, "run.zip"));
    assertEquals(before, snapshot(set));
    // The snapshot shows only the login; the tester's name is checked separately.
    assertEquals("Anna \"A\" Doe", child(set, 0).getTester().getName());
    // an unchanged representative keeps the report's values: the attachment still opens
    Representative receipt = (Representative) child(set, 0).getParameter(2).getValue();
    assertEquals(RepresentativeType.ATTACHMENT, ((RepresentativeValue) receipt.getValue(0)).type);
    // an interaction's parameter that the protocol writes with its kind comes back with it: the hyperlink still opens
    assertEquals(RepresentativeType.HYPERLINK,
        ((RepresentativeValue) child(child(child(set, 0), 0), 0).getParameterValue(0)).type);
    // Right after opening the saved workspace the tree counts as current.
    assertTrue(DataAccessor.getTree().isCurrent());
    // a protocol named without an extension has the set's protocol beside it
    DataAccessor.getTree().report(new File(dir, "protocol"), REPORT, new StringBuffer());
    assertTrue(new File(dir, "protocol_testCase_TC-7.xml").isFile());
  }

  @Test
  void protocolThatDoesNotFitTheReportChangesNothing() throws Throwable {
    RenveliaTreeNode set = openSet(REPORT);
    give(child(child(child(set, 1), 0), 0), "PASS");
    child(set, 0).setCommentOfExecution("Declined twice.");
    assertTrue(GlobalActions.saveWorkSpace(new File(dir, "run.zip")));
    File protocols = new File(dir, "protocols");
    protocols.mkdir();
    // The workspace's protocols are copied out so one of them can be edited without touching the
    // saved zip.
    for (File file : DataAccessor.getWorkSpace().protocolsDir().listFiles()) {
      Files.copy(file.toPath(), new File(protocols, file.getName()).toPath());
    }
    // the report has changed since: the text of a check is another one now
    File side = new File(protocols, "protocol_testCase_TC-7.xml");
    String text = new String(Files.readAllBytes(side.toPath()), StandardCharsets.UTF_8);
    // Changes a check's text, so the protocol no longer matches the report it is loaded against.
    Files.write(side.toPath(), text.replace("matches the scan", "matches the photo").getBytes(StandardCharsets.UTF_8));

    // Opened fresh from the report, without the saved protocol.
    set = openSet(REPORT);
    String before = snapshot(set);
    TcDataModel.ReportToProtocolsLoading loading = DataAccessor.getTree().getTcDataModel()
        .loadExecutionProtocols(protocols, new MtaLogScanner(new File(protocols, "protocol.xml")), true);
    // Two inconsistencies are reported; the second names the set.
    assertEquals(2, loading.getInconsistencies().size());
    assertTrue(loading.getInconsistencies().get(1).toString().contains("Pay by credit card"));
    // No log is loaded and the snapshot is unchanged: a mismatching protocol is not partly
    // applied.
    assertTrue(loading.getLoadedLogs().isEmpty());
    assertEquals(before, snapshot(set));
  }

  @Test
  void loopRowsThatTheProtocolLacksKeepTheirValues() throws Throwable {
    RenveliaTreeNode set = openSet(REPORT);
    // Log out gets PASS and item 2 of "Enter the card" gets WARN before saving.
    give(child(child(child(set, 1), 2), 0), "PASS");
    give(child(child(child(child(set, 1), 1), 0), 2), "WARN");
    assertTrue(GlobalActions.saveWorkSpace(new File(dir, "run.zip")));
    File protocols = new File(dir, "protocols");
    protocols.mkdir();
    for (File file : DataAccessor.getWorkSpace().protocolsDir().listFiles()) {
      Files.copy(file.toPath(), new File(protocols, file.getName()).toPath());
    }

    // a looped step and item have a row more than when the protocol was saved (calculateInstancesArray's clones)
    RenveliaTreeNode second = child(openSet(REPORT), 1);
    // The "Clean up" step and the WARN item are cloned and appended as extra loop rows after their
    // originals.
    for (RenveliaTreeNode looped : new RenveliaTreeNode[] { child(second, 2), child(child(child(second, 1), 0), 2) }) {
      RenveliaTreeNode parent = (RenveliaTreeNode) looped.getParent();
      parent.insertNode((RenveliaTreeNode) looped.clone(), parent.getChildCount());
    }
    // Loads the protocols saved before the extra rows existed.
    DataAccessor.getTree().getTcDataModel().loadExecutionProtocols(protocols,
        new MtaLogScanner(new File(protocols, "protocol.xml")), true);
    // The original rows take the saved PASS and WARN, while the appended clones stay UNDEFINED.
    assertEquals("UNDEFINED[UNDEFINED[UNDEFINED], UNDEFINED[UNDEFINED[UNDEFINED, UNDEFINED, WARN, UNDEFINED], "
        + "UNDEFINED[UNDEFINED]], PASS[PASS], UNDEFINED[UNDEFINED]]", tree(second, true));
  }

  @Test
  void aMissingProtocolIsReportedByItsOwnLoadOnly() throws Throwable {
    give(child(child(child(openSet(REPORT), 1), 0), 0), "PASS");
    assertTrue(GlobalActions.saveWorkSpace(new File(dir, "run.zip")));
    // the protocol of the test case set is not beside protocol.xml
    File protocol = new File(dir, "protocol.xml");
    // Only the main protocol file is copied, so the set's protocol is missing beside it.
    Files.copy(DataAccessor.getWorkSpace().mainProtocolFile().toPath(), protocol.toPath());
    String ok = UIManager.getString("OptionPane.okButtonText");
    String warning = Localizer.i18n(Scope.OLD, "warnMessage");
    // Opening the report with that protocol shows a warning, acknowledged with OK.
    assertEquals(warning, pressingIn(ok, () -> GlobalActions.openFiles(new File[] { REPORT, protocol })));
    // The saved workspace has all its protocols, so opening it shows no dialog and pressingIn
    // returns null.
    assertNull(pressingIn(ok, () -> openSet(new File(dir, "run.zip"))));
  }

  // ---------------------------------------------------------------------------------------------------------

  private static void setting(String key, String value) {
    MtaProperties.INSTANCE.setProperty(key, value);
  }

  private static String i18n(String key) {
    return Localizer.i18n(Scope.MAIN, key);
  }

  /** File &gt; Open with the file; returns the example's test case set */
  private static RenveliaTreeNode openSet(File file) {
    // Opening must succeed; then the first child at each of three levels under the root is the
    // set.
    assertTrue(GlobalActions.openFiles(new File[] { file }));
    return child(child(child(DataAccessor.getTree().getTcDataModel().getRoot(), 0), 0), 0);
  }

  /** the user gives the verdict in the tree's popup (TcTree.assignVerdictFromString) */
  private static void give(RenveliaTreeNode node, String verdict) throws Exception {
    // The verdict is passed as its localized label from "verdict." plus its name; exceptions such
    // as EmptyCbrException reach the test.
    node.setVerdict(new RenveliaPropagationOptionsRetriever(), SelectedTester.get(),
        Localizer.i18n(Scope.OLD, "verdict." + verdict), true, true);
  }

  /** the user adds a defect in the defect dialog (ErrorReferenceDialog.confirm) */
  private static void addDefect(RenveliaTreeNode node, String errorId) {
    // Every defect made here has the same created time, so defects of one test compare equal by
    // it.
    ErrorReferenceValue defect = new ErrorReferenceValue(1714982400001L, "-1", "Card declined", errorId, "open",
        "high", "major", "Amount is rejected.", "", new ArrayList<BasicUDFVO>(), Collections.singletonList(
            new ReferencesWithType("https://bugs.example.com/" + errorId, ReferencesType.HYPERLINK)));
    // The defect is registered first, and the value that registration returns is attached to the
    // node.
    node.addErrorReference(ErrorRefValueManagement.getInstance().addErrorRefFromScript(defect, node, true, false));
  }

  private static RenveliaTreeNode child(RenveliaTreeNode node, int index) {
    return (RenveliaTreeNode) node.getChildAt(index);
  }

  private static String v(Object node) {
    // Takes Object because getParent returns a plain tree node.
    return ((RenveliaTreeNode) node).getVerdict().getVerdictValue();
  }

  /** the labels or the verdicts of the subtree, e.g. "a[b, c]" */
  private static String tree(RenveliaTreeNode node, boolean verdicts) {
    List<String> children = new ArrayList<String>();
    for (int i = 0; i < node.getChildCount(); i++) {
      children.add(tree(child(node, i), verdicts));
    }
    // A leaf prints without brackets; otherwise the list's toString gives "[a, b]", e.g.
    // "PASS[PASS, WARN]".
    return (verdicts ? v(node) : node.toString()) + (children.isEmpty() ? "" : children.toString());
  }

  /** what the report and the protocol set on the node ("no time" the same either way) */
  private static String line(RenveliaTreeNode node) {
    // Missing verdict time or tester give empty strings, which explains the runs of spaces in the
    // expected lines.
    StringBuilder text = new StringBuilder(node + " " + v(node) + " "
        + (node.getVerdictTime() == null ? "" : node.getVerdictTime()) + " "
        + (node.getTester() == null ? "" : node.getTester().getLogin()) + " '" + node.getRemarks() + "' '"
        + node.getRenveliaComment() + "'");
    for (int i = 0; i < node.getParameterCount(); i++) {
      Parameter parameter = node.getParameter(i);
      // "!" follows a mandatory call-by-reference parameter that is not confirmed.
      text.append(' ').append(parameter.getName()).append('=').append(parameter.getValue())
          .append(parameter.getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY
              && !parameter.isConfirmed() ? "!" : "");
    }
    for (BasicUDFVO udf : node.getExecUdfs()) {
      // "*" marks a must field, followed by the offered values when there are any, e.g. "[Staging,
      // Production]".
      text.append(" udf ").append(udf.getName()).append('=').append(udf.getValue())
          .append(udf.isMustField() ? "*" : "").append(udf.getValues().isEmpty() ? "" : udf.getValues());
    }
    for (ErrorReferenceValue defect : node.getErrorReferences()) {
      text.append(" defect ").append(String.join("|", defect.toString(), defect.getStatus(), defect.getPriority(),
          defect.getClassification(), defect.getComment()));
      for (ReferencesWithType reference : defect.getReferences()) {
        text.append('|').append(reference.getPath());
      }
      for (BasicUDFVO udf : defect.getDefectUdfs()) {
        text.append('|').append(udf.getName()).append('=').append(udf.getValue());
      }
    }
    for (ReferencesWithType reference : node.getExecReferences()) {
      text.append(" ref ").append(reference.getType()).append(' ').append(reference.getPath());
    }
    for (Condition condition : node.getPreConditions()) {
      text.append(" pre ").append(condition.getPath()).append(' ').append(condition.getName()).append('=')
          .append(condition.getValue());
    }
    for (Condition condition : node.getPostConditions()) {
      text.append(" post ").append(condition.getPath()).append(' ').append(condition.getName()).append('=')
          .append(condition.getValue());
    }
    // Only test cases have a timer; its value is preceded by "paused" while it is paused.
    SWTimer timer = node instanceof TestCase ? ((TestCase) node).getTimer() : null;
    return text.append(timer == null ? "" : (timer.isPaused() ? " paused " : " ") + timer.getMsecValue()).toString();
  }

  private static String snapshot(RenveliaTreeNode node) {
    // Pre-order, one line per node, so the text covers the whole subtree.
    StringBuilder text = new StringBuilder(line(node)).append('\n');
    for (int i = 0; i < node.getChildCount(); i++) {
      text.append(snapshot(child(node, i)));
    }
    return text.toString();
  }

  /**
   * Runs the action and presses, as the user would, the button with the text in the dialog that it shows.
   *
   * @return the title of that dialog, null if none was shown
   */
  private static String pressingIn(String buttonText, Executable action) throws Throwable {
    // Written by the clicking thread and read after the action ends; compareAndSet keeps the first
    // dialog's title.
    AtomicReference<String> title = new AtomicReference<String>();
    AtomicBoolean done = new AtomicBoolean();
    Thread user = new Thread(() -> {
      while (!done.get()) {
        for (Window window : Window.getWindows()) {
          // Only showing dialogs are searched, and only for a button with exactly this text.
          JButton button = window instanceof Dialog && window.isShowing() ? find(window, buttonText) : null;
          if (button != null) {
            title.compareAndSet(null, ((Dialog) window).getTitle());
            // a JOptionPane forgets a choice made before it has shown: the user looks first
            LockSupport.parkNanos(300000000L);
            // The click runs on the event dispatch thread, where Swing components must be used.
            SwingUtilities.invokeLater(button::doClick);
          }
        }
        // Polls every 50 milliseconds until the action returns.
        LockSupport.parkNanos(50000000L);
      }
    });
    // Daemon, so it cannot keep the JVM alive.
    user.setDaemon(true);
    user.start();
    try {
      action.execute();
    } finally {
      // Set even when the action throws, so the thread stops after its next poll.
      done.set(true);
    }
    return title.get();
  }

  private static JButton find(Container container, String text) {
    // Depth-first; the first button with exactly the text wins, null if none.
    for (Component component : container.getComponents()) {
      JButton button = component instanceof JButton && text.equals(((JButton) component).getText())
          ? (JButton) component : component instanceof Container ? find((Container) component, text) : null;
      if (button != null) {
        return button;
      }
    }
    return null;
  }
}
