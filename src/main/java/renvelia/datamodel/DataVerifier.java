package renvelia.datamodel;

import de.belsavo.itbmta.document.mtaLogImport.TestCasesSetLogScanner;
import de.belsavo.itbmta.exception.FileInconsistencyException;
import de.belsavo.itbmta.gui.RepresentativeValue;
import de.belsavo.itbmta.gui.TcDataModel;
import de.belsavo.itbmta.gui.tree.Interaction;
import de.belsavo.itbmta.gui.tree.InteractionStep;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.Parameter;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.itbmta.gui.tree.TestCasesSet;
import de.belsavo.util.HtmlUtils;
import de.belsavo.util.functional.Option;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Verifies whether the data in memory matches the data originally parsed from the xml file.
 * Each mismatch is saved as an inconsistence object in memory.
 */
public
class DataVerifier
{
	/**
	 * The list is shared across calls, so inconsistencies from earlier checkForInconsistencies
	 * runs stay in it.
	 */
	final private static Logger logger = Logger.getLogger(DataVerifier.class);
	final private        ResourceBundle bundle;
	final private        TestCasesSetLogScanner scanner;
	final private        List<Inconsistence> inconsistencies;

	public
	DataVerifier(TestCasesSetLogScanner scanner)
	{
		this.bundle = ResourceBundle.getBundle("de.belsavo.itbmta.app.Bundle", Locale.getDefault());
		this.scanner = scanner;
		this.inconsistencies = new LinkedList<>();
	}

	/**
	 * Check for inconsistent data between parent Tree Node and it's associated Xml Node
	 * right after the step is loaded.<br>
	 * @param parentNode the parent TreeNode to be verified
	 * @param parentXml the associated Xml node of the parent node
	 *
	 * @throws FileInconsistencyException File Inconsistency has been detected.
	 */
	private
	void checkStepForInconsistencies(RenveliaTreeNode parentNode, Node parentXml) throws FileInconsistencyException
	{
		// Einzelne Steps/Interaktionen 
		checkParameterForInconsistencies(parentNode,parentXml);
			
		// Both sides are reduced to their first occurrence per id before the counts are compared,
		// so repeated entries do not count twice.
		Vector<InteractionStep> steps = getNotLoopedSteps(parentNode);
		Vector<Node> xSteps = getNotLoopedXmlNodes(scanner.getSteps(parentXml));
		if(xSteps.size() != steps.size())
			throw new FileInconsistencyException(bundle.getString("TcDataModel.error5"));
		// Tree steps and XML steps are paired by position, so both sides must keep the same order.
		for(int i = 0; i < steps.size(); i++) {
			Node xStep = xSteps.get(i);
			InteractionStep step = steps.get(i);
							
			final String stepDescription = HtmlUtils.maybeConvertToPlainText(step.getDescription());
			final String xmlStepDescription = HtmlUtils.maybeConvertToPlainText(scanner.getStepDescription(xStep));
			if(!Objects.equals(stepDescription, xmlStepDescription))
				throw new FileInconsistencyException(bundle.getString("TcDataModel.error5"));
			
			// Recurses into the step so that its own parameters, sub-steps and interactions are
			// checked against the XML step.
			checkStepForInconsistencies(step,xStep);
		}
		
    	Vector<Interaction> interactions = getNotLoopedIas(parentNode);
    	Vector<Node> xInteractions = getNotLoopedXmlNodes(scanner.getInteractions(parentXml));
    	checkIasForInconsistencies(interactions,xInteractions);
	}

	private
	static Vector<Interaction> getNotLoopedIas(RenveliaTreeNode parent)
	{
		Vector<Interaction> interactions = new Vector<>();
		for (RenveliaTreeNode tn : parent.getReportableChildren()) {
			if(tn instanceof Interaction)
				interactions.add((Interaction)tn);
		}
		return getNotLoopedMtaNodes(interactions);
	}

