/*
 * Tests MtaConvert on parsed XML reports in two passes: a scan pass that only counts themes, sets
 * and test cases, and a convert pass that puts ITBXRecord objects into a LinkedBlockingQueue in
 * document order. The main test builds one "ITEM LEVEL NAME" string per queued record and compares
 * that list with an expected list made from STEPS and PARAMETERS. It then checks the fields of
 * records picked by their place in that order. Smaller tests parse inline XML for an unknown UDF
 * type, for test cases without parameter properties or requirements, and for a report whose
 * conversion fails inside AbstractMtaTreeModel, where the converter thread must then end.
 */
package de.belsavo.itbmta.mtaconvert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import de.belsavo.itbmta.app.SequencePhase;
import de.belsavo.itbmta.document.ITBXRecord;
import de.belsavo.itbmta.exception.MtaException;
import de.belsavo.itbmta.gui.BasicUDFVO;
import de.belsavo.itbmta.gui.BasicUDFVO.UdfType;
import de.belsavo.itbmta.gui.Representative;
import de.belsavo.itbmta.gui.RepresentativeType;
import de.belsavo.itbmta.gui.RepresentativeValue;
import renvelia.datamodel.ReferencesWithType;
import renvelia.datamodel.ReferencesWithType.ReferencesType;

/**
 * Converts examples/report.xml as the tree model does: a scan pass for the statistics, then the convert pass
 * into a queue.
 */
class MtaConvertTest {

    /** item, level and name of the steps of one test case, the same for both parameter combinations */
    private static final List<String> STEPS = Arrays.asList(
            "step 0 Pay by credit card",
            "step 1 Prepare the shop", "metawordCall 1 Open shop", "parameter -1 ShopUrl",
            "step 1 Pay the order", "precondition -1 Logged in", "reference -1 ",
            "step 2 Enter the card", "metawordCall 2 Select card type", "parameter -1 CardType",
            "metawordCall 2 Enter amount", "parameter -1 Amount",
            "metawordCall 2 Compare the card scan with the card", "parameter -1 Receipt",
            "step 2 Confirm the payment", "metawordCall 2 Read order number", "parameter -1 OrderId",
            "postcondition -1 Order stored",
            "step 1 Clean up", "metawordCall 1 Log out");

    /**
     * Parameter records that open each parameter combination, before its steps. They come in a
     * different order than the parameters appear under the steps, and they carry level -1 as in
     * STEPS.
     */
    private static final List<String> PARAMETERS = Arrays.asList(
            "parameter -1 CardType", "parameter -1 ShopUrl", "parameter -1 Receipt", "parameter -1 OrderId");

