/*
 * Turns a parsed DOM report of test themes, test case sets, parameter combinations and action
 * steps into records placed on a blocking queue as ITBXRecords, or, in scan mode, only counts
 * elements. convertITBData walks the root's children and recurses depth first through
 * reportTestThemeNode and reportTestCaseNode, so records arrive in document pre-order with a
 * nesting level. For each test case set it rebuilds instance tables and parameter combination
 * descriptors in fields, then per combination emits the combination and expands its steps, once
 * per row of each loop_param table. Inner record classes read their own node, and several replace
 * the shared requirements list that later records carry.
 */
package de.belsavo.itbmta.mtaconvert;

import de.belsavo.itbmta.app.SequencePhase;
import de.belsavo.itbmta.document.ITBXRecord;
import de.belsavo.itbmta.gui.BasicUDFVO;
import de.belsavo.itbmta.gui.Instance;
import de.belsavo.itbmta.gui.InstancesArray;
import de.belsavo.itbmta.gui.Representative;
import de.belsavo.itbmta.gui.RepresentativeType;
import de.belsavo.itbmta.gui.RepresentativeValue;
import de.belsavo.itbmta.gui.tree.AdvancedContent;
import de.belsavo.itbmta.gui.tree.Parameter;
import de.belsavo.util.Nullsafe;
import de.belsavo.util.XMLUtils;
import de.belsavo.util.functional.Option;

import renvelia.datamodel.RenveliaRequirement;
import renvelia.datamodel.ReferenceTypeDecider;
import renvelia.datamodel.ReferencesWithType;
import renvelia.datamodel.RunModeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * -----------------------------------------------------------------------------------
 *
 * This class splits the XML stream recived from the ITB system into lines and puts them into the queue at the
 * beginning of the object
 */

public class MtaConvert {

    /**
     * Used only to log an interrupted queue put and user-defined field attributes that fail to
     * parse.
     */
    private static final Logger logger = Logger.getLogger( MtaConvert.class);

    /**
     * Destination of every stored record; replaced on each convertITBData call. When it is null,
     * storeRecord drops records, which is what scanITBData relies on by passing null.
     */
    private BlockingQueue<ITBXRecord> queue = null;

    /**
     * Cache of InstancesArray objects keyed by numeric instance table id, filled lazily by
     * retrieveInstancesArray. It is reset at the start of each conversion, so a table referenced
     * from several representatives is built once per document.
     */
    Hashtable<Long, InstancesArray> instancesArray;

    /**
     * Maps an instance table id to its rows, each row being the ParamEntry list of one instance.
     * It is recreated for every test case set, so findInstanceTable and the combination records
     * only see tables of the set being processed.
     */
    Hashtable<String,Vector<Vector<ParamEntry>>> instanceTables;
    /**
     * Maps a table id to its display name; the id itself is used when the table has no name child.
     */
    Hashtable<String,String> instanceTableName;
    /**
     * Maps a table id to its datatype name; only non-blank names are stored, so lookups for other
     * tables return null.
     */
    Hashtable<String, String> instanceTableDataType;

    /**
     * The table currently being filled while reading an instancestable node; a new Vector is
     * created per table because the reference is kept in instanceTables.
     */
    Vector<Vector<ParamEntry>> instanceTable;
    /**
     * Descriptors of the current test case set's combinations in document order; replaced only
     * when the set has a parameter properties node, which is also the only case in which it is
     * read.
     */
    Vector<ParCombDescriptor> parameterCombinations;

    /**
     * Names of loop_param tables that could not be resolved for the step being reported;
     * reportParameter marks a parameter record as looped when its value starts with one of these
     * names. reportStep and reportMetawordCall clear it after their own direct children are
     * reported.
     */
    HashSet<String> loopedParamChoosedReps = new HashSet<>();
    StringBuffer tabCtrlString = new StringBuffer("");

    /**
     * Statistics counters, reset at the start of each conversion and copied into FileInfo only
     * when scanning. Counting happens before the not-planned filters, so skipped elements are
     * counted too.
     */
    int noTestThemes;
    int noTestCasesSets;
    int noTestThemesNotListed;
    int noTCSplanned;
    int noTCSnotplanned;
    int noTCSassigned;
    int noTCSrunning;
    int noTCScanceled;
    int noTCSperformed;
    /**
     * Counts combinations actually passed to storeRecord, i.e. not skipped as not planned and
     * belonging to a set that has an actions-and-reactions node.
     */
    int noParCombs;

    /**
     * While true, storeRecord discards every record and header parsing is skipped, so the
     * traversal only updates counters.
     */
    boolean scan = false;

    /**
     * When true, themes, test case sets and parameter combinations whose status marks them as
     * "notplanned" are dropped together with everything below them, and test case sets locked by
     * "System" outside VIEW run mode are dropped as well.
     */
    private boolean onlyExportAtLeastPlannedTestThemesOrTestCaseSets = true;

    /**
     * Testers read from the header element; stays null until a non-scan conversion meets a header,
     * and a new list is started for each header element.
     */
    List<MtaUserObject> mtaUserObjects = null;
    /**
     * Creator taken from the header's creation element, stored with pk -1 because that element has
     * no pk attribute.
     */
    MtaUserObject reportCreator = null;

    /**
     * Requirement list attached to every ITBXRecord at the moment it is stored. Theme, test case
     * and combination records replace it when constructed, so parameter, step and defect records
     * carry the requirements of the most recently built record of those kinds.
     */
    Vector<RenveliaRequirement> requirements = new Vector<>();

    /**
     * Statistics of a scanned document. convertITBData fills the theme, test case set, combination
     * and activity counts; the verdict counts (undefined, check, pass, fail) and checkTCS are left
     * at zero by it.
     */
    public static class FileInfo {
        public int testThemeCount;
        public int testThemesNotListed;
        public int testCaseSetCount;
        public int notPlannedTCS;
        public int plannedTCS;
        public int assignedTCS;
        public int runningTCS;
        public int performedTCS;
        public int canceledTCS;
        public int undefinedTCS;
        public int checkTCS;
        public int passTCS;
        public int failTCS;
        public int testCaseCount;
        public int undefinedTC;
        public int checkTC;
        public int passTC;
        public int failTC;

    }

    public MtaConvert() {
    }

    /**
     * This method scans the given input document and returns an object with numbers of elements in the document. It is
     * meant to become part of the first progress status report.
     *
     * @param document
     * @return
     */
    public FileInfo scanITBData(Document document) {
        // The flag makes convertITBData skip header parsing and return the counters; the null
        // queue is a second guard so nothing is queued. The flag is reset afterwards so a later
        // conversion stores records again.
        scan = true;
        FileInfo fileInfo = convertITBData(document, null);
        scan = false;
        return fileInfo;
    }

    /**
     * Null before any non-scan conversion has read a header element.
     */
    public List<MtaUserObject> getMtaUserObjects() {
        return mtaUserObjects;
    }

    public MtaUserObject getReportCreator() {
        return reportCreator;
    }

    /**
     * Method allows to export test theme hierarchy nodes and test case sets to TSV/MeasureSoft even if their execution
     * status is 'notplanned'
     *
     * The default setting is onlyExportAtLeastPlannedTestThemesOrTestCaseSets=true
     */
    public void exportNotPlannedTestThemesAndTestCaseSets() {
        // A one-way switch; it must be called before convertITBData to affect that conversion, and
        // there is no way to turn filtering back on.
        this.onlyExportAtLeastPlannedTestThemesOrTestCaseSets = false;
    }

    /**
     * This method converts a ITB XML structure into TSV using wrapper TsvRecords. It puts the lines into the queue, one
     * by one.
     * <p>
     * After the conversion has been finished the statistics are returned fo further processing.
     *
     * @param document XML input (ITB XML test, or checklist) provided by iTB
     * @param newQueue Queue to buffer output records for further processing
     * @return the statistics when scanning, otherwise null
     */
    public FileInfo convertITBData(Document document, BlockingQueue<ITBXRecord> newQueue) {
        // Both the queue and the instance array cache are replaced per call, so cached
        // InstancesArray objects from a previous document are never returned.
        queue = newQueue;

        instancesArray = new Hashtable<>();
        FileInfo result = new FileInfo();

        /*
         * Initialize the statistics counters
         */
        noTestThemes = 0;
        noTestThemesNotListed = 0;
        noTestCasesSets = 0;
        noTCSplanned = 0;
        noTCSnotplanned = 0;
        noTCSassigned = 0;
        noTCSrunning = 0;
        noTCScanceled = 0;
        noTCSperformed = 0;
        noParCombs = 0;

        // Only direct children of the root and children of its version elements are inspected
        // here; deeper themes and test case sets are reached through recursion.
        Element rootElement = document.getDocumentElement();

        NodeList children = rootElement.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

            // The header is read only outside scan mode. The login, user, pk and name attributes
            // are read without null checks, so a missing attribute raises a NullPointerException
            // and a non-numeric tester pk a NumberFormatException.
            if (scan == false && child.getNodeName().equals("header")) {
                NodeList headerChildren = child.getChildNodes();
                mtaUserObjects = new ArrayList<>();
                for (int j = 0; j < headerChildren.getLength(); j++) {
                    Node headerChild = headerChildren.item(j);
                    if (headerChild.getNodeName().equals("creation")) {
                        // The creation element yields the report creator; a later creation element
                        // replaces an earlier one.
                        String reportCreatorLogin = headerChild.getAttributes().getNamedItem("login").getNodeValue();
                        String reportCreatorName = headerChild.getAttributes().getNamedItem("user").getNodeValue();
                        reportCreator = new MtaUserObject(-1L, reportCreatorLogin, reportCreatorName);
                    } else if (headerChild.getNodeName().equals("tester")) {
                        // Each tester element becomes one MtaUserObject in header order.
                        long testerPK =
                                Long.parseLong(headerChild.getAttributes().getNamedItem("pk").getNodeValue());
                        String testerLogin = headerChild.getAttributes().getNamedItem("login").getNodeValue();
                        String testerName = headerChild.getAttributes().getNamedItem("name").getNodeValue();
                        MtaUserObject mtaUserObject = new MtaUserObject(testerPK,testerLogin,testerName);
                        mtaUserObjects.add(mtaUserObject);
                    }
                }
            }

            // Filtered themes are handled exactly like ordinary ones; top-level elements start at
            // level 0.
            if (child.getNodeName().equals("test-theme") || child.getNodeName().equals("test-theme-filtered")) {

                reportTestThemeNode(child, 0);
            }
            else if (child.getNodeName().equals("test-case")) {
                reportTestCaseNode(child, 0);
            }
            else if (child.getNodeName().equals("version")) {
                // Testcheckliste
                NodeList verChildren = child.getChildNodes();

                // Checklist documents wrap themes and test case sets in a version element, so the
                // same dispatch is applied one level deeper, again at level 0.
                for (int j = 0; j < verChildren.getLength(); j++) {
                    Node verChild = verChildren.item(j);
                    if (verChild.getNodeName().equals("test-theme") || verChild.getNodeName().equals("test-theme-filtered")) {

                        reportTestThemeNode(verChild, 0);
                    } else if (verChild.getNodeName().equals("test-case")) {
                        reportTestCaseNode(verChild, 0);
                    }
                }
            }
        }

        // The counters are only returned when scanning; a normal conversion delivers its output
        // through the queue and returns null.
        if (scan == true) { // Here we do the convert and scan in a single pass ...
            result.testThemeCount = noTestThemes;
            result.testThemesNotListed = noTestThemesNotListed;
            result.testCaseSetCount = noTestCasesSets;
            result.testCaseCount = noParCombs;

            result.notPlannedTCS = noTCSnotplanned;
            result.plannedTCS = noTCSplanned;
            result.assignedTCS = noTCSassigned;
            result.runningTCS = noTCSrunning;
            result.performedTCS = noTCSperformed;
            result.canceledTCS = noTCScanceled;

            return result;
        }

