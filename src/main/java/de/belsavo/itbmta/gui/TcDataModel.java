package de.belsavo.itbmta.gui;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.document.mtaLogImport.MtaLogScanner;
import de.belsavo.itbmta.document.mtaLogImport.TestCasesSetLogScanner;
import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.exception.FileInconsistencyException;
import de.belsavo.itbmta.exception.MtaException;
import de.belsavo.itbmta.gui.tree.Interaction;
import de.belsavo.itbmta.gui.tree.InteractionStep;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.Parameter;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.itbmta.gui.tree.TestCasesSet;
import de.belsavo.itbmta.gui.tree.TimerStatus;
import de.belsavo.itbmta.gui.tree.Verdict;
import de.belsavo.itbmta.mtaconvert.AbstractMtaTreeModel;
import de.belsavo.itbmta.mtaconvert.MtaUserObject;
import de.belsavo.util.XMLUtils;
import de.belsavo.util.gui.JConfirmDialog;

import renvelia.controller.WindowManager;
import renvelia.datamodel.DataVerifier;
import renvelia.datamodel.Inconsistence;
import renvelia.datamodel.ReferenceTypeDecider;
import renvelia.datamodel.ReferencesWithType;
import renvelia.datamodel.RunModeHandler;
import renvelia.datamodel.VerdictTime;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tree data model with the test cases sets, filled from the loaded file and
 * the execution protocols.
 */
public class TcDataModel extends AbstractMtaTreeModel {

	private static final Logger logger = Logger.getLogger(TcDataModel.class);

	private final RequestHandler requestHandler = new RequestHandler();

	/**
	 * single ErrorRefValue Management handling warnings and errors
	 */
	private ErrorRefValueManagement errorRefValueManagement = null;
	/**
	 * Test cases collected by the log scanners during one import, cleared when the import starts.
	 */
	private final List<String> falseTCs = new ArrayList<String>();

	private boolean fileLoaded = false;


	/**
	 * Constructor Also initializes the root node of the tree
	 */
	public TcDataModel() {
		this(true);
	}

	public TcDataModel(boolean withListeners) {
		super();
		root = new RenveliaTreeNode(bundle.getString("TcDataModel.root"));
		errorRefValueManagement = ErrorRefValueManagement.getInstance();
		// Without listeners the model does not react to newFileLoaded events.
		if (withListeners) {
			MtaEventHandler.addListener(requestHandler);
		}
	}

	public final void updateTreeNodesVisibility() {
		root.updateHideExecutedVerdict();
	}

	public RenveliaTreeNode getRoot() {
		return root;
	}

	@Override
	public void clearTree() {
		super.clearTree();
		// Cleared so that isFileLoaded and setCurrent treat the emptied tree as not loaded.
		this.fileLoaded = false;
		root.setRootLabel();
	}

	/**
	 * Tells whether a file has been loaded into the model
	 *
	 * @return true if loading has been completed, false otherwise
	 */
	public boolean isFileLoaded() {
		return this.fileLoaded;
	}

	public void setTCSWarnLimit(int warnLimit){
		// The limit is stored in the shared properties, so it applies to every model.
		MtaProperties.INSTANCE.setWarningLimit(warnLimit);
	}

	public void setCurrent() {
		setCurrent(false);
	}

	public void setCurrent(boolean includeHideVerdict) {
		// Does nothing until a file is loaded.
		if (isFileLoaded()) {
			setCurrent(getRoot(), includeHideVerdict);
		}
	}

	private void setCurrent(RenveliaTreeNode node, boolean includeHideVerdict) {
		node.setCurrent(includeHideVerdict);
		Enumeration<?> children = node.children();
		while (children.hasMoreElements()) {
			setCurrent((RenveliaTreeNode) children.nextElement(), includeHideVerdict);
		}
	}

	public boolean isCurrent() {
		return isCurrent(getRoot());
	}

	private boolean isCurrent(RenveliaTreeNode node) {
		// A node is current only if it and all its descendants are. The walk stops at the first
		// non-current node.
		if (!node.isCurrent()) {
			return false;
		}

		Enumeration<?> children = node.children();
		while (children.hasMoreElements()) {
			RenveliaTreeNode child = (RenveliaTreeNode) children.nextElement();
			if (!isCurrent(child)) {
				return false;
			}
		}
		return true;
	}

	public class ReportToProtocolsLoading {
		private final Set<String> loadedLogs = new HashSet<>();
		private final List<Inconsistence> inconsistencies = new LinkedList<Inconsistence>();

		public Set<String> getLoadedLogs() {
			return this.loadedLogs;
		}

		public List<Inconsistence> getInconsistencies() {
			return this.inconsistencies;
		}
	}