    @Test
    void convertsTheExampleReport() throws Exception {
        // The path is relative, so the test must run with the project root as working directory.
        Document document = parse(new File("examples/report.xml"));
        MtaConvert conv = new MtaConvert();

        // The scan queues nothing. The three themes are the two listed themes and the filtered one
        // that ends the outline.
        MtaConvert.FileInfo info = conv.scanITBData(document);
        assertEquals(3, info.testThemeCount);
        assertEquals(0, info.testThemesNotListed);
        assertEquals(1, info.testCaseSetCount);
        assertEquals(1, info.plannedTCS);
        // The sum of all other status counters is zero, so every test case set of the report is
        // counted as planned.
        assertEquals(0, info.notPlannedTCS + info.assignedTCS + info.runningTCS + info.canceledTCS + info.performedTCS);
        assertEquals(2, info.testCaseCount);

        LinkedBlockingQueue<ITBXRecord> queue = new LinkedBlockingQueue<ITBXRecord>();
        // The test expects null from a conversion that completes without error.
        assertNull(conv.convertITBData(document, queue));
        assertEquals("John Smith", conv.getReportCreator().getName());
        assertEquals(2, conv.getMtaUserObjects().size());
        // Index 1 is the second of the two user objects.
        assertEquals(102L, conv.getMtaUserObjects().get(1).getPK());
        assertEquals("bking", conv.getMtaUserObjects().get(1).getLogin());

        // Iterating a LinkedBlockingQueue yields FIFO order, so records.get(i) is the i-th record
        // queued. All the index checks below rely on this.
        List<ITBXRecord> records = new ArrayList<ITBXRecord>(queue);
        // The layout per test case is one combination record, its four parameters, and then the
        // twenty STEPS records. Only the first combination has an error-id record, placed between
        // its parameters and its steps. Total: 3 + 1 + 4 + 1 + 20 + 1 + 4 + 20 + 1 = 55 records.
        List<String> expected = new ArrayList<String>(Arrays.asList(
                "test-theme 0 Online Shop", "test-theme 1 Checkout", "test-case 2 Pay by credit card",
                "parametercombination -1 "));
        expected.addAll(PARAMETERS);
        expected.add("error-id -1 DEF-4711");
        expected.addAll(STEPS);
        expected.add("parametercombination -1 ");
        expected.addAll(PARAMETERS);
        expected.addAll(STEPS);
        expected.add("test-theme-filtered 0 Administration");
        List<String> outline = new ArrayList<String>();
        for (ITBXRecord record : records) {
            // Records without a tree level report LEVEL as "-1", which is why parameters,
            // conditions and references show -1.
            outline.add(record.getString("ITEM") + " " + record.getString("LEVEL") + " " + record.getString("NAME"));
        }
        assertEquals(expected, outline);

        // Index 0 is the top theme at level 0.
        ITBXRecord theme = records.get(0);
        assertEquals("1", theme.getString("NUMBERING"));
        assertEquals("itba-TT-1", theme.getString("UID"));
        assertEquals("All tests of the online shop.", theme.getString("DESCRIPTION"));
        assertEquals(Collections.singletonList("Shop"), theme.getSpecKeywords());
        assertEquals("2024-05-06", theme.getPlannedTime());
        assertReference(theme.getRefsSet("SPEC_REFERENCES"), "https://wiki.example.com/shop", ReferencesType.HYPERLINK);
        assertUdf(theme.getSpecUdfs().get(0), "Component", "Web", UdfType.TEXT, false);
        // only the test case set and its test cases carry a requirement
        assertTrue(theme.getRequirements().isEmpty());
        // The last record is the filtered theme, which also has no requirements.
        assertTrue(records.get(records.size() - 1).getRequirements().isEmpty());

        // The "test-case" item at index 2 is the test case set: it holds the set's ID, verdict,
        // tester and execution UDFs.
        ITBXRecord set = records.get(2);
        assertEquals("TC-7", set.getString("ID"));
        assertEquals("fail", set.getString("VERDICT"));
        assertEquals("Checks the payment with a credit card.", set.getString("DESCRIPTION"));
        assertEquals("Reviewed by QA.", set.getString("REVIEW_COMMENT"));
        assertEquals("Retest after the fix of DEF-4711.", set.getString("REMARKS"));
        assertEquals("adoe", set.getString("TESTER_LOGIN"));
        assertEquals(Arrays.asList("Payment", "Smoke"), set.getSpecKeywords());
        assertReference(set.getRefsSet("SPEC_REFERENCES"), "attachments/card_types.pdf", ReferencesType.ATTACHMENT);
        assertUdf(set.getSpecUdfs().get(0), "Risk", "High", UdfType.LIST, false);
        assertEquals(Arrays.asList("Low", "Medium", "High"), set.getSpecUdfs().get(0).getValues());
        // Execution UDFs are separate from specification UDFs. A CHECK UDF keeps its value as the
        // string "false".
        assertUdf(set.getExecUdfs().get(0), "Browser", "Firefox", UdfType.TEXT, true);
        assertUdf(set.getExecUdfs().get(1), "Retested", "false", UdfType.CHECK, false);
        assertEquals("Card payment", set.getRequirements().get(0).getName());
        assertEquals("REQ-12", set.getRequirements().get(0).getExtendedID());

        // Index 3 is the first parametercombination record. It stands for the first test case and
        // carries its ID, numbering, verdict and execution reference.
        ITBXRecord testCase = records.get(3);
        assertEquals("1001", testCase.getString("ID"));
        assertEquals("1", testCase.getString("NUMBERING"));
        assertEquals("fail", testCase.getString("VERDICT"));
        assertEquals("2024-05-07", testCase.getPlannedTime());
        assertEquals("Pay with a valid card.", testCase.getString("DESCRIPTION"));
        assertEquals("Failed in the last run.", testCase.getString("REMARKS"));
        assertEquals(Collections.singletonList("Visa"), testCase.getSpecKeywords());
        assertEquals("REQ-12", testCase.getRequirements().get(0).getExtendedID());
        assertReference(testCase.getRefsSet("EXEC_REFERENCES"), "C:\\logs\\payment.log", ReferencesType.REFERENCE);

        // Index 4 is the CardType parameter: value and EC are both the equivalence class name, and
        // the two representatives keep report order. The second representative's value has a null
        // type and an empty path.
        ITBXRecord cardType = records.get(4);
        assertEquals("itba-P-1", cardType.getString("UID"));
        assertEquals("Valid cards", cardType.getValue());
        assertEquals("Valid cards", cardType.getEC());
        assertEquals("[Visa, Mastercard]", cardType.getReps().toString());
        assertValue(cardType.getReps().get(1).getValue(0), "Mastercard", null, "");
        // For ShopUrl, getValue is a Representative object and not a string, unlike CardType at
        // index 4.
        Representative shop = (Representative) records.get(5).getValue();
        assertEquals("Test shop", shop.getName());
        assertEquals("Test shops", shop.getEc());
        assertValue(shop.getValue(0), "https://test.shop.example.com", RepresentativeType.HYPERLINK, "");
        Representative receipt = (Representative) records.get(6).getValue();
        assertValue(receipt.getValue(0), "visa_card.png", RepresentativeType.ATTACHMENT, "attachments/visa_card.png");
        // OrderId has an empty value and use type 2. PARENT_NAME repeats the parameter's own name.
        ITBXRecord orderId = records.get(7);
        assertEquals("", orderId.getValue());
        assertEquals(2, orderId.getUseType());
        assertEquals("OrderId", orderId.getString("PARENT_NAME"));
        assertEquals("false", orderId.getString("PARAM_LOOPED"));

        // Index 8 is the defect record of the first combination. CREATED is kept as a digit
        // string.
        ITBXRecord error = records.get(8);
        assertEquals("4711", error.getString("ID"));
        assertEquals("Valid Visa card declined", error.getString("REMARKS"));
        assertEquals("The payment provider rejects valid Visa cards.", error.getString("DESCRIPTION"));
        assertEquals("open", error.getString("STATUS"));
        assertEquals("major", error.getString("CLASSIFICATION"));
        assertEquals("1714982400000", error.getString("CREATED"));
        assertEquals("2.3", error.getString("VERSION"));
        assertUdf(error.getDefectUdfs().get(0), "Severity", "Major", UdfType.LIST, true);
        assertUdf(error.getDefectUdfs().get(1), "Reproducible", "true", UdfType.CHECK, false);
        assertTrue(error.getDefectUdfs().get(0).isDefectUDFVO());
        assertReference(error.getDefectReferences(), "https://bugs.example.com/DEF-4711", ReferencesType.HYPERLINK);

        // the steps of the first test case
        assertEquals("FLOW", records.get(10).getValue());
        // Index 10 is "Prepare the shop", the first level-1 step, and it falls in the Setup phase.
        assertEquals(SequencePhase.Setup, records.get(10).getPhase());
        // Under a metaword call, the ShopUrl parameter at index 12 holds a RepresentativeValue,
        // where the header parameter at index 5 holds a Representative.
        assertValue(records.get(12).getValue(), "https://test.shop.example.com", RepresentativeType.HYPERLINK, "");
        assertEquals("itba-P-2", records.get(12).getString("UID"));
        // Index 14 is the precondition of "Pay the order". Its value, path and description are
        // copied from the report.
        ITBXRecord precondition = records.get(14);
        assertEquals("yes", precondition.getValue());
        assertEquals("Shop/Session", precondition.getString("PATH"));
        assertEquals("The customer is logged in.", precondition.getString("DESCRIPTION"));
        assertReference(records.get(15).getRefsSet("SPEC_REFERENCES"), "https://wiki.example.com/shop/payment",
                ReferencesType.HYPERLINK);
        // Index 16, "Enter the card", is in the TestStep phase, between the setup step and the
        // teardown step.
        assertEquals(SequencePhase.TestStep, records.get(16).getPhase());
        // Index 18, CardType under "Select card type", carries the class name and both
        // representatives, as the header record at index 4 does.
        assertEquals("Valid cards", records.get(18).getValue());
        assertEquals(2, records.get(18).getReps().size());
        assertValue(records.get(20).getValue(), "49.90", RepresentativeType.TEXT, "");
        assertEquals(1, records.get(20).getType());
        // Index 21 is the "Compare the card scan" call. It has ID "-1" and value "TEXTUAL", and
        // keeps its free-text description.
        ITBXRecord freeText = records.get(21);
        assertEquals("-1", freeText.getString("ID"));
        assertEquals("TEXTUAL", freeText.getValue());
        assertEquals("The card matches the scan in the receipt.", freeText.getString("DESCRIPTION"));
        assertValue(records.get(22).getValue(), "visa_card.png", RepresentativeType.ATTACHMENT,
                "attachments/visa_card.png");
        // Index 23 is the step "Confirm the payment", valued "CHECK" with its remarks.
        assertEquals("CHECK", records.get(23).getValue());
        assertEquals("Write down the order number.", records.get(23).getString("REMARKS"));
        assertEquals(2, records.get(25).getUseType());
        assertEquals("Shop/Orders", records.get(26).getString("PATH"));
        // Index 27, "Clean up", is the last level-1 step and falls in the Teardown phase.
        assertEquals(SequencePhase.Teardown, records.get(27).getPhase());

        // the second test case chose the representative Mastercard
        assertEquals("2", records.get(29).getString("NUMBERING"));
        // Index 29 is the second combination record, numbered 2.
        assertEquals(Collections.singletonList("Mastercard"), records.get(29).getSpecKeywords());
        assertEquals("Mastercard", records.get(30).getValue().toString());
        // Index 43 = 29 + 1 + 4 + 9: the tenth STEPS entry of the second test case, CardType under
        // "Select card type", now set to Mastercard.
        assertValue(records.get(43).getValue(), "Mastercard", null, "");
    }

