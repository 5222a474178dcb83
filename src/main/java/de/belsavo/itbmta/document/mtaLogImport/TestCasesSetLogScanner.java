package de.belsavo.itbmta.document.mtaLogImport;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import de.belsavo.itbmta.exception.MtaException;
import de.belsavo.itbmta.gui.BasicUDFVO;
import de.belsavo.itbmta.gui.tree.Parameter;
import de.belsavo.util.XMLUtils;
import de.belsavo.util.functional.Option;

/**
 * Reader of the protocol of one test cases set (<code>&lt;protocol&gt;</code>, written by TestCasesSet and the
 * report() methods of TestCase, InteractionStep and Interaction): its test cases (parametercombination), steps,
 * interactions, parameters, error ids, references, conditions, UDFs and remarks.
 */
public class TestCasesSetLogScanner {

    private static final Logger LOGGER = Logger.getLogger(TestCasesSetLogScanner.class);

    private final Element root;

    /**
     * Parses the protocol dir/logFile (logFile may also be absolute). A protocol that is missing or unreadable is
     * skipped: its name is added to falseTCs and an MtaException with an empty message is thrown.
     */
    public TestCasesSetLogScanner(File dir, File logFile, List<String> falseTCs) throws MtaException {
        // A relative logFile is resolved against dir. For example, dir /runs with "a/p.xml" gives
        // /runs/a/p.xml. An absolute path ignores dir.
        File file = logFile.isAbsolute() ? logFile : new File(dir, logFile.getPath());
        Option<Element> parsed = XMLUtils.getXmlSourceRootElement(file, "protocol");
        if (parsed.isNone()) {
            LOGGER.warn("Protocol " + file.getPath() + " is missing or no readable <protocol> file; skipped");
            // Only the file name is recorded, without its folder. It is added before the throw so
            // the caller can report the skipped protocol.
            falseTCs.add(logFile.getName());
            // The empty message marks a protocol that is already logged and listed in falseTCs.
            throw new MtaException("");
        }
        root = parsed.some();
    }

    /** @return the attribute value, null if it is absent */
    public static String getAttributeValueByName(Node n, String attr) {
        return XMLUtils.getAttributeByName(n, attr);
    }

    public static Vector<Node> getPreConditions(Node n) {
        return MtaLogScanner.children(n, "precondition");
    }

    public static Vector<Node> getPostConditions(Node n) {
        return MtaLogScanner.children(n, "postcondition");
    }

    /** @return the version of Renvelia that wrote the protocol, "" if unknown */
    public String getVersion() {
        // The attribute name keeps the protocol's exact spelling, including the capital L.
        // Changing it would stop matching existing files.
        return MtaLogScanner.attribute(root, "renveLia-version");
    }

    /** @return the tool that wrote the protocol */
    public String getExecTool() {
        // This tests only that the attribute is present. An empty version value still gives
        // "Renvelia", while getVersion returns "".
        return root.hasAttribute("renveLia-version") ? "Renvelia" : "unknown";
    }

    /** No protocol written by ITEP3 is recognizable (no marker is written), so false. */
    public boolean isItep3() {
        return false;
    }

    /** No Renvelia version is known to write faulty parameters, so false. */
    public boolean isFaultyRenveliaVersion() {
        return false;
    }

    public String getTestCaseSetTesterPK() {
        return MtaLogScanner.attribute(root, "tester-pk");
    }

    public String getTestCaseSetTesterLogin() {
        return MtaLogScanner.attribute(root, "tester-login");
    }

    public String getTestCaseSetTesterName() {
        return MtaLogScanner.attribute(root, "tester-name");
    }

    /** @return the test cases (parametercombination elements) of the protocol */
    public Vector<Node> getTestCases() {
        return MtaLogScanner.children(root, "parametercombination");
    }

    public String getTestCaseId(Node tc) {
        return MtaLogScanner.attribute(tc, "id");
    }

    public String getTestCaseUid(Node tc) {
        return MtaLogScanner.attribute(tc, "uid");
    }

    /** @return verdict/@value, "" if absent */
    public String getNodeVerdict(Node n) {
        return MtaLogScanner.attribute(XMLUtils.getChildByName(n, "verdict"), "value");
    }

    public String getNodeVerdictTime(Node n) {
        return MtaLogScanner.getNodeVerdictTime(n);
    }

    public String getNodeSpecComment(Node n) {
        return MtaLogScanner.getNodeSpecComment(n);
    }

    /** @return duration/@value in milliseconds, "0" if absent */
    public String getNodeDuration(Node n) {
        String duration = MtaLogScanner.attribute(XMLUtils.getChildByName(n, "duration"), "value");
        // A missing duration reads as zero milliseconds rather than "".
        return duration.isEmpty() ? "0" : duration;
    }