	/**
	 * Imports the execution results from the test cases set log files.
	 *
	 */
	public ReportToProtocolsLoading loadExecutionProtocols(File dir, MtaLogScanner scanner, boolean force) throws MtaException {
		Vector<Node> xmlTcSets = scanner.getTestCasesSets();
		ReportToProtocolsLoading rep = new ReportToProtocolsLoading();
		TestCasesSetLogScanner tcLogScanner = null;
		String lastAdded = null;
		falseTCs.clear();
		/*
		 * Reading & import of execution protocols
		 */
		for (Node xmlTcSet : xmlTcSets) {
			// Reset for each set so that a scanner from the previous set is never reused when this
			// set has no log or fails.
			tcLogScanner = null;
			try {
				File tcsLog = new File(MtaLogScanner.getTestCasesSetLogFile(xmlTcSet));
				// A set without a log file path is skipped, and no log name is recorded for it.
				if (tcsLog.getPath().isEmpty() == false){
					tcLogScanner = new TestCasesSetLogScanner(dir, tcsLog, falseTCs);
					rep.loadedLogs.add(tcsLog.getName());
					lastAdded = tcsLog.getName();
				}
			}
			catch (MtaException mtaE){
				// exceptions without a message are ignored
				if (mtaE.getMessage().length() > 0) {
					// Only an exception with a message aborts the whole import. One without a
					// message leaves the scanner null, and the set is skipped below.
					tcLogScanner = null;
					throw mtaE;
				}
			}
			if (tcLogScanner == null)
				continue;

			TestCasesSet tcSet = scanForTestCaseSet(getRoot(), MtaLogScanner.getNodeId(xmlTcSet));
			List<Inconsistence> inconsist = Collections.emptyList();
			if (tcSet != null) {
				inconsist = loadExecutionFromProtocol(tcSet, xmlTcSet, tcLogScanner, force);
			}
			if (!inconsist.isEmpty()) {
				// lastAdded is the log added in this same pass, because it is only set when a
				// scanner was created. A set with inconsistencies does not count as loaded; its
				// inconsistencies are reported instead.
				rep.loadedLogs.remove(lastAdded);
				rep.inconsistencies.addAll(inconsist);
			}
		}
		// falseTCs is handed to each log scanner and cleared at the start of every import, so only
		// this import's entries are shown. One entry uses the single message; several use the list
		// message.
		if (falseTCs.size() == 1) {
			ResourceBundle resourceBundle = ResourceBundle.getBundle("de.belsavo.itbmta.app.Bundle", Locale.getDefault());
			String msg = MessageFormat.format(resourceBundle.getString("TestCaseSetLogScanner.msg"), falseTCs.get(0));
			JOptionPane.showMessageDialog(null, msg, resourceBundle.getString("warnMessage"), JOptionPane.ERROR_MESSAGE);
		} else if (falseTCs.size() > 1) {
			ResourceBundle resourceBundle = ResourceBundle.getBundle("de.belsavo.itbmta.app.Bundle", Locale.getDefault());
			String msg = MessageFormat.format(resourceBundle.getString("TestCaseSetLogScanner.msg1"), falseTCs);
			JOptionPane.showMessageDialog(null, msg, resourceBundle.getString("warnMessage"),  JOptionPane.ERROR_MESSAGE);
		}


		// This runs for every set found in the tree, including sets whose log was skipped or
		// inconsistent. Verdict time and upward verdict propagation come from the scanner's node
		// data in every case.
		for (int i = 0; i < xmlTcSets.size(); i++) {
			Node xmlTcSet = xmlTcSets.get(i);
			TestCasesSet tcSet = scanForTestCaseSet(getRoot(), MtaLogScanner.getNodeId(xmlTcSet));
			if (tcSet != null) {
				VerdictTime verdictTime = new VerdictTime(MtaLogScanner.getNodeVerdictTime(xmlTcSet));
				tcSet.setVerdictTime(verdictTime);
				tcSet.propagateUp(tcSet.getVerdict().getVerdictString(), false, false);
			}
		}
		// Fired once after all sets are done, not once per set.
		MtaEventHandler.fireLabelChanged(new MtaEvent(""));
		return rep;
	}

	private List<Inconsistence> loadExecutionFromProtocol(TestCasesSet tcSet, Node xmlTcSet, TestCasesSetLogScanner tcLogScanner, boolean force) {
		Vector<Node> xTestCases = tcLogScanner.getTestCases();
		DataVerifier verifier = new DataVerifier(tcLogScanner);
		List<Inconsistence> paramInconsistencies = Collections.emptyList();
		// In VIEW run mode no consistency check runs, and the log values are taken over unchecked.
		if (RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW) {
			paramInconsistencies = verifier.checkForInconsistencies(tcSet, xTestCases);
		}
		// Inconsistencies are returned before any value is written, so the tree stays untouched
		// for this set.
		if (!paramInconsistencies.isEmpty()) {
			return paramInconsistencies;
		}

		try {
			if (xTestCases.size() > 0) {
				// the execution information was yet available ->set the
				// execution values
				setTestCasesValues(tcSet, xTestCases, tcLogScanner, force);
			}
		} catch (FileInconsistencyException e) {
			// Values already taken over for earlier test cases of this set stay in the tree. Only
			// the inconsistency that stopped the import is reported.
			logger.debug(e.getMessage(), e);
			return Collections.singletonList(e.getInconsistence());
		}

		VerdictTime verdictTime = new VerdictTime(MtaLogScanner.getNodeVerdictTime(xmlTcSet));
		tcSet.setVerdictTime(verdictTime);
		// Check changes in the conditions tag
		updateConditionsOnNode(tcSet, xmlTcSet);
		// With force, the set's own verdict, remarks, description, error id text and UDFs are
		// overwritten from the log.
		if (force) {
			tcSet.setVerdictFromXML(MtaLogScanner.getNodeExecVerdict(xmlTcSet));
			tcSet.setRemarks(MtaLogScanner.getNodeComment(xmlTcSet));
			tcSet.setDescription(MtaLogScanner.getNodeSpecComment(xmlTcSet));
			tcSet.setErrorReferencesString(MtaLogScanner.getNodeErrorId(xmlTcSet));
			tcSet.setExecUdfs(tcLogScanner.getNodeExecUdfs(xmlTcSet));

		}
		return Collections.emptyList();
	}