    @Test
    void aUdfOfUnknownTypeBecomesText() throws Exception {
        // UdfType.getType throws on an unknown type name. The conversion below must not let that
        // through and must fall back to TEXT instead.
        assertThrows(NumberFormatException.class, () -> UdfType.getType("checkbox"));
        Document document = parseText("<itb-export-report><test-theme name=\"Reports\">"
                + "<UserDefinedFields><UserDefinedField label=\"Reviewed\" value=\"yes\" type=\"checkbox\"/>"
                + "</UserDefinedFields><execution><status activity=\"planned\" verdict=\"none\"/></execution>"
                + "</test-theme></itb-export-report>");
        LinkedBlockingQueue<ITBXRecord> queue = new LinkedBlockingQueue<ITBXRecord>();
        new MtaConvert().convertITBData(document, queue);
        // A theme with no children yields exactly one record.
        assertEquals(1, queue.size());
        assertUdf(queue.peek().getSpecUdfs().get(0), "Reviewed", "yes", UdfType.TEXT, false);
    }

    @Test
    void testCasesWithoutParametersOrRequirementsConvert() throws Exception {
        // Pay: an empty requirements list in its combination, none in the test case; Ship: no parameter properties
        Document document = parseText("<itb-export-report><test-case name=\"Pay\"><tc-spec-param-properties>"
                + "<parametercombination index=\"1\"><requirements/></parametercombination></tc-spec-param-properties>"
                + "<actions-and-reactions><step name=\"Open\"/></actions-and-reactions></test-case>"
                + "<test-case name=\"Ship\"><actions-and-reactions><step name=\"Send\"/></actions-and-reactions>"
                + "</test-case></itb-export-report>");
        LinkedBlockingQueue<ITBXRecord> queue = new LinkedBlockingQueue<ITBXRecord>();
        new MtaConvert().convertITBData(document, queue);
        List<String> outline = new ArrayList<String>();
        for (ITBXRecord record : queue) {
            outline.add(record.getString("ITEM") + " " + record.getString("NAME"));
        }
        // "Pay" gets a combination record with an empty name, followed by its step. "Ship", with
        // no parameter properties, yields only its test-case record, and its step "Send" is not
        // queued.
        assertEquals(Arrays.asList("test-case Pay", "parametercombination ", "step Open", "test-case Ship"), outline);
        assertTrue(new ArrayList<ITBXRecord>(queue).get(1).getRequirements().isEmpty());
    }

