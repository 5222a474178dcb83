package de.belsavo.itbmta.document.mtaLogImport;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import de.belsavo.itbmta.exception.MtaException;
import de.belsavo.util.HtmlUtils;
import de.belsavo.util.XMLUtils;
import de.belsavo.util.functional.Option;

/**
 * Reader of the main execution protocol <code>&lt;itb-import-report&gt;</code> as written by
 * AbstractMtaTreeModel.report. The static helpers read the protocol nodes written by the report() methods of
 * the tree nodes; they also serve the nodes of the per test cases set protocols.
 */
public class MtaLogScanner {

    private final Element root;

    /**
     * Parses the main protocol.
     *
     * @throws MtaException if the file is missing, no XML or not an itb-import-report
     */
    public MtaLogScanner(File mainProtocol) throws MtaException {
        if (!mainProtocol.isFile()) {
            throw new MtaException("The protocol file " + mainProtocol.getPath() + " does not exist.");
        }
        Option<Element> parsed = XMLUtils.getXmlSourceRootElement(mainProtocol);
        if (parsed.isNone()) {
            throw new MtaException("The protocol file " + mainProtocol.getPath() + " is no readable XML file.");
        }
        root = parsed.some();
        if (!"itb-import-report".equals(root.getTagName())) {
            throw new MtaException("The file " + mainProtocol.getPath() + " is no Renvelia protocol (root element <"
                + root.getTagName() + "> instead of <itb-import-report>).");
        }
    }

    /** @return the test-case (test cases set) elements of the protocol */
    public Vector<Node> getTestCasesSets() {
        return children(root, "test-case");
    }

    /** @return the name of the test cases set's own protocol file, "" if there is none */
    public static String getTestCasesSetLogFile(Node tcSet) {
        return attribute(tcSet, "logfile");
    }

    public static String getNodeId(Node n) {
        return attribute(n, "id");
    }

    /** @return verdict/@time, "" if not set */
    public static String getNodeVerdictTime(Node n) {
        return attribute(XMLUtils.getChildByName(n, "verdict"), "time");
    }

    public static String getNodeExecVerdict(Node n) {
        return attribute(n, "exec-verdict");
    }

    /**
     * The execution comment: the html rendition if it carries more than the plain text (formatting), else the
     * plain text; never null.
     */
    public static String getNodeComment(Node n) {
        String plain = childText(n, "comment");
        String html = childText(n, "html-comment");
        if (!html.isEmpty() && !html.equals(HtmlUtils.maybeConvertToHtml(plain))) {
            return html;
        }
        return plain;
    }

    /** @return the spec-comment text, "" if absent */
    public static String getNodeSpecComment(Node n) {
        return childText(n, "spec-comment");
    }

    /**
     * @return the list of error ids "a,b," kept apart from the error-id entries; always "", because the protocol
     *         carries every error id as a full error-id entry (getNodeErrorEntries). The node's error ids are thus
     *         reset before its entries are read; an id from a list would be added as a second, bare defect.
     */
    public static String getNodeErrorId(Node n) {
        return "";
    }

    /** @return the error-id elements of the node, directly below it or inside its error-ids element */
    public static Vector<Node> getNodeErrorEntries(Node n) {
        Vector<Node> entries = children(n, "error-id");
        entries.addAll(children(XMLUtils.getChildByName(n, "error-ids"), "error-id"));
        return entries;
    }

    /** @return the text of the first child element with that name (entities decoded), null if there is none */
    public static String getNodeCDATAValueByName(Node parent, String childName) {
        return XMLUtils.getChildValueByName(parent, childName);
    }

    /** @return the attribute value, "" if the node or the attribute is missing */
    static String attribute(Node n, String name) {
        String value = XMLUtils.getAttributeByName(n, name);
        return value == null ? "" : value;
    }

    /** @return the text of the first child element with that name, "" if there is none */
    static String childText(Node parent, String childName) {
        String text = XMLUtils.getChildValueByName(parent, childName);
        return text == null ? "" : text;
    }

    /** @return a new (mutable) Vector of the child elements with that name */
    static Vector<Node> children(Node parent, String childName) {
        List<Node> nodes = XMLUtils.getChildrenByName(parent, childName);
        return new Vector<Node>(nodes);
    }
}