        return null;
    }

    /**
     * -----------------------------------------------------------------------------------
     *
     * This method converts a ITB test theme into TSV and puts it into the queue.
     *
     * @param testThemeNode
     * @param level
     */
    private void reportTestThemeNode(Node testThemeNode, int level) {

        // The theme is counted before the not-planned check, so testThemeCount includes themes
        // also counted in testThemesNotListed; themes below a skipped theme are not counted at all
        // because recursion never reaches them.
        noTestThemes++;
        NodeList testThemeChildren = testThemeNode.getChildNodes();

        for (int ttChildIndex = 0; ttChildIndex < testThemeChildren.getLength(); ttChildIndex++) {
            Node testThemeChild = testThemeChildren.item(ttChildIndex);
            // A cycle child is searched for execution children and the last one found replaces the
            // loop variable, so the first child that is either an execution or a cycle containing
            // one decides the theme's activity.
            if (testThemeChild.getNodeName().equals("cycle")) {
                NodeList cycleChildren = testThemeChild.getChildNodes();
                for (int cycleChildIndex = 0; cycleChildIndex < cycleChildren.getLength(); cycleChildIndex++) {
                    Node cycleTestCaseChild = cycleChildren.item(cycleChildIndex);
                    if (cycleTestCaseChild.getNodeName().equals("execution")) {
                        testThemeChild = cycleTestCaseChild;
                    }
                }
            }
            if (testThemeChild.getNodeName().equals("execution")) {
                NodeList execChildren = testThemeChild.getChildNodes();

                for (int execChildIndex = 0; execChildIndex < execChildren.getLength(); execChildIndex++) {
                    Node execChild = execChildren.item(execChildIndex);
                    // STATUS
                    if (execChild.getNodeName().equals("status")) {
                        String activity =
                                execChild.getAttributes().getNamedItem("activity").getNodeValue();

                        // Returning here skips both the theme's own record and its whole subtree;
                        // with filtering off, not-planned themes are exported like any other.
                        if(onlyExportAtLeastPlannedTestThemesOrTestCaseSets == true)
                        {
                            if ( activity.equals("notplanned") ) {
                                noTestThemesNotListed++;
                                return;
                            }
                        }
                        // only the first status element counts, so break
                        break;
                    }
                }
                // only the first execution element counts, so break
                break;
            }
        }


        // The theme's record is stored before its children, giving pre-order output in which each
        // nesting step adds one to the level.
        storeRecord(new TestThemeRecord(testThemeNode, level));

        // Pass on to all subnodes
        testThemeChildren = testThemeNode.getChildNodes();
        // Test case sets and sub-themes are visited in document order, both one level deeper than
        // this theme.
        for (int ttChildIndex = 0; ttChildIndex < testThemeChildren.getLength(); ttChildIndex++) {
            Node testThemeChild = testThemeChildren.item(ttChildIndex);
            if (testThemeChild.getNodeName().equals("test-case")) {
                reportTestCaseNode(testThemeChild, level + 1);
            } else if (testThemeChild.getNodeName().equals("test-theme") ||
                    testThemeChild.getNodeName().equals("test-theme-filtered")) {
                reportTestThemeNode(testThemeChild, level + 1);
            }
        }
    }

    /**
     * -----------------------------------------------------------------------------------
     *
     * This method converts a ITB test case set into TSV and puts it into the queue.
     *
     * @param testCaseNode
     * @param level
     */
    private void reportTestCaseNode(Node testCaseNode, int level) {

        // The record is built before any filter is applied, so its constructor reads the node even
        // when the set is later skipped.
        TestCaseRecord tcRecord = new TestCaseRecord(testCaseNode, level);

        // Every set reaching this method is counted, including those dropped below as not planned
        // or locked.
        noTestCasesSets++;
        NodeList testCaseChildren = testCaseNode.getChildNodes();
        Node specNode = null;
        Node execNode = null;
        /*
         * get the specification node and the execution node; an execution node inside a cycle node overrides
         * the plain one.
         */

        for (int tcChildIndex = 0; tcChildIndex < testCaseChildren.getLength(); tcChildIndex++) {
            // For specification the last matching child wins; for execution the last one in
            // document order wins, whether it is a direct child or inside a cycle.
            Node testCaseChild = testCaseChildren.item(tcChildIndex);
            if (testCaseChild.getNodeName().equals("specification")) {
                specNode = testCaseChild;
            }
            if (testCaseChild.getNodeName().equals("execution")) {
                execNode = testCaseChild;
            }
            if (testCaseChild.getNodeName().equals("cycle")) {
                NodeList cycleChildren = testCaseChild.getChildNodes();
                for (int cycleChildIndex = 0; cycleChildIndex < cycleChildren.getLength(); cycleChildIndex++) {
                    Node cycleTestCaseChild = cycleChildren.item(cycleChildIndex);
                    if (cycleTestCaseChild.getNodeName().equals("execution")) {
                        execNode = cycleTestCaseChild;
                    }
                }
            }
        }

        // Unlike the theme check, every status child is examined and each one increments the
        // counter matching its activity; activities other than the six listed are counted nowhere.
        if (execNode != null) {
            NodeList execChildren = execNode.getChildNodes();

            for (int execChildIndex = 0; execChildIndex < execChildren.getLength(); execChildIndex++) {
                Node execChild = execChildren.item(execChildIndex);

                /*
                 * Check Status
                 */
                if (execChild.getNodeName().equals("status")) {
                    // The activity attribute is required; a status without it raises a
                    // NullPointerException.
                    String activity =
                            execChild.getAttributes().getNamedItem("activity").getNodeValue();
                    if(activity.equals("planned")) {
                        noTCSplanned++;
                    }
                    else if (activity.equals("notplanned")) {
                        noTCSnotplanned++;
                    }
                    else if ( activity.equals("assigned")) {
                        noTCSassigned++;
                    }
                    else if ( activity.equals("running")) {
                        noTCSrunning++;
                    }
                    else if ( activity.equals("canceled")) {
                        noTCScanceled++;
                    }
                    else if ( activity.equals("performed")) {
                        noTCSperformed++;
                    }

                    // The return leaves the method before the set's record is stored, so neither
                    // the set nor its combinations and steps are emitted; the activity counters
                    // above are already updated.
                    if(onlyExportAtLeastPlannedTestThemesOrTestCaseSets == true)
                    {
                        if ( activity.equals("notplanned") ) {
                            return;
                        }
                    }
                }

                else if (execChild.getNodeName().equals("comments")) {
                    // The text of the comments element replaces the remarks the record constructor
                    // derived; an empty element leaves them unchanged.
                    if (execChild.getChildNodes().getLength() > 0) {
                        tcRecord.setRemarks(execChild.getFirstChild().getNodeValue());
                    }
                }
                else if (execChild.getNodeName().equals("locker")) {
                    // A locker named "System" drops the set only while filtering is on and the run
                    // mode is not VIEW; in VIEW mode such sets are exported.
                    NamedNodeMap atts = execChild.getAttributes();
                    if(atts!=null) {
                        Node name = atts.getNamedItem("name");
                        if(name!=null) {
                            String lockerName = name.getNodeValue();
                            if (lockerName != null) {
                                if(onlyExportAtLeastPlannedTestThemesOrTestCaseSets == true)
                                {
                                    if (lockerName.equals("System") &&
                                            (RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW)) {
                                        // ignore the system as locker ...
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only the review comment is taken from the specification; an empty review-comments
        // element leaves the default empty string.
        if (specNode != null) {
            NodeList specChildren = specNode.getChildNodes();

            for (int specChildIndex = 0; specChildIndex < specChildren.getLength(); specChildIndex++) {
                Node specChild = specChildren.item(specChildIndex);
                if (specChild.getNodeName().equals("owner")) {
                    // TODO: take detals of resp. pers.
                }
                /*
                 * Review comments
                 */
                if (specChild.getNodeName().equals("review-comments")) {
                    // Only the first child node's value is used, so the element is expected to
                    // hold a single text node.
                    if (specChild.getChildNodes().getLength() > 0) {
                        tcRecord.setReviewComment(specChild.getFirstChild().getNodeValue());
                    }
                }
            }
        }

        /*
         * take specification and execution references nodes from cycle node and take also no-cycle nodes but not
         * overwrite them
         */
        Node referenceNode = null; // take specification-references or
                                   // execution-references dep. of record type
        for (int tcChildIndex = 0; tcChildIndex < testCaseChildren.getLength(); tcChildIndex++) {
            // A single references node is chosen: the last direct spec-references or
            // exec-references child, replaced by an exec-references inside a later cycle; when
            // both kinds exist, only one of them is exported.
            Node testCaseChild = testCaseChildren.item(tcChildIndex);
            if (testCaseChild.getNodeName().equals("spec-references")
                    || testCaseChild.getNodeName().equals("exec-references")) {
                referenceNode = testCaseChild;
            }
            if (testCaseChild.getNodeName().equals("cycle")) {
                /*
                 * try to get nodes in cycle and take it if found
                 */
                NodeList cycleChildren = testCaseChild.getChildNodes();
                for (int cycleChildIndex = 0; cycleChildIndex < cycleChildren.getLength(); cycleChildIndex++) {
                    Node cycleTestCaseChild = cycleChildren.item(cycleChildIndex);
                    if (cycleTestCaseChild.getNodeName().equals("exec-references")) {
                        referenceNode = cycleTestCaseChild;
                    }
                }
            }
        }
        // Both spec-reference and exec-reference entries of the chosen node are added to the
        // record regardless of the node's own name.
        if (referenceNode != null) {
            NodeList execChildren = referenceNode.getChildNodes();
            for (int execChildIndex = 0; execChildIndex < execChildren.getLength(); execChildIndex++) {
                Node execChild = execChildren.item(execChildIndex);
                // With exactly one child the text node's value is the reference; otherwise the
                // element's own node value is used, which DOM defines as null for elements, so an
                // empty element adds a reference with a null name.
                if (execChild.getNodeName().equals("spec-reference")) {
                    if (execChild.getChildNodes().getLength() == 1) {
                        String reference = execChild.getFirstChild().getNodeValue();
                        tcRecord.addSpecReferences(execChild, reference);
                    } else {
                        String reference = execChild.getNodeValue();
                        tcRecord.addSpecReferences(execChild, reference);
                    }
                }
                else if (execChild.getNodeName().equals("exec-reference")) {
                    if (execChild.getChildNodes().getLength() == 1) {
                        String reference = execChild.getFirstChild().getNodeValue();
                        tcRecord.addExecReferences(execChild, reference);
                    } else {
                        String reference = execChild.getNodeValue();
                        tcRecord.addExecReferences(execChild, reference);
                    }
                }
            }
        }

        // Stored before instance tables and combinations are processed, so the set's line precedes
        // its combinations, parameters and steps in the queue.
        storeRecord(tcRecord);

        /**
         * -----------------------------------------------------------------------------------------------------
         *
         * Store the instance tables
         */

        instanceTables = new Hashtable<>();
        // The three table maps are recreated for each test case set; the instance array cache is
        // not, because it is keyed by numeric id for the whole document.
        instanceTableName = new Hashtable<>();
        instanceTableDataType = new Hashtable<>();

        Node instTablesNode = null;

        // If several instances-tables children exist, the last one is used.
        for (int tcChildIndex = 0; tcChildIndex < testCaseChildren.getLength(); tcChildIndex++) {
            Node testCaseChild = testCaseChildren.item(tcChildIndex);
            if (testCaseChild.getNodeName().equals("instances-tables")) {

                instTablesNode = testCaseChild;
            }
        }

        if (instTablesNode != null) {
            NodeList instTablesChildren = instTablesNode.getChildNodes();
            for (int instTableIndex = 0; instTableIndex < instTablesChildren.getLength(); instTableIndex++) {
                Node instTableNode = instTablesChildren.item(instTableIndex);
                // Each instancestable must carry an id attribute; its rows come from instance
                // children, and each parameter child of a row becomes one ParamEntry in document
                // order.
                if (instTableNode.getNodeName().equals("instancestable")) {

                    instanceTable = new Vector<>();

                    String instanceTableID = instTableNode.getAttributes().getNamedItem("id").getNodeValue();

                    String instTableName;
                    // When the name child is missing the id doubles as display name, so reports
                    // still show something for unnamed tables.
                    if ((instTableName = XMLUtils.getChildTextValueByName(instTableNode,
                            "name")) == null) {
                        instTableName = instanceTableID;
                    }
                    String dtName = XMLUtils.getChildTextValueByName(instTableNode,
                            "datatype-name");

                    NodeList instTableChildren = instTableNode.getChildNodes();
                    for (int instIndex = 0; instIndex < instTableChildren.getLength(); instIndex++) {

                        Node inst = instTableChildren.item(instIndex);
                        if (inst.getNodeName().equals("instance")) {
                            Vector<ParamEntry> instParams = new Vector<>();
                            NodeList instChildren = inst.getChildNodes();
                            for (int iChildIndex = 0; iChildIndex < instChildren.getLength(); iChildIndex++) {
                                Node instanceChild = instChildren.item(iChildIndex);
                                // The type and defined attributes are required here; defined must
                                // be exactly "1" for the parameter to count as defined.
                                if (instanceChild.getNodeName().equals("parameter")) {

                                    ParamEntry paramEntry = new ParamEntry(instanceChild);
                                    String param_type = instanceChild.getAttributes()
                                            .getNamedItem("type").getNodeValue();
                                    boolean param_defined = instanceChild.getAttributes()
                                            .getNamedItem("defined").getNodeValue()
                                            .equals("1");
                                    if (param_defined == false) {
                                        paramEntry.setUndef();
                                    } else {

                                        String param_value = XMLUtils.getChildTextValueByName(
                                                instanceChild,
                                                "value");

                                        // For type "2" the entry holds the parameter's name
                                        // attribute, while the value child read by the ParamEntry
                                        // constructor keeps the id of the referenced table, which
                                        // findInstanceTable later uses to open the nested table.
                                        if (param_type.equals("2")) {
                                            param_value = instanceChild.getAttributes()
                                                    .getNamedItem("name").getNodeValue();

                                            paramEntry.setInstance(param_value);
                                        } else {
                                            // A defined parameter without a value child still gets
                                            // an explicit undefined representative value instead
                                            // of staying in the UNDEFINED state, so it is reported
                                            // as a direct entry.
                                            RepresentativeValue repValue;
                                            // Beim Auslesen prüfen, was in dem Tag vorhanden ist. Ist das
                                            // Tag nicht vorhanden, muss er ein leeres Repräsentant erstellen
                                            if(param_value == null) {
                                                repValue = RepresentativeValue.undefined();
                                            }

                                            // TODO muss auf signify Text Typ angepasst werden.
                                            // Dies ist der Fall, jenn param_value vorhanden ist.
                                            else {
                                                Node valueNode = XMLUtils.getChildByName(instanceChild, "value");
                                                repValue = RepresentativeValue.parse(valueNode, param_value);
                                            }

                                            paramEntry.setDirect(repValue);
                                        }
                                        // TODO kann hier das signifier 1 rückgabewert so bleiben?
                                    }
                                    instParams.add(paramEntry);
                                }
                            }
                            instanceTable.add(instParams);
                        }
                    }
                    // The table is registered even when it has no instance rows;
                    // handleLoopParameter treats such an empty table as a reason not to report the
                    // step.
                    instanceTables.put(instanceTableID, instanceTable);
                    instanceTableName.put(instanceTableID, instTableName);
                    if (dtName != null && !dtName.trim().equals("")) {
                        instanceTableDataType.put(instanceTableID, dtName);
                    }
                }
            }
        }

        /**
         * -----------------------------------------------------------------------------------------------------------
         *
         * Store the parameter for the parameter combinations
         */

        /* Get uid of parameter belong to parameter combination */
        Node paramNodesInsideTC = null;
        // Maps each parameter name of the set's data-and-parameter section to its uid, or to ""
        // when the uid attribute is missing; names not listed here give a null uid, which later
        // selects the ParamRecord constructor without uid.
        HashMap<String, String> paramUsedOnparamCom = new HashMap<>();

        for (int tcChildIndex = 0; tcChildIndex < testCaseChildren.getLength(); tcChildIndex++) {
            Node testCaseChild = testCaseChildren.item(tcChildIndex);

            // Unlike the other child searches, the first data-and-parameter child is taken and the
            // loop stops.
            if (testCaseChild.getNodeName().equals("data-and-parameter")) {
                paramNodesInsideTC = testCaseChild;
                break;
            }
        }
        if (paramNodesInsideTC != null) {

            NodeList children = paramNodesInsideTC.getChildNodes();

            for (int childI = 0; childI < children.getLength(); childI++) {
                Node paramNode = children.item(childI);
                // Every parameter child needs a name attribute; a duplicate name overwrites the
                // earlier uid.
                if (paramNode.getNodeName().equals("parameter")) {
                    Node attrUID = paramNode.getAttributes().getNamedItem("uid");
                    String paramUID = "";
                    if (attrUID != null) {

                        paramUID = attrUID.getNodeValue();
                    }

                    String paramNameInsideTC = paramNode.getAttributes().getNamedItem("name").getNodeValue();

                    paramUsedOnparamCom.put(paramNameInsideTC, paramUID);
                }
            }
        }

        /**
         * Get parameter combination nodes
         */
        Node specParPropNode = null;
        // Specification properties are taken from direct children, execution properties from
        // direct children or cycles, the last one in document order winning in both cases.
        Node execParPropNode = null;
        Node parPropNode = null;

        for (int tcChildIndex = 0; tcChildIndex < testCaseChildren.getLength(); tcChildIndex++) {
            Node testCaseChild = testCaseChildren.item(tcChildIndex);

            if (testCaseChild.getNodeName().equals("tc-spec-param-properties")) {
                specParPropNode = testCaseChild;
            }

            if (testCaseChild.getNodeName().equals("tc-exec-param-properties")) {
                execParPropNode = testCaseChild;
            }

            if (testCaseChild.getNodeName().equals("cycle")) {
                NodeList cycleChildren = testCaseChild.getChildNodes();
                for (int cycleChildIndex = 0; cycleChildIndex < cycleChildren.getLength(); cycleChildIndex++) {
                    Node cycleTestCaseChild = cycleChildren.item(cycleChildIndex);

                    if (cycleTestCaseChild.getNodeName().equals("tc-exec-param-properties")) {
                        execParPropNode = cycleTestCaseChild;
                    }
                }
            }
        }

        /*
         * prefer the execution parameter properties, fall back to the specification ones
         */

        if (execParPropNode != null) {
            parPropNode = execParPropNode;
        } else {
            parPropNode = specParPropNode;
        }

        // Each parametercombination child becomes one ParCombDescriptor; other child nodes such as
        // whitespace text are skipped but still advance the index i used below.
        if (parPropNode != null) {
            parameterCombinations = new Vector<>();

            NodeList parCombList = parPropNode.getChildNodes();

            for (int i = 0; i < parCombList.getLength(); i++) {
                Node parCombNode = parCombList.item(i);
                if (parCombNode.getNodeName().equals("parametercombination")) {
                    // hold pk for decision making inside alternate exec and
                    // action/reaction
                    String parCombId;
                    // A missing id attribute yields "", so the descriptor id is never null.
                    if (parCombNode.getAttributes().getNamedItem("id") != null) {
                        if ((parCombId = parCombNode.getAttributes().getNamedItem(
                                "id").getNodeValue()) == null) {
                            parCombId = "";
                        }
                    } else {
                        parCombId = "";
                    }

                    // Filled by reportRepresentativeChoose with representatives whose repDefined
                    // is "1", one per parameter name.
                    Hashtable<String, Representative> definedRep = new Hashtable<>();

                    // Returns representative lists for parameters whose repDefined is "0"; both
                    // maps are keyed by the parameter names given in the representative-choose
                    // section.
                    Hashtable<String, Vector<Representative>> chooseReps = reportRepresentativeChoose(testCaseNode,
                            parCombNode, definedRep);

                    /*
                     * loop for parameters of parameter combination used inside actions and reactions and build a map
                     * for it
                     */

                    Hashtable<String, ParamEntry> parameters = new Hashtable<>();
                    Vector<String> paramKeys = new Vector<>();

                    NodeList parList = parCombNode.getChildNodes();

                    for (int j = 0; j < parList.getLength(); j++) {
                        Node parNode = parList.item(j);

                        /**
                         * Part of a parameter combination node: parameter node
                         */
                        if (parNode.getNodeName().equals("parameter")) {

                            String param_value;
                            String param_name = parNode.getAttributes().getNamedItem("name")
                                    .getNodeValue();

                            // The uid comes from the data-and-parameter map; a parameter not
                            // listed there gets null.
                            ParamEntry paramEntry = new ParamEntry(parNode,
                                    paramUsedOnparamCom.get(param_name));

                            // "-1" stands in for a missing defined attribute; it matches neither
                            // branch below, so such a parameter keeps the UNDEFINED state set by
                            // the ParamEntry constructor.
                            String param_defined = "-1";

                            if (parNode.getAttributes().getNamedItem("defined") != null) {
                                param_defined = parNode.getAttributes().getNamedItem(
                                        "defined").getNodeValue();
                            }
                            String param_type = parNode.getAttributes().getNamedItem("type")
                                    .getNodeValue();
                            /*
                             * check for choose-rep set for parameter if choose-rep set take reps&ec
                             */
                            Vector<Representative> reps = null;
                            // Resolution order: a choose list for the exact name, then one for a
                            // dotted prefix (for "addr.street" the list of "addr"), then a defined
                            // representative by exact name or prefix, and only then the parameter
                            // node itself.
                            if ((reps = chooseReps.get(param_name)) == null && (reps =  getReps4ComplParam(param_name, chooseReps)) == null) {
                                /*
                                 * choose rep not set, get definedRep if set
                                 */
                                Representative rep = null;
                                if ((rep = definedRep.get(param_name)) == null && (rep =  getReps4ComplParam(param_name, definedRep)) == null) {
                                    /*
                                     * get representative direct from node
                                     */

                                    if (param_defined.equals("1")) {
                                        // A defined instance parameter takes the table id from its
                                        // representative child, a defined type "0" parameter takes
                                        // the representative text directly; any other type is
                                        // reported as undefined.
                                        if (param_type.equals("2")) {
                                            /* get representative from node */
                                            param_value = XMLUtils.getChildTextValueByName(parNode,
                                                    "representative");

                                            paramEntry.setInstance(param_value);
                                            paramEntry.setParentName(paramEntry.getName());
                                        } else if (param_type.equals("0")) {
                                            /* get representative from node */
                                            String cbrRep = XMLUtils.getChildTextValueByName(parNode,
                                                    "representative");

                                            paramEntry.setDirect(cbrRep);
                                            paramEntry.setParentName(paramEntry.getName());
                                        } else {
                                            paramEntry.setUndef();
                                        }
                                    } else if (param_defined.equals("0")) {
                                        // An undefined type "1" parameter is represented by its
                                        // equivalence class: the class name becomes the direct
                                        // value and the reps children become representatives
                                        // without a parameter name.
                                        if (param_type.equals("1")) {

                                            /* get representative from node */
                                            param_value = XMLUtils.getChildTextValueByName(parNode,
                                                    "equival-class");

                                            paramEntry.setDirect(param_value);

                                            List<String> repStrs = valuesOfChildrenNamed("reps",
                                                    parNode);

                                            reps = new Vector<>(repStrs.size());
                                            for (String repStr : repStrs) {
                                                reps.add(new Representative(repStr, false));
                                            }

                                            paramEntry.setReps(reps);
                                            paramEntry.setEC(param_value);
                                        } else {
                                            paramEntry.setUndef();
                                        }
                                    }
                                } else {
                                	// The parent name is the parameter the representative was
                                	// chosen for, which for a prefix match is the enclosing
                                	// parameter; getComplexRepValue later uses it to pick the
                                	// right value of a compound representative.
                                	paramEntry.setParentName(rep.getParameterName());
                                	/* get value from the defined representative */
                                	param_value = XMLUtils.getChildTextValueByName(parNode,
                                			"representative");
                                	if (param_type.equals("2")) {

                                		paramEntry.setInstance(param_value);
                                	} else {
                                        // The Representative object itself is stored;
                                        // reportParameter resolves it to a concrete value only
                                        // when a step refers to this parameter.
                                        paramEntry.setDirect(rep);
                                	}
                                }
                            } else {
                                /*
                                 * get representative from choose rep
                                 */
                                param_value = null; // possible change here
                                // from null to
                                // ""
                                if (reps.size() > 0) {
                                    // The first representative's equivalence class stands for the
                                    // whole choice; an empty list leaves the value null and falls
                                    // through to the report lookup.
                                    param_value = reps.get(0).getEc();
                                }

                                // Exact-name choices get the representative's parameter name as
                                // parent, while the fallback branches use getParamParentName,
                                // which yields "" for an exact match because it only tests dotted
                                // prefixes.
                                if (param_value != null) {
                                    paramEntry.setDirect(param_value);

                                    paramEntry.setReps(reps);
                                    paramEntry.setEC(param_value);
                                    paramEntry.setParentName( reps.get(0).getParameterName());

                                } else {
                                    /*
                                     * value has not been set inside choose-repr section and ec has not been set inside
                                     * reps -> get ec from report element of param set
                                     */
                                    String ec = getEcFromReport(parCombNode, param_name);
                                    // A blank class counts as missing, so the parameter is
                                    // reported as undefined with only its parent name set.
                                    if (ec != null && !ec.trim().equals("")) {
                                        paramEntry.setDirect(ec);

                                        paramEntry.setReps(reps);
                                        paramEntry.setEC(ec);
                                        paramEntry.setParentName( getParamParentName(param_name, chooseReps));
                                    } else {

                                        paramEntry.setParentName( getParamParentName(param_name, chooseReps));
                                        paramEntry.setUndef();
                                    }
                                }
                            }

                            // The map gives lookup by name, paramKeys keeps document order for
                            // output; a duplicated name replaces the map entry but appears twice
                            // in paramKeys.
                            parameters.put(param_name, paramEntry);
                            paramKeys.add(param_name);
                        }
                    }

                    /*
                     * don't use representative info from spec nodes
                     */

                    Node specparCombNode = null;

                    // With execution properties present the combination node is the execution node
                    // and its specification counterpart is looked up; otherwise the specification
                    // node is used as spec node and the exec node stays null.
                    if (execParPropNode != null) {
                        if (specParPropNode != null) {

                            NodeList specparCombList = specParPropNode.getChildNodes();

                            // The counterpart is matched by raw child position i, text nodes
                            // included, so it is only found when both property nodes list their
                            // children in the same layout.
                            if (specparCombList.getLength() > i
                                    && specparCombList.item(i).getNodeName().equals(
                                    "parametercombination")) {
                                specparCombNode = specparCombList.item(i);
                            }
                        }
                        parameterCombinations.add(new ParCombDescriptor(parCombNode, specparCombNode, parCombId, parameters, paramKeys));
                    } else {
                        parameterCombinations.add(new ParCombDescriptor(null, parCombNode, parCombId, parameters, paramKeys));
                    }
                }
            }
        }

        /**
         * -----------------------------------------------------------------------------------------------------
         *
         * Find the actions and reactions section Store it for each parameter combination Store the Test Case's
         * actions/reactions
         */

        Node actionsNode = null;

        // The last actions-and-reactions node in document order is used, whether direct or inside
        // a cycle.
        for (int tcChildIndex = 0; tcChildIndex < testCaseChildren.getLength(); tcChildIndex++) {
            Node testCaseChild = testCaseChildren.item(tcChildIndex);

            if (testCaseChild.getNodeName().equals("actions-and-reactions")) {
                actionsNode = testCaseChild;
            }
            if (testCaseChild.getNodeName().equals("cycle")) {
                NodeList cycleChildren = testCaseChild.getChildNodes();
                for (int cycleChildIndex = 0; cycleChildIndex < cycleChildren.getLength(); cycleChildIndex++) {
                    Node cycleTestCaseChild = cycleChildren.item(cycleChildIndex);
                    if (cycleTestCaseChild.getNodeName().equals("actions-and-reactions")) {

                        actionsNode = cycleTestCaseChild;
                    }
                }
            }
        }

        // Steps are reported only when combinations exist; a set with actions but no combinations
        // emits no steps, and combinations of a set without actions are not emitted either.
        if (actionsNode != null && parPropNode != null) {

            // Each combination is followed by its own complete copy of the steps, so a set with
            // three combinations lists its steps three times with different parameter values.
            for (int pcIndex = 0; pcIndex < parameterCombinations.size(); pcIndex++) {

                ParCombDescriptor pcDes = parameterCombinations.get(pcIndex);

                // A combination skipped as not planned also suppresses its steps.
                if (reportTestCaseParameterCombination(pcDes)) {
                    reportTestCaseActions(actionsNode, pcDes);
                }
            }
        }
    }

    /**
     * Looks through the representative-choose section for the equivalence class of a parameter
     * whose repDefined is "0"; returns null when the section is missing or no entry matches.
     */
    private static String getEcFromReport(Node parCombNode, String paramName) {
        Node repChoose = XMLUtils.getChildByName(parCombNode, "representative-choose");
        if(repChoose == null) {
            return null;
        }
        NodeList children = repChoose.getChildNodes();
        int cnt = children.getLength();
        for(int i=0;i < cnt;i++) {
            Node param = children.item(i);
            if("parameter".equals(param.getNodeName())) {
                String xmlParamName = XMLUtils.getAttributeByName(param, "name");
                String repDef = XMLUtils.getAttributeByName(param, "repDefined");
                String ec =  XMLUtils.getChildValueByName(param, "equival-class");
                if("0".equals(repDef)) {
                    // Matches either the exact name or a dotted parent: for paramName
                    // "addr.street" an entry named "addr" matches, an entry named "add" does not
                    // because the dot is required.
                    if(paramName.equals(xmlParamName) || paramName.startsWith(xmlParamName + ".")) {
                        return ec;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the value stored under the first key that is a dotted prefix of paramName; an exact
     * key is not matched here because callers look it up directly before calling this.
     */
    private static <T> T getReps4ComplParam(String paramName, Hashtable<String,T> paramNameReps) {
        for(String key : paramNameReps.keySet()) {
            if(paramName.startsWith(key + ".")) {
                return paramNameReps.get(key);
            }
        }
        return null;
    }

    /**
     * Same dotted-prefix test as getReps4ComplParam but returns the matching key, or "" when none
     * matches, which callers store as the parent name.
     */
    private static String getParamParentName(String paramName, Hashtable<String,Vector<Representative>> paramNameReps) {
    	for(Iterator<String> iter = paramNameReps.keySet().iterator(); iter.hasNext();) {
    		String key = iter.next();
            if(paramName.startsWith(key + ".")) {
                return key;
            }
        }
        return "";
    }

    /**
     * Parses the combination's representative-choose section into Representative objects, one per
     * representative child, with their values in document order. The representative lists for
     * repDefined "0" are returned, the first representative for repDefined "1" is put into
     * definedRep, and other repDefined values are discarded.
     */
    private Hashtable<String, Vector<Representative>> reportRepresentativeChoose( Node testCaseNode, Node parCombNode, Hashtable<String, Representative> definedRep ) {
        Hashtable<String, Vector<Representative>> chooseReps = new Hashtable<>(5);

        Node repChoose = XMLUtils.getChildByName(parCombNode, "representative-choose");
        if(repChoose == null) {
            return chooseReps;
        }
        NodeList children = repChoose.getChildNodes();
        int cnt = children.getLength();
        for(int i=0;i < cnt;i++) {
            Node param = children.item(i);
            // Every representative of a parameter shares the parameter's name and equivalence
            // class.
            if("parameter".equals(param.getNodeName())) {
                String paramName = XMLUtils.getAttributeByName(param, "name");
                String repDef = XMLUtils.getAttributeByName(param, "repDefined");
                String ec =  XMLUtils.getChildValueByName(param, "equival-class");

                NodeList reps = param.getChildNodes();
                int repCnt = reps.getLength();
                Vector<Representative> v_Reps = new Vector<>();
                for(int k = 0;k < repCnt;k++) {
                    Node repNode = reps.item(k);
                    if("representative".equals(repNode.getNodeName())) {
                        String repName = XMLUtils.getAttributeByName(repNode, "name");
                        NodeList values = repNode.getChildNodes();
                        Representative rep = new Representative(paramName, repName, ec);
                        for (int l = 0; l < values.getLength(); l++) {
                            Node value = values.item(l);
                            if ("value".equals(value.getNodeName())) {
                                String typeValue = XMLUtils.getAttributeByName(value, "type");
                                if("-1".equals(typeValue)) { // ParameterTypes.undefined
                                    rep.addNullValue();
                                } else if("2".equals(typeValue)) { // 2 --> instance! (see "InstanceValue tc_value = new InstanceValue( table_id, bProtect, bImported, instances_array );")
                                    // The value text of an instance-type value is parsed as a long
                                    // table id, so non-numeric text raises a
                                    // NumberFormatException; the nested table is loaded from this
                                    // test case's instances-tables child through the cache.
                                    String pk = value.getTextContent();
                                    InstancesArray ia = retrieveInstancesArray(XMLUtils.getChildByName(testCaseNode,"instances-tables"), Long.parseLong(pk));
                                    rep.addValue(ia);
                                } else {
                                    String strValue = value.getTextContent();
                                    RepresentativeValue repValue = RepresentativeValue.parse(value, strValue);
                                    rep.addValue(repValue);
                                }
                            }
                        }
                        v_Reps.add(rep);
                    }
                }
                // A "1" parameter without any representative adds nothing to definedRep, so the
                // combination falls back to the parameter node.
                if("0".equals(repDef)) {
                    chooseReps.put(paramName,v_Reps);
                } else if("1".equals(repDef)) {
                    if(v_Reps.size() > 0) {
                        definedRep.put(paramName, v_Reps.get(0));
                    }
                }
            }
        }

        return chooseReps;
    }

    /**
     * Builds the InstancesArray for a numeric table id, or returns the cached one; returns null
     * when no instancestable child carries that id.
     */
    private InstancesArray retrieveInstancesArray(Node instTables, long pk) {
        if(instancesArray.containsKey(pk)) {
            return instancesArray.get(pk);
        }
        NodeList children = instTables.getChildNodes();
        for(int i=0;i < children.getLength();i++) {
            Node table = children.item(i);
            // Every instancestable scanned before the match must have a numeric id, otherwise
            // Long.parseLong raises a NumberFormatException.
            if("instancestable".equals(table.getNodeName())) {
                String strId = XMLUtils.getAttributeByName(table, "id");
                long id = Long.parseLong(strId);
                if(id == pk) {
                    InstancesArray instArray = new InstancesArray(XMLUtils.getChildValueByName(table,"name"), pk);
                    List<Node> headers = XMLUtils.getChildrenByName(table, "header");
                    for(int l=0;l < headers.size();l++) {
                        instArray.setNextHeaderName(XMLUtils.getAttributeByName(headers.get(l), "name"));
                    }
                    // The array is cached before its rows are read, so a row that refers back to
                    // this table gets the partly built array instead of recursing without end.
                    instancesArray.put(pk, instArray);
                    NodeList nodes = table.getChildNodes();
                    for(int l=0;l<nodes.getLength();l++) {
                        Node inst = nodes.item(l);
                        if("instance".equals(inst.getNodeName())) {
                            // Rows are added in document order; only instance children become
                            // rows.
                            instArray.addNextRow(getInstances(instTables,inst));
                        }
                    }
                    return instArray;
                }
            }
        }
        return null;
    }

    /**
     * Converts one instance row into an Instance, adding exactly one value per parameter child in
     * document order so columns stay aligned with the headers.
     */
    private Instance getInstances(Node instTables, Node inst) {
        Instance instance = new Instance();
        NodeList nodes = inst.getChildNodes();
        for(int i=0;i < nodes.getLength();i++) {
            Node param = nodes.item(i);
            if("parameter".equals(param.getNodeName())) {
                String def = XMLUtils.getAttributeByName(param, "defined");
                if("1".equals(def)) {
                    String value = XMLUtils.getChildValueByName(param, "value");
                    String type = XMLUtils.getAttributeByName(param, "type");
                    if("2".equals(type)) { // 2 --> instance! (see "InstanceValue tc_value = new InstanceValue( table_id, bProtect, bImported, instances_array );")
                        // A nested table id that is not numeric becomes an empty cell rather than
                        // aborting the row.
                        try {
                            instance.addInstancesArray(retrieveInstancesArray(instTables, Long.parseLong(value)));
                        }
                        catch(NumberFormatException e) {
                            instance.addEmptyValue();
                        }
                    } else {
                        Node valueNode = XMLUtils.getChildByName(param, "value");
                        String repTypeStr = XMLUtils.getAttributeByName(valueNode, "reptype");
                        RepresentativeType repType = (repTypeStr != null && ! repTypeStr.isEmpty()) ?
                                RepresentativeType.fromName(repTypeStr).getOrElse(RepresentativeType.TEXT) : null ;
                        String path = Nullsafe.string(XMLUtils.getAttributeByName(valueNode, "path"));
                        instance.addRepresentativeValue(RepresentativeValue.parse(valueNode, value));
                    }
                } else {
                    // Undefined parameters take an empty cell to keep later columns in place.
                    instance.addEmptyValue();
                }
            }
        }
        return instance;
    }

    /**
     * Only direct step children of the actions node are expanded, each starting with no loop
     * values, no open tables, level 0 and the first loop_param.
     */
    private void reportTestCaseActions(Node testCaseChild, ParCombDescriptor pcDes) {
        NodeList actionChildren = testCaseChild.getChildNodes();

        for (int aChildIndex = 0; aChildIndex < actionChildren.getLength(); aChildIndex++) {
            Node actionChild = actionChildren.item(aChildIndex);

            /*
             * Main steps
             */
            if (actionChild.getNodeName().equals("step")) {

                /*
                 * Expand stall(it loop_param elements between looped subelemnt
                 * (test steps or metawords)
                 */

                // Check first loop_param and then handle.

                reportLoopedStep(actionChild, new Vector<ParamDescriptor>(),
                        new Vector<InstanceTableInfo>(), pcDes, 0, 0);
            }
        }
    }

    /**
     * Expands the loop_param children of a step or metaword call one at a time: loopIndex is the
     * number already handled. For example, a step with two loop_params whose tables have 2 and 3
     * rows is reported 6 times, each time with the values of both current rows.
     */
    private void reportLoopedStep(Node actionChild, Vector<ParamDescriptor> loopParams,
                                  Vector<InstanceTableInfo> prevInstTables, ParCombDescriptor pcDes, int level, int loopIndex) {

        NodeList stepChildren = actionChild.getChildNodes();

        /*
         * Expand stall(it loop_param elements between looped subelemnt
         * (test steps or metawords)
         */
        int loopParam = 0;
        for (int aStepIndex = 0; aStepIndex < stepChildren.getLength(); aStepIndex++) {
            Node stepChild = stepChildren.item(aStepIndex);

            if (stepChild.getNodeName().equals("loop_param")) {
                // The first loopIndex loop_param children were handled by outer recursion levels
                // and are skipped.
                if (loopParam < loopIndex) {
                    loopParam++;
                    continue;
                }

                /*
                 * loop for the instance table
                 */
                handleLoopParameter(actionChild, loopParams, prevInstTables, pcDes, level, stepChild, loopIndex);

                /*
                 * exit here because the inner elments are handeld from the loop_paramter above.
                 */
                return;
            }
        }

        // Reached only when all loop_params are handled, so the step is reported with the complete
        // set of loop values of this branch.
        if (actionChild.getNodeName().equals("step")) {

            reportStep(actionChild, loopParams, prevInstTables, pcDes, level);
        }
        else if (actionChild.getNodeName().equals("metawordCall")) {
            reportMetawordCall(actionChild, loopParams, pcDes, level);
        }
    }

    /**
     * Opens the instance table of one loop_param and recurses once per row, passing on loop values
     * and open tables so deeper loop_params and nested steps can use them.
     */
    private void handleLoopParameter(Node actionChild, Vector<ParamDescriptor> loopParams, Vector<InstanceTableInfo> prevInstTables, ParCombDescriptor pcDes, int level, Node stepChild, int loopIndex) {
        String instTableName = stepChild.getAttributes().getNamedItem("name").getNodeValue();
        StringBuffer tableName = new StringBuffer(); // StringBuffer because java doesn't do references :-(
        // tableName is an output argument that findInstanceTable fills with the table's display
        // name.
        Vector<Vector<ParamEntry>> instanceTableLocal = findInstanceTable(pcDes, instTableName, prevInstTables, tableName);

        /*
         * This is a loop parameter. For each instance create a complete step
         * with metaword. If the parameter allready has a loop parameter send us
         * as parameter a copy of all allready handeld loop parameters.
         */
        /**
         * -----------------------------------------------------------------------------------------------
         *
         * Store the instance
         */

        if (instanceTableLocal == null) {
            /*
             * Instance table not allready open, continue loop
             */
            loopedParamChoosedReps.add(instTableName);
            // An unresolved table does not stop the step: it is reported once, and its parameters
            // whose value starts with the loop_param name are flagged as looped.
            reportLoopedStep(actionChild, loopParams, prevInstTables, pcDes, level, loopIndex + 1);
            return;
        }

        // An empty table stops this branch, so the step is not reported at all for it.
        if (instanceTableLocal.isEmpty() == true) {
            /*
             * Instance table is open but has no lines. This is an error
             * recovery. Just continue with the actual instance line.
             */
            return;
        }

        for (int i = 0; i < instanceTableLocal.size(); i++) {

            /*
             * Copy the loop parameter list.
             */
            Vector<InstanceTableInfo> tmp_prevInstTables = new Vector<>(prevInstTables);
            // Each row works on its own copies so sibling rows never see each other's values.
            tmp_prevInstTables.add(new InstanceTableInfo(instTableName, instanceTableLocal, i));
            // Do a copy
            Vector<ParamDescriptor> tmp_loopParams = new Vector<>(loopParams);

            // A loop over a table already open further out replaces that table's earlier values.
            removeOldEntries(tmp_loopParams, instTableName);
            /*
             * Add all parameters from the actual instances table line
             */
            Vector<ParamEntry> instParams = instanceTableLocal.get(i);
            for (ParamEntry paramEntry : instParams) {
                Object tableValue;
                // Undefined cells are reported with the UNDEF marker instead of their empty entry.
                if (paramEntry.getType() == ParamEntry.UNDEFINED) {
                    tableValue = ParamEntry.UNDEF;
                } else {
                    tableValue = paramEntry.getEntry();
                }
                // Nested instance columns are not turned into loop values; they are opened by a
                // deeper loop_param through findInstanceTable's second search.
                if (paramEntry.getType() == ParamEntry.INSTANCE) {
                    // Found an instance within an instance
                    continue;
                }
                // The id is the loop_param name plus the column name and is what step parameters
                // are matched against; the name shows the row, e.g. loop_param "T", display name
                // "Tab", row 2 and column "c" give id "Tc" and name "Tab[2]c".
                ParamDescriptor parDes = new ParamDescriptor(instTableName, paramEntry.getName(),
                        tableName.toString() + "[" + i + "]" + paramEntry.getName(), tableValue);
                parDes.setParentName(paramEntry.getParentName());
                tmp_loopParams.add(parDes);
            }
            /*
             * Handle the next deeper loop parameter.
             */
            reportLoopedStep(actionChild, tmp_loopParams, tmp_prevInstTables, pcDes, level, loopIndex + 1);
        }
    }

    /*
     * Remove all entries of the instance table we want to enter, they will inserted immediately
     */
    private static void removeOldEntries(Vector<ParamDescriptor> tmp_loopParams, String instTableName) {
        // Walks backwards so removing an entry does not shift the elements still to be checked.
        for (int i = tmp_loopParams.size() - 1; i >= 0; i--) {
            ParamDescriptor parDes = tmp_loopParams.get(i);
            if (parDes.getInstTableName().equals(instTableName)) {
                tmp_loopParams.remove(i);
            }
        }
    }

    /*
     * This function tries to find instance table concerning a loop_param inside steps/metawords. 1. Search in
     * parameter combination 2. Search in the list of loop_parameter
     */
    Vector<Vector<ParamEntry>> findInstanceTable(ParCombDescriptor pcDes, String instTableName,
                                                 Vector<InstanceTableInfo> prevInstTables, StringBuffer tableName) {
        // First looks for a combination parameter with the requested name, otherwise for a nested
        // instance column in an open table; returns null when neither yields a table.
        Hashtable<String, ParamEntry> parameters = pcDes.getParameters();
        /*
         * Search for the instance table in the parameters
         */
        if (parameters.containsKey(instTableName)) {

            // Only String entries can name a table; Representative or RepresentativeValue entries
            // make the table count as unresolved.
            if (!(parameters.get(instTableName).getEntry() instanceof String)) {
                /*
                 * This is a dynamic table like inst4[0]
                 */
                return null;
            }

            // A String entry that is not a known table id, such as a direct value, also ends in
            // null.
            String instTableId = (String) parameters.get(instTableName).getEntry();
            if (instanceTables.containsKey(instTableId)) {
                tableName.replace(0, tableName.length(), instanceTableName.get(instTableId)); // StringBuffer because
                // java doesn't do
                // references
                return instanceTables.get(instTableId);
            }
        } else {
            /*
             * Search the list of loop parameters with the biggest index at first This is the nearest parent of the
             * requested instance table.
             */
            for (int i = prevInstTables.size() - 1; i >= 0; i--) {
                // Open tables are searched from the innermost outwards, so the closest enclosing
                // loop wins.
                InstanceTableInfo itInfo = prevInstTables.get(i);
                if (instTableName.startsWith(itInfo.getName())) {

                    Vector<Vector<ParamEntry>> instTable = itInfo.getInstanceTable();

                    // Guards the row index against the table size before the row is read.
                    if (instTable.size() < itInfo.getIndex())
                        return null;
                        /*
                         * Take the instance table with the biggest index
                         *
                         */
                    Vector<ParamEntry> instParams = instTable.get(itInfo.getIndex());

                    // In the current row of the enclosing table, an instance column matches when
                    // the enclosing name plus the column name equals the request, e.g. enclosing
                    // "T" and column "x" match request "Tx"; its value child holds the nested
                    // table id.
                    for (int j = 0; j < instParams.size(); j++) {
                        ParamEntry instParam = instParams.get(j);
                        if (instParam.getType() == ParamEntry.INSTANCE
                                && instTableName.equals(itInfo.getName() + instParam.getName())) {
                            String tableId = instParam.getValue();
                            if (instanceTables.containsKey(tableId)) {
                                tableName.replace(0, tableName.length(), instanceTableName.get(tableId)); // StringBuffer
                                return instanceTables.get(tableId);
                            }
                        }
                    }
                }
            }
        }
        /*
         * Try to ignore failures ...
         */
        return null;
    }

    /**
     * Emits the step record, then its preconditions, postconditions, parameters and references in
     * document order, and finally expands nested steps and metaword calls.
     */
    private void reportStep(Node actionChild, Vector<ParamDescriptor> loopParams,
                            Vector<InstanceTableInfo> prevInstTables, ParCombDescriptor pcDes, int level) {

        Hashtable<String, ParamEntry> parameters = pcDes.getParameters();

        // Store the StepRecord
        storeRecord(new StepRecord(actionChild, level));

        NodeList stepChildren = actionChild.getChildNodes();
        for (int aStepIndex = 0; aStepIndex < stepChildren.getLength(); aStepIndex++) {
            Node stepChild = stepChildren.item(aStepIndex);
            if (stepChild.getNodeName().equals("precondition")) {
                storeRecord(new TsvRecord(stepChild));
            }
            else if (stepChild.getNodeName().equals("postcondition")) {
                storeRecord(new TsvRecord(stepChild));
            }
            else if (stepChild.getNodeName().equals("parameter")) {
                // Parameters are resolved against the current loop values first and the
                // combination's parameters second.
                reportParameter(stepChild, loopParams, parameters, pcDes.getParamKeys());
            } else if (stepChild.getNodeName().equals("reference")) {
                // Reference records have no node-based constructor, so only the item name and one
                // spec reference are set.
                TsvRecord rec = new TsvRecord();
                if (stepChild.getChildNodes().getLength() == 1) {
                    String reference = stepChild.getFirstChild().getNodeValue();
                    rec.addSpecReferences(stepChild, reference);
                } else {
                    String reference = stepChild.getNodeValue();
                    rec.addSpecReferences(stepChild, reference);
                }
                rec.setItem(stepChild.getNodeName());
                storeRecord(rec);
            }
        }
        /*         * Remove all previous looped parameter repesentatives choosed or         * the actual step         */
        loopedParamChoosedReps.clear();


        // Nested elements restart at the first loop_param but inherit this step's loop values and
        // open tables, so inner steps can use outer loop rows.
        for (int aStepIndex = 0; aStepIndex < stepChildren.getLength(); aStepIndex++) {

            Node stepChild = stepChildren.item(aStepIndex);

            // Sub steps go one level deeper, metaword calls stay on the step's level.
            if (stepChild.getNodeName().equals("step")) {
                // sub steps are reported one level deeper
                reportLoopedStep(stepChild, loopParams, prevInstTables, pcDes, level + 1, 0);

            }
            else if (stepChild.getNodeName().equals("metawordCall")) {

                reportLoopedStep(stepChild, loopParams, prevInstTables, pcDes, level, 0);
            }
        }
    }

    /**
     * Emits the metaword call record followed by its preconditions, parameters, postconditions and
     * references in document order; nested steps or metaword calls inside it are not expanded.
     */
    private void reportMetawordCall(Node stepChild, Vector<ParamDescriptor> loopParams, ParCombDescriptor pcDes,
                                    int level) {
        Hashtable<String, ParamEntry> parameters = pcDes.getParameters();
        NodeList sequenceChildren = stepChild.getChildNodes();

        // store MetaWordRecord
        storeRecord(new MetaWordRecord(stepChild, level));

        for (int seqChildIndex = 0; seqChildIndex < sequenceChildren.getLength(); seqChildIndex++) {
            Node sequenceChild = sequenceChildren.item(seqChildIndex);
            if (sequenceChild.getNodeName().equals("precondition")) {
                storeRecord(new TsvRecord(sequenceChild));
            }
            else if (sequenceChild.getNodeName().equals("parameter")) {
                reportParameter(sequenceChild, loopParams, parameters, pcDes.getParamKeys());
            }
            else if (sequenceChild.getNodeName().equals("postcondition")) {
                storeRecord(new TsvRecord(sequenceChild));
            }
            else if (sequenceChild.getNodeName().equals("reference")) {

                TsvRecord rec = new TsvRecord();
                if (sequenceChild.getChildNodes().getLength() == 1) {
                    String reference = sequenceChild.getFirstChild().getNodeValue();
                    rec.addSpecReferences(sequenceChild, reference);
                }
                else {
                    String reference = sequenceChild.getNodeValue();
                    rec.addSpecReferences(sequenceChild, reference);
                }
                rec.setItem(sequenceChild.getNodeName());
                storeRecord(rec);
            }
        }
        /*
         * Remove all previous looped parameter representatives choosed or the actual step
         */
        loopedParamChoosedReps.clear();
    }

    /**
     * Emits one parameter record for a step or metaword parameter. The defined, type and useType
     * attributes must hold integers, otherwise parsing throws.
     */
    private void reportParameter(Node sequenceChild, Vector<ParamDescriptor> loopParams,
                                 Hashtable<String, ParamEntry> parameters, Vector<String> tcParamKeys) {

        boolean undef = new Integer(XMLUtils.getAttributeByName(sequenceChild, "defined")).intValue() == 0;

        String paramName = sequenceChild.getAttributes().getNamedItem("name").getNodeValue();

        // The value child names what the parameter refers to, either a loop column id or a
        // combination parameter; a missing child gives "".
        String paramValue = Nullsafe.string(XMLUtils.getChildTextValueByName(sequenceChild, "value"));

        /*
         * calltype derivete from usetype and from parametertype set in parametertable
         */

        int parameterType = new Integer(XMLUtils.getAttributeByName(sequenceChild, "type"));

        int useType = new Integer(XMLUtils.getAttributeByName(sequenceChild, "useType"));

        String declaredInvokeUID = Nullsafe.string(XMLUtils.getAttributeByName(sequenceChild, "uid"));

        boolean nameInLoopParams = false;

        // Instance-type parameters are first matched against loop values by id; the record then
        // carries the row's display name, the cell value, the loop table name as parent name and
        // the looped flag.
        if (parameterType == 2) {

            for (ParamDescriptor pd : loopParams) {
                if (pd.getID().equals(paramValue)) {
                    ParamRecord pr = new ParamRecord(pd.getName(), pd.getValue(), parameterType, useType, pd
                            .getInstTableName(), declaredInvokeUID);
                    pr.setLooped();

                    // store paramRecord object
                    storeRecord(pr);
                    nameInLoopParams = true;
                    break;
                }
            }
        }

        if (nameInLoopParams == false) {

            // Looks up the combination parameter by full name or a dotted parent of it.
            ParamEntry param = getParamEntry(parameters, paramValue);

            // Literal parameters (type 1) and unknown references are emitted with the step's own
            // name and value text; undefined ones get the UNDEF marker.
            if (parameterType == 1 || param == null) {

                ParamRecord pr;

                if (undef) {
                    pr = new ParamRecord(paramName, ParamEntry.UNDEF, parameterType, useType, "", declaredInvokeUID);
                }
                else {
                    if(parameterType == 1) {// FIXME hardcodierter Typ
                        Node valueNode = XMLUtils.getChildByName(sequenceChild, "value");
                        RepresentativeValue rep = RepresentativeValue.parse(valueNode, paramValue);
                        pr = new ParamRecord(paramName, rep, parameterType, useType, "", declaredInvokeUID);
                    }
                    else {
                        pr = new ParamRecord(paramName, paramValue, parameterType, useType, "", declaredInvokeUID);
                    }
                }

                storeRecord(pr);
            } else {

                // Otherwise the record is named after the referenced combination parameter and
                // carries that parameter's value, representatives and equivalence class.
                Object value = param.getEntry();
                if (value instanceof Representative) {
                    value = getComplexRepValue((Representative) value, paramValue, param.getParentName(), tcParamKeys);
                }

                // An instance entry that is a known table id is shown as the table name followed
                // by "[]" and is forced to call-by-value.
                if (value != null && param.getType() == ParamEntry.INSTANCE) {
                    if (instanceTableName.containsKey(value)) {
                        value = instanceTableName.get(value) + "[]";
                        useType = Parameter.UseType.CALL_BY_VALUE.serial;
                    }
                }

                ParamRecord pr = new ParamRecord(paramValue, value, parameterType, useType, "",
                        declaredInvokeUID);

                pr.setReps(param.getReps());
                pr.setEC(param.getEC());

                // Flags the record as looped when the referenced name starts with a loop_param
                // name that could not be resolved for this step.
                Iterator<String> iter = loopedParamChoosedReps.iterator();
                while (iter.hasNext()) {
                    String str = iter.next();
                    if (paramValue.startsWith(str)) {
                        pr.setLooped();
                        break;
                    }
                }
                storeRecord(pr);
            }
        }
    }

    /**
     * Tries the full name, then strips the last dotted segment repeatedly: "a.b.c" tries "a.b.c",
     * "a.b", then "a". Returns null when nothing matches; a name whose only dot is at position 0
     * is not stripped.
     */
    private ParamEntry getParamEntry(Hashtable<String, ParamEntry> parameters, String parameterValue) {
        if(parameters.containsKey(parameterValue)) {
            return parameters.get(parameterValue);
        }
        else if(parameterValue.lastIndexOf(".") > 0) {
            String partOfParameterValue = parameterValue.substring(0, parameterValue.lastIndexOf("."));
            return getParamEntry(parameters, partOfParameterValue);
        }
        return null;
    }

    /**
     * Picks the value of a compound representative that belongs to paramValue. Without a parent
     * the first value is used; with one, the position of paramValue among the combination
     * parameters equal to or under the parent selects the value, e.g. keys [x, addr.street,
     * addr.city] with parent "addr" give index 1 for "addr.city". A missing value yields UNDEF.
     */
    private static Object getComplexRepValue(Representative rep, String paramValue, String parentName, Vector<String> tcParamKeys) {
        if(parentName == null || parentName.equals("")) {
            return Option.maybe(rep.getValue(0)).getOrElse(ParamEntry.UNDEF);
        } else {
            int k = 0;
            for(String tcParamName : tcParamKeys) {
                if(tcParamName.startsWith(parentName + ".") || tcParamName.equals(parentName)) {
                    if(tcParamName.equals(paramValue)) {
                        return Option.maybe(rep.getValue(k)).getOrElse(ParamEntry.UNDEF);
                    }
                    k++;
                }
            }
            return ParamEntry.UNDEF;
        }
    }


    /**
     * Emits the combination record, its parameter records and its defect records, and returns
     * false when the combination is skipped as not planned so that its steps are skipped too.
     */
    private boolean reportTestCaseParameterCombination(ParCombDescriptor pcDes) {

		/* Store the parameter combination */

        Node node = null;
        boolean isExec = true;

        // The execution node is preferred; isExec tells ParCombRecord whether keywords and
        // user-defined fields belong to execution or specification.
        if (pcDes.getExecNode() != null) {
            node = pcDes.getExecNode();
        } else {
            node = pcDes.getSpecNode();
            isExec = false;
        }

        NodeList parCombChildren = node.getChildNodes();

        for (int i = 0; i < parCombChildren.getLength(); i++) {

            Node parCombChild = parCombChildren.item(i);

            if (parCombChild.getNodeName().equals("status")) {


                // Here the status's value attribute is checked, unlike test case sets, which use
                // activity; a status without a value attribute raises a NullPointerException.
                if (parCombChild.getAttributes().getNamedItem("value").getNodeValue().equals("notplanned")) {

                    if(onlyExportAtLeastPlannedTestThemesOrTestCaseSets == true)
                    {

                        /* Don't store parameter combination, because not planned */
                        return false;
                    }
                }
            }
        }

        // Counted only after passing the filter, so testCaseCount excludes skipped combinations.
        storeRecord(new ParCombRecord(node, pcDes.getSpecNode(), isExec));
        noParCombs++;

        /*
         * Store the parameter of the parameter combination
         */
        Hashtable<String, ParamEntry> parameters = pcDes.getParameters();
        Vector<String> paramKeys = pcDes.getParamKeys();

        // Parameters are emitted in their original document order via paramKeys.
        for (int i = 0; i < paramKeys.size(); i++) {
            ParamEntry paramEntry = parameters.get(paramKeys.get(i));
            Node paramNode = paramEntry.getNode();

            String param_name = paramNode.getAttributes().getNamedItem("name").getNodeValue();
            Object param_value = paramEntry.getEntry();
            String param_uid = paramEntry.getUID();

            // Instance entries hold a table id and are shown as the table name plus "[..]";
            // parameters whose name starts with ".tmp" are relabelled "const(" plus the table's
            // datatype name plus ")".
            if (paramEntry.getType() == ParamEntry.INSTANCE) {
                if (param_name != null && param_name.startsWith(".tmp")) {
                    param_name = "const(" + instanceTableDataType.get(param_value) + ")";
                }
                param_value = instanceTableName.get(param_value) + "[..]";
            }

            // Null values become "" so the record never carries a null value.
            if (param_value == null) {
                param_value = "";
            }
            // UID is set, when the parameter is defined at the report
            if(param_uid != null) {

                // A non-null uid means the parameter was listed in the set's data-and-parameter
                // section.
                ParamRecord pR = new ParamRecord(param_name, param_value, paramEntry.getUseType(), paramEntry.getParentName(),param_uid);

                pR.setReps(paramEntry.getReps());
                pR.setEC(paramEntry.getEC());
                // store the paramRecord Object
                storeRecord(pR);
            }
            else {
                ParamRecord pR = new ParamRecord(param_name, param_value, paramEntry.getUseType(), paramEntry.getParentName());
                pR.setReps(paramEntry.getReps());
                pR.setEC(paramEntry.getEC());
                storeRecord(pR);
            }
        }

        parCombChildren = node.getChildNodes();

        for (int i = 0; i < parCombChildren.getLength(); i++) {

            Node parCombChild = parCombChildren.item(i);

            // Every error-id child becomes one ErrorRecord after the parameters; missing
            // attributes default to "", and created to "-1".
            if (parCombChild.getNodeName().equals("error-id")) {

                String id = "";
                String name = "";
                String title = "";
                String status = "";
                String priority = "";
                String classification = "";
                String created = "-1";
                String description = "";
                String version = "";

                if (parCombChild.getAttributes().getNamedItem("id") != null) {
                    id = parCombChild.getAttributes().getNamedItem("id").getNodeValue();
                }

                if (parCombChild.getAttributes().getNamedItem("name") != null) {
                    name = parCombChild.getAttributes().getNamedItem("name").getNodeValue();
                }

                if (parCombChild.getAttributes().getNamedItem("title") != null) {
                    title = parCombChild.getAttributes().getNamedItem("title").getNodeValue();
                }

                if (parCombChild.getAttributes().getNamedItem("status") != null) {
                    status = parCombChild.getAttributes().getNamedItem("status").getNodeValue();
                }

                if (parCombChild.getAttributes().getNamedItem("priority") != null) {
                    priority = parCombChild.getAttributes().getNamedItem("priority").getNodeValue();
                }

                if (parCombChild.getAttributes().getNamedItem("classification") != null) {
                    classification =
                            parCombChild.getAttributes().getNamedItem("classification")
                                    .getNodeValue();
                }

                // An empty created attribute also keeps the "-1" default.
                if (parCombChild.getAttributes().getNamedItem("created") != null) {
                    if (!parCombChild.getAttributes().getNamedItem("created").getNodeValue().equals("")) {
                        created = parCombChild.getAttributes().getNamedItem("created").getNodeValue();
                    }
                }

                description = XMLUtils.getChildTextValueByName(parCombChild, "description");
                if (description == null) {
                    description = "";
                }

                if (parCombChild.getAttributes().getNamedItem("version") != null) {
                    version = parCombChild.getAttributes().getNamedItem("version").getNodeValue();
                }

                /* collect defect attributes and references */
                Vector<BasicUDFVO> defectUdfVOs = new Vector<>();
                List<ReferencesWithType> defectReferences = new ArrayList< >();

                NodeList errIDChildren = parCombChild.getChildNodes();

                for (int j = 0; j < errIDChildren.getLength(); j++) {
                    Node errIDChild = errIDChildren.item(j);

                    // Defect attributes become user-defined field objects whose last constructor
                    // argument is true, unlike the false used by getUdfs.
                    if (errIDChild.getNodeName().equals("defect-attribute")) {

                        String attributeName= "";
                        String attributeValue = "";
                        BasicUDFVO.UdfType attributeType = null;
                        boolean attributeMustField = false;


                        attributeName = XMLUtils.getChildTextValueByName(errIDChild,"attribute-name");
                        attributeValue = XMLUtils.getChildTextValueByName(errIDChild,"attribute-value");
                        attributeType = BasicUDFVO.UdfType.getType(XMLUtils.getChildTextValueByName(errIDChild,"attribute-type"));
                        // new Boolean(String) yields true only for "true" in any case, so a
                        // missing or other value gives false.
                        attributeMustField = new Boolean(XMLUtils.getChildTextValueByName(errIDChild,"attribute-mustfield")).booleanValue();

                        BasicUDFVO defectUdfVO = new BasicUDFVO(attributeName, attributeValue, attributeType,
                                attributeMustField, true);
                        defectUdfVOs.add(defectUdfVO);

                    }else if(errIDChild.getNodeName().equals("references")){
                        NodeList references = errIDChild.getChildNodes();
                        for(int refCount = 0; refCount < references.getLength();refCount++){
                            Node reference = references.item(refCount);
                            // Reference types are guessed from the path text because defect
                            // references carry no type attribute.
                            if(reference.getNodeName().equals("reference")){
                                String referencePath =
                                    XMLUtils.getTrimmedNodeTextValue(reference);

                                defectReferences.add(new ReferencesWithType(referencePath,
                                        ReferenceTypeDecider.guessTypeOf(referencePath)));
                            }
                        }
                    }

                }
                // Store included error node

                storeRecord(new ErrorRecord(id, name, title, status, priority, classification,
                        created, description, version, defectUdfVOs, defectReferences));
            }
        }
        return true;
    }

    /*
     * Puts the record into the queue; nothing is stored while scanning
     */
    void storeRecord(TsvRecord record) {
        // Scanning never queues anything, even when a queue was passed.
        if (scan) {
            return;
        }
        if (queue != null) {
            try {
                // The ITBXRecord snapshot is built at this moment, which is why it carries the
                // requirements current at store time; put blocks while a bounded queue is full, so
                // conversion runs at the consumer's pace.
                queue.put(record.getITBXRecord());
            } catch (InterruptedException e) {
                logger.error("interrupted while trying to write a record into the queue");
                // The interrupt flag is restored for the caller, the record is not queued and the
                // traversal carries on.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * This records get written to the TSV file.
     *
     */
    class TsvRecord {

        /*
         * for attributes allways "" instead of null get rid of nullpointer exception
         */
        private String item = "";
        /**
         * Records created by the no-argument constructor keep these defaults except for fields
         * their subclass sets.
         */
        private String level = "";
        private String id = "";
        private String numbering = "";
        protected String name = "";
        /**
         * An Object because parameter values may be Strings, Representatives, RepresentativeValues
         * or other entries; getRecord relies on toString.
         */
        private Object value = "";
        private String description = "";
        private String signature = "";
        private String remarks = "";
        private String reviewComment = "";
        protected String uid = "";

        /**
         * Taken from the value child's reptype attribute; unknown names fall back to TEXT, a
         * missing attribute leaves null.
         */
        private RepresentativeType repType = null; // Added in case of Signify text parameter

        /**
         * Defect references keep their order; spec and exec references are LinkedHashSets, which
         * keep insertion order.
         */
        private List<ReferencesWithType> defectReferences = new ArrayList<> (10);
        private LinkedHashSet<ReferencesWithType> specReferences = new LinkedHashSet<> (10);
        private LinkedHashSet<ReferencesWithType> execReferences = new LinkedHashSet<> (10);

        private String errors = "";
        private String verdict = "";
        private String path = "";
        private String status = "";
        private String priority = "";
        private String classification = "";
        private String created = "";
        private String version = "";
        /**
         * Set to EOL_MARK only by the node-based constructor, so records built without a node end
         * their line with an empty field.
         */
        private String eol = "";
        private final String EOL_MARK = "/";
        private final String TAB_MARK = "\t";
        private List<Representative> reps = null;
        /**
         * -1 unless set by the six-argument ParamRecord constructor.
         */
        private int type = -1;
        private String EC = "";
        //Tester information
        private String testerPK = "";
        private String testerLogin = "";
        private String testerName = "";

        private List<String> speckeywords = new ArrayList<> ();
        private List<String> execkeywords = new ArrayList<> ();

        private List<BasicUDFVO> specUdfs = new ArrayList<>();
        private List<BasicUDFVO> execUdfs = new ArrayList<>();
        private List<BasicUDFVO> defectUdfs = new ArrayList<>();

        private boolean paramLooped = false;
        /**
         * Call-by-value unless a ParamRecord passes another use type.
         */
        private int useType = Parameter.UseType.CALL_BY_VALUE.serial;
        private String parentName = "";

        private String plannedTime = "";

        private String actualTime = "";

        TsvRecord() {

        }

        boolean isLooped() {
            return paramLooped;
        }

        void setLooped() {
            paramLooped = true;
        }

        public String getPlannedTime() {
            return plannedTime;
        }

        public void setPlannedTime(String plannedTime) {
            this.plannedTime = plannedTime;
        }

        public String getActualTime() {
            return actualTime;
        }

        public void setActualTime(String actualTime) {
            this.actualTime = actualTime;
        }

        String getParentName() {
            return parentName;
        }

        void setParentName(String parentName) {
            this.parentName = parentName;
        }

        /**
         * this constructor creates a tsv data record that gets inserted in the data queue take all attributes that are
         * there take xml child nodes for description, signature, remarks, path
         */
        TsvRecord(Node xmlNode) {

            // Reads the common columns from a node: each comes from an attribute, a same-named
            // child or "", and the element name becomes the item.
            item = xmlNode.getNodeName();
            // in any case an empty string

            level = "";

            if (xmlNode.getAttributes().getNamedItem("id") != null) {
                if ((id = xmlNode.getAttributes().getNamedItem("id").getNodeValue()) == null) {
                    id = "";
                }
            } else {
                id = "";
            }

            if (xmlNode.getAttributes().getNamedItem("uid") != null) {
                if ((uid = xmlNode.getAttributes().getNamedItem("uid").getNodeValue()) == null) {
                    uid = "";
                }
            } else {
                uid = "";
            }
            // Numbering is read only from a child element.
            if ((numbering = XMLUtils.getChildTextValueByName(xmlNode, "numbering")) == null) {
                numbering = "";
            }


            // A name attribute takes precedence over a name child.
            if (xmlNode.getAttributes().getNamedItem("name") != null) {
                name = xmlNode.getAttributes().getNamedItem("name").getNodeValue();
            } else if ((name = XMLUtils.getChildTextValueByName(xmlNode, "name")) == null) {
                name = "";
            }



            // The value child's text is the default value; a value attribute found below replaces
            // it, and with neither the value stays "".
            Node valueNode = XMLUtils.getChildByName(xmlNode, "value");
            value = Nullsafe.string(XMLUtils.getNodeTextValue(valueNode));
            if(valueNode != null) {
                String repTypeStr = XMLUtils.getAttributeByName(valueNode, "reptype");
                // Only a non-empty reptype is parsed; fromName returns an option that falls back
                // to TEXT.
                repType = (repTypeStr != null && ! repTypeStr.isEmpty()) ?
                        RepresentativeType.fromName(repTypeStr).getOrElse(RepresentativeType.TEXT) : null ;
                path = Nullsafe.string(XMLUtils.getAttributeByName(valueNode, "path"));
            }

            if (xmlNode.getAttributes().getNamedItem("description") != null) {
                description = xmlNode.getAttributes().getNamedItem("description").getNodeValue();
            } else if ((description = XMLUtils.getChildTextValueByName(xmlNode, "description")) == null) {
                description = "";
            }

            if (xmlNode.getAttributes().getNamedItem("value") != null) {
                value = xmlNode.getAttributes().getNamedItem("value").getNodeValue();
            } else if (valueNode == null) {
                value = "";
            }

            // Without a signature attribute the signature repeats the name child's text.
            if (xmlNode.getAttributes().getNamedItem("signature") != null) {
                signature = xmlNode.getAttributes().getNamedItem("signature").getNodeValue();
            } else if ((signature = XMLUtils.getChildTextValueByName(xmlNode, "name")) == null) {
                signature = "";
            }

            if (xmlNode.getAttributes().getNamedItem("comment") != null) {
                remarks = xmlNode.getAttributes().getNamedItem("comment").getNodeValue();
            } else if ((remarks = XMLUtils.getChildTextValueByName(xmlNode, "comment")) == null) {
                remarks = "";
            }

            // An error attribute wins; otherwise the id of the error child is used, which requires
            // that child to carry an id attribute.
            if (xmlNode.getAttributes().getNamedItem("error") != null) {
                errors = xmlNode.getAttributes().getNamedItem("error").getNodeValue();
            } else if ((errors = idOfChildNamed("error", xmlNode)) == null) {
                errors = "";
            }


            /*
             * Get verdict
             *
             * fail, pass or nothing
             */
            NodeList children = xmlNode.getChildNodes();
            // First pass: the verdict attribute of the first status inside the first execution
            // child, or the value of verdict children met before any execution child; the loop
            // stops at the first execution.
            for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {

                Node child = children.item(childIndex);

                if (child.getNodeName().equals("execution")) {
                    NodeList execChildren = child.getChildNodes();

                    for (int execChildIndex = 0; execChildIndex < execChildren.getLength(); execChildIndex++) {
                        Node execChild = execChildren.item(execChildIndex);

                        if (execChild.getNodeName().equals("status")) {
                            if (execChild.getAttributes().getNamedItem("verdict") != null) {
                                verdict = execChild.getAttributes().getNamedItem("verdict").getNodeValue();
                            }
                            break;
                        }
                    }
                    break;
                } else {
                    if (child.getNodeName().equals("verdict")) {
                        verdict = child.getAttributes().getNamedItem("value").getNodeValue();
                    }
                }
            }

            // Second pass with the same rules for exec-verdict, which overrides the first pass
            // whenever it finds a value, so the execution verdict takes precedence over the
            // specification verdict.
            for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {

                Node child = children.item(childIndex);

                if (child.getNodeName().equals("execution")) {
                    NodeList execChildren = child.getChildNodes();

                    for (int execChildIndex = 0; execChildIndex < execChildren.getLength(); execChildIndex++) {
                        Node execChild = execChildren.item(execChildIndex);

                        if (execChild.getNodeName().equals("status")) {
                            if (execChild.getAttributes().getNamedItem("exec-verdict") != null) {
                                verdict = execChild.getAttributes().getNamedItem("exec-verdict").getNodeValue();
                            }
                            break;
                        }
                    }
                    break;
                } else {
                    if (child.getNodeName().equals("exec-verdict")) {
                        verdict = child.getAttributes().getNamedItem("value").getNodeValue();
                    }
                }
            }

            // An exec-verdict attribute on the node itself beats both passes.
            if (xmlNode.getAttributes().getNamedItem("exec-verdict") != null) {
                verdict = xmlNode.getAttributes().getNamedItem("exec-verdict").getNodeValue();
            }
            // Path precedence: fullpath attribute, then path attribute, then the value child's
            // path attribute.
            if (xmlNode.getAttributes().getNamedItem("path") != null) {
                path = xmlNode.getAttributes().getNamedItem("path").getNodeValue();
            }

            if (xmlNode.getAttributes().getNamedItem("fullpath") != null) {
                path = xmlNode.getAttributes().getNamedItem("fullpath").getNodeValue();
            }

            /*
             * get remarkes
             */

            remarks = "";
            // Remarks are rebuilt from remark children only, replacing anything set above.
            children = xmlNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);

                if ("remark".equals(node.getNodeName())) {

                    String val = "";
                    // An element's own node value is null in DOM, so the text of a remark is taken
                    // from its single child node; remarks with several children are ignored.
                    if (node.getNodeValue() != null) {
                        val = node.getNodeValue();
                    } else if (node.getChildNodes().getLength() == 1) {
                        // Bom Bug rumschleppen ...
                        val = node.getFirstChild().getNodeValue();

                    }
                    // Non-empty remarks are joined with CRLF: remarks "a", "" and "b" give
                    // "a\r\nb".
                    if (val.length() > 0) {
                        if (remarks.length() > 0) {
                            remarks += "\r\n";
                        }

                        remarks += val;
                    }
                }
            }
            // Marks the record as built from a node; the mark ends each TSV line.
            eol = EOL_MARK;
        }

        /*
         * setter to get record from recordstringvalue and make it return it via a record
         */

        void setItem(String item) {

            this.item = item;
        }

        void setNumbering(String numbering) {

            this.numbering = numbering;
        }

        void setName(String name) {

            this.name = name;
        }

        void setId(String id) {

            this.id = id;
        }

        void setValue(Object value) {

            this.value = value;
        }

        void setDescription(String description) {
            this.description = description;
        }

        void setSignature(String signature) {

            this.signature = signature;
        }

        void setRemarks(String remarks) {

            this.remarks = remarks;
        }

        void setReviewComment(String reviewComment) {

            this.reviewComment = reviewComment;
        }

        void setDefectReferences(List<ReferencesWithType> references) {
            defectReferences = references;
        }

        void setSpecReferences(Set<ReferencesWithType> refsVector) {

            // The cast requires callers to pass a LinkedHashSet; any other Set raises a
            // ClassCastException.
            specReferences = (LinkedHashSet<ReferencesWithType>) refsVector;
        }

        void setExecReferences(Set<ReferencesWithType> refsVector) {

            execReferences = (LinkedHashSet<ReferencesWithType>) refsVector;
        }

        void setVerdict(String verdict) {

            this.verdict = verdict;
        }

        void addDefectReferences(ReferencesWithType reference) {
            this.defectReferences.add(reference);
        }

        void addSpecReferences(Node domNode, String nameOfRef) {
            addReferences(specReferences, domNode, nameOfRef);
        }

        void addExecReferences(Node domNode, String nameOfRef) {
            addReferences(execReferences, domNode, nameOfRef);
        }

        /**
         * A type attribute of "0", "1" or "2" selects reference, hyperlink or attachment; any
         * other value adds nothing. Without the attribute the type is guessed from the text,
         * hyperlink first, then file reference, else attachment.
         */
        private void addReferences(Set<ReferencesWithType> refs, Node domNode, String nameOfRef)  {
            if(domNode.getAttributes().getNamedItem("type") != null) {
                String typeLocal = domNode.getAttributes().getNamedItem("type").getNodeValue();

                if(typeLocal.equals("0")) {
                    refs.add(new ReferencesWithType(nameOfRef, ReferencesWithType.ReferencesType.REFERENCE));
                } else if(typeLocal.equals("1")) {
                    refs.add(new ReferencesWithType(nameOfRef, ReferencesWithType.ReferencesType.HYPERLINK));
                } else if( typeLocal.equals("2")) {
                    refs.add(new ReferencesWithType(nameOfRef, ReferencesWithType.ReferencesType.ATTACHMENT));
                }
            }
            else {

                if(ReferenceTypeDecider.isHyperlink(nameOfRef)) {
                    refs.add(new ReferencesWithType(nameOfRef, ReferencesWithType.ReferencesType.HYPERLINK));
                } else if(ReferenceTypeDecider.isFileReference(nameOfRef)) {
                    refs.add(new ReferencesWithType(nameOfRef, ReferencesWithType.ReferencesType.REFERENCE));
                } else {
                    refs.add(new ReferencesWithType(nameOfRef, ReferencesWithType.ReferencesType.ATTACHMENT));
                }
            }
        }

        void setLevel(int level) {

            // The level is kept as a string because it is written as a column.
            this.level = "" + level;
        }

        void setStatus(String status) {

            this.status = status;
        }

        void setPriority(String priority) {

            this.priority = priority;
        }

        void setClassification(String classification) {

            this.classification = classification;
        }

        void setCreated(String created) {

            this.created = created;
        }

        void setVersion(String version) {

            this.version = version;
        }

        void setReps(Vector<Representative> reps) {

            this.reps = reps;
        }

        void setType(int type) {
            this.type = type;
        }

        void setEC(String EC) {

            this.EC = EC;
        }

        void setSpecKeywords(List<String> speckeywords) {
            this.speckeywords = speckeywords;
        }

        void setExecKeywords(List<String> execkeywords) {
            this.execkeywords = execkeywords;
        }

        void setSpecUdfs(List<BasicUDFVO> specUdfs) {
            this.specUdfs = specUdfs;
        }

        void setExecUdfs(List<BasicUDFVO> execUdfs) {
            this.execUdfs = execUdfs;
        }

        void setDefectUdfs(List<BasicUDFVO> defectUdfs) {
            this.defectUdfs = defectUdfs;
        }

        public void setTesterLogin(String testerLogin) {
            this.testerLogin = testerLogin;
        }

        public void setTesterName(String testerName) {
            this.testerName = testerName;
        }

        public void setTesterPK(String testerPK) {
            this.testerPK = testerPK;
        }

        /*
         * Builds the tab separated line of this record
         */
        String getRecord() {
            // Builds one TSV line of twenty columns, each escaped through convertToTsv and
            // separated by tabs, followed by the end-of-line mark and CRLF.
            return (new MtaItemString().convertToTsv(item) + TAB_MARK + new MtaItemString().convertToTsv(level)
                    + TAB_MARK + new MtaItemString().convertToTsv(id) + TAB_MARK + new MtaItemString().convertToTsv(numbering)
                    + TAB_MARK + new MtaItemString().convertToTsv(name) + TAB_MARK + new MtaItemString().convertToTsv(value.toString())
                    + TAB_MARK + new MtaItemString().convertToTsv(description) + TAB_MARK
                    + new MtaItemString().convertToTsv(signature) + TAB_MARK + new MtaItemString().convertToTsv(remarks)
                    + TAB_MARK + new MtaItemString().convertToTsv(errors) + TAB_MARK
                    + new MtaItemString().convertToTsv(verdict) + TAB_MARK + new MtaItemString().convertToTsv(path)
                    + TAB_MARK + new MtaItemString().convertToTsv(status) + TAB_MARK
                    + new MtaItemString().convertToTsv(priority) + TAB_MARK + new MtaItemString().convertToTsv(classification)
                    + TAB_MARK + new MtaItemString().convertToTsv(created) + TAB_MARK + new MtaItemString().convertToTsv(version)
                    + TAB_MARK + new MtaItemString().convertToTsv(testerPK) + TAB_MARK + new MtaItemString().convertToTsv(testerLogin)
                    + TAB_MARK + new MtaItemString().convertToTsv(testerName)
                    + TAB_MARK + eol + "\r\n");
        }

        ITBXRecord getITBXRecord() {
            // The requirements come from the enclosing converter at call time, and phase and
            // advanced content from the overridable hooks, which only step and metaword records
            // fill.
            return new ITBXRecord(item, level, id, numbering, name, value, description, signature,
                    remarks, reviewComment, defectReferences, specReferences, execReferences, errors,
                    verdict, path, status, priority, classification, created, version, reps, EC,
                    testerPK, testerLogin, testerName, type, speckeywords, execkeywords, specUdfs,
                    execUdfs, paramLooped, parentName, defectUdfs, plannedTime, actualTime, MtaConvert.this.requirements,
                    useType, uid, getPhase(), getAdvancedContent(), repType);
        }

        /**
         * Null for all records except steps and metaword calls.
         */
        SequencePhase getPhase() {
            return null;
        }

        AdvancedContent getAdvancedContent() {
            return null;
        }

        public int getUseType() {

            return useType;
        }

        public void setUseType(int useType) {

            this.useType = useType;
        }

        protected void setVerdictFromNode(Node statusNode) {
            if(statusNode != null) {
                // A status node must carry a verdict attribute, otherwise a NullPointerException
                // is raised.
                setVerdictFromString(statusNode
                        .getAttributes().getNamedItem("verdict").getNodeValue());
            }
        }

        protected void setVerdictFromString(String iTBVerdictStr) {
            // Only pass, fail, toverify, blocked and skipped are accepted, in any case and kept as
            // written; any other verdict leaves the one derived by the node constructor.
            if (    "pass".equalsIgnoreCase(iTBVerdictStr) ) {
                setVerdict(iTBVerdictStr);

            } else if ( "fail".equalsIgnoreCase(iTBVerdictStr)) {

                setVerdict(iTBVerdictStr);

            } else if ( "toverify".equalsIgnoreCase(iTBVerdictStr)) {

                setVerdict(iTBVerdictStr);

            } else if ( "blocked".equalsIgnoreCase(iTBVerdictStr)) {

                setVerdict(iTBVerdictStr);

            }else if ( "skipped".equalsIgnoreCase(iTBVerdictStr)) {

                setVerdict(iTBVerdictStr);

            }
        }
    }

    /**
     * Record for a test theme: adds the specification description, references, keywords,
     * user-defined fields, requirements and execution data to the common columns.
     */
    class TestThemeRecord extends TsvRecord {

        TestThemeRecord(Node xmlNode, int level) {
            super(xmlNode);

            /*
             * take description child node of specification node
             */
            Node specNode;
        	String description;
			// The specification's description replaces the description read by the base
			// constructor, or clears it when there is none.
			if ((specNode = XMLUtils.getChildByName(xmlNode, "specification")) == null) {
				description = "";
			} else if ((description = XMLUtils.getChildTextValueByName(specNode, "description")) == null) {
				description = "";
			}
            setDescription(description);

            /*
             * spec references of the node
             */
            Node specReferences = XMLUtils.getChildByName(xmlNode, "spec-references");
            if (specReferences != null) {
                NodeList refNodes = specReferences.getChildNodes();

                for (int i = 0; i < refNodes.getLength(); i++) {
                    Node ref = refNodes.item(i);
                    if (ref.getNodeName().equals("spec-reference")) {
                        // Each spec-reference must have a child node, otherwise getFirstChild
                        // returns null and a NullPointerException follows.
                        String refString = ref.getFirstChild().getNodeValue();
                        addSpecReferences(ref, refString);
                    }
                }
            }

            Node keysNode = XMLUtils.getChildByName(xmlNode, "keywords");
            if (keysNode != null) {
                setSpecKeywords(valuesOfChildrenNamed("keyword", keysNode));
            }

            Node udfsNode = XMLUtils.getChildByName(xmlNode, "UserDefinedFields");
            if(udfsNode != null) {
                Vector<BasicUDFVO> udfs = MtaConvert.getUdfs(udfsNode);
                setSpecUdfs(udfs);
            }
            // Requirements
            Node requirementNode = XMLUtils.getChildByName(xmlNode,"requirements");
            // The shared requirement list is replaced even when the theme has none, so records
            // stored after this theme do not inherit requirements of earlier ones.
            if (requirementNode != null) {
                Vector<RenveliaRequirement> nodeRequirement = MtaConvert.getRequirements(requirementNode);
                setRequirements(nodeRequirement);
            } else {
                setRequirements(new Vector<>());
            }

            Node execReferences = XMLUtils.getChildByName(xmlNode, "exec-references");
            if (execReferences != null) {
                NodeList refNodes = execReferences.getChildNodes();

                for (int i = 0; i < refNodes.getLength(); i++) {
                    Node ref = refNodes.item(i);
                    if (ref.getNodeName().equals("exec-reference")) {
                        String refString = ref.getFirstChild().getNodeValue();
                        addExecReferences(ref, refString);
                    }
                }
            }

            // Level is the recursion depth handed in by reportTestThemeNode.
            setLevel(level);

            // Only a direct execution child is read here, unlike reportTestThemeNode, which also
            // looks inside cycles.
            Node execNode = XMLUtils.getChildByName(xmlNode, "execution");
            if (execNode != null) {
                /*
                 * verdict
                 */
                Node statusNode = XMLUtils.getChildByName(execNode, "status");
                // A valid verdict on the status overrides the verdict chosen by the base
                // constructor.
                setVerdictFromNode(statusNode);

                /*
                 * exec keywords
                 */
                keysNode = XMLUtils.getChildByName(execNode, "keywords");
                if (keysNode != null) {
                    setExecKeywords(valuesOfChildrenNamed("keyword", keysNode));
                }

                /*
                 * exec udfs
                 */
                udfsNode = XMLUtils.getChildByName(execNode, "UserDefinedFields");
                if(udfsNode != null) {
                    Vector<BasicUDFVO> udfs = MtaConvert.getUdfs(udfsNode);
                    setExecUdfs(udfs);
                }

                /*
                 * Planned time
                 */
                Node plannedTimeNode =
                        XMLUtils.getChildByName(execNode, "planned-date");
                // Planned and actual dates are copied as raw text.
                if(plannedTimeNode != null) {
                    if(plannedTimeNode.getTextContent() != null) {
                        setPlannedTime(plannedTimeNode.getTextContent());
                    }
                }
                /***
                 * actual time
                 *
                 */
                Node actualTimeNode = XMLUtils.getChildByName(execNode, "actual-date");
                if(actualTimeNode != null) {
                    if(actualTimeNode.getTextContent() != null) {
                        setActualTime(actualTimeNode.getTextContent());
                    }
                }


            }
        }
    }

    /**
     * Record for a test case set; mirrors the theme record and adds the responsible tester from
     * the execution's owner element.
     */
    class TestCaseRecord extends TsvRecord {

        TestCaseRecord(Node testCaseNode, int level) {
            super(testCaseNode);

            String description = specDescriptionOf(testCaseNode);
            setDescription(description);

            setLevel(level);

            Node keysNode = XMLUtils.getChildByName(testCaseNode, "keywords");
            if(keysNode != null) {
                setSpecKeywords(valuesOfChildrenNamed("keyword", keysNode));
            }

            Node udfsNode = XMLUtils.getChildByName(testCaseNode, "UserDefinedFields");
            if(udfsNode != null) {
                Vector<BasicUDFVO> udfs = MtaConvert.getUdfs(udfsNode);
                setSpecUdfs(udfs);
            }
            // Requirements
            Node requirementNode = XMLUtils.getChildByName(testCaseNode,"requirements");
            if (requirementNode != null) {
                Vector<RenveliaRequirement> nodeRequirement = MtaConvert.getRequirements(requirementNode);
                setRequirements(nodeRequirement);
            } else {
                setRequirements(new Vector<>());
            }

            // Like the theme record, only a direct execution child is used, not one inside a
            // cycle.
            Node execNode = XMLUtils.getChildByName(testCaseNode, "execution");
            if (execNode != null) {

                Node statusNode = XMLUtils.getChildByName(execNode, "status");
                setVerdictFromNode(statusNode);

                Node respNode = XMLUtils.getChildByName(execNode, "owner");
                // A pk attribute requires login and name attributes as well; tester columns are
                // set only for a non-blank pk.
                if (respNode != null && respNode.getAttributes().getNamedItem("pk") != null) {
                    String respPK = respNode.getAttributes().getNamedItem("pk").getNodeValue();
                    String respLogin = respNode.getAttributes().getNamedItem("login").getNodeValue();
                    String respName = respNode.getAttributes().getNamedItem("name").getNodeValue();
                    if(respPK != null && !respPK.trim().equals("")) {
                        setTesterPK(respPK);
                        setTesterLogin(respLogin);
                        setTesterName(respName);
                    }
                }

                /*
                 * exec-keywords
                 */
                keysNode = XMLUtils.getChildByName(execNode, "keywords");
                if (keysNode != null) {
                    setExecKeywords(valuesOfChildrenNamed("keyword", keysNode));
                }

                /*
                 * exec udfs
                 */
                udfsNode = XMLUtils.getChildByName(execNode, "UserDefinedFields");
                if(udfsNode != null) {
                    Vector<BasicUDFVO> udfs = MtaConvert.getUdfs(udfsNode);
                    setExecUdfs(udfs);
                }

                /*
                 * Planned time
                 */
                Node plannedTimeNode =
                        XMLUtils.getChildByName(execNode, "planned-date");
                if(plannedTimeNode != null) {
                    if(plannedTimeNode.getTextContent() != null) {
                        setPlannedTime(plannedTimeNode.getTextContent());
                    }
                }



                /***
                 * actual time
                 *
                 */
                Node actualTimeNode = XMLUtils.getChildByName(execNode, "actual-date");
                if(actualTimeNode != null) {
                    if(actualTimeNode.getTextContent() != null) {
                        setActualTime(actualTimeNode.getTextContent());
                    }
                }

            }

        }

        private String specDescriptionOf(Node xmlNode) {
        	Node specNode = XMLUtils.getChildByName(xmlNode, "specification");
        	// Returns "" when there is no specification or no description.
        	return specNode == null ? "" : Nullsafe.string( XMLUtils.getChildTextValueByName(specNode, "description"));
        }
    }

    /**
     * Record for a test step; its value column is CHECK or FLOW and it carries a sequence phase.
     */
    class StepRecord extends TsvRecord {

        private SequencePhase phase = SequencePhase.TestStep;

        StepRecord(Node xmlNode, int level) {
            super(xmlNode);
            String value;
            String type = XMLUtils.getAttributeByName(xmlNode, "type");
            // Only type "C" in any case means CHECK; missing or other types give FLOW.
            if (type != null && type.equalsIgnoreCase("C")) {
                value = "CHECK";
            } else {
                value = "FLOW";
            }
            setValue(value);

            String phase = XMLUtils.getAttributeByName(xmlNode, "phase");

            // A missing or unknown phase falls back to TestStep through the default passed in.
            setPhase(SequencePhase.valueOf(phase, SequencePhase.TestStep));

            setLevel(level);
            String callId = XMLUtils.getAttributeByName(xmlNode, "call_id");

            // A non-blank call_id replaces the id taken by the base constructor.
            if (callId != null && callId.trim().isEmpty() == false) {
                setId(callId);
            }

            // The remark child's text replaces the joined remarks of the base constructor, or
            // clears them when absent.
            String remarks = XMLUtils.getChildTextValueByName(xmlNode, "remark");
            if (remarks == null) {
                remarks = "";
            }
            setRemarks(remarks);
        }

        void setPhase(SequencePhase phase) {
            this.phase = phase;
        }

        @Override
        SequencePhase getPhase() {
            return phase;
        }

    }

    /**
     * Record for a metaword call; like a step record but with optional advanced content.
     */
    class MetaWordRecord extends TsvRecord {

        private SequencePhase phase = SequencePhase.TestStep;
        private AdvancedContent advancedContent = null;

        MetaWordRecord(Node xmlNode, int level) {
            super(xmlNode);

            String value;
            String type = XMLUtils.getAttributeByName(xmlNode, "type");
            if (type != null && type.equalsIgnoreCase("C")) {
                value = "CHECK";
            } else {
                value = "FLOW";
            }
            setValue(value);

            String phase = XMLUtils.getAttributeByName(xmlNode, "phase");

            setPhase(SequencePhase.valueOf(phase, SequencePhase.TestStep));

            // Advanced content needs the advancedContent child; its type is an attribute,
            // identifier and content are children.
            Element advancedContentNode = XMLUtils.getChildByName(xmlNode, "advancedContent");
            if (advancedContentNode != null) {
                String contentType =
                        XMLUtils.getAttributeByName(advancedContentNode, "contentType");
                String externalIdentifier =
                        XMLUtils.getChildValueByName(advancedContentNode, "externalIdentifier");
                String contentPath = XMLUtils.getChildValueByName(advancedContentNode, "content");

                setAdvancedContent(new AdvancedContent(externalIdentifier, contentPath, contentType));
            }

            setLevel(level);

            String callId = XMLUtils.getAttributeByName(xmlNode, "call_id");

            if (callId != null && callId.trim().isEmpty() == false) {
                setId(callId);
            }
            String mwID = XMLUtils.getAttributeByName(xmlNode, "id");
            // An id attribute of "-1" marks a textual call and replaces CHECK or FLOW in the value
            // column; call_id does not affect this test.
            if ("-1".equals(mwID)) {
                setValue("TEXTUAL");
            }
        }

        void setPhase(SequencePhase phase) {
            this.phase = phase;
        }

        void setAdvancedContent(AdvancedContent advancedContent) {
            this.advancedContent = advancedContent;
        }

        @Override
        SequencePhase getPhase() {
            return phase;
        }

        @Override
        AdvancedContent getAdvancedContent() {
            return advancedContent;
        }
    }

    /**
     * Record for a parameter combination; isExec decides whether keywords and user-defined fields
     * go to the execution or the specification columns.
     */
    class ParCombRecord extends TsvRecord {

        ParCombRecord(Node xmlNode, Node specNode, boolean isExec) {
            super(xmlNode);

            String comment;
            String eComment;

            /*
             * take attributes for record and specific attributes for parCom node
             */

            if ((comment = XMLUtils.getChildTextValueByName(xmlNode, "comment")) == null) {
                // The comment child becomes the description column and the exec-comment child the
                // remarks column.
                comment = "";
            }

            setDescription(comment);

            if ((eComment = XMLUtils.getChildTextValueByName(xmlNode, "exec-comment")) == null) {
                eComment = "";
            }

            // The index attribute becomes the numbering column.
            if (xmlNode.getAttributes().getNamedItem("index") != null) {
                if (xmlNode.getAttributes().getNamedItem("index").getNodeValue() != null) {
                    setNumbering(xmlNode.getAttributes().getNamedItem("index").getNodeValue());
                }
            }

            // A tester-pk attribute requires tester-login and tester-name too; tester columns are
            // set only for a non-blank pk.
            if (xmlNode.getAttributes().getNamedItem("tester-pk")!= null) {
                String testerPK = xmlNode.getAttributes().getNamedItem("tester-pk").getNodeValue();
                String testerLogin = xmlNode.getAttributes().getNamedItem("tester-login").getNodeValue();
                String testerName = xmlNode.getAttributes().getNamedItem("tester-name").getNodeValue();
                if(testerPK != null && !testerPK.trim().equals("")) {
                    setTesterPK(testerPK);
                    setTesterLogin(testerLogin);
                    setTesterName(testerName);
                }
            }

            setRemarks(eComment);

            /* verdict */

            Node verdictNode = XMLUtils.getChildByName(xmlNode, "verdict");
            Node plannedTimeNode = XMLUtils.getChildByName(xmlNode, "planned-time");


            // The verdict child's value overrides the constructor's verdict when it is one of the
            // accepted verdicts.
            if (verdictNode != null && verdictNode.getAttributes().getNamedItem("value") != null) {


                String iTBVerdictStr = verdictNode.getAttributes().getNamedItem("value").getNodeValue();

                // The planned time is read only when a verdict child with a value exists, and then
                // needs a value attribute on planned-time.
                if(plannedTimeNode != null) {
                    String iTBPlannedTimeStr = plannedTimeNode.getAttributes().getNamedItem("value").getNodeValue();
                    setPlannedTime(iTBPlannedTimeStr);
                }

                setVerdictFromString(iTBVerdictStr);

            }
            // Each exec-reference needs a child node, as in the theme record.
            Node execReferences = XMLUtils.getChildByName(xmlNode, "exec-references");
            if (execReferences != null) {
                NodeList refNodes = execReferences.getChildNodes();

                for (int i = 0; i < refNodes.getLength(); i++) {
                    Node ref = refNodes.item(i);
                    if (ref.getNodeName().equals("exec-reference")) {
                        String refString = ref.getFirstChild().getNodeValue();
                        addExecReferences(ref, refString);
                    }
                }
            }

            // Keywords and UDFs
            NodeList parList = xmlNode.getChildNodes();
            for (int j = 0; j < parList.getLength(); j++) {
                Node parNode = parList.item(j);
                if (parNode.getNodeName().equals("keywords")) {
                    List<String> keywords = valuesOfChildrenNamed("keyword", parNode);
                    if (isExec) {
                        setExecKeywords(keywords);
                    } else {
                        setSpecKeywords(keywords);
                    }
                }
                else if (parNode.getNodeName().equals("UserDefinedFields")) {
                    Vector<BasicUDFVO> udfs = MtaConvert.getUdfs(parNode);
                    if (isExec) {
                        setExecUdfs(udfs);
                    } else {
                        setSpecUdfs(udfs);
                    }
                }
                else if (parNode.getNodeName().equals("requirements")) {
                    // Requirement handling also falls back to the enclosing test case's
                    // requirements; see getTestCaseRequirements.
                    getTestCaseRequirements(xmlNode, parNode);
                }
            }


            // For an execution combination the specification counterpart supplies the spec
            // keywords, user-defined fields and requirements; its requirements are set last, so
            // they replace those of the execution node.
            if (isExec && specNode != null) {
                parList = specNode.getChildNodes();
                for (int j = 0; j < parList.getLength(); j++) {
                    Node parNode = parList.item(j);
                    if (parNode.getNodeName().equals("keywords")) {
                        List<String> keywords = valuesOfChildrenNamed("keyword", parNode);
                        setSpecKeywords(keywords);
                    }
                    else if (parNode.getNodeName().equals("UserDefinedFields")) {
                        Vector<BasicUDFVO> udfs = MtaConvert.getUdfs(parNode);
                        setSpecUdfs(udfs);
                    }
                    else if (parNode.getNodeName().equals("requirements")) {
                        getTestCaseRequirements(xmlNode, parNode);
                    }
                }
            }
        }
    }

    /**
     * TsvRecord for a parameter
     *
     */
    class ParamRecord extends TsvRecord {

        /**
         * Node-less record for one parameter; the item column is always "parameter".
         */
        ParamRecord(String name, Object value, int useType, String parentName) {
            super();
            setItem("parameter");
            setName(name);
            setValue(value);
            setUseType(useType);
            setParentName(parentName);
        }

        /**
         * Adds the uid of a parameter listed in the set's data-and-parameter section.
         */
        ParamRecord(String name, Object value, int useType, String parentName, String uid) {
            this(name, value, useType, parentName);
            this.uid = uid;
        }

        /**
         * Used for step parameters; also records the parameter type code.
         */
        ParamRecord(String name, Object value, int type, int useType, String parentName, String uid) {
            this(name, value, useType, parentName);
            setType(type);
            this.uid = uid;
        }
    }

    /**
     * TsvRecord for general errors (error ids)
     *
     */
    class ErrorRecord extends TsvRecord {
        /**
         * Node-less record for one defect reported on a parameter combination.
         */
        ErrorRecord(String id, String name, String title, String status, String priority, String classification,
                    String created, String description, String version, Vector<BasicUDFVO> defectUdfVOs,
                    List<ReferencesWithType> references) {
            super();
            setItem("error-id");
            setId(id);
            setName(name);
            setDescription(description);
            setRemarks(title); // title in remarks
            setStatus(status);
            setPriority(priority);
            setClassification(classification);
            setCreated(created);
            setVersion(version);
            setDefectUdfs(defectUdfVOs);
            setDefectReferences(references);
        }
    }

    /**
     * Class to hold parameter values
     *
     */
    class ParamEntry {

        /**
         * Type codes: UNDEFINED entries hold UNDEF, DIRECT entries hold a value, INSTANCE entries
         * hold a table id or name.
         */
        static final int UNDEFINED = 0;
        static final int DIRECT = 1;
        static final int INSTANCE = 2;
        /**
         * Marker written wherever a parameter has no value.
         */
        static final String UNDEF = "undef.";

        int type;
        /**
         * The current value, replaced by setUndef, setDirect and setInstance together with type.
         */
        Object entry;
        String name;
        /**
         * Text of the value child at construction time; the setters never change it, and
         * findInstanceTable reads it as the nested table id.
         */
        String value;
        Vector<Representative> reps = null;
        String EC = "";
        Node node;
        String parentName = "";
        String uid;
        protected int useType; //the type how the param is used inside a step

        /**
         * Reads name, value text and use type from the node; a null node leaves name and value
         * empty. A present useType attribute must be an integer.
         */
        ParamEntry(Node node) {
            type = UNDEFINED;
            entry = UNDEF;
            this.node = node;
            name = "";
            value = "";
            useType = Parameter.UseType.CALL_BY_VALUE.serial;
            if (node != null) {
                name = node.getAttributes().getNamedItem("name").getNodeValue();
                if ((value = XMLUtils.getChildTextValueByName(node, "value")) == null) {
                    value = "";
                }
                if (node.getAttributes().getNamedItem("useType") == null) {
                    useType = Parameter.UseType.CALL_BY_VALUE.serial;
                } else {

                    String typeOfCallByTC = node.getAttributes().getNamedItem("useType").getNodeValue();

                    useType = new Integer(typeOfCallByTC).intValue();

                }
            }
        }

        /**
         * The uid may be null, which marks a parameter not listed in the data-and-parameter
         * section.
         */
        ParamEntry(Node node, String uid) {
            this(node);
            this.uid = uid;
        }

        public String getUID() {
            return uid;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUndef() {
            type = UNDEFINED;
            entry = UNDEF;
        }

        public void setDirect(Object value) {
            type = DIRECT;
            entry = value;
        }

        public void setInstance(String tableName) {
            type = INSTANCE;
            entry = tableName;
        }

        public void setReps(Vector<Representative> reps) {
            this.reps = reps;
        }

        public Vector<Representative> getReps() {
            return reps;
        }

        public String getEC() {
            return EC;
        }

        public void setEC(String EC) {
            this.EC = EC;
        }

        public Node getNode() {
            return node;
        }

        public int getType() {
            return type;
        }

        public Object getEntry() {
            return entry;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        @Override
        public String toString() {
            // Debug form: type, entry, name, value and use type separated by commas.
            return "" + type + ", " + entry + ", " + name + ", " + value + ", " + useType;
        }

        public int getUseType() {
            return useType;
        }

        public void setUseType(int useType) {
            this.useType = useType;
        }
    }

    /**
     * Descriptor for a parameter combination
     *
     */
    class ParCombDescriptor {
        /**
         * Null when the combination exists only in the specification; then specNode holds the
         * combination node itself.
         */
        private final Node execNode;
        private final String id;
        /**
         * Parameters by name together with paramKeys, which keeps their document order for output
         * and for getComplexRepValue.
         */
        private final Hashtable<String, ParamEntry> parameters;
        private final Vector<String> paramKeys;
        private final Node specNode;

        ParCombDescriptor(Node execNode, Node specNode, String id,
                          Hashtable<String, ParamEntry> parameters, Vector<String> paramKeys) {
            this.execNode = execNode;
            this.id = id;
            this.parameters = parameters;
            this.paramKeys = paramKeys;
            this.specNode = specNode;
        }

        public Node getExecNode() {
            return execNode;
        }

        public String getId() {
            return id;
        }

        public Hashtable<String, ParamEntry> getParameters() {
            return parameters;
        }

        public Vector<String> getParamKeys() {
            return paramKeys;
        }

        public Node getSpecNode() {
            return specNode;
        }
    }

    /**
     * Descriptor for a parameter
     *
     */
    class ParamDescriptor {
        /**
         * One cell of a loop_param table row, as offered to step parameters.
         */
        String instTableName;
        String id;
        Object value;
        String name;
        String parentName = "";

        ParamDescriptor(String instTableName, String paramEntryName, String name, Object value) {
            this.instTableName = instTableName;
            // The id is the loop_param name plus the column name, matched against a step
            // parameter's value text in reportParameter.
            this.id = instTableName + paramEntryName;
            this.value = value;

            this.name = name;
        }

        public String getID() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public String getInstTableName() {
            return instTableName;
        }

        @Override
        public String toString() {
            // RepresentativeValue cells show their name field rather than their own toString.
            return name + ", " + (value instanceof RepresentativeValue ? ((RepresentativeValue)value).name : value);
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }
    }

    /**
     * One open loop level: the loop_param name, its table and the row currently being reported;
     * kept in prevInstTables from outermost to innermost.
     */
    class InstanceTableInfo {
        String name;
        Vector<Vector<ParamEntry>> tableOfInstances;
        int index;

        public InstanceTableInfo(String name, Vector<Vector<ParamEntry>> instanceTable, int index) {
            this.name = name;
            this.tableOfInstances = instanceTable;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public Vector<Vector<ParamEntry>> getInstanceTable() {
            return tableOfInstances;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Collects the text of direct children with the given element name in document order; an empty
     * list when there are none.
     */
    public static List<String> valuesOfChildrenNamed(String name, Node parent) {
        NodeList list = parent.getChildNodes();
        List<String> vals = new ArrayList<>();

        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if (child.getNodeName().equals(name)) {
                vals.add(XMLUtils.getNodeTextValue(child));
            }
        }
        return vals;
    }

    public static String idOfChildNamed(String name, Node parent) {
        Element child = XMLUtils.getChildByName(parent, name);
        // Null when the child is missing; a present child must carry an id attribute.
        return child == null ? null : child.getAttributeNode("id").getNodeValue();
    }

    /**
     * Builds one requirement per requirement child; all six attributes are required, a missing one
     * raises a NullPointerException.
     */
    private static Vector<RenveliaRequirement> getRequirements(Node parent) {
        Vector<RenveliaRequirement> requirementsLocal = new Vector<>();

        NodeList children = parent.getChildNodes();
        for(int k=0;k<children.getLength();k++) {
            Node node = children.item(k);
            if (node.getNodeName().equals("requirement")) {
                String requirementName = node.getAttributes().getNamedItem("name").getNodeValue();
                String requirementID = node.getAttributes().getNamedItem("extended-id").getNodeValue();
                String requirementVersion = node.getAttributes().getNamedItem("version").getNodeValue();
                String requirementowner = node.getAttributes().getNamedItem("owner").getNodeValue();
                String requirementstatus = node.getAttributes().getNamedItem("status").getNodeValue();
                String requirementpriority = node.getAttributes().getNamedItem("priority").getNodeValue();

                RenveliaRequirement requirement = new RenveliaRequirement(requirementName,requirementID,requirementVersion,requirementowner,requirementstatus,requirementpriority);

                requirementsLocal.add(requirement);
            }
        }
        return requirementsLocal;

    }

    /**
     * Sets the shared requirements from a combination's requirements node, falling back to the
     * enclosing test case's own requirements when the node lists none.
     */
    void getTestCaseRequirements(Node xmlNode, Node requirementsNode) {
        Vector<RenveliaRequirement> tcRequirement = MtaConvert.getRequirements(requirementsNode);
        if (tcRequirement.isEmpty()) {
            // The grandparent of a combination node is the test case set when the properties node
            // is a direct child of it; for properties inside a cycle the grandparent is the cycle,
            // so no fallback happens.
            Node parentNode = xmlNode.getParentNode().getParentNode();
            if (parentNode.getNodeName().equals("test-case")) {
                Node requirementNode = XMLUtils.getChildByName(parentNode, "requirements");
                if (requirementNode != null) {
                    tcRequirement = MtaConvert.getRequirements(requirementNode);
                }
            }
        }
        // Set even when empty, so an empty list also replaces earlier requirements.
        setRequirements(tcRequirement);
    }

    private void setRequirements(Vector<RenveliaRequirement> requirements) {
        this.requirements = requirements;
    }

    /**
     * Builds user-defined field objects from UserDefinedField children; label and value attributes
     * are required.
     */
    private static Vector<BasicUDFVO> getUdfs(Node parent) {

        Vector<BasicUDFVO> udfs = new Vector<>();
        NodeList list = parent.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            Node subNode = list.item(i);
            if (subNode.getNodeName().equals("UserDefinedField")) {

                String label = subNode.getAttributes().getNamedItem("label").getNodeValue();
                String value = subNode.getAttributes().getNamedItem("value").getNodeValue();
                BasicUDFVO.UdfType type = BasicUDFVO.UdfType.TEXT;
                boolean mustField = false;

                Node typeNode = subNode.getAttributes().getNamedItem("type");
                Node mustFieldNode = subNode.getAttributes().getNamedItem("mustField");

                if (typeNode != null) {

                    // An unparsable type is logged and the field stays TEXT.
                    try {
                        type = BasicUDFVO.UdfType.getType(typeNode.getNodeValue());
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }

                if (mustFieldNode != null) {

                    try {
                        // parseBoolean does not throw; anything other than "true" in any case
                        // gives false.
                        mustField = Boolean.parseBoolean(mustFieldNode.getNodeValue());
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }

                BasicUDFVO udfVO = new BasicUDFVO(label, value, type, mustField, false);

                // List fields also carry their possible values from possibleValue children.
                if (type == BasicUDFVO.UdfType.LIST) {
                    udfVO.setValues(valuesOfChildrenNamed("possibleValue", subNode));
                }

                udfs.add(udfVO);
            }
        }

        return udfs;
    }
}