    @Test
    void aReportThatCannotBeReadDoesNotLoad() throws Exception {
        // The override returns true without asking, so setupData never waits for the user over the
        // test case count.
        AbstractMtaTreeModel model = new AbstractMtaTreeModel() {
            @Override
            protected boolean handleTooManyTestCasesWarning(File sourceFile, int testCaseCount) {
                return true;
            }
        };
        // A file that does not exist fails the setup with MtaException.
        assertThrows(MtaException.class, () -> model.setupData(new File("examples/missing.xml")));
        // a defect whose creation time is no number, before more records than the queue holds
        Document document = parseText("<itb-export-report><test-case name=\"Pay\"><tc-spec-param-properties>"
                + "<parametercombination index=\"1\"><error-id created=\"yesterday\"/></parametercombination>"
                + "</tc-spec-param-properties><actions-and-reactions/></test-case>"
                + String.join("", Collections.nCopies(150, "<test-theme name=\"T\"/>")) + "</itb-export-report>");
        // The defect's creation time "yesterday" is no number, so setupData throws MtaException.
        assertThrows(MtaException.class, () -> model.setupData(document, null, false));
        // and the conversion of the records after it stops
        for (int i = 0; i < 100 && converting(); i++) {
            // Polls for at most 100 × 50 ms = 5 s, then the assertion below decides.
            Thread.sleep(50);
        }
        assertFalse(converting());
    }