    /** @return duration/@timer (paused, running or stopped), "stopped" if absent */
    public String getNodeTimerState(Node n) {
        String timer = MtaLogScanner.attribute(XMLUtils.getChildByName(n, "duration"), "timer");
        // A missing timer is treated as stopped, so an old protocol never restarts a timer.
        return timer.isEmpty() ? "stopped" : timer;
    }

    /** @return the execution UDFs (UserDefinedFields/UserDefinedField) of the node */
    public Vector<BasicUDFVO> getNodeExecUdfs(Node n) {
        Vector<BasicUDFVO> udfs = new Vector<BasicUDFVO>();
        for (Node udf : XMLUtils.getChildrenByName(XMLUtils.getChildByName(n, "UserDefinedFields"), "UserDefinedField")) {
            // Each UserDefinedField needs a numeric type attribute; a missing or non-numeric one
            // makes getType throw NumberFormatException. A missing mustField reads as false. These
            // are never defect UDFs.
            udfs.add(new BasicUDFVO(MtaLogScanner.attribute(udf, "label"), MtaLogScanner.attribute(udf, "value"),
                BasicUDFVO.UdfType.getType(MtaLogScanner.attribute(udf, "type")),
                Boolean.parseBoolean(MtaLogScanner.attribute(udf, "mustField")), false));
        }
        return udfs;
    }

    /** @return the defect-attribute elements of an error-id */
    public Vector<Node> getNodeErrorAttributeEntries(Node errorId) {
        return MtaLogScanner.children(errorId, "defect-attribute");
    }

    /** @return the text of the first child element with that name, null if there is none */
    public String getNodeValueByName(Node parent, String childName) {
        return XMLUtils.getChildValueByName(parent, childName);
    }

    /** @return the execution references (the direct reference children) */
    public Vector<Node> getReferences(Node n) {
        return MtaLogScanner.children(n, "reference");
    }

    public Vector<Node> getSteps(Node n) {
        return MtaLogScanner.children(n, "step");
    }

    /** @return a new (mutable) Vector of the interaction elements */
    public Vector<Node> getInteractions(Node n) {
        return MtaLogScanner.children(n, "interaction");
    }

    public Vector<Node> getParameters(Node n) {
        return MtaLogScanner.children(n, "parameter");
    }

    /** @return the attribute of the parameter, "" if absent */
    public String getParameterValue(Node param, String attr) {
        return MtaLogScanner.attribute(param, attr);
    }

    /** @return the value of an interaction parameter, "" if absent */
    public String getParameterValue(Node param) {
        return MtaLogScanner.attribute(param, "value");
    }

    /** @return @useType (1 = call by value, 0 = by reference, 2 = mandatory by reference); 1 if absent */
    public int getParameterUseType(Node param) {
        String useType = MtaLogScanner.attribute(param, "useType");
        // A present useType must be an integer, or parseInt throws NumberFormatException. Its
        // value is not range-checked, so "5" passes through.
        return useType.isEmpty() ? Parameter.UseType.CALL_BY_VALUE.serial : Integer.parseInt(useType);
    }

    public boolean getParameterConfirmStatus(Node param) {
        return Boolean.parseBoolean(MtaLogScanner.attribute(param, "confirmed"));
    }

    /** @return @type (-1, 0 or 1); -1 if absent (step and interaction parameters) */
    public int getParameterType(Node param) {
        String type = MtaLogScanner.attribute(param, "type");
        // As with useType, a present but non-numeric type throws NumberFormatException.
        return type.isEmpty() ? -1 : Integer.parseInt(type);
    }

    /** @return @parent-value (the parameter's own value in a test case), "" if absent */
    public String getParameterOriginValue(Node param) {
        return MtaLogScanner.attribute(param, "parent-value");
    }

    /** @return @value (the representative's value), "" if absent */
    public String getParamFirstValue(Node param) {
        return MtaLogScanner.attribute(param, "value");
    }

    /** @return the description text, "" if absent */
    public String getStepDescription(Node step) {
        return MtaLogScanner.childText(step, "description");
    }

    /** @return the remark lines of the interaction joined with CRLF */
    public String getInteractionRemark(Node ia) {
        StringBuilder remarks = new StringBuilder();
        for (Node remark : getRemarks(ia)) {
            // The separator goes only between remarks. For example, "a" and "b" give "a\r\nb", and
            // no remarks give "".
            if (remarks.length() > 0) {
                remarks.append("\r\n");
            }
            // getTextContent also includes the text of any nested elements.
            remarks.append(remark.getTextContent());
        }
        return remarks.toString();
    }

    public String getInteractionComment(Node ia) {
        return MtaLogScanner.getNodeComment(ia);
    }

    /** @return the description text, "" if absent */
    public String getInteractionDescription(Node ia) {
        return MtaLogScanner.childText(ia, "description");
    }

    public Vector<Node> getRemarks(Node ia) {
        return MtaLogScanner.children(ia, "remark");
    }
}