	private
	static Vector<InteractionStep> getNotLoopedSteps(RenveliaTreeNode step)
	{
		Vector<InteractionStep> steps = new Vector<>();
		for (RenveliaTreeNode tn : step.getReportableChildren()) {
			if(tn instanceof InteractionStep)
				steps.add((InteractionStep)tn);
		}
		return getNotLoopedMtaNodes(steps);
	}

	/**
	 * Keeps only the first node of each id, in the original order; for example ids A, B, A, C give
	 * A, B, C.
	 */
	private
	static <T extends RenveliaTreeNode> Vector<T> getNotLoopedMtaNodes(Vector<T> nodes)
	{
	    Set<String> callIds = new HashSet<>();
	    Vector<T> notLoopedNodes = new Vector<>();
	    for(T node : nodes) {
	        if(!callIds.contains(node.getId())) {
	            callIds.add(node.getId());
	            notLoopedNodes.add(node);
	        }
	    }
	    return notLoopedNodes;
	}

	/**
	 * An XML node with no usable id is always kept, so several such nodes each count separately,
	 * unlike the tree side where every node is grouped by its id.
	 */
	private
	static Vector<Node> getNotLoopedXmlNodes(Vector<Node> xNodes)
	{
	    Set<String> callIds = new HashSet<>();
	    Vector<Node> notLoopedIas = new Vector<>();
	    for(Node xIa : xNodes) {
	        Option<String> opId = getCallId(xIa);
	        if(opId.isSome() && !callIds.contains(opId.some())) {
	            callIds.add(opId.some());
	            notLoopedIas.add(xIa);
	        }
	        if(opId.isNone()) {
	            notLoopedIas.add(xIa);
	        }
	    }
	    return notLoopedIas;
	}

	/**
	 * Get the Call-ID of the given NoteXml
	 * @param xCallNode NoteXml of an Interaction or Interaction Step
	 * @return The CallID, if present
	 */
	private
	static Option<String> getCallId(Node xCallNode)
	{
	    final String id = TestCasesSetLogScanner.getAttributeValueByName(xCallNode, "id");
	    // A missing or empty id attribute is treated the same, as no id.
	    if(id == null || id.isEmpty())
	        return Option.none();
	    return Option.some(id);
	}

	private
	void checkIasForInconsistencies(Vector<Interaction> interactions, Vector<Node> xInteractions) throws FileInconsistencyException
	{
		if(xInteractions.size() != interactions.size())
			throw new FileInconsistencyException(bundle.getString("TcDataModel.error5"));
		
		for(int index = 0; index < xInteractions.size(); index++) {
			Node xmlIa = xInteractions.get(index);			
			Interaction ia = interactions.get(index);
				
			// Interaction descriptions are compared after trimming, while step descriptions are
			// compared untrimmed.
			final String iaDescription = HtmlUtils.maybeConvertToPlainText(ia.getDescription()).trim();
			final String xmlDescription = HtmlUtils.maybeConvertToPlainText(scanner.getInteractionDescription(xmlIa)).trim();
			if(!Objects.equals(iaDescription, xmlDescription))
				throw new FileInconsistencyException(bundle.getString("TcDataModel.error5"));
			
			checkParameterForInconsistencies(ia,xmlIa);
		}
	}

	private
	void checkTcForInconsistencies(TestCase inTestCase, Node xmlTestCase) throws FileInconsistencyException
	{
        // Innerhalb eines Tcs
        checkStepForInconsistencies(inTestCase,xmlTestCase);
	}