	/**
	 * Reads the test case execution protocol element and takes over all the
	 * found values in the data model.
	 *
	 * @param tcSet
	 *            the test cases set to be filled
	 * @param xTestCases
	 *            the test case nodes of the execution protocol
	 * @param scanner
	 *            the data scanner refering to the execution protocol
	 * @exception FileInconsistencyException
	 *                if the reference file does not correlate with the current
	 *                project
	 */
	private void setTestCasesValues(TestCasesSet tcSet, List<Node> xTestCases, TestCasesSetLogScanner scanner, boolean force) throws FileInconsistencyException {
		// The set's tester is replaced only with force, and only when primary key, login and name
		// are all non-blank. A non-numeric key is logged as a warning and the tester is kept.
		if (force) {
			String testerPK = scanner.getTestCaseSetTesterPK();
			String testerLogin = scanner.getTestCaseSetTesterLogin();
			String testerName = scanner.getTestCaseSetTesterName();
			if ((testerPK != null) && (testerLogin != null)
					&& (testerName != null) && !testerPK.trim().equals("")
					&& !testerLogin.trim().equals("")
					&& !testerName.trim().equals("")) {
				try {
					long pk = Long.parseLong(testerPK);
					tcSet.setTester(new MtaUserObject(pk, testerLogin,
							testerName));
				} catch (NumberFormatException e) {
					logger.warn("parse error", e);
				}
			}
		}

		TestCase testCase = null;
		for (int i = 0; i < xTestCases.size(); i++) {
			Node xmlTestCase = xTestCases.get(i);
			// find the test case
			testCase = scanForTestCase(tcSet, scanner.getTestCaseId(xmlTestCase), scanner.getTestCaseUid(xmlTestCase));

			// A logged test case with no matching id or uid in this set is ignored.
			if (testCase != null) {
				// if the actual tc verdict is CHECK and the verdict imported from the xml is WARN,
				// the actual verdict will be set to WARN
				if (!force && new Verdict(null, "CHECK").equals(testCase.getVerdict()) && new Verdict(null, "WARN").equals(new Verdict(null, scanner.getNodeVerdict(xmlTestCase)))) {
					// This happens only without force. A model CHECK is raised to the logged WARN,
					// after which the model verdict equals the log verdict, so the match check
					// below accepts the test case.
					testCase.setVerdictFromXML("WARN");
				}
				// simple integrity check
				if (force
						|| testCase.getVerdict().equals(
								new Verdict(null, scanner.getNodeVerdict(xmlTestCase)))) {
					// Without force, a test case is only taken over when its model verdict equals
					// the logged one; mismatching test cases are skipped entirely. Only force
					// overwrites verdict, remarks, description, error references and UDFs.
					if (force) {
						testCase.setVerdictFromXML(scanner.getNodeVerdict(xmlTestCase));
						testCase.setRemarks(MtaLogScanner.getNodeComment(xmlTestCase));
						testCase.setDescription(scanner.getNodeSpecComment(xmlTestCase));
						testCase.setErrorReferencesString( MtaLogScanner.getNodeErrorId(xmlTestCase));
						// UDFs
						testCase.setExecUdfs(scanner.getNodeExecUdfs(xmlTestCase));
					}

					long timerValue = new Long(scanner.getNodeDuration(xmlTestCase));
					String timerState = scanner.getNodeTimerState(xmlTestCase);

					// Compared case-insensitively. Any state other than running or paused restores
					// the timer as stopped.
					if (timerState.equalsIgnoreCase("running")) {
						testCase.getTimer().continueState(timerValue, TimerStatus.RUNNING);
					} else if (timerState.equalsIgnoreCase("paused")) {
						testCase.getTimer().continueState(timerValue, TimerStatus.PAUSED);
					} else {
						testCase.getTimer().continueState(timerValue, TimerStatus.STOPPED);
					}

					VerdictTime verdictTime = new VerdictTime(scanner.getNodeVerdictTime(xmlTestCase));
					testCase.setVerdictTime(verdictTime);

					setTester(xmlTestCase, testCase);

					if (force) {
						// set the execution errorreference of the given error id
						Vector<Node> errorIds = MtaLogScanner.getNodeErrorEntries(xmlTestCase);
						for (int j = 0; j < errorIds.size(); j++) {
							Node errIDNode = errorIds.get(j);
							String id = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "id");
							// Stays -1 when the created attribute is missing or empty.
							long created = -1;
							if (TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "created") != null
									&& !TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "created").equals("")) {
								created = Long.parseLong(TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "created"));
							}
							String name = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "name");
							String title = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "title");
							String status = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "status");
							String priority = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "priority");
							String classification = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "classification");
							String description = MtaLogScanner.getNodeCDATAValueByName(errIDNode, "description");
							String version = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "version");

							Vector<BasicUDFVO> defectUdfs = new Vector<BasicUDFVO>();
							Vector<Node> errorIdAttributes = scanner.getNodeErrorAttributeEntries(errIDNode);
							for (int k = 0; k < errorIdAttributes.size(); k++) {
								Node attributeNode = errorIdAttributes.get(k);
								BasicUDFVO.UdfType attributeType = null;
								boolean attributeMustField = false;
								String attributeName = MtaLogScanner.getNodeCDATAValueByName(attributeNode, "attribute-name");
								String attributeValue = MtaLogScanner.getNodeCDATAValueByName(attributeNode, "attribute-value");
								try{
									attributeType = BasicUDFVO.UdfType.getType(scanner.getNodeValueByName(attributeNode, "attribute-type"));
									attributeMustField = new Boolean(scanner.getNodeValueByName(attributeNode, "attribute-mustfield"));
								}
								catch(NumberFormatException e) {}
								// If the type lookup throws NumberFormatException, the type stays
								// null and must-field stays false. Attributes without a name are
								// dropped.
								if (attributeName != null && !attributeName.equals("")) {
									BasicUDFVO defectUdfVO = new BasicUDFVO(attributeName,
											attributeValue,
											attributeType,
											attributeMustField,
											true);
									defectUdfs.add(defectUdfVO);
								}
							}
							ErrorReferenceValue ref
								= new ErrorReferenceValue(created, id,title,name,status,priority,classification,description,version, defectUdfs,getReferences(errIDNode));
							// Every logged error entry of the test case is registered through the
							// shared management. The last argument is true only in VIEW run mode.
							testCase.addErrorReference(errorRefValueManagement.addErrorRefFromScript(ref, testCase, true, RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW));
						}
					}

					// set the execution references
					if (force) {
						// Execution references are replaced, not merged, and keep log order.
						testCase.setExecReferences(new LinkedHashSet<>(10));
						Vector<Node> references = scanner.getReferences(xmlTestCase);
						for (int j = 0; j < references.size(); j++) {
							Node refChild = references.get(j);
							String reference = XMLUtils.getNodeTextValue(refChild);
							testCase.addExecReferences(refChild, reference);
						}
						// import the parameters
						testCase = setTestCaseParameters(testCase, xmlTestCase,	scanner);
					}

					// testCase may now be the clone returned by setTestCaseParameters. Conditions,
					// steps and interactions below therefore go to the node that is actually in
					// the tree.
					updateConditionsOnNode(testCase, xmlTestCase);

					// Set steps
					// grab all steps of this test case and put them into a
					// Vector
					Vector<InteractionStep> steps = new Vector<InteractionStep>();
					// Only direct children count, in tree order. This order is matched by position
					// to the logged steps.
					for (int iS = 0; iS < testCase.getChildCount(); iS++) {
						RenveliaTreeNode tn = (RenveliaTreeNode) testCase.getChildAt( iS);
						if (tn instanceof InteractionStep)
							steps.add((InteractionStep) tn);
					}
					// get steps from the execution protocol
					Vector<Node> xSteps = scanner.getSteps(xmlTestCase);
					if (xSteps.size() > 0) {
						setStepsValues(testCase, steps, xSteps, scanner, force);
					}

					Vector<Interaction> interactions = new Vector<Interaction>();
					for (int iI = 0; iI < testCase.getChildCount(); iI++) {
						RenveliaTreeNode tn = (RenveliaTreeNode) testCase.getChildAt( iI);
						if (tn instanceof Interaction)
							interactions.add((Interaction) tn);
					}
					// Log interactions are only read when the model test case has interactions.
					if (interactions.size() > 0) {
						Vector<Node> xInteractions = scanner.getInteractions(xmlTestCase);
						setInteractionsValues(testCase, interactions, xInteractions, scanner, force);
					}

				}
			}

		}

	}

	private TestCase setTestCaseParameters( TestCase inTestCase,
			Node xmlTestCase, TestCasesSetLogScanner scanner)
			throws FileInconsistencyException {
		TestCase testCase = inTestCase;
		boolean looped = false;
		/* sort log representative parameter in a pair<repName, rep> collection */
		Map<String, Representative> tcParamNameRepFromLog = getTestCaseValuesFromLog( testCase, xmlTestCase, scanner);

		/* construct a pair <path schema, value> for the current test case description */
		Map<String, Object> paramNameValue = new HashMap<String, Object>();
		// Each log name is matched against the model parameters. A name also matches its
		// subparameters, so "p" matches "p.x". Only the first match in parameter order takes the
		// value.
		for (Map.Entry<String, Representative> entry :  tcParamNameRepFromLog.entrySet()) {
			String paramName = entry.getKey();
			int paramCnt = testCase.getParameterCount();
			for (int p = 0; p < paramCnt; p++) {
				Parameter param = testCase.getParameter(p);
				/* case: paramName is equal to the parameter name or if not
				 * is the involved parameter a subparameter (parent of the
				 * param missing, when importing) */
				if (param.getName().startsWith(paramName + ".")
						|| param.getName().equals( paramName)) {
					Representative rep = entry.getValue();
					// Resolution order is: a representative of the parameter with this name, then
					// the parameter's EC, then the logged representative itself after the
					// consistency check.
					Object value = param.getRepresentativeByName(rep);
					// When the logged representative has no name and the parameter has no matching
					// representative, null is stored as the value.
					if (value == null && rep.getName() != null) {
						/* current parameter is not a representative */
						if ( rep.getName().equals( param.getEC())) {
							value = param.getEC();
						} else {
							/* current parameter is not a structure and not an EC */
							Parameter.UseType useType = param.getUseType();
							String oldValue;
							if (param.getValue() != null) {
								// For the comparison, a RepresentativeValue counts by its name,
								// other values by toString, and null as empty.
								oldValue = (param.getValue() instanceof RepresentativeValue) ? ((RepresentativeValue) param.getValue()).name : param.getValue().toString();
							} else {
								oldValue = "";
							}
							// Unless the scanner reports itep3 or the run mode is VIEW, a
							// call-by-value parameter whose current value differs from the logged
							// name stops the import of this set with an inconsistency.
							if (!scanner.isItep3() && RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW
									&& useType == Parameter.UseType.CALL_BY_VALUE && !rep.getName().equals( oldValue)) {

								// If imported parameter values from logfile don't correspond to the represenative object included in the
								// tree model then an inconsistency is reported.
								Inconsistence inconsistence = new Inconsistence.Builder(scanner.getVersion(), scanner.getExecTool())
																.setTestCaseSetNr(inTestCase.getTestCasesSet().getNumbering())
																.setTestCaseSetName(inTestCase.getTestCasesSet().getName())
																.setTestCaseNr(inTestCase.getNumbering())
																.setTestCaseName(inTestCase.getLocalName())
																.build();
								throw new FileInconsistencyException(bundle.getString("TcDataModel.error5"), inconsistence);
							}
							value = rep;
						}
					}
					paramNameValue.put( paramName, value);
					break;
				}
			}
		}

		/* update test case model with the new (probably updated) parameters */
		for (Map.Entry<String, Object> entry : paramNameValue.entrySet()) {
			// The call stands left of the OR so it runs for every entry. With looped first, the
			// first loop hit would short-circuit the OR and the remaining parameters would never
			// be set.
			looped = testCase.setParameterValue(entry.getKey(), entry.getValue(), false, null) || looped;
		}

		/* in case of a LoopCall the parameter modifications have to be assigned to different instances */
		if (looped) {
			// A loop call needs its own instances, so the test case is replaced by a clone.
			// Verdict and tester are copied onto the clone explicitly.
			TestCase clone = testCase.clone();
			clone.setVerdictFromXML(testCase.getVerdict().getVerdictString());
			clone.setTester(testCase.getTester());
			// The clone is inserted at the original's index first, which pushes the original one
			// place down. Only then is the original removed, so the clone ends up at the original
			// position. Callers must use the returned test case, not the one passed in.
			int childIndex = ((RenveliaTreeNode) testCase.getParent()).getIndex(testCase);
			((RenveliaTreeNode) testCase.getParent()).insertNode(clone, childIndex);
			((RenveliaTreeNode) testCase.getParent()).removeNode(testCase);
			clone.calculateInstancesArray();
			testCase = clone;
		}
		return testCase;
	}

	/**
	 * Builds a map from log parameter name to representative. Only entries with a non-blank index
	 * are used, and the index addresses the model parameter of the test case.
	 */
	private static Map<String, Representative> getTestCaseValuesFromLog( TestCase testCase, Node xmlTestCase, TestCasesSetLogScanner scanner) {
		/* find all parameters of the current test case of the log file*/
		Vector<Node> xParams = scanner.getParameters(xmlTestCase);
		int xPrmCnt = xParams.size();
		// Hashtable iteration order is not defined, so callers apply these values in no fixed
		// order.
		Map<String, Representative> tcParamNameRep = new Hashtable<String, Representative>(xPrmCnt);
		/* for all new tc parameters */
		for (int j = 0; j < xPrmCnt; j++) {
			Node xParam = xParams.get(j);

			/* get the index of this parameter (current index of testcase model) */
			String xIndex = TestCasesSetLogScanner.getAttributeValueByName(xParam, "index");
			if (xIndex != null && !xIndex.trim().equals("")) {
				/* is yes: take the parameter attribute by index from the test case */
				Parameter param = testCase.getParameter(Integer.parseInt(xIndex));
				if (param != null) {
					String tcParamName;
					// Subparameters are keyed by their parent name, so all children of one parent
					// share one entry.
					if (param.getParentName() != null && !param.getParentName().isEmpty()) {
						tcParamName = param.getParentName();
					} else {
						tcParamName = param.getName(); // full path name of the parameter
					}
					String xValue = scanner.getParameterValue(xParam, "value");
					String xParentValue = TestCasesSetLogScanner.getAttributeValueByName(xParam, "parent-value");

					/* set the data parameter according to the protocol file protocol */
					if (scanner.getParameterUseType(xParam) == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY.serial) {
						// The confirm status is only taken over for mandatory call-by-reference
						// parameters, and it is set even for entries that lose to an earlier one
						// of the same name.
						param.setConfirmed(scanner.getParameterConfirmStatus(xParam));
					}
					/* check if tcParamName is a pure leaf parameter, than take it as representative */
					Representative rep = tcParamNameRep.get( tcParamName);
					// The first log entry for a name wins, and later entries for the same name do
					// not replace its representative.
					if (rep == null) {
						/* if not check if there is a parent parameter name */
						if (xParentValue != null && !xParentValue.equals("")) {

							// When a parent value is present it becomes the representative. The
							// second flag is true only for type 1.
							int type = Integer.parseInt( TestCasesSetLogScanner.getAttributeValueByName(xParam, "type"));
							if (type != 1) {
								rep = new Representative( xParentValue, false);
							} else {
								rep = new Representative( xParentValue, true);
							}

						} else {
							rep = new Representative( xValue, false);
						}
						tcParamNameRep.put( tcParamName, rep);
					}
				} else {
					logger.error("Detected nonexistant parameter: " + scanner.getParameterValue(xParam, "name"));
				}
			}
		}
		return tcParamNameRep;
	}

	/**
	 * Reads the test case steps execution protocol element and takes over all
	 * the values for each step of the test case into the data model.
	 *
	 * @param tc
	 *            the test case to be deal with
	 * @param steps
	 *            a Vector containing all existing steps to be set
	 * @param xSteps
	 *            a Vector containing all steps nodes of the xml file
	 * @param scanner
	 *            the data scanner refering to the execution protocol
	 */
	@SuppressWarnings("null")
	private void setStepsValues(TestCase tc, Vector<InteractionStep> steps, Vector<Node> xSteps, TestCasesSetLogScanner scanner, boolean force) {

		// Model steps and logged steps are paired by position up to the shorter list, and surplus
		// entries on either side are left untouched. Verdict, time, tester, comment and references
		// are taken over even without force.
		for (int i = 0; i < steps.size() && i < xSteps.size(); i++) {
			// get the step to be set
			InteractionStep step = steps.get(i);
			// get its execution node
			Node stepNode = xSteps.get(i);

			// fill the step's information from node
			step.setVerdictFromXML(scanner.getNodeVerdict(stepNode));
			VerdictTime verdictTime = new VerdictTime(scanner.getNodeVerdictTime(stepNode));
			step.setVerdictTime(verdictTime);
			setTester(stepNode, step);
			step.setRenveliaComment(MtaLogScanner.getNodeComment(stepNode));
			step.setErrorReferencesString(MtaLogScanner.getNodeErrorId(stepNode));

			// set the execution errorreference of the given error id
			Vector<Node> errorIds = MtaLogScanner.getNodeErrorEntries(stepNode);
			for (int j = 0; j < errorIds.size(); j++) {
				Node errIDNode = errorIds.get(j);
				String id = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "id");
				long created = -1;
				if (TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "created") != null
						&& !TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "created").equals("")) {
					created = Long.parseLong(TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "created"));
				}
				String name = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "name");
				String title = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "title");
				String status = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "status");
				String priority = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "priority");
				String classification = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "classification");
				String description = MtaLogScanner.getNodeCDATAValueByName(errIDNode, "description");
				String version = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "version");

				Vector<BasicUDFVO> defectUdfs = new Vector<BasicUDFVO>();
				Vector<Node> errorIdAttributes = scanner.getNodeErrorAttributeEntries(errIDNode);
				for (int k = 0; k < errorIdAttributes.size(); k++) {
					Node attributeNode = errorIdAttributes.get(k);
					BasicUDFVO.UdfType attributeType = null;
					boolean attributeMustField = false;
					String attributeName = MtaLogScanner.getNodeCDATAValueByName(attributeNode, "attribute-name");
					String attributeValue = MtaLogScanner.getNodeCDATAValueByName(attributeNode, "attribute-value");
					try{
						attributeType = BasicUDFVO.UdfType.getType(scanner.getNodeValueByName(attributeNode, "attribute-type"));
						attributeMustField = new Boolean(scanner.getNodeValueByName(attributeNode, "attribute-mustfield"));
					}
					catch(NumberFormatException e){}
					if (attributeName != null && !attributeName.equals("")) {
						BasicUDFVO defectUdfVO = new BasicUDFVO(attributeName,
								attributeValue,
								attributeType,
								attributeMustField,
								true);
						defectUdfs.add(defectUdfVO);
					}
				}

				ErrorReferenceValue ref
					= new ErrorReferenceValue(created, id,title,name,status,priority,classification,description,version, defectUdfs,getReferences(errIDNode));
				// Unlike test case entries, a step's error entry is added only with force or when
				// the test case already uses that error id.
				if (force || tc.isUsedErrorID(ref)) {
					step.addErrorReference(errorRefValueManagement.addErrorRefFromScript(ref, step, true, RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW));
				}
			}

			if (force) {
				step.setDescription(scanner.getStepDescription(stepNode));

				// import the parameters
				Vector<Node> xParams = scanner.getParameters(stepNode);
				int xPrmCnt = xParams.size();
				for (int iter = 0; iter < xPrmCnt; iter++) {
					String value = scanner.getParameterValue(xParams.get(iter), "value");
					// Log parameter n sets model parameter n. An empty reptype keeps the raw
					// string; otherwise the value is parsed as a representative value.
					step.getParameter(iter).setValue(scanner.getParameterValue(xParams.get(iter), "reptype").isEmpty()
							? value : RepresentativeValue.parse(xParams.get(iter), value), -1 );
					/* set the data parameter according to the protocol file protocol */
					if (scanner.getParameterUseType(xParams.get(iter)) == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY.serial) {
						step.getParameter( iter).setConfirmed(scanner.getParameterConfirmStatus(xParams.get(iter)));
					}
				}
			}

			// add the step execution references to the set
			// execution references
			step.setExecReferences(new LinkedHashSet<>(10));
			Vector<Node> references = scanner.getReferences(stepNode);
			for (int j = 0; j < references.size(); j++) {
				Node refChild = references.get(j);
				String reference = XMLUtils.getNodeTextValue(refChild);
				step.addExecReferences(refChild, reference);
			}

			updateConditionsOnNode( step, stepNode);

			Vector<InteractionStep> chSteps = new Vector<InteractionStep>();
			for (int iS = 0; iS < step.getChildCount(); iS++) {
				RenveliaTreeNode tn = (RenveliaTreeNode) step.getChildAt( iS);
				if (tn instanceof InteractionStep)
					chSteps.add((InteractionStep) tn);
			}
			// get steps from the execution protocol
			if (chSteps.size() > 0) {
				// Child steps recurse with the same test case, so error id checks still use the
				// enclosing test case.
				Vector<Node> xChSteps = scanner.getSteps(stepNode);
				setStepsValues(tc, chSteps, xChSteps, scanner, force);
			}

			Vector<Interaction> interactions = new Vector<Interaction>();
			for (int iI = 0; iI < step.getChildCount(); iI++) {
				RenveliaTreeNode tn = (RenveliaTreeNode) step.getChildAt( iI);
				if (tn instanceof Interaction)
					interactions.add((Interaction) tn);
			}
			if (interactions.size() > 0) {
				Vector<Node> xInteractions = scanner.getInteractions(stepNode);
				setInteractionsValues(tc, interactions, xInteractions, scanner, force);
			}

		}
	}

	/**
	 * If there are more Interactions in the Log file than in the loaded file, the first
	 * log Interaction whose name does not match is removed before transferring the values.
	 * @param interactionNodes All Interactions from the Log file
	 * @param interactions  All Interactions from the loaded file
	 * @return  Interaction-Vector cleared up for an extra element if necessary
	 */
	Vector<Node> removeExtraInteractions(Vector<Node> interactionNodes, Vector<Interaction> interactions) {
		// Nothing is removed when the log has the same or fewer interactions, or when every model
		// name matches the leading log names. Surplus trailing log nodes are then ignored through
		// the caller's loop bound.
		if (interactionNodes.size() > interactions.size()) {
			for (int i = 0; i < interactions.size(); i++) {
				// Names are compared position by position, and the first log interaction whose
				// name attribute differs from the model interaction at the same index is taken as
				// the extra one. Example: model [A, B] and log [A, X, B] remove X, giving [A, B].
				// At most one node is removed, and the passed vector itself is changed.
				if (!interactions.get(i).getName().equals(interactionNodes.get(i).getAttributes().getNamedItem("name").getNodeValue())) {
					interactionNodes.remove(interactionNodes.get(i));
					return interactionNodes;
				}
			}
		}
		return interactionNodes;
	}

	/**
	 * Reads the test case interactions execution protocol element and takes over all
	 * the values for each interaction of the specified test case into the data model.
	 *
	 * @param tc
	 *            the test case to be dealt with
	 * @param interactions
	 *            a Vector containing all existing interactions to be set
	 * @param xInteractionNodes
	 *            a Vector containing all interactions nodes of the current test case
	 * @param scanner
	 *            the data scanner refering to the execution protocol
	 */
	private void setInteractionsValues(TestCase tc, Vector<Interaction> interactions, Vector<Node> xInteractionNodes, TestCasesSetLogScanner scanner, boolean force) {
		// Log interactions are first trimmed by at most one extra node and then paired by
		// position, like steps.
		Vector<Node> interactionNodes = removeExtraInteractions(xInteractionNodes, interactions);
		for (int i = 0; i < interactions.size() && i < interactionNodes.size(); i++) {
			// get the Interaction to be set
			Interaction interaction = interactions.get(i);
			// get its execution node
			Node interactionNode = interactionNodes.get(i);

			// fill the interaction's information from node
			interaction.setVerdictFromXML(scanner.getNodeVerdict(interactionNode));
			VerdictTime verdictTime = new VerdictTime(scanner.getNodeVerdictTime(interactionNode));
			interaction.setVerdictTime(verdictTime);
			setTester(interactionNode, interaction);
			interaction.setRemarks(scanner.getInteractionRemark(interactionNode));
			interaction.setRenveliaComment(scanner.getInteractionComment(interactionNode));
			interaction.setErrorReferencesString(MtaLogScanner.getNodeErrorId(interactionNode));

			// set the execution errorreference of the given error id
			Vector<Node> errorIds = MtaLogScanner.getNodeErrorEntries(interactionNode);
			for (int j = 0; j < errorIds.size(); j++) {
				Node errIDNode = errorIds.get(j);
				String id = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "id");
				long created = -1;
				if (TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "created") != null
						&& !TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "created").equals("")) {
					created = Long.parseLong(TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "created"));
				}
				String name = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "name");
				String title = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "title");
				String status = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "status");
				String priority = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "priority");
				String classification = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "classification");
				String description = MtaLogScanner.getNodeCDATAValueByName(errIDNode, "description");
				String version = TestCasesSetLogScanner.getAttributeValueByName(errIDNode, "version");

				Vector<BasicUDFVO> defectUdfs = new Vector<BasicUDFVO>();
				Vector<Node> errorIdAttributes =  scanner.getNodeErrorAttributeEntries(errIDNode);
				for (int k = 0; k < errorIdAttributes.size(); k++) {
					Node attributeNode = errorIdAttributes.get(k);
					BasicUDFVO.UdfType attributeType = null;
					boolean attributeMustField = false;
					String attributeName = MtaLogScanner.getNodeCDATAValueByName(attributeNode, "attribute-name");
					String attributeValue = MtaLogScanner.getNodeCDATAValueByName(attributeNode, "attribute-value");
					try{
						attributeType = BasicUDFVO.UdfType.getType(scanner.getNodeValueByName(attributeNode, "attribute-type"));
						attributeMustField = new Boolean(scanner.getNodeValueByName(attributeNode, "attribute-mustfield"));
					}
					catch(NumberFormatException e) {}
					if (attributeName != null && !attributeName.equals("")){
						BasicUDFVO defectUdfVO = new BasicUDFVO(attributeName,
								attributeValue,
								attributeType,
								attributeMustField,
								true);
						defectUdfs.add(defectUdfVO);
					}
				}
				ErrorReferenceValue ref
					= new ErrorReferenceValue(created, id,title,name,status,priority,classification,description,version, defectUdfs,getReferences(errIDNode));
				if (force || tc.isUsedErrorID(ref)){
					interaction.addErrorReference(errorRefValueManagement.addErrorRefFromScript(ref, interaction, true, RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW));
				}
			}
			if (force) {
				interaction.setDescription(scanner.getInteractionDescription(interactionNode));
				// replace the remarks with those of the execution protocol
				Vector<Node> remarks = scanner.getRemarks(interactionNode);
				// With force, the remark set just above is discarded and rebuilt from the log's
				// remark nodes in order.
				interaction.setRemarks("");
				for (int iR = 0; iR < remarks.size(); iR++) {
					interaction.addRemarks(XMLUtils.getNodeTextValue(remarks.get(iR)));
				}

				// import the parameters
				Vector<Node> xParams = scanner.getParameters(interactionNode);
				int xPrmCnt = xParams.size();
				for (int iter = 0; iter < xPrmCnt; iter++) {
					String value= scanner.getParameterValue(xParams.get(iter));
					interaction.getParameter(iter).setValue(scanner.getParameterValue(xParams.get(iter), "reptype").isEmpty()
							? value : RepresentativeValue.parse(xParams.get(iter), value), -1);
					/* set the data parameter according to the protocol file protocol */
					if (scanner.getParameterUseType(xParams.get(iter)) == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY.serial) {
						interaction.getParameter( iter).setConfirmed(scanner.getParameterConfirmStatus(xParams.get(iter)));
					}
				}
			}
			interaction.setExecReferences(new LinkedHashSet<>(10));
			Vector<Node> references = scanner.getReferences(interactionNode);
			for (int j = 0; j < references.size(); j++) {
				Node refChild = references.get(j);
				String reference = XMLUtils.getNodeTextValue(refChild);
				interaction.addExecReferences(refChild, reference);
			}

			updateConditionsOnNode(interaction, interactionNode);
		}
	}

	private static void updateConditionsOnNode( RenveliaTreeNode treeNode, Node xmlNode) {
		// Pre- and postconditions are handled alike. Each value is registered with the shared
		// conditions management, and then the node's conditions are set from the collected keys.
		Vector<Node> preConditions = TestCasesSetLogScanner.getPreConditions(xmlNode);
		Set<String> pathName = updateConditions(preConditions);
		ConditionsManagement.getInstance().setConditionValue(treeNode.getPreConditions(), pathName);

		Vector<Node> postConditions = TestCasesSetLogScanner.getPostConditions(xmlNode);
		pathName = updateConditions(postConditions);
		ConditionsManagement.getInstance().setConditionValue( treeNode.getPostConditions(), pathName);
	}

	private static Set<String> updateConditions(Vector<Node> conditions) {
		// A set, so duplicate keys collapse to one entry, although addCondition is still called
		// for each of them.
		Set<String> pathName = new HashSet<String>();
		for (int j = 0; j < conditions.size(); j++) {
			Node condition = conditions.get(j);
			// The key is fullpath and name joined with no separator: fullpath "P" and name "n"
			// give "Pn".
			String strPathName = TestCasesSetLogScanner.getAttributeValueByName(condition, "fullpath") + TestCasesSetLogScanner.getAttributeValueByName(condition, "name");
			ConditionsManagement.getInstance().addCondition(strPathName, TestCasesSetLogScanner.getAttributeValueByName(condition, "value"));
			pathName.add(strPathName);
		}
		return pathName;
	}

	private static void setTester( Node node, RenveliaTreeNode mtaTreeNode) {
		String testerPK = TestCasesSetLogScanner.getAttributeValueByName(node, "tester-pk");
		String testerLogin = TestCasesSetLogScanner.getAttributeValueByName(node, "tester-login");
		String testerName =	TestCasesSetLogScanner.getAttributeValueByName(node, "tester-name");
		if ((testerPK != null) && (testerLogin != null) && (testerName != null)
				&& !testerPK.trim().equals("") && !testerLogin.trim().equals("") && !testerName.trim().equals("")) {
			// Unlike the set-level tester, any failure here is caught and logged as an error. A
			// blank attribute leaves the tester unchanged.
			try {
				long pk = Long.parseLong(testerPK);
				mtaTreeNode.setTester(new MtaUserObject(pk, testerLogin, testerName));
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			}
		}
	}

	/**
	 * Scans for a test case set with a given id.
	 *
	 * @param parentTreeNode
	 *            a node having or being an itbmta tree node
	 * @param id
	 *            the id to be searched for
	 * @return the test case set node or null
	 */
	private TestCasesSet scanForTestCaseSet(RenveliaTreeNode parentTreeNode, String id) {
		// The search is depth-first in child order, and the first match wins. The subtree of every
		// child is searched, including children that are non-matching sets.
		for (int i = 0; i < parentTreeNode.getChildCount(); i++) {
			RenveliaTreeNode treeNode = (RenveliaTreeNode) parentTreeNode.getChildAt(i);
			if (treeNode instanceof TestCasesSet) {
				TestCasesSet tcSet = (TestCasesSet) treeNode;
				if (tcSet.getId().equals(id)) {
					// id found
					return tcSet;
				}
			}
			// lets see whether we find it in the substructure of this node
			TestCasesSet childSet;
			if ((childSet = scanForTestCaseSet(treeNode, id)) != null)
				return childSet; // id was found in the subtree
		}
		return null;
	}

	/**
	 * Scans for a test case with a given id or uid.
	 *
	 * @param parentTreeNode
	 *            a node having or being an itbmta tree node
	 * @param id
	 *            the id to be searched for
	 * @param uid
	 *            the uid to be searched for
	 * @return the test case node or null
	 */
	public static TestCase scanForTestCase(TestCasesSet parentTreeNode,
			String id, String uid) {
		// Only direct children are searched. For each child the id is tried before the uid, so an
		// earlier child matching by uid wins over a later one matching by id. A null or empty id
		// or uid is never compared.
		Enumeration<?> children = parentTreeNode.children();
		while (children.hasMoreElements()) {
			RenveliaTreeNode treeNode = (RenveliaTreeNode) children.nextElement();
			if (treeNode instanceof TestCase) {
				TestCase tc = (TestCase) treeNode;
				if (id != null && !id.isEmpty() && tc.getId().equals(id))
					return tc;
				if (uid != null && !uid.isEmpty() && tc.getUid().equals(uid))
					return tc;
			}
		}
		return null;
	}

	/**
	 * Loads a given file with test cases.
	 *
	 * @param file
	 *            file to load
	 * @return error message on failure, null otherwise
	 */
	private String loadFile(File file) {

		try {
			// first loading of data from xml file
			if (!setupData(file)) {
				// A declined load is not an error. Null is returned after announcing that no file
				// is loaded, and fileLoaded stays false.
				MtaEventHandler.fireNoFileLoaded(new MtaEvent(""));
				return null;
			}
			// Set only after setupData succeeded.
			this.fileLoaded = true;
		} catch (MtaException e) {
			return e.getMessage();
		}

		return null;
	}

	private static List<ReferencesWithType> getReferences(Node e) {
		List<ReferencesWithType> result = new ArrayList<ReferencesWithType>();
		// find references deeper in defect
		NodeList errIdChildren = e.getChildNodes();
		for (int i = 0; i < errIdChildren.getLength(); i++) {
			Node errIdChild = errIdChildren.item(i);
			// Both direct defect-reference children and the reference children of a references
			// element are collected, trimmed and kept in document order.
			if (errIdChild.getNodeName().equals("defect-reference")) {
				String reference = XMLUtils.getTrimmedNodeTextValue(errIdChild);
				result.add(new ReferencesWithType(reference, ReferenceTypeDecider.guessTypeOf(reference)));
			}
			if (errIdChild.getNodeName().equals("references")) {
				NodeList defectRefs = errIdChild.getChildNodes();
				for (int defectRefIndex = 0; defectRefIndex < defectRefs.getLength(); defectRefIndex++) {
					Node defectRef =defectRefs.item(defectRefIndex);
					if (defectRef.getNodeName().equals("reference")) {
						String reference = XMLUtils.getTrimmedNodeTextValue(defectRef);
						result.add(new ReferencesWithType(reference, ReferenceTypeDecider.guessTypeOf(reference)));
					}
				}
			}
		}
		return result;
	}

	private class RequestHandler extends MtaAdapter {

		public RequestHandler() {
		}

		@Override
		public void newFileLoaded(MtaEvent e) {
			// Cleared before loading so the model reports no file while the new one loads, or
			// after it has failed.
			TcDataModel.this.fileLoaded = false;
			String loadReply = null;
			File file = (File) e.getSource();
			loadReply = loadFile(file);
			if (loadReply != null) {
				JOptionPane.showMessageDialog( WindowManager.mainWindow(), bundle.getString( "TcDataModel.error6") + "\"" + file.getName() + "\":\r\n" + loadReply, bundle.getString("warnMessage"), JOptionPane.ERROR_MESSAGE);
				// On failure the event is consumed after the dialog, and the absence of a loaded
				// file is announced.
				e.consume();
				MtaEventHandler.fireNoFileLoaded(new MtaEvent(""));
			}
		}
	}

	@Override
	protected boolean handleTooManyTestCasesWarning(File file, int noOfTestCases) {
		// With file checking off, any number of test cases is accepted.
		if(!MtaProperties.INSTANCE.getCheckFile())
			return true;
		if (hasTooManyTestCases(noOfTestCases)) {
			String msg = MessageFormat.format(bundle.getString("TcDataModel.ConfirmDlg"), file.getName(),
					MtaProperties.INSTANCE.getWarningLimit(), noOfTestCases);

			JConfirmDialog dialog = new JConfirmDialog(null, msg, bundle.getString("warnMessage"));
			dialog.setVisible(true);
			// Only an explicit No cancels; any other dialog result continues loading.
			return (dialog.getValue() != JOptionPane.NO_OPTION);
		}
		return true;
	}

	private static boolean hasTooManyTestCases(int noOfTestCases) {
		// The comparison is strictly greater: with a limit of 500, 500 test cases pass and 501
		// warn.
		return (noOfTestCases > MtaProperties.INSTANCE.getWarningLimit());
	}

}