    /**
     * True while any live thread has a frame of MtaConvert itself on its stack. Frames of nested
     * classes have other class names ("$" suffix) and are not counted.
     */
    private static boolean converting() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(MtaConvert.class.getName())));
    }

    private static void assertUdf(BasicUDFVO udf, String name, String value, UdfType type, boolean mustField) {
        assertEquals(name, udf.getName());
        assertEquals(value, udf.getValue());
        assertEquals(type, udf.getType());
        assertEquals(mustField, udf.isMustField());
    }

    /**
     * Besides the three fields, the value must be marked as defined.
     */
    private static void assertValue(Object value, String name, RepresentativeType type, String path) {
        RepresentativeValue repValue = (RepresentativeValue) value;
        assertEquals(name, repValue.name);
        assertEquals(type, repValue.type);
        assertEquals(path, repValue.path);
        assertTrue(repValue.isDefined);
    }

    /**
     * The iterable must hold exactly one reference, which is then compared by path and type.
     */
    private static void assertReference(Iterable<?> references, String path, ReferencesType type) {
        List<Object> list = new ArrayList<Object>();
        for (Object reference : references) {
            list.add(reference);
        }
        assertEquals(1, list.size());
        ReferencesWithType reference = (ReferencesWithType) list.get(0);
        assertEquals(path, reference.getPath());
        assertEquals(type, reference.getType());
    }

    /**
     * The default factory is not namespace-aware, so element names are matched as written.
     */
    private static Document parse(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    /**
     * The text is encoded as UTF-8, which the parser assumes for XML without an encoding
     * declaration.
     */
    private static Document parseText(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