    /**
     * Checks every test case of the set for inconsistencies
     * 
     * @param tcSet      The tcSet to check
     * @param xTestCases The list of "TESTCASE" elements to check
     * @return The list of detected inconsistencies
     */
    public
    List<Inconsistence> checkForInconsistencies(TestCasesSet tcSet, List<Node> xTestCases)
    {
	    // Each XML test case is checked on its own; a test case not found in tcSet is skipped, and
	    // a failing one adds exactly one entry, then the loop goes on.
	    for(int i = 0; i < xTestCases.size(); i++) {
	        final Node xmlTestCase = xTestCases.get(i);
	        final TestCase testCase = TcDataModel.scanForTestCase(tcSet, scanner.getTestCaseId(xmlTestCase), scanner.getTestCaseUid(xmlTestCase));
	        if(testCase != null) {
	            try {
	                checkTcForInconsistencies(testCase, xmlTestCase);
	            } catch (FileInconsistencyException e) {
	                logger.debug("FileInconsistencyException: ", e);
	                final Inconsistence inconsistence = new Inconsistence.Builder(scanner.getVersion(), scanner.getExecTool())
	                        .setTestCaseSetNr(tcSet.getNumbering())
	                        .setTestCaseSetName(tcSet.getName())
	                        .setTestCaseNr(testCase.getNumbering())
	                        .setTestCaseName(testCase.getLocalName())
	                        .build();
	                inconsistencies.add(inconsistence);
	            }
	        }
	    }
	    // Returns the shared list itself, not a copy.
	    return inconsistencies;
    }
    
    /**
     * Check for inconsistent data between an TreeNode and its associated xml node.
     * The parameter count is checked for every node, the parameter values only
     * for Interaction Steps and Interactions. <br>
     * 
     * @param node The node to get parameter if it is a InteractionStep or Interaction
     * @param xmlNode associated xml node from mta log file
     * @throws FileInconsistencyException File Inconsistency has been detected.
     */
	private
    void checkParameterForInconsistencies(RenveliaTreeNode node, Node xmlNode) throws FileInconsistencyException
    {
		// When the scanner reports isFaultyRenveliaVersion, neither the parameter count nor any
		// value is checked.
		if(scanner.isFaultyRenveliaVersion())
    		return;

		int paramCount = node.getParameterCount();
        Vector<Node> xParams = scanner.getParameters(xmlNode);
        int xPrmCnt = xParams.size();
        if(paramCount != xPrmCnt)
                throw new FileInconsistencyException(bundle.getString("TcDataModel.error5"));
        if(node instanceof InteractionStep || node instanceof Interaction) {
            // After the count check xPrmCnt equals the node's parameter count, so
            // node.getParameter(iter) stays in range.
            for(int iter = 0; iter < xPrmCnt; iter++) {
                final Parameter param = node.getParameter(iter);                        
                String oldValue = 
                    (param.getValue() instanceof RepresentativeValue) 
                        ? ((RepresentativeValue)param.getValue()).name
                        : param.getValue().toString();
				final Parameter.UseType paramUseType = param.getUseType();

                final Node xParam = xParams.get(iter);
                // Interactions read their value through the other getParameterValue overload; the
                // "value" lookup is only kept for steps.
                String value = scanner.getParameterValue(xParam, "value");
                if(node instanceof Interaction)
                	value = scanner.getParameterValue(xParam);
                
                String originValue = scanner.getParameterOriginValue(xParam);
                String firstValue = scanner.getParamFirstValue(xParam);
                final int xmlParamType = scanner.getParameterType(xParam);
                int paramType = param.getType();
				// An origin mismatch fails only when the origin is non-empty, the tree value
				// equals neither the origin nor the first value, and either side has type 1.
				if(!originValue.isEmpty() && 
						 !oldValue.equals(originValue) && 
						 !oldValue.equals(firstValue) &&
						 (xmlParamType == 1 || paramType == 1)) {						
							throw new FileInconsistencyException(bundle.getString("TcDataModel.error5"));
				}
				// Step parameter values of equal length are compared without surrounding white space
				if(node instanceof InteractionStep && value.length() == oldValue.length() ) {
					value = value.trim();
					oldValue = oldValue.trim();		
				}                
				final int xmlParamUseType = scanner.getParameterUseType(xParam);										
				// A value mismatch fails only for type 1 on either side and when either side is
				// CALL_BY_VALUE.
				if(!value.equals(oldValue) && 
					 (xmlParamType == 1 || paramType == 1) &&
					 (paramUseType == Parameter.UseType.CALL_BY_VALUE || Parameter.UseType.fromSerial(xmlParamUseType) == Parameter.UseType.CALL_BY_VALUE)) {						
						throw new FileInconsistencyException(bundle.getString("TcDataModel.error5"));
				}
            }
        }
    }
}
