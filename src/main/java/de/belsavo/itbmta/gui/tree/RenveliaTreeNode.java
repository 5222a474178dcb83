package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.app.VerdictPropagationBehavior;
import de.belsavo.itbmta.document.ITBXRecord;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.exception.EmptyCbrException;
import de.belsavo.itbmta.exception.EmptyFieldException;
import de.belsavo.itbmta.exception.EmptyUdfException;
import de.belsavo.itbmta.exception.TestCaseErrorIDNotFoundException;
import de.belsavo.itbmta.gui.BasicUDFVO;
import de.belsavo.itbmta.gui.ConditionsManagement;
import de.belsavo.itbmta.gui.ErrorRefValueManagement;
import de.belsavo.itbmta.gui.ErrorReferenceValue;
import de.belsavo.itbmta.gui.InstanceValue;
import de.belsavo.itbmta.gui.InstancesArray;
import de.belsavo.itbmta.gui.NavigationFlags;
import de.belsavo.itbmta.gui.Representative;
import de.belsavo.itbmta.gui.RepresentativeValue;
import de.belsavo.itbmta.gui.VerdictPropagationOptions;
import de.belsavo.itbmta.gui.tree.Parameter.UseType;
import de.belsavo.itbmta.mtaconvert.MtaUserObject;
import de.belsavo.util.HtmlUtils;
import de.belsavo.util.Tuple2;
import de.belsavo.util.XMLUtils;
import de.belsavo.util.collection.CollectionUtils;
import de.belsavo.util.functional.Option;
import de.belsavo.util.transfer.richtext.RichTextVO;

import renvelia.controller.Renvelia;
import renvelia.controller.TreeActions;
import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.FileInfoHandler;
import renvelia.datamodel.RenveliaRequirement;
import renvelia.datamodel.ReferenceTypeDecider;
import renvelia.datamodel.ReferencesWithType;
import renvelia.datamodel.SelectedTester;
import renvelia.datamodel.VerdictTime;
import renvelia.gui.Localizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Node for one Test Theme, Test Case Set, Test Case and one child of a Test
 * Case
 * 
 */
public class RenveliaTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(RenveliaTreeNode.class);

	/**
	 * Shared by all nodes: when true, reportErrorId wraps the error-id elements in an error-ids
	 * element and writes an empty error-ids element for a node without error references; when
	 * false neither wrapper is written.
	 */
	static boolean writingSummaryProtocol = false;

	/**
	 * Display text of the node; adaptUserObject builds the Swing user object from it, prefixed
	 * with the path when the ShowPath property is on.
	 */
	private String label = "";
	private String item = "";
	/**
	 * Every s_ field holds the value last saved by setCurrent; isCurrent compares the live field
	 * against it to tell whether the node has unsaved changes.
	 */
	private String s_item;
	private int level = 0;
	private int s_level;
	private String id = "";
	private String s_id;
	private String numbering = "";
	private String s_numbering;
	private String name = "";
	private String s_name;
	private String value = "";
	private String s_value;
	private String description = "";
	private String s_description;
	private String signature = "";
	private String s_signature;

	private String remarks = "";
	private String s_remarks;
	private String reviewComment = "";
	private String s_reviewComment;
	private String renveliaComment = "";
	private String s_renveliaComment;
	/**
	 * The node registers itself with each entry through setUsedIn and deregisters through
	 * removeUsedIn in setErrorReference; the list may also hold imported entries, which
	 * getErrorReferences() leaves out.
	 */
	private List<ErrorReferenceValue> errorReference = new Vector<ErrorReferenceValue>();
	private List<ErrorReferenceValue> s_errorReference = new Vector<ErrorReferenceValue>();
	// Spezifikationsgrundlage;
	private LinkedHashSet<ReferencesWithType> specReferences;
	/**
	 * Execution references in insertion order; addExecReference also forwards new entries to the
	 * test case and to an interaction-step parent, and getExecReferences hands out a copy rather
	 * than this set.
	 */
	private LinkedHashSet<ReferencesWithType> execReferences = new LinkedHashSet<ReferencesWithType>();
	// saved copy of execReferences, used to detect changes
	private LinkedHashSet<ReferencesWithType> s_execReferences = new LinkedHashSet<ReferencesWithType>();
	private Vector<Condition> preConditions = new Vector<Condition>();
	private Vector<Condition> s_preConditions = new Vector<Condition>();
	private Vector<Condition> postConditions = new Vector<Condition>();
	private Vector<Condition> s_postConditions = new Vector<Condition>();
	/**
	 * Path of the node; when the ShowPath property is on and this is non-empty it is shown before
	 * the label.
	 */
	private String path = "";
	/**
	 * Parent used by all upward walks here (propagateUp, getTestCase, getTestCasesSet,
	 * propagatePostConditionsUp, setTimerStatus); it is separate from the Swing parent and has to
	 * be set through setParentNode, as calculateInstancesArray does after inserting clones.
	 */
	private RenveliaTreeNode parentNode = null;
	private String toolTipText = null;
	/**
	 * Current verdict; s_verdict keeps the verdict string saved by setCurrent, and
	 * toggleHide_verdict keeps the verdict taken at the last updateHideExecutedVerdict or
	 * setCurrent(true), which hasOriginallyExecutedVerdict reads.
	 */
	private final Verdict verdict = new Verdict(this);
	private final Verdict s_verdict = new Verdict(this);
	private Verdict toggleHide_verdict = new Verdict(this);

	// Strings for Indenting
	String indentString;

	private MtaUserObject tester;

	/**
	 * Log file, buffer and indentation of the current report run; report() sets them before
	 * reportNodeContents, and reportChildren(int) hands this node's file and buffer on to the
	 * children.
	 */
	private File logFile;
	private StringBuffer reportBuffer;
	private int indent;

	/* protected so subclasses can create copies */
	protected RenveliaTreeNode(RenveliaTreeNode mtaTreeNode) {
		// Starts from the source's user object and takes over all fields by reference through
		// updateFrom, then fills this node's own parameter lists with copy() of each source entry,
		// so the copy holds its own parameter lists while the other lists and sets stay shared
		// with the source.
		this(mtaTreeNode.getUserObject());
		updateFrom(mtaTreeNode);
		/* Parameter lists need to be deep copied */
		parameters.clear();
		for (int i = 0; i < mtaTreeNode.parameters.size(); i++)
			parameters.add(mtaTreeNode.parameters.get(i).copy());
		s_parameters.clear();
		for (int i = 0; i < mtaTreeNode.s_parameters.size(); i++)
			s_parameters.add(mtaTreeNode.s_parameters.get(i).copy());
	}

	/**
	 * Narrows the Swing user object to String; a non-String user object set through the Swing
	 * setter would make this cast fail.
	 */
	@Override
	public String getUserObject() {
		return (String) super.getUserObject();
	}

	public void insertNode(RenveliaTreeNode newChild, int childIndex) {
		// Keeps visibleAndHiddenChildren in step with the Swing child list once hiding has
		// started, inserting at the same index in both lists; adding through the plain Swing
		// methods would leave the full list without the new child.
		super.insert(newChild, childIndex);
		if (visibleAndHiddenChildren != null) {
			visibleAndHiddenChildren.add(childIndex, newChild);
		}
	}

	public void removeNode(RenveliaTreeNode child) {
		// Removes the child from both lists by identity, so it works even when the child is
		// currently hidden and absent from the Swing list.
		super.remove(child);
		if (visibleAndHiddenChildren != null) {
			visibleAndHiddenChildren.remove(child);
		}
	}

	public void removeNode(int childIndex) {
		// The index is applied to both lists, so it has to denote the same child in the Swing list
		// and in visibleAndHiddenChildren.
		super.remove(childIndex);
		if (visibleAndHiddenChildren != null) {
			visibleAndHiddenChildren.remove(childIndex);
		}
	}

	/*
	 * Takes over the fields of the given node; lists and sets are shared, not
	 * copied.
	 */
	protected void updateFrom(RenveliaTreeNode mtaTreeNode) {
		// The verdict objects, parameters, plannedTime, actualTime, requirements, timer status,
		// relevance cache and visibleAndHiddenChildren are not taken over, so after this call
		// those keep the values this node already had.
		path = mtaTreeNode.path;
		label = mtaTreeNode.label;
		item = mtaTreeNode.item;
		s_item = mtaTreeNode.s_item;
		level = mtaTreeNode.level;
		s_level = mtaTreeNode.s_level;
		id = mtaTreeNode.id;
		s_id = mtaTreeNode.s_id;
		uid = mtaTreeNode.uid;
		s_uid = mtaTreeNode.s_uid;
		numbering = mtaTreeNode.numbering;
		s_numbering = mtaTreeNode.s_numbering;
		name = mtaTreeNode.name;
		s_name = mtaTreeNode.s_name;
		value = mtaTreeNode.value;
		s_value = mtaTreeNode.s_value;
		description = mtaTreeNode.description;
		s_description = mtaTreeNode.s_description;
		signature = mtaTreeNode.signature;
		s_signature = mtaTreeNode.s_signature;
		remarks = mtaTreeNode.remarks;
		s_remarks = mtaTreeNode.s_remarks;
		reviewComment = mtaTreeNode.reviewComment;
		s_reviewComment = mtaTreeNode.s_reviewComment;
		renveliaComment = mtaTreeNode.renveliaComment;
		s_renveliaComment = mtaTreeNode.s_renveliaComment;
		errorReference = mtaTreeNode.errorReference;
		s_errorReference = mtaTreeNode.s_errorReference;
		specReferences = mtaTreeNode.specReferences;
		execReferences = mtaTreeNode.execReferences;
		s_execReferences = mtaTreeNode.s_execReferences;
		preConditions = mtaTreeNode.preConditions;
		s_preConditions = mtaTreeNode.s_preConditions;
		postConditions = mtaTreeNode.postConditions;
		s_postConditions = mtaTreeNode.s_postConditions;
		parentNode = mtaTreeNode.parentNode;
		toolTipText = mtaTreeNode.toolTipText;
		indentString = mtaTreeNode.indentString;
		tester = mtaTreeNode.tester;
		logFile = mtaTreeNode.logFile;
		reportBuffer = mtaTreeNode.reportBuffer;
		indent = mtaTreeNode.indent;
		specKeywords = mtaTreeNode.specKeywords;
		execKeywords = mtaTreeNode.execKeywords;
		specUdfs = mtaTreeNode.specUdfs;
		execUdfs = mtaTreeNode.execUdfs;
		defectUdfs = mtaTreeNode.defectUdfs;
	}

	/**
	 * @param label
	 *            the name of the node
	 */
	public RenveliaTreeNode(String label) {
		// The Swing user object starts as the label; adaptUserObject cannot add a prefix yet
		// because path is still the empty string at this point, so the user object stays equal to
		// the label.
		super(label);
		this.label = label;
		adaptUserObject();
	}

	protected RenveliaTreeNode(String item, ITBXRecord record) {
		// The item argument only becomes the label and user object; the item field itself is read
		// from the record's ITEM value right after.
		this(item);
		this.item = record.getString("ITEM");

		// LEVEL is parsed as a decimal integer, so a missing or non-numeric LEVEL value makes
		// construction fail with an exception.
		this.level = new Integer(record.getString("LEVEL"));
		this.id = record.getString("ID");
		this.uid = record.getString("UID");
		this.numbering = record.getString("NUMBERING");
		this.name = record.getString("NAME");
		this.value = (String) record.getValue();
		this.description = record.getString("DESCRIPTION");
		this.signature = record.getString("SIGNATURE");
		this.remarks = record.getString("REMARKS");
		this.reviewComment = record.getString("REVIEW_COMMENT");
		String[] errorReferences = record.getString("ERRORS").split(",");
		// Error references always start as an empty list here, whatever the ERRORS value contains.
		this.errorReference = new Vector<ErrorReferenceValue>();
		for (String errorRef : errorReferences) {
			if (errorRef.length() > 0) {
				logger.debug("Problem with generics: MtaTreeNode: 189");
			}
		}
		// The rank is read before setVerdict so that updateFileInfo can move one count from the
		// old rank to the new rank in FileInfoHandler.
		int originalVerdict = verdict.getRank();
		verdict.setVerdict(record.getString("VERDICT"));// Initialisierung
		updateFileInfo(originalVerdict);
		// fuer Hide executed Verdict	
		toggleHide_verdict.setVerdict(record.getString("VERDICT"));// Initialisierung
		
		// The record has to return LinkedHashSet instances for both reference keys, otherwise
		// these casts fail; the sets are stored as returned, not copied.
		@SuppressWarnings("unchecked")
		LinkedHashSet<ReferencesWithType> set = (LinkedHashSet<ReferencesWithType>) record
				.getRefsSet("SPEC_REFERENCES");
		this.specReferences = set;
		@SuppressWarnings("unchecked")
		LinkedHashSet<ReferencesWithType> execSet = (LinkedHashSet<ReferencesWithType>) record
				.getRefsSet("EXEC_REFERENCES");
		this.execReferences = execSet;
		this.path = record.getString("PATH");
		// Conditions start empty and no tester is assigned; conditions are added later through
		// addPreConditions and addPostConditions.
		preConditions = new Vector<Condition>();
		postConditions = new Vector<Condition>();
		this.tester = null;
		
		specKeywords = record.getSpecKeywords();
		execKeywords = record.getExecKeywords();

		specUdfs = record.getSpecUdfs();
		execUdfs = record.getExecUdfs();
		defectUdfs = record.getDefectUdfs();

		plannedTime = record.getPlannedTime();
		actualTime = record.getActualTime();
		requirements = record.getRequirements();
	}

	// get the planned time
	public String getPlannedTime() {
		return this.plannedTime;
	}

	// get the actual time
	public String getActualTime() {
		return this.actualTime;
	}

	// set the actual time
	public void setActualTime(String actualTime) {
		this.actualTime = actualTime;
	}

	public String getToolTipText() {
		return this.toolTipText;
	}

	public void setToolTipText(String text) {
		this.toolTipText = text;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getItem() {
		return this.item;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getLevel() {
		return this.level;
	}

	public String getId() {
		return this.id;
	}

	public String getUid() {
		return this.uid;
	}

	public String getNumbering() {
		return this.numbering;
	}

	public String getName() {
		return this.name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public String getValue() {
		return this.value;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public String getSignature() {
		return this.signature;
	}

	public void setPreConditions(Vector<Condition> preConditions) {
		this.preConditions = preConditions;
	}

	/**
	 * Returns the live list, so changes by the caller show up in this node.
	 */
	public List<RenveliaRequirement> getRequirement() {
		return requirements;
	}

	public void addPreConditions(String condPath, String name, String condValue, String desc) {
		this.preConditions.add(new Condition(condPath, name, condValue, desc));
	}

	public Vector<Condition> getPreConditions() {
		return this.preConditions;
	}

	public void setPostConditions(Vector<Condition> postConditions) {
		this.postConditions = postConditions;
	}

	public void addPostConditions(String condPath, String name, String condValue, String desc) {
		this.postConditions.add(new Condition(condPath, name, condValue, desc));
	}

	public Vector<Condition> getPostConditions() {
		return this.postConditions;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * Joins with CRLF only between entries: remarks "a" plus "b" gives "a\r\nb", while an empty
	 * remarks string simply becomes "b".
	 */
	public void addRemarks(String remarksToAdd) {
		if (!this.remarks.equals("")) {
			this.remarks += "\r\n";
		}
		this.remarks += remarksToAdd;
	}

	public String getRemarks() {
		return this.remarks;
	}

	public String getReviewComment() {
		return this.reviewComment;
	}

	public String getRenveliaComment() {
		return this.renveliaComment;
	}

	public void setRenveliaComment(String comment) {
		this.renveliaComment = comment;
	}

	public void setErrorReference(List<ErrorReferenceValue> errorReference) {
		// Public callers always keep ignored imported references; only removeErrorIds drops them
		// by passing false.
		setErrorReference(errorReference, true);
	}

	private void setErrorReference(List<ErrorReferenceValue> errorReference, boolean reAddIgnored) {
		// Copies the incoming list so the caller's list is not kept, deregisters this node from
		// every old entry, keeps imported old entries that are not in the new list when the
		// IgnoreFormerDefects property is on and reAddIgnored is true, then registers the node
		// with every entry. Example: old [A imported, B], new [C], property on gives [C, A]; with
		// the property off the result is [C], and B no longer lists this node.
		List<ErrorReferenceValue> newReferences = new ArrayList<ErrorReferenceValue>(errorReference);
		// remove self as source of all ErrorIds
		for (ErrorReferenceValue defect : this.errorReference) {
			defect.removeUsedIn(Collections.singletonList(this));
		}
		// imported ErrorIds that are ignored stay referenced
		if (MtaProperties.INSTANCE.getIgnoreFormerDefects() && reAddIgnored) {
			for (ErrorReferenceValue defect : this.errorReference) {
				if (defect.isImported() && !newReferences.contains(defect)) {
					newReferences.add(defect);
				}
			}
		}
		this.errorReference = newReferences;
		for (ErrorReferenceValue defect : newReferences) {
			defect.setUsedIn(this);
		}
	}

	public void setErrorReferencesString(String errorRefString) { // errorRef
		// = "1-,2-,3-,"
		String[] errorReferences = errorRefString.split(",");
		Vector<ErrorReferenceValue> errRef = new Vector<ErrorReferenceValue>();

		for (int j = 0; j < errorReferences.length; j++) {
			if (errorReferences[j].trim().length() > 0) {
				errRef.add(
						new ErrorReferenceValue(-1L, "", errorReferences[j].trim(), "", "", "", "", null, null, null));
			}
		}

		setErrorReference(errRef);
	}

	public void addErrorReference(ErrorReferenceValue errorReferenceLocal) {
		// Appends without checking for duplicates, so adding the same reference twice lists it
		// twice.
		this.errorReference.add(errorReferenceLocal);
		errorReferenceLocal.setUsedIn(this);
	}

	public void addErrorReferences(Collection<ErrorReferenceValue> references) {
		errorReference.addAll(references);
		for (ErrorReferenceValue reference : references) {
			reference.setUsedIn(this);
		}
	}

	public List<ErrorReferenceValue> getErrorReferences() {
		return getErrorReferences(false);
	}

	public List<ErrorReferenceValue> getErrorReferences(boolean includeIgnored) {
		// Builds a fresh list that skips null entries and, unless includeIgnored is true, imported
		// entries; changes to the result do not affect the node.
		List<ErrorReferenceValue> result = new ArrayList<ErrorReferenceValue>(errorReference.size());
		for (ErrorReferenceValue defect : errorReference) {
			if (defect != null && (includeIgnored || !defect.isImported())) {
				result.add(defect);
			}
		}
		return result;
	}

	public boolean replaceErrorReference(ErrorReferenceValue oldRef, ErrorReferenceValue newRef) {
		// Compares with equals and handles only the first match; the replacement is appended at
		// the end of the list rather than at the old position, and false is returned with no
		// change when oldRef is absent.
		for (int i = 0; i < errorReference.size(); i++) {
			if (errorReference.get(i).equals(oldRef)) {
				errorReference.remove(i);
				errorReference.add(newRef);
				newRef.setUsedIn(this);
				return true;
			}
		}
		return false;
	}

	/**
	 * The given set must be a LinkedHashSet or the cast fails; it is stored as given, not copied.
	 */
	@SuppressWarnings("unchecked")
	public void setSpecReferences(Set<ReferencesWithType> references) {
		this.specReferences = (LinkedHashSet<ReferencesWithType>) references;
	}

	public void addSpecReferences(ReferencesWithType references) {
		// specReferences has no initial value, so on a node built from a label alone this needs a
		// set assigned first through the record constructor or setSpecReferences.
		this.specReferences.add(references);
	}

	public LinkedHashSet<ReferencesWithType> getSpecReferences() {
		return specReferences != null ? new LinkedHashSet<ReferencesWithType>(specReferences) : null;
	}

	public void setExecReferences(Set<ReferencesWithType> references) {
		this.execReferences = (LinkedHashSet<ReferencesWithType>) references;
	}

	public void addExecReference(ReferencesWithType reference) {
		// The contains check keeps duplicates out and stops forwarding once a reference is already
		// present.
		if (!execReferences.contains(reference)) {
			addNewExecReference(reference);
		}
	}

	private void addNewExecReference(ReferencesWithType reference) {
		// Besides this node, the reference goes to the enclosing test case and, when the parent is
		// an InteractionStep, to that parent; getTestCase returns null for test themes and test
		// case sets, so this path expects a node that is or sits in a test case.
		execReferences.add(reference);
		getTestCase().addExecReference(reference);
		if (parentIsInteractionStep()) {
			getParentNode().addExecReference(reference);
		}
	}

	private boolean parentIsInteractionStep() {
		return getParentNode() instanceof InteractionStep;
	}

	public void addExecReferences(Node domNode, String nameOfRef) {
		// A DOM element with a type attribute is read as typed; without one the reference type is
		// guessed from the reference name by ReferenceTypeDecider.
		if (exportHasTypedReferences(domNode)) {
			String type = getReferenceTypeFrom(domNode);
			addExecReferencesForTypedExports(nameOfRef, type);
		} else {
			addExecReferencesForUntypedExports(nameOfRef);
		}
	}

	private static boolean exportHasTypedReferences(Node domNode) {
		return domNode.getAttributes().getNamedItem("type") != null;
	}

	private static String getReferenceTypeFrom(Node domNode) {
		return domNode.getAttributes().getNamedItem("type").getNodeValue();
	}

	private void addExecReferencesForTypedExports(String nameOfRef, String type) {
		// Maps "0" to REFERENCE, "1" to HYPERLINK and "2" to ATTACHMENT, the same numbers
		// reportReferences writes; any other type value adds nothing.
		if (type.equals("0")) {
			addExecReference(asReference(nameOfRef));
		} else if (type.equals("1")) {
			addExecReference(asHyperlink(nameOfRef));
		} else if (type.equals("2")) {
			addExecReference(asAttachment(nameOfRef));
		}
	}

	private void addExecReferencesForUntypedExports(String nameOfRef) {
		addExecReference(new ReferencesWithType(nameOfRef, ReferenceTypeDecider.guessTypeOf(nameOfRef)));
	}

	private static ReferencesWithType asReference(String nameOfRef) {
		return new ReferencesWithType(nameOfRef, ReferencesWithType.ReferencesType.REFERENCE);
	}

	private static ReferencesWithType asHyperlink(String nameOfRef) {
		return new ReferencesWithType(nameOfRef, ReferencesWithType.ReferencesType.HYPERLINK);
	}

	private static ReferencesWithType asAttachment(String nameOfRef) {
		return new ReferencesWithType(nameOfRef, ReferencesWithType.ReferencesType.ATTACHMENT);
	}

	public LinkedHashSet<ReferencesWithType> getExecReferences() {
		return execReferences != null ? new LinkedHashSet<ReferencesWithType>(execReferences) : null;
	}

	public void removeExecReference(ReferencesWithType ref) {
		removeExecReference(ref, false);
	}

	protected void removeExecReference(ReferencesWithType ref, boolean silent) {
		// Removes only from this node; the test case and parents that received the reference
		// through addNewExecReference keep it.
		execReferences.remove(ref);
	}

	protected void removeExecReferenceHere(ReferencesWithType ref) {
		execReferences.remove(ref);
	}

	protected boolean childHasReference(ReferencesWithType ref) {
		// Returns false unless this node holds ref itself; the recursive call has the same
		// precondition for the child, so the result is true exactly when this node and at least
		// one direct child both hold ref.
		if (!getExecReferences().contains(ref))
			return false;
		boolean childHasRef = false;
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			childHasRef = childHasRef || (((RenveliaTreeNode) getChildAt(i)).getExecReferences().contains(ref)
					|| ((RenveliaTreeNode) getChildAt(i)).childHasReference(ref));
			if (childHasRef)
				return true;
		}
		return childHasRef;
	}

	public void setPathInfo(String path) {
		this.path = path;
	}

	public String getPathInfo() {
		return this.path;
	}

	public void setParentNode(RenveliaTreeNode parent) {
		this.parentNode = parent;
	}

	public RenveliaTreeNode getParentNode() {
		return this.parentNode;
	}

	public void restoreVerdict() throws TestCaseErrorIDNotFoundException, EmptyFieldException {
		// Sets this node to the localized undefined verdict, clears every descendant, then
		// recomputes this node and its ancestors from their children with postconditions updated,
		// recounts verdicts over the whole tree from the root and asks the view to reselect.
		verdict.setVerdict(bundle.getString("verdict.undefined"), false, true);
		propagateRestoreDown();
		propagateUp(verdict.getVerdictString(), true, false);
		FileInfoHandler.countVerdicts((RenveliaTreeNode) getRoot());
		MtaEventHandler.fireItemReSelect(new MtaEvent(this));
	}

	protected void propagateRestoreDown() throws TestCaseErrorIDNotFoundException, EmptyFieldException {
		// Walks the Swing children depth first; updateFileInfo is not called for these nodes,
		// which is why restoreVerdict recounts all verdicts afterwards.
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				RenveliaTreeNode childNode = (RenveliaTreeNode) children.get(i);
				childNode.verdict.setVerdict(bundle.getString("verdict.undefined"), false, true);
				childNode.propagateRestoreDown();
			}
		}
	}

	/**
	 * Sets the verdict of this node, propagating it if configured.
	 * 
	 * @param setCompound
	 *            a node with children is only set when this is true
	 * @return false if nothing was set
	 */
	public boolean setVerdict(PropagationOptionsRetriever propagationOptionsRetriever, MtaUserObject tester,
			String newVerdict, boolean setCompound, boolean setByUser)
			throws TestCaseErrorIDNotFoundException, EmptyCbrException, EmptyUdfException {
		// A null or empty verdict changes nothing and returns false.
		if (newVerdict == null || newVerdict.length() == 0) {
			return false;
		}
		// set for FAIL too: a former call that returned early or threw has not restored it
		Verdict.allowCheckForDefect = newVerdict.equalsIgnoreCase(bundle.getString("verdict.FAIL"));

		// A leaf is always set; a node with children only when setCompound is true. The parameter,
		// UDF and, for FAIL, error ID checks run first and can throw, in which case no verdict is
		// changed.
		if (setCompound || isLeaf()) {
			verdict.checkConstrainParam(setByUser, newVerdict);
			verdict.checkConstrainUDF(setByUser, newVerdict);
			if (newVerdict.equalsIgnoreCase(bundle.getString("verdict.FAIL"))) {
				verdict.checkConstrainErrorIDByFail(setByUser);
			}
			// With propagation on, the configured behaviour decides how the verdict spreads down
			// the tree; setByUser is passed both as initiatedByUser and setByUser for this
			// top-level call.
			if (MtaProperties.INSTANCE.getPropagate()) {
				Option<VerdictPropagationOptions> verdictPropagationOption = VerdictPropagationBehavior
						.byConfigValueOrDefault(MtaProperties.INSTANCE.getVerdictPropagationBehavior())
						.verdictPropagationOption;
				setVerdictRecursively(propagationOptionsRetriever, tester, newVerdict, verdictPropagationOption,
						setByUser, setByUser);
			} else {
				// Without propagation only this node changes, and a FAIL or PASS verdict turns all
				// its postconditions false or true.
				setVerdictInternal(tester, newVerdict, setByUser, setByUser);
				if (newVerdict.equals(Verdict.FAIL)) {
					setAllPostConditionsFalse();
				}
				if (newVerdict.equals(Verdict.PASS)) {
					setAllPostConditionsTrue();
				}
			}
			MtaEventHandler.fireItemReSelect(new MtaEvent(this));

			// A report is regenerated after each change when ReportOnChanges is set or the active
			// Renvelia instance is of kind ONLINE_SIGITORX.
			if (MtaProperties.INSTANCE.getReportOnChanges()
					|| Renvelia.getActiveInstance() != null && Renvelia.getActiveInstance().renveliaKind == Renvelia.RenveliaKind.ONLINE_SIGITORX) {
				MtaEventHandler.fireGenerateReport(new MtaEvent(this));
			}
			// Restores the shared flag after a successful set so later calls can check for defects
			// again.
			Verdict.allowCheckForDefect = true;
			return true;
		} else {
			return false;
		}
	}

	private void setVerdictRecursively(PropagationOptionsRetriever propagationOptionsRetriever, MtaUserObject tester,
			String newVerdict, Option<VerdictPropagationOptions> verdictPropagationOptions, boolean initiatedByUser,
			boolean setByUser)
			throws TestCaseErrorIDNotFoundException, EmptyUdfException, EmptyCbrException {
		// On a node with children the retriever decides the propagation options from the current
		// ones; when it returns none the call stops here with nothing set and no upward
		// propagation.
		if (!isLeaf()) {
			Option<VerdictPropagationOptions> newVerdictPropagationOptions = propagationOptionsRetriever
					.retrieve(verdictPropagationOptions);
			if (newVerdictPropagationOptions.isNone()) {
				return;
			}
			// propagateDown reads this property; the value "undefine" makes it ask through
			// JPropagateVerdictDlg whether each hidden test case child is overwritten.
			MtaProperties.INSTANCE.setProperty(MtaProperties.PROPAGATE_VERDICT_TO_PERFORMED_TEST_CASE, "undefine");
			if (initiatedByUser) {
				verdict.checkConstrainParam(initiatedByUser, newVerdict);
				verdict.checkConstrainUDF(initiatedByUser, newVerdict);
				if (newVerdict.equalsIgnoreCase(bundle.getString("verdict.FAIL"))) {
					verdict.checkConstrainErrorIDByFail(initiatedByUser);
				}
			}

			// Children are updated before this node, so the subtree is complete before this node's
			// own verdict and file counts change.
			propagateDown(propagationOptionsRetriever, tester, newVerdict,
					newVerdictPropagationOptions.some(), initiatedByUser);
			setVerdictInternal(tester, newVerdict, initiatedByUser, setByUser);
		} else {
			// A leaf takes the verdict directly; FAIL and PASS also turn all its postconditions
			// false or true.
			setVerdictInternal(tester, newVerdict, initiatedByUser, setByUser);
			if (newVerdict.equals(Verdict.FAIL)) {
				setAllPostConditionsFalse();
			} else if (newVerdict.equals(Verdict.PASS)) {
				setAllPostConditionsTrue();
			}
		}
		// propagateDown always passes setByUser false to children, so the walk up runs once, from
		// the node the user set, after its whole subtree is done.
		if (setByUser) {
			propagateUp(verdict.getVerdictString(), true, initiatedByUser);
		}
	}

	/*
	 * Propagates the verdict to the children: with overwrite to all of them,
	 * otherwise only to children with undefined verdict.
	 */
	private void propagateDown(PropagationOptionsRetriever propagationOptionsRetriever, MtaUserObject testerLocal,
			String verdictLocal, VerdictPropagationOptions verdictPropagationOptions, boolean initiatedByUser)
			throws TestCaseErrorIDNotFoundException, EmptyCbrException, EmptyUdfException {
		// With overwrite every child takes verdictLocal and changeToCurrent is ignored; without
		// overwrite only children whose verdict is still undefined are set, and they take the
		// localized skipped verdict when changeToCurrent is false. Example: FAIL on a node with
		// overwrite off and changeToCurrent off turns undefined children to skipped and leaves
		// children with a verdict untouched.
		boolean overwrite = verdictPropagationOptions.isOverwrite();
		boolean toCurrent = verdictPropagationOptions.isChangeToCurrent();
		String localVerdict = verdictLocal;
		if (!toCurrent) {
			localVerdict = bundle.getString("verdict.skipped");
		}
	
		if (children != null) {
			for (Object aChildren : children) {
				RenveliaTreeNode childNode = (RenveliaTreeNode) aChildren;
				if (overwrite) {
					boolean overwritePerformedTc = true;
					// A test case that shouldBeHidden is only overwritten after confirmation: with
					// the property at "undefine" the dialog answers, otherwise a value equal to
					// "true" ignoring case allows it and any other value skips that child and its
					// subtree.
					if ((childNode instanceof TestCase) && ((TestCase) childNode).shouldBeHidden()) {
						String prop = MtaProperties.INSTANCE.getProperty(MtaProperties.PROPAGATE_VERDICT_TO_PERFORMED_TEST_CASE, "undefine");
						if (prop.equals("undefine")) {
							overwritePerformedTc = JPropagateVerdictDlg.propagateVerdict2Tc(childNode.toString(),
									childNode.getTestCasesSet().toString());
						} else {
							overwritePerformedTc = prop.equalsIgnoreCase("true");
						}
					}
					if (overwritePerformedTc) {
						childNode.setVerdictRecursively(propagationOptionsRetriever, testerLocal, verdictLocal,
								Option.some(verdictPropagationOptions), initiatedByUser, false);
					}
				} else {
					if (childNode.getVerdict().getVerdictString().equals(bundle.getString("verdict.undefined"))) {
						childNode.setVerdictRecursively(propagationOptionsRetriever, testerLocal, localVerdict,
								Option.some(verdictPropagationOptions), initiatedByUser, false);
					}
				}
			}
		}
	}

	private void setVerdictInternal(MtaUserObject tester, String verdict, boolean initiatedByUser, boolean setByUser)
			throws TestCaseErrorIDNotFoundException, EmptyCbrException, EmptyUdfException {
		// The tester is only recorded when the new verdict reports isShowTester.
		int originalVerdict = this.verdict.getRank();
		this.verdict.setVerdict(verdict, initiatedByUser, setByUser);
		updateFileInfo(originalVerdict); // must be called immediately after
		// setting verdict
		if (this.verdict.isShowTester()) {
			setTester(tester);
		}
	}

	/**
	 * 
	 * @param pathName
	 *            type : String
	 * @param value
	 *            type : String
	 */
	public void setPreConditionValue(String pathName, String value) {
		// Stores the value in ConditionsManagement under pathName, applies it to this node's pre-
		// and postconditions, lets the propagator spread it through the tree, copies it into the
		// ancestors' postconditions and asks the view to reselect.
		Set<String> condPath = new HashSet<String>(1);
		ConditionsManagement.getInstance().addCondition(pathName, value);
		condPath.add(pathName);
		ConditionsManagement.getInstance().setConditionValue(getPreConditions(), condPath);
		ConditionsManagement.getInstance().setConditionValue(getPostConditions(), condPath);
		ConditionsManagement.getInstance().getConditionsPropagierer().propagateConditionsValue(this, condPath, false);
		propagatePostConditionsUp(condPath);
		MtaEventHandler.fireItemReSelect(new MtaEvent(this));
	}

	public void setPostConditionValue(String pathName, String value) {
		// Unlike setPreConditionValue this leaves the preconditions alone and fires no reselect
		// event.
		Set<String> condPath = new HashSet<String>(1);
		ConditionsManagement.getInstance().addCondition(pathName, value);
		condPath.add(pathName);
		ConditionsManagement.getInstance().setConditionValue(getPostConditions(), condPath);
		ConditionsManagement.getInstance().getConditionsPropagierer().propagateConditionsValue(this, condPath, false);
		propagatePostConditionsUp(condPath);
	}

	/**
	 * Set postcondition undefined.
	 */
	public void setAllPostConditionsUndefined() {
		logger.debug("setAllPostConditionsUndefined = " + this.getName());
		// Each postcondition is keyed by its path followed directly by its name and set to the
		// empty string; unlike the TRUE and FALSE variants there is no node-type guard here.
		Set<String> condPath = new HashSet<String>(5);
		Vector<Condition> postCd = getPostConditions();
		for (int i = 0; i < postCd.size(); i++) {
			Condition cd = postCd.get(i);
			ConditionsManagement.getInstance().addCondition(cd.getPath() + cd.getName(), "");
			condPath.add(cd.getPath() + cd.getName());
		}
		ConditionsManagement.getInstance().setConditionValue(postCd, condPath);
		ConditionsManagement.getInstance().getConditionsPropagierer().propagateConditionsValue(this, condPath, false);
		propagatePostConditionsUp(condPath);

	}

	public void setAllPostConditionsTrue() {
		// getTreeNodeType returns UNDEFINED on this base class, so here the call only has an
		// effect on node types that report something else.
		if (this.getTreeNodeType() == TreeNodeType.UNDEFINED) {
			return;
		}
		Set<String> condPath = new HashSet<String>(5);
		Vector<Condition> postCd = getPostConditions();
		for (int i = 0; i < postCd.size(); i++) {
			Condition cd = postCd.get(i);
			ConditionsManagement.getInstance().addCondition(cd.getPath() + cd.getName(), "TRUE");
			condPath.add(cd.getPath() + cd.getName());
		}
		ConditionsManagement.getInstance().setConditionValue(postCd, condPath);
		ConditionsManagement.getInstance().getConditionsPropagierer().propagateConditionsValue(this, condPath, false);
		propagatePostConditionsUp(condPath);
	}

	public void setAllPostConditionsFalse() {
		if (this.getTreeNodeType() == TreeNodeType.UNDEFINED) {
			return;
		}
		Set<String> condPath = new HashSet<String>(5);
		Vector<Condition> postCd = getPostConditions();
		for (int i = 0; i < postCd.size(); i++) {
			Condition cd = postCd.get(i);
			// Same steps as setAllPostConditionsTrue with the value "FALSE".
			ConditionsManagement.getInstance().addCondition(cd.getPath() + cd.getName(), "FALSE");
			condPath.add(cd.getPath() + cd.getName());
		}
		ConditionsManagement.getInstance().setConditionValue(postCd, condPath);
		ConditionsManagement.getInstance().getConditionsPropagierer().propagateConditionsValue(this, condPath, false);
		propagatePostConditionsUp(condPath);
	}

	public void propagatePostConditionsUp(Set<String> condPath) {
		// Stops below a TestTheme, so a theme's postconditions are never updated from here; each
		// other ancestor refreshes the postconditions matching the given paths from the values
		// held by ConditionsManagement.
		if (this.parentNode == null || this.parentNode instanceof TestTheme) {
			return;
		}
		ConditionsManagement.getInstance().setConditionValue(this.parentNode.getPostConditions(), condPath);
		parentNode.propagatePostConditionsUp(condPath);
	}

	public void showLabelChanged() {
		// Recomputes the user object for this node and its subtree after the ShowPath setting
		// changes; only children currently in the Swing list are visited.
		adaptUserObject();
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				RenveliaTreeNode childNode = (RenveliaTreeNode) children.get(i);
				childNode.showLabelChanged();
			}
		}
	}

	public void setRootLabel() {
		label = bundle.getString("TcDataModel.root");
		setUserObject(label);
	}

	public void adaptUserObject() {
		// Example: path "1.2" and label "Login" give "1.2.Login" with ShowPath on; an empty path
		// gives just the label.
		if (MtaProperties.INSTANCE.getShowPath() && getPathInfo().length() > 0) {
			setUserObject(getPathInfo() + '.' + label);
		} else {
			setUserObject(label);
		}
	}

	public void setVerdictFromXML(String verdict) {
		// Sets the verdict without propagation and without updating the FileInfoHandler counts.
		this.verdict.setVerdict(verdict);
	}

	public Verdict getVerdict() {
		return verdict;
	}

	/**
	 * Notify Verdict of parent for new Verdict
	 * 
	 * @param verdictLocal
	 *            New Verdict of child
	 * @throws TestCaseErrorIDNotFoundException
	 */
	public void propagateUp(String verdictLocal, boolean updatePostConditions, boolean initiatedByUser)
			throws EmptyCbrException, EmptyUdfException, TestCaseErrorIDNotFoundException {
		// The passed verdict acts as a floor: calculateVerdictForParentNode returns it unless a
		// child ranks higher, or, on a test theme, ties with an earlier time. The result is
		// stored, counted, sent on to the parent, and only after the ancestors are done turns this
		// node's postconditions false for rank 5 or true for rank 2.
		Verdict localVerdict = new Verdict(null, verdictLocal);
		localVerdict = calculateVerdictForParentNode(localVerdict);

		int originalVerdict = this.verdict.getRank();
		this.verdict.setVerdict(localVerdict.getVerdictString(), initiatedByUser, false);
		updateFileInfo(originalVerdict); // must be called immediately after
		// setting verdict

		if (this instanceof TestTheme) {
			if (localVerdict.getVerdictTime() != null) {
				this.verdict.setVerdictTime(localVerdict.getVerdictTime());
			}
			if (localVerdict.getNode() != null) {
				this.setTester(localVerdict.getNode().getTester());
			}
		}
		VerdictTime newTime = this.verdict.getVerdictTime();
		// A freshly stamped verdict time assigns the currently selected tester.
		if (newTime != null && newTime.isNewVerdictTime()) {
			this.setTester(SelectedTester.get());
		}
		if (this.parentNode != null) {
			parentNode.propagateUp(localVerdict.getVerdictString(), updatePostConditions, initiatedByUser);
		}
		if (updatePostConditions && this.verdict.getRank() == 5) {
			setAllPostConditionsFalse();
		} else if (updatePostConditions && this.verdict.getRank() == 2) {
			setAllPostConditionsTrue();
		}
	}

	private Verdict calculateVerdictForParentNode(Verdict inDefaultVerdict) {
		// For most nodes the first child with the highest rank above the default wins. A test
		// theme breaks ties by the earliest non-zero time: default rank 2 with children (rank 2,
		// time 300) and (rank 2, time 100) seeds minTime with 300, takes the first child since 300
		// is not above 300, then the second since 100 is lower, so the second child's verdict is
		// returned.
		Verdict defaultVerdict = inDefaultVerdict;
		long minTime = 0;
		if (children != null && children.size() > 0) {
			if (this instanceof TestTheme) {
				for (int i = 0; i < children.size(); i++) {
					RenveliaTreeNode childNode = (RenveliaTreeNode) children.get(i);
					// The seed is the time of the first timed child whose rank is at least the
					// default rank, so later ties are compared against a real time rather than 0.
					if (childNode.getVerdictTime() != null && childNode.getVerdictTime().getTimeMillis() != 0
							&& (childNode.getVerdict().getRank() > defaultVerdict.getRank()
									|| childNode.getVerdict().getRank() == defaultVerdict.getRank())) {
						minTime = childNode.getVerdict().getVerdictTime().getTimeMillis();
						break;
					}
				}
			}
			for (int i = 0; i < children.size(); i++) {
				RenveliaTreeNode childNode = (RenveliaTreeNode) children.get(i);
				// set an higher Verdict
				if (childNode.getVerdict().getRank() > defaultVerdict.getRank()) {
					if (this instanceof TestTheme && childNode.getVerdictTime() != null
							&& childNode.getVerdictTime().getTimeMillis() != 0) {
						minTime = childNode.getVerdictTime().getTimeMillis();
					}
					defaultVerdict = childNode.getVerdict();
				}
				// verdicts are equal and time of child is less or equal than
				// the minimal time so far
				else if (childNode.getVerdict().getRank() == defaultVerdict.getRank() && this instanceof TestTheme
						&& childNode.getVerdict().getVerdictTime() != null
						&& childNode.getVerdict().getVerdictTime().getTimeMillis() != 0
						&& (childNode.getVerdict().getVerdictTime().getTimeMillis() < minTime
								|| childNode.getVerdict().getVerdictTime().getTimeMillis() == minTime)) {
					minTime = childNode.getVerdict().getVerdictTime().getTimeMillis();
					defaultVerdict = childNode.getVerdict();
				}
			}
		}
		return defaultVerdict;
	}

	/**************************************************************************
	 ** Get the log file
	 * 
	 * @return log file
	 */
	public File getLogFile() {
		return logFile;
	}

	public MtaUserObject getTester() {
		return tester;
	}

	public void setTester(MtaUserObject tester) {
		this.tester = tester;
	}

	/**************************************************************************
	 ** Get the report buffer
	 * 
	 * @return report buffer
	 **************************************************************************/
	public StringBuffer getReportBuffer() {
		return reportBuffer;
	}

	/**************************************************************************
	 ** Get the indentation
	 * 
	 * @return indentation
	 **************************************************************************/
	public int getIndent() {
		return indent;
	}

	/**************************************************************************
	 ** Set log file
	 * 
	 * @param logFile
	 *            Log file.
	 **************************************************************************/
	public void setLogFile(File logFile) {
		this.logFile = logFile;
	}

	/**************************************************************************
	 ** Increases the indentation
	 * 
	 * @param add
	 *            change of the indentation
	 **************************************************************************/
	public void addIndent(int add) {
		// Appends two spaces per added step and assumes indentString already matches indent, as
		// report leaves it; e.g. indent 2 with four spaces becomes indent 3 with six spaces.
		indent += add;
		// create indent string
		for (int i = 0; i < add; i++)
			indentString += "  ";
	}

	/**************************************************************************
	 ** Decreases the indentation.
	 * 
	 */
	public void removeIndent(int remove) {
		// Rebuilds the string from the new indentation instead of trimming it.
		indent -= remove;
		indentString = ""; // remove all
		// create indent string
		for (int i = 0; i < indent; i++)
			indentString += "  ";
	}

	/**************************************************************************
	 * Report the content of the node to the given buffer.
	 * 
	 * @param logFileLocal
	 *            Log file.
	 * @param reportBufferLocal
	 *            report buffer.
	 * @param indentLocal
	 *            indentation.
	 **************************************************************************/
	public void report(File logFileLocal, StringBuffer reportBufferLocal, int indentLocal) {
		// Stores file, buffer and indentation on the node before reporting, because
		// reportNodeContents and the report helpers read these fields instead of taking
		// parameters.
		logFile = logFileLocal;
		reportBuffer = reportBufferLocal;
		indent = indentLocal;

		// create indent string
		indentString = "";
		for (int i = 0; i < indentLocal; i++)
			indentString += "  ";

		// Add content
		reportNodeContents();
	}

	/**
	 * Container of users parameters
	 */
	protected List<Parameter> parameters = new ArrayList<Parameter>();
	private List<Parameter> s_parameters = new ArrayList<Parameter>();

	private List<String> specKeywords = new ArrayList<String>();
	private List<String> execKeywords = new ArrayList<String>();

	private List<BasicUDFVO> specUdfs = new ArrayList<BasicUDFVO>();
	private List<BasicUDFVO> execUdfs = new ArrayList<BasicUDFVO>();
	private List<BasicUDFVO> defectUdfs = new ArrayList<BasicUDFVO>();

	protected TreeNodeType NODE_TYPE;
	/**
	 * Loaded per node for the default locale; verdict strings such as undefined, FAIL and skipped
	 * are compared against entries from this bundle.
	 */
	protected ResourceBundle bundle = ResourceBundle.getBundle("de.belsavo.itbmta.app.Bundle", Locale.getDefault());

	private String plannedTime;
	private String actualTime;
	/**
	 * Last timer status computed by getTimerStatus or pushed up by a child through setTimerStatus.
	 */
	private TimerStatus status = TimerStatus.STOPPED;
	private List<RenveliaRequirement> requirements = new ArrayList<RenveliaRequirement>();

	private String uid = "";
	private String s_uid;
	/**
	 * Cache for isRelevantOrHasRelevantChildren: null means not computed yet, and nothing here
	 * resets it once set.
	 */
	private Boolean relevant = null;

	/**
	 * Stays null until updateHideExecutedVerdict runs on a node with children; after that it holds
	 * all children in order while the Swing list holds only the shown ones.
	 */
	protected List<RenveliaTreeNode> visibleAndHiddenChildren = null;

	public void addParameter(String parameter, Object valueLocal, int type, String EC, List<Representative> reps,
			String looped, String parentName, UseType useType, String uidLocal) {
		// The use type may be lowered by checkUseType first; looped is true only for "true"
		// ignoring case. For a call-by-reference parameter whose type is not 1, a same-named
		// call-by-reference or call-by-value parameter on the enclosing test case takes over the
		// new use type.
		UseType checkedUseType = checkUseType(parameter, parentName, useType);
		Parameter param = new Parameter(parameter, valueLocal, type, EC, reps, checkedUseType, uidLocal);
		param.setLooped(Boolean.parseBoolean(looped));
		param.setParentName(parentName);
		parameters.add(param);
		if ((getTestCase() != null) && ((checkedUseType == UseType.CALL_BY_REFERENCE)
				|| (checkedUseType == UseType.CALL_BY_REFERENCE_MANDATORY))) {
			Parameter paramOnTC = getTestCase().getParameterByName(parameter);
			if (paramOnTC == null)
				return;
			if ((paramOnTC.getUseType() == UseType.CALL_BY_REFERENCE)
					|| (paramOnTC.getUseType() == UseType.CALL_BY_VALUE)) {
				if (type != 1) {
					paramOnTC.setUseType(checkedUseType);
				}
			}
		}
	}

	private UseType checkUseType(String parameter, String parentName, UseType useType) {
		// A dotted parameter or parent name keeps a call-by-reference use type only when the test
		// case has a parameter whose parent name equals this parameter's name; otherwise it
		// becomes call by value. Example: "addr.street" marked by reference with no matching test
		// case parameter becomes CALL_BY_VALUE. The test case itself and nodes without one keep
		// the given type.
		if ((parameter.contains(".") || parentName.contains(".")) && (useType == UseType.CALL_BY_REFERENCE
				|| useType == UseType.CALL_BY_REFERENCE_MANDATORY)) {
			TestCase tc = this.getTestCase();
			if (tc != null && this != tc) {
				for (Parameter tcParam : tc.parameters) {
					if (parameter.equals(tcParam.getParentName())) {
						return useType;
					}
				}
				return UseType.CALL_BY_VALUE;
			}
		}

		return useType;
	}

	public int getParameterCount() {
		return this.parameters.size();
	}

	public int getParameterType(int index) {
		return this.parameters.get(index).getType();
	}

	public List<Representative> getReps(int index) {
		return this.parameters.get(index).getReps();
	}

	public String getParameterName(int index) {
		return this.parameters.get(index).getName();
	}

	public String getEC(int index) {
		return this.parameters.get(index).getEC();
	}

	public Object getParameterValue(int index) {
		return this.parameters.get(index).getValue();
	}

	/**
	 * set all children parameter which has the same name
	 * 
	 * @param paramName
	 * @param value
	 * @param startPosition
	 * @param isToggleChange
	 * @return {@code true} when the parameter is an instance array. In this
	 *         cases the parent node processes the children nodes.
	 */
	public boolean setParameterValue(String paramName, Object value, int repIndex, int startPosition,
			boolean isToggleChange, String uid) {
		// Each parameter j is matched one of three ways: type other than 1 with name or alias
		// equal to paramName and a matching uid; type other than 1 with a name starting with
		// paramName plus a dot; or the same name with a matching, null or empty uid. Matched
		// values are stored and passed to children and, for toggle changes, to following siblings;
		// when nothing matches the value goes to the children unchanged.
		logger.info(String.format(
				"setParameterValue(paramName=%s, value=%s, repIndex=%s, startPosition=%s, isToggleChange=%s, uid=%s)",
				paramName, value, repIndex, startPosition, isToggleChange, uid));
		// instArrayIndex stays -1 unless an InstancesArray value finds its column, and is passed
		// to Parameter.setValue as the column index.
		boolean instArraySet = false;
		int instArrayIndex = -1;
		boolean containsParam = false;
		boolean representativeHasSet = false;
		for (int j = 0; j < this.getParameterCount(); j++) {
			if ((uid == null || uid.equals(this.getParameter(j).getParamUID())) && this.getParameterType(j) != 1
					&& (this.getParameterName(j).equals(paramName)
							|| this.getParameter(j).getAlias().equals(paramName))) {
				containsParam = true;
				Object childValue = null;

				if (value instanceof Representative) {
					// if representative==null, the parameter value is set as "undef."
					childValue = ((Representative) value).getValue(repIndex);
					// An unresolved representative stores PARAM_UNDEF on this parameter and passes
					// it to the children through the Parameter variant.
					if (childValue == null) {
						childValue = Parameter.PARAM_UNDEF;
						Parameter p = this.getParameter(j);
						p.setValue(Parameter.PARAM_UNDEF, instArrayIndex);
						this.propagateParamValue2Children(this, p, uid);
					} else {
						// Only the first matching parameter triggers the recursive call with the
						// resolved value; a second match ends the loop.
						if (representativeHasSet) { // only one Representative
							// should access setParameterValue!
							break;
						}
						// The recursion runs with isToggleChange true and repIndex -1, so the
						// resolved value is applied through the toggle-change rules below.
						instArraySet = this.setParameterValue(paramName, childValue, -1, startPosition, true,
								uid) || instArraySet;
						// A resolved representative value with an empty name confirms this
						// parameter and, under the dotted-name rule, the test case's same-named
						// parameter if it is not yet confirmed.
						if (childValue instanceof RepresentativeValue
								&& ((RepresentativeValue) childValue).name.equals("")) {// childValue
																						// is
																						// undefined
																						// representative
							this.parameters.get(j).setConfirmed(true);
							Parameter paramOnTC = this.getTestCase().getParameterByName(paramName);
							if (paramOnTC != null && ((paramOnTC.getParentName() != null && paramOnTC.getParentName().contains(".")) || !paramName.contains("."))
									&& this.parameters.get(j).getType() != 1
									&& paramOnTC.isConfirmed() == false) {
								paramOnTC.setConfirmed(true);
							}
						}
						representativeHasSet = true;
					}
				} else {
					if (value instanceof InstancesArray) {
						InstancesArray instArray = (InstancesArray) value;
						String iaParamName = this.getParameterName(j);
						// The parameter's own name selects the array column; when found, the array
						// and column are stored and confirmed. The loop ends after this first
						// array match whether or not the column was found.
						instArrayIndex = instArray.findHeaderIndex(iaParamName);
						logger.debug("0 instArrayIndex = " + instArrayIndex + ", instArray = " + instArray
								+ ", parent = " + this.getParentNode().getName()
								+ ", this.getParameterByName(iaParamName) = "
								+ this.getParameterByName(iaParamName).hashCode());
						if (instArrayIndex != -1) {
							this.getParameterByName(iaParamName).setValue(instArray, instArrayIndex);
							this.getParameterByName(iaParamName).setConfirmed(true);
							instArraySet = true;
						}
						break;
					} else {
						if (value == null) {
							childValue = Parameter.PARAM_UNDEF;
						} else {
							childValue = value;
						}
					}
					// Three modes follow. With the test case's toggleSetParam, by-reference
					// parameters are set only by the first child to reach them, tracked by the
					// test case's FirstCBRChildHasSet flag. Without a toggle change only
					// call-by-value parameters take the value. On a toggle change the parameter at
					// startPosition takes by-reference values and also sends them to siblings,
					// while later call-by-value parameters are updated without propagation.
					if (this.getTestCase().isToggleSetParam()) {
						instArraySet = this.parameters.get(j).getValue() instanceof InstancesArray;
						if ((this.parameters.get(j).getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY)
								|| (this.parameters.get(j).getUseType() == UseType.CALL_BY_REFERENCE)) {
							if (!this.getTestCase().isFirstCBRChildHasSet()) {
								// Confirmation follows whether the value is defined: "x" confirms,
								// "" does not.
								this.parameters.get(j).setConfirmed(isRepresentativeValueDefined(value));
								this.parameters.get(j).setValue(childValue, instArrayIndex);
								this.getTestCase().setFirstCBRChildHasSet(true);
							}
						} else {
							this.parameters.get(j).setConfirmed(isRepresentativeValueDefined(value));
							if (this.parameters.get(j).getType() != 1) {
								this.parameters.get(j).setValue(childValue, instArrayIndex);
							}
						}
						this.propagateParamValue2Children(this, paramName, childValue, uid);
					} else if (!isToggleChange) {
						if (this.parameters.get(j).getUseType() == UseType.CALL_BY_VALUE) {
							instArraySet = this.parameters.get(j).getValue() instanceof InstancesArray;
							this.parameters.get(j).setConfirmed(isRepresentativeValueDefined(value));
							if (this.parameters.get(j).getType() != 1) {
								this.parameters.get(j).setValue(childValue, instArrayIndex);
							}
						}
						this.propagateParamValue2Children(this, paramName, childValue, uid);
					} else {
						if (j == startPosition) {
							if ((this.parameters.get(j).getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY)
									|| (this.parameters.get(j).getUseType() == UseType.CALL_BY_REFERENCE)) {
								this.parameters.get(j).setConfirmed(isRepresentativeValueDefined(value));
								Parameter paramOnTC = this.getTestCase().getParameterByName(paramName);

								// The test case parameter is only overwritten while it is
								// unconfirmed and its uid matches; its confirmation then mirrors
								// whether the value is defined.
								if (paramOnTC != null && paramOnTC.isConfirmed() == false
										&& (uid == null || uid.equals(paramOnTC.getParamUID()))) {
									if (((paramOnTC.getParentName() != null && paramOnTC.getParentName().contains(".")) || !paramName.contains("."))
											&& this.parameters.get(j).getType() != 1) {
										paramOnTC.setValue(childValue, instArrayIndex);
									}
									if (isRepresentativeValueDefined(value)
											&& (uid == null || uid.equals(paramOnTC.getParamUID()))) {
										if (((paramOnTC.getParentName() != null && paramOnTC.getParentName().contains(".")) || !paramName.contains("."))
												&& this.parameters.get(j).getType() != 1) {
											paramOnTC.setConfirmed(true);
										}

									}
									else {
										if (((paramOnTC.getParentName() != null && paramOnTC.getParentName().contains(".")) || !paramName.contains("."))
												&& this.parameters.get(j).getType() != 1) {
											paramOnTC.setConfirmed(false);
										}
									}
								}
								instArraySet = this.parameters.get(j).getValue() instanceof InstancesArray;
								this.parameters.get(j).setValue(childValue, instArrayIndex);
							}
							this.propagateParamValue2Children(this, paramName, childValue, uid);
							this.propagateParamValue2Sibling(paramName, childValue, uid);
						} else if ((j > startPosition)
								&& (this.parameters.get(j).getUseType() == UseType.CALL_BY_VALUE)) {
							instArraySet = this.parameters.get(j).getValue() instanceof InstancesArray;
							this.parameters.get(j).setConfirmed(isRepresentativeValueDefined(value));
							if (this.parameters.get(j).getType() != 1) {
								this.parameters.get(j).setValue(childValue, instArrayIndex);
							}
						}
					}
				}
			} else if ((this.getParameterType(j) != 1) && (this.getParameterName(j).startsWith(paramName + "."))) {
				// set parameter with all alias
				containsParam = true;
				// Sub-fields such as paramName plus ".street": a null resolved value clears the
				// parameter, an InstancesArray stores the array with the column matching the
				// sub-field's full name, and any other value is stored as passed in.
				String iaParamName = this.getParameterName(j);
				InstancesArray instArray = null;
				Object obj = null;
				if (value instanceof Representative) {
					obj = ((Representative) value).getValue(repIndex);
					if (obj instanceof InstancesArray) {
						instArray = (InstancesArray) obj;
					}

				} else {
					obj = value;
				}
				if (obj == null) {
					this.getParameterByName(iaParamName).setValue(null, instArrayIndex);
					instArraySet = true;
				} else if (instArray != null) {
					instArrayIndex = instArray.findHeaderIndex(iaParamName);
					logger.debug("1 instArrayIndex = " + instArrayIndex + ", instArray = " + instArray + ", parent = "
							+ this.getParentNode().getName());
					if (instArrayIndex != -1) {
						this.getParameterByName(iaParamName).setValue(instArray, instArrayIndex);
						instArraySet = true;
					}

				} else {
					this.getParameterByName(iaParamName).setValue(value, instArrayIndex);
					instArraySet = true;
				}
			} else if (this.getParameterName(j).equals(paramName)
					&& ((uid != null && uid.equals(this.getParameter(j).getParamUID())) || uid == null
							|| this.getParameter(j).getParamUID().isEmpty())) {
				// same name, but a type 1 parameter or a parameter without uid
				containsParam = true;
				// This branch has no representative or array handling: a null value becomes
				// PARAM_UNDEF and is applied under the same three modes as above.
				Object childValue;
				if (value == null) {
					childValue = Parameter.PARAM_UNDEF;
				} else {
					childValue = value;
				}
				if (this.getTestCase().isToggleSetParam()) {
					instArraySet = this.parameters.get(j).getValue() instanceof InstancesArray;
					if ((this.parameters.get(j).getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY)
							|| (this.parameters.get(j).getUseType() == UseType.CALL_BY_REFERENCE)) {
						if (!this.getTestCase().isFirstCBRChildHasSet()) {
							this.parameters.get(j).setConfirmed(isRepresentativeValueDefined(value));
							this.parameters.get(j).setValue(childValue, instArrayIndex);
							this.getTestCase().setFirstCBRChildHasSet(true);
						}
					} else {
						this.parameters.get(j).setConfirmed(isRepresentativeValueDefined(value));
						if (this.parameters.get(j).getType() != 1) {
							this.parameters.get(j).setValue(childValue, instArrayIndex);
						}
					}
					this.propagateParamValue2Children(this, paramName, childValue, uid);
				} else if (!isToggleChange) {
					if (this.parameters.get(j).getUseType() == UseType.CALL_BY_VALUE) {
						instArraySet = this.parameters.get(j).getValue() instanceof InstancesArray;
						this.parameters.get(j).setConfirmed(isRepresentativeValueDefined(value));
						if (this.parameters.get(j).getType() != 1) {
							this.parameters.get(j).setValue(childValue, instArrayIndex);
						}
					}
					this.propagateParamValue2Children(this, paramName, childValue, uid);
				} else if (j == startPosition) {
					if ((this.parameters.get(j).getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY)
							|| (this.parameters.get(j).getUseType() == UseType.CALL_BY_REFERENCE)) {
						this.parameters.get(j).setConfirmed(isRepresentativeValueDefined(value));
						Parameter paramOnTC = this.getTestCase().getParameterByName(paramName);

						if (paramOnTC != null && paramOnTC.isConfirmed() == false
								&& (uid == null || uid.equals(paramOnTC.getParamUID()))) {
							if (((paramOnTC.getParentName() != null && paramOnTC.getParentName().contains(".")) || !paramName.contains("."))
									&& this.parameters.get(j).getType() != 1) {
								paramOnTC.setValue(childValue, instArrayIndex);
							}
							if (isRepresentativeValueDefined(value)
									&& (uid == null || uid.equals(paramOnTC.getParamUID()))) {
								if (((paramOnTC.getParentName() != null && paramOnTC.getParentName().contains(".")) || !paramName.contains("."))
										&& this.parameters.get(j).getType() != 1) {
									paramOnTC.setConfirmed(true);
								}
							}
							else {
								if (((paramOnTC.getParentName() != null && paramOnTC.getParentName().contains(".")) || !paramName.contains("."))
										&& this.parameters.get(j).getType() != 1) {
									paramOnTC.setConfirmed(false);
								}
							}
						}
						instArraySet = this.parameters.get(j).getValue() instanceof InstancesArray;
						this.parameters.get(j).setValue(childValue, instArrayIndex);
					}
					this.propagateParamValue2Children(this, paramName, childValue, uid);
					this.propagateParamValue2Sibling(paramName, childValue, uid);
				} else if ((j > startPosition)
						&& (this.parameters.get(j).getUseType() == UseType.CALL_BY_VALUE)) {
					instArraySet = this.parameters.get(j).getValue() instanceof InstancesArray;
					this.parameters.get(j).setConfirmed(isRepresentativeValueDefined(value));
					if (this.parameters.get(j).getType() != 1) {
						this.parameters.get(j).setValue(childValue, instArrayIndex);
					}
				}
			}
		}
		// With no matching parameter the node only forwards: a representative is resolved first,
		// null becoming PARAM_UNDEF, and any other value, null included, goes to the children as
		// is.
		if (!containsParam) {
			if (value instanceof Representative) {
				Object childValue = ((Representative) value).getValue(repIndex);
				if (childValue == null)
					childValue = Parameter.PARAM_UNDEF;
				this.propagateParamValue2Children(this, paramName, childValue, uid);
			} else {
				this.propagateParamValue2Children(this, paramName, value, uid);
			}
		}
		return instArraySet;
	}

	private static boolean isRepresentativeValueDefined(Object value) {
		// Only a RepresentativeValue flagged isDefined or a non-empty String counts as defined;
		// null and every other type count as undefined.
		return value instanceof RepresentativeValue && ((RepresentativeValue) value).isDefined
				|| value instanceof String && !((String) value).isEmpty();
	}

	/**
	 * set current node and all it's children to same parameter alias
	 * 
	 * @param param
	 *            - the instance of Parameter. It is the reference of
	 *            InsturctionStep's parameter.
	 * @param prefix
	 *            - the prefix of alias
	 * @param end
	 *            - the end of alias
	 */
	public void setParameterAlias(Parameter param, String prefix, String end) {
		// A child without a parameter of the same name receives null and returns at once, so its
		// subtree keeps its aliases.
		if (param == null) {
			return;
		}
		param.setAlias(prefix, end);
		int cnt = this.getChildCount();
		for (int i = 0; i < cnt; i++) {
			((RenveliaTreeNode) this.getChildAt(i)).setParameterAlias(
					((RenveliaTreeNode) this.getChildAt(i)).getParameterByName(param.getName()), prefix, end);
		}
	}

	private Parameter getParameterByName(String paramName) {
		// Matches on the plain name only, ignoring aliases, and returns the first match or null.
		int cnt = this.parameters.size();
		for (int i = 0; i < cnt; i++) {
			Parameter p = this.parameters.get(i);
			if (p.getName().equals(paramName))
				return p;
		}
		return null;
	}

	public Parameter getParameter(int index) {
		// An index past the end gives null instead of an exception; a negative index still throws.
		if (this.getParameterCount() <= index)
			return null;
		return this.parameters.get(index);
	}

	/**************************************************************************
	 * Report the content of the node to the given buffer.
	 * 
	 * @param reportBufferLocal
	 *            report buffer.
	 * @param indentLocal
	 *            indentation.
	 * @param keepLog
	 *            false: the log file is reset
	 **************************************************************************/
	public void report(StringBuffer reportBufferLocal, int indentLocal, boolean keepLog) {
		// With keepLog false the log file is cleared; otherwise the file already stored on the
		// node is kept, unlike report(File, ...) which replaces it.
		if (!keepLog) {
			this.logFile = null;
		}
		reportBuffer = reportBufferLocal;
		indent = indentLocal;
		// create indent string
		indentString = new String("");
		for (int i = 0; i < indentLocal; i++)
			indentString += "  ";
		// Add content
		reportNodeContents();
	}

	public final Collection<RenveliaTreeNode> getReportableChildren() {
		// Once hiding has started the full list is returned, so reports include hidden children;
		// otherwise the Swing children of this type, or an empty list when there are none.
		return visibleAndHiddenChildren == null
				? children == null
				? Collections.<RenveliaTreeNode> emptyList()
						: CollectionUtils.filterList(children, RenveliaTreeNode.class)
						: visibleAndHiddenChildren;
	}

	public void reportChildren(int indentLocal) {
		// Children write into this node's buffer and log file one level deeper each, so this node
		// must have been reported first.
		for (RenveliaTreeNode child : getReportableChildren())
			child.report(getLogFile(), getReportBuffer(), indentLocal);
	}

	public void reportChildren(StringBuffer logStream, int indentLocal) {
		for (RenveliaTreeNode child : getReportableChildren())
			child.report(logStream, indentLocal, false);
	}

	public void reportNodeContents() {
		// Writes an opening and closing tag named after the user object with the children one
		// level deeper in between.
		reportBuffer.append(indentString + "<" + this.getUserObject() + ">\r\n");
		reportChildren(getIndent() + 1);
		reportBuffer.append(indentString + "</" + this.getUserObject() + ">\r\n");
	}

	public void reportVerdict() {
		// The time attribute is empty when the verdict has no time.
		getReportBuffer().append(indentString + "<" + "verdict" + " " + "value" + "=\""
				+ getVerdict().getVerdictValue() + "\" time=\""
				+ ((getVerdict().getVerdictTime() != null) ? getVerdict().getVerdictTime().toString() : "") + "\" />\r\n");
	}

	public void reportDuration() {
		getReportBuffer().append(indentString + "<" + "duration" + " " + "value" + "=\"" + 0 + "\" />\r\n");
	}

	public long getDuration() {
		// Sums the children's durations recursively; this base version adds no time of its own, so
		// a leaf returns 0.
		long dur = 0;
		for (int i = 0; i < this.getChildCount(); i++) {
			RenveliaTreeNode node = (RenveliaTreeNode) this.getChildAt(i);
			dur += node.getDuration();
		}
		return dur;
	}

	public final TimerStatus getTimerStatus() {
		// Takes each child's status in turn and stops at the first RUNNING; otherwise the last
		// child's status is used, and a node without children keeps its cached status. The result
		// passes the adaptAccordingToTimer hook and is stored through setTimerStatus.
		for (int i = 0; i < this.getChildCount(); i++) {
			RenveliaTreeNode node = (RenveliaTreeNode) this.getChildAt(i);
			status = node.getTimerStatus();
			if (node.getTimerStatus() == TimerStatus.RUNNING) {
				status = TimerStatus.RUNNING;
				break;
			}
		}
		status = adaptAccordingToTimer(status);
		setTimerStatus(status);
		return status;
	}

	//status should handled inside each treenode
	protected TimerStatus adaptAccordingToTimer(TimerStatus timerStatus) {
		return timerStatus;
	}

	private void setTimerStatus(TimerStatus status) {
		// RUNNING marks every ancestor along the parentNode chain as running; other states leave
		// the ancestors alone.
		if (status == TimerStatus.RUNNING && this.parentNode != null) {
			parentNode.setTimerStatus(TimerStatus.RUNNING);
		}
		this.status = status;
	}

	public void reportCustomComment(String comment) {
		// Writes the comment twice, as escaped plain text and as escaped HTML, so readers can use
		// either form.
		String htmlText = HtmlUtils.maybeConvertToHtml(comment);
		String plainText = HtmlUtils.maybeConvertToPlainText(comment);
		RichTextVO richTextVO = RichTextVO.from(htmlText, plainText);
		getReportBuffer().append(indentString + "<comment>");
		getReportBuffer().append(XMLUtils.escape(richTextVO.plain));
		getReportBuffer().append("</comment>\r\n");
		getReportBuffer().append(indentString + "<html-comment>");
		getReportBuffer().append(XMLUtils.escape(richTextVO.html));
		getReportBuffer().append("</html-comment>\r\n");

	}

	public void reportRemarks() {
		// Carriage returns become line feeds and double line feeds collapse, so "a\r\nb" gives
		// "a\n\nb", then "a\nb", and two remark elements; empty remarks still give one empty
		// remark element.
		String localRemarks = getRemarks();
		localRemarks = localRemarks.replaceAll("\\r", "\n");
		localRemarks = localRemarks.replaceAll("\\n\\n", "\n");
		String[] remarksArr = localRemarks.split("\n");
		for (int i = 0; i < remarksArr.length; i++) {
			getReportBuffer().append(indentString + "<remark>");
			getReportBuffer().append(XMLUtils.escape(remarksArr[i]));
			getReportBuffer().append("</remark>\r\n");
		}
	}

	public void reportDescription() {
		getReportBuffer().append(indentString + "<description>");
		getReportBuffer().append(XMLUtils.escape(getDescription()));
		getReportBuffer().append("</description>\r\n");
	}

   public void reportParametersValue () {
      // A RepresentativeValue contributes its name, XML type and path; any other value is written
      // through toString, with null written as an empty value.
      for (int i=0; i<this.getParameterCount(); i++) {
         Object paramValue = this.getParameterValue(i);
         String value;
         String repType;
         String repPath;
         if (paramValue instanceof RepresentativeValue) {
            RepresentativeValue repValue = (RepresentativeValue)paramValue;
            value = repValue.name;
            repType = repValue.xmlTypeAttribute();
            repPath = repValue.path;
         }
         else {
            value = paramValue == null ? "" : paramValue.toString();
            repType = "";
            repPath = "";
         }
         
         // The reptype and path attributes get an empty attribute name when their value is empty.
         List<Tuple2<String,Object>> attributes = Arrays.asList(
                        Tuple2.of("index", i),
                        Tuple2.of("useType", this.getParameter(i).getUseType().serial),
                        Tuple2.of("confirmed", this.getParameter(i).isConfirmed()),
                        Tuple2.of(repType.isEmpty() ? "" : "reptype", repType),
                        Tuple2.of(repPath.isEmpty() ? "" : "path", repPath),
                        Tuple2.of("value", value),
                        Tuple2.of("name", this.getParameterName(i)));
         
         this.getReportBuffer().append(InteractionStep.buildXmlTag(indentString, "parameter", attributes, true));
      }
      
   }

	public void reportErrorId() {
		// Only non-imported error references are written; the error-ids wrapper depends on
		// writingSummaryProtocol.
		List<ErrorReferenceValue> errorReferences = getErrorReferences();
		if (errorReferences.isEmpty()) {
			if (writingSummaryProtocol) {
				getReportBuffer().append(indentString + "<error-ids/>\r\n");
			}
		}

		else {
			if (writingSummaryProtocol) {
				getReportBuffer().append(indentString + "<error-ids>\r\n");
			}
			for (int i = 0; i < errorReferences.size(); i++) {
				ErrorReferenceValue err = errorReferences.get(i);
				getReportBuffer()
						.append(indentString + "<error-id id=\"" + err.getHTMLId() + "\" name=\"" + err.getHTMLErrorId()
								+ "\" title=\"" + err.getHTMLReference() + "\" status=\"" + err.getStatus()
								+ "\" priority=\"" + err.getPriority() + "\" classification=\"" + err.getClassification()
								+ "\" created=\"" + err.getCreated() + "\" version=\"" + err.getVersion() + "\">\r\n");
				getReportBuffer().append(indentString + "  <description>");
				getReportBuffer().append(XMLUtils.escape(err.getComment()));
				getReportBuffer().append("</description>\r\n");

				for (BasicUDFVO udfVO : err.getDefectUdfs()) {
					String nameLocal = udfVO.getName();
					String valueLocal = udfVO.getValue();
					// A UDF without a value is written as an empty value.
					if (valueLocal == null)
						valueLocal = "";

					getReportBuffer().append(indentString + "  <defect-attribute>\r\n");
					getReportBuffer().append(indentString + "    <attribute-name>");
					getReportBuffer().append(XMLUtils.escape(nameLocal));
					getReportBuffer().append("</attribute-name>\r\n");
					getReportBuffer().append(indentString + "    <attribute-value>");
					getReportBuffer().append(XMLUtils.escape(valueLocal));
					getReportBuffer().append("</attribute-value>\r\n");
					getReportBuffer().append(indentString + "    <attribute-type>");
					getReportBuffer().append(udfVO.getType().toIntValue());
					getReportBuffer().append("</attribute-type>\r\n");
					getReportBuffer().append(indentString + "    <attribute-mustfield>");
					getReportBuffer().append(udfVO.isMustField());
					getReportBuffer().append("</attribute-mustfield>\r\n");

					getReportBuffer().append(indentString + "  </defect-attribute>\r\n");
				}

				getReportBuffer().append(indentString + "  <references>\r\n");
				for (ReferencesWithType reference : err.getReferences()) {
					String refPath = reference.getPath();
					getReportBuffer().append(indentString + "    <reference>");
					getReportBuffer().append(XMLUtils.escape(refPath));
					getReportBuffer().append("</reference>\r\n");
				}
				getReportBuffer().append(indentString + "  </references>\r\n");
				
				getReportBuffer().append(indentString + "</error-id>\r\n");
			}
			if (writingSummaryProtocol) {
				getReportBuffer().append(indentString + "</error-ids>\r\n");
			}
		}
	}

	// reports the execution references of this node
	protected void reportReferences() {
		// Writes the same type numbers that addExecReferencesForTypedExports reads; a type outside
		// the three known ones throws IllegalArgumentException.
		for (ReferencesWithType multiRef : execReferences) {
			String refPath = multiRef.getPath();
			getReportBuffer().append(indentString + "<reference" + " type=");

			ReferencesWithType.ReferencesType type = multiRef.getType();

			switch (type) {
			case REFERENCE:
				getReportBuffer().append("\"0\">");
				break;
			case HYPERLINK:
				getReportBuffer().append("\"1\">");
				break;
			case ATTACHMENT:
				getReportBuffer().append("\"2\">");
				break;
			default:
				throw new IllegalArgumentException("Unsupported reference type: " + type);
			}
			getReportBuffer().append(XMLUtils.escape(refPath));
			getReportBuffer().append("</reference>\r\n");
		}
	}

	public void reportConditions() {
		// The version attribute is always written empty.
		for (int i = 0; i < preConditions.size(); i++) {
			Condition cond = preConditions.get(i);
			getReportBuffer().append(indentString
					+ "<precondition name=\"" + XMLUtils.escapeAttribute(cond.getName()) + "\"" + " fullpath=\"" + XMLUtils.escapeAttribute(cond.getPath()) + "\""
					+ " version=\"" + "" + "\""
					+ " value=\"" + XMLUtils.escapeAttribute(cond.getValue()) + "\" />\r\n");
		}
		for (int i = 0; i < postConditions.size(); i++) {
			Condition cond = postConditions.get(i);
			getReportBuffer().append(indentString
					+ "<postcondition name=\"" + XMLUtils.escapeAttribute(cond.getName()) + "\"" + " fullpath=\"" + XMLUtils.escapeAttribute(cond.getPath()) + "\""
					+ " version=\"" + "" + "\""
					+ " value=\"" + XMLUtils.escapeAttribute(cond.getValue()) + "\" />\r\n");
		}
	}

	public void setCurrent() {
		// Saves everything except the verdict used for hiding executed nodes.
		setCurrent(false);
	}
	/**
	 * are current parameter, errorId and verdict -> saved
	 * 
	 * @param includeHideVerdict
	 */
	public void setCurrent(boolean includeHideVerdict) {
		// Parameters are saved as new Parameter objects built from name, value, type, EC,
		// representatives, use type, confirmation and uid, conditions as new Condition objects and
		// error references through the copy constructor, so later edits to the live entries are
		// detectable.
		this.s_item = item;
		this.s_level = level;
		this.s_id = id;
		this.s_numbering = numbering;
		this.s_name = name;
		this.s_value = value;
		this.s_description = description;
		this.s_signature = signature;
		this.s_remarks = remarks;
		this.s_reviewComment = reviewComment;
		this.s_renveliaComment = renveliaComment;
		this.s_uid = uid;
		s_parameters = new Vector<Parameter>();
		for (int i = 0; i < parameters.size(); i++) {
			Parameter param = parameters.get(i);
			s_parameters.add(new Parameter(param.getName(), param.getValue(), param.getType(), param.getEC(),
					param.getReps(), param.getUseType(), param.isConfirmed(), param.getUid()));
		}
		s_execReferences = new LinkedHashSet<ReferencesWithType>(execReferences);

		s_preConditions = new Vector<Condition>();
		for (int i = 0; i < preConditions.size(); i++) {
			Condition cond = preConditions.get(i);
			s_preConditions
					.add(new Condition(cond.getPath(), cond.getName(), cond.getValue(), cond.getDescription()));
		}
		s_postConditions = new Vector<Condition>();
		for (int i = 0; i < postConditions.size(); i++) {
			Condition cond = postConditions.get(i);
			s_postConditions
					.add(new Condition(cond.getPath(), cond.getName(), cond.getValue(), cond.getDescription()));
		}
		s_errorReference = new Vector<ErrorReferenceValue>();

		// Derived error references are calculated first so the saved copy includes them; the base
		// calcErrorReference does nothing.
		if ((this instanceof TestCase) || (this instanceof TestCasesSet) || (this instanceof TestTheme)) {
			this.calcErrorReference();
		}
		for (int i = 0; i < errorReference.size(); i++) {
			ErrorReferenceValue ref = errorReference.get(i);
			s_errorReference.add(new ErrorReferenceValue(ref));
		}
		s_verdict.setVerdict(verdict.getVerdictString());
		if(includeHideVerdict)
			toggleHide_verdict = new Verdict(verdict);
		
		// Each UDF keeps its own saved state, which isCurrent later asks for through
		// udf.isCurrent.
		for (BasicUDFVO udf : specUdfs) {
			udf.setCurrent();
		}
		for (BasicUDFVO udf : execUdfs) {
			udf.setCurrent();
		}
		for (BasicUDFVO udf : defectUdfs) {
			udf.setCurrent();
		}
	}

	public boolean isCurrent() {
		// Parameters and conditions are compared position by position over the shorter of the live
		// and saved lists.
		for (int i = 0; i < Math.min(parameters.size(), s_parameters.size()); i++) {
			Parameter param = parameters.get(i);
			Parameter s_param = s_parameters.get(i);
			if ((param.isConfirmed() != s_param.isConfirmed()) || (!param.getValue().equals(s_param.getValue()))) {
				return false;
			}
		}

		for (int i = 0; i < Math.min(preConditions.size(), s_preConditions.size()); i++) {
			Condition cond = preConditions.get(i);
			Condition s_cond = s_preConditions.get(i);
			if (!cond.getName().equals(s_cond.getName()) || !cond.getValue().equals(s_cond.getValue())) {
				return false;
			}
		}
		for (int i = 0; i < Math.min(postConditions.size(), s_postConditions.size()); i++) {
			Condition cond = postConditions.get(i);
			Condition s_cond = s_postConditions.get(i);
			if (!cond.getName().equals(s_cond.getName()) || !cond.getValue().equals(s_cond.getValue())) {
				return false;
			}
		}

		// compare execReferences
		if (s_execReferences.size() != execReferences.size()) {
			return false;
		}

		if (s_execReferences != null && execReferences != null) {
			ReferencesWithType s_execRefsArray[] = s_execReferences
					.toArray(new ReferencesWithType[s_execReferences.size()]);
			ReferencesWithType[] execRefsArray = execReferences
					.toArray(new ReferencesWithType[execReferences.size()]);
			for (int i = 0; i < Math.min(execRefsArray.length, s_execRefsArray.length); i++) {
				ReferencesWithType execRef = execRefsArray[i];
				ReferencesWithType s_execRef = s_execRefsArray[i];
				if (!execRef.equalsIncludePath(s_execRef)) {
					return false;
				}
			}
		}
		// compare errorReference
		if (errorReference.size() != s_errorReference.size()) {
			return false;
		}
		for (int i = 0; i < Math.min(errorReference.size(), s_errorReference.size()); i++) {

			ErrorReferenceValue defect = errorReference.get(i);
			ErrorReferenceValue s_ref = s_errorReference.get(i);
			
		    if(!defect.equals(s_ref)) {
		        return false;
		    }

			if (!defect.getErrorId().equals(s_ref.getErrorId())
					|| !defect.getReference().equals(s_ref.getReference())
					|| !defect.getStatus().equals(s_ref.getStatus())
					|| !defect.getPriority().equals(s_ref.getPriority())
					|| !defect.getClassification().equals(s_ref.getClassification())
					|| !defect.getComment().equals(s_ref.getComment())) {
				return false;
			}

			// compare the defect udfs
			if ((defect.getDefectUdfs() != null || s_ref.getDefectUdfs() != null)
					&& (!defect.getDefectUdfs().isEmpty() || !s_ref.getDefectUdfs().isEmpty())) {
				if ((defect.getDefectUdfs() == null && s_ref.getDefectUdfs() != null)
						|| (defect.getDefectUdfs() != null && s_ref.getDefectUdfs() == null)) {
					return false;
				}
				for (BasicUDFVO udfVO : defect.getDefectUdfs()) {
					// look for the matching saved udf
					for (BasicUDFVO oldUdfVO : s_ref.getDefectUdfs()) {
						if (udfVO.equals(oldUdfVO) && udfVO.getValue() != null) {
							if (!udfVO.getValue().equals(oldUdfVO.getValue())) {
								return false;
							}
						}
					}
				}
			}
			
			if (defect.getReferences().size() != s_ref.getReferences().size()) {
				return false;
			}
			for (int refCount = 0; refCount < defect.getReferences().size(); refCount++) {
				if (!defect.getReferences().get(refCount)
						.equals(s_ref.getReferences().get(refCount))) {
					return false;
				}

			}

		}

		for (BasicUDFVO udf : specUdfs) {
			if (!udf.isCurrent()) {
				return false;
			}
		}
		
		for (BasicUDFVO udf : execUdfs) {
			if (!udf.isCurrent()) {
				return false;
			}
		}
	
		// Also checks the saved state of the defect UDFs of every non-imported error reference.
		List<ErrorReferenceValue> errorReferences = getErrorReferences();
		for (int i = 0; i < errorReferences.size(); i++) {
			ErrorReferenceValue err = errorReferences.get(i);
		  
			 List<BasicUDFVO> defectUdfs=err.getDefectUdfs();
			for(int j=0;j<defectUdfs.size();j++){
				BasicUDFVO udf = defectUdfs.get(j);
				if (!udf.isCurrent()) {
					return false;
				}
			}
			
		}
		

		// Item, level, id, numbering and name are saved by setCurrent but not compared here; the
		// verdict counts through equals against s_verdict.
		return value.equals(s_value) &&
				description.equals(s_description) && signature.equals(s_signature) && remarks.equals(s_remarks)
				&& uid.equals(s_uid) &&
				reviewComment.equals(s_reviewComment) && renveliaComment.equals(s_renveliaComment)
				&& verdict.equals(s_verdict);
	}

	public void removeErrorIds(List<ErrorReferenceValue> errorIds) {
		// Works on the full list including imported entries; every match is removed and deleted
		// through ErrorRefValueManagement, with j-- keeping the index right so duplicates go too,
		// and reAddIgnored false stops removed imported entries from coming back.
		List<ErrorReferenceValue> oldErrorIds = getErrorReferences(true);
		for (int i = 0; i < errorIds.size(); i++) {
			for (int j = 0; j < oldErrorIds.size(); j++) {
				if (oldErrorIds.get(j).equals(errorIds.get(i))) {
					oldErrorIds.remove(j);
					ErrorRefValueManagement.getInstance().deleteErrorRefValue(errorIds.get(i), this);
					j--;
				}
			}
		}

		setErrorReference(oldErrorIds, false);
	}

	public void removeChildErrorRefs(List<ErrorReferenceValue> errorRefs) {
		// Clears this node, then each Swing child recursively; hidden children are not visited.
		removeErrorIds(errorRefs); // this node
		for (int i = 0; i < getChildCount(); i++) {
			((RenveliaTreeNode) getChildAt(i)).removeChildErrorRefs(errorRefs); // all children
		}
	}

	/**
	 * find all RenveliaTreeNode which contains the same ErrorID
	 * 
	 * @param node
	 *            the node which is not included in the result
	 * @param ref
	 *            ErrorRefValue
	 * @return Vector of RenveliaTreeNode
	 */
	public Vector<RenveliaTreeNode> scanChildErrorId(RenveliaTreeNode node, ErrorReferenceValue ref) {
		// Children are scanned before their parent, so deeper nodes come first in the result; node
		// itself is left out while its descendants are still scanned, and only non-imported
		// references count.
		Vector<RenveliaTreeNode> nodes = new Vector<RenveliaTreeNode>();
		Vector<RenveliaTreeNode> retRef = null;
		for (int i = 0; i < this.getChildCount(); i++) {
			retRef = ((RenveliaTreeNode) this.getChildAt(i)).scanChildErrorId(node, ref);
			if (retRef != null && !retRef.isEmpty())
				nodes.addAll(retRef);
		}
		if (this == node) {
			return nodes;
		} else {
			if (scanErrorId(ref) != null) {
				nodes.add(this);
				return nodes;
			} else {
				return nodes;
			}
		}
	}

	public ErrorReferenceValue scanErrorId(ErrorReferenceValue ref) {
		List<ErrorReferenceValue> errorRefs = getErrorReferences();
		for (int i = 0; i < errorRefs.size(); i++) {
			ErrorReferenceValue errorId = errorRefs.get(i);
			if (errorId.equals(ref)) {
				return errorId;
			}
		}
		return null;
	}

	public boolean isUsedErrorID(ErrorReferenceValue errorRefValue) {
		// Unlike scanErrorId this also counts imported references.
		for (int i = 0; i < this.errorReference.size(); i++) {
			if (errorReference.get(i).equals(errorRefValue))
				return true;
		}
		return false;
	}

	public RenveliaTreeNode getTestCasesSet() {
		// The parent check comes first, so a test case set directly inside another set returns its
		// parent; a set whose parent is not a set returns itself, a theme returns null and other
		// nodes walk up.
		if (parentNode == null) {
			return null;
		}
		if (parentNode instanceof TestCasesSet) {
			return parentNode;
		}
		if (this instanceof TestTheme) {
			return null;
		} else if (this instanceof TestCasesSet) {
			return this;
		} else {
			return parentNode.getTestCasesSet();
		}
	}

	public RenveliaTreeNode getInnerMostParentTestTheme() {
		// Relies on getTreeNodeType, which returns UNDEFINED here, so on this base class the
		// default branch applies: the parent of the enclosing test case set, or null.
		switch (getTreeNodeType()) {
		case TEST_THEME:
			return this;
		case TEST_CASE_SET:
			return this.getParentNode();
		default:
			return this.getTestCasesSet() == null ? null : this.getTestCasesSet().getParentNode();
		}
	}

	public TestCase getTestCase() {
		// A test case directly inside another test case returns that parent; test case sets and
		// themes return null and other nodes walk up through parentNode.
		if (parentNode == null) {
			return null;
		}
		if (parentNode instanceof TestCase) {
			return (TestCase) parentNode;
		}

		if (this instanceof TestCasesSet) {
			return null;
		}
		if (this instanceof TestTheme) {
			return null;
		} else if (this instanceof TestCase) {
			return (TestCase) this;
		} else {
			return parentNode.getTestCase();
		}
	}

	public void setExecKeywords(Vector<String> execKeywords) {
		// The given vector is stored as is, not copied.
		this.execKeywords = execKeywords;
	}

	public void addExecKeywords(String keyword) {
		execKeywords.add(keyword);
	}

	public List<String> getExecKeywords() {
		return this.execKeywords;
	}

	public void setSpecKeywords(Vector<String> specKeywords) {
		this.specKeywords = specKeywords;
	}

	public void addSpecKeywords(String keyword) {
		specKeywords.add(keyword);
	}

	public List<String> getSpecKeywords() {
		return this.specKeywords;
	}

	public String getCommentOfSpecification() {

		return null;
	}

	public String getCommentOfExecution() {

		return null;
	}

	public void setCommentOfExecution(String newComment) {
	}

	public void setExecUdfs(Vector<BasicUDFVO> execUdfs) {
		// LIST-type UDFs in the new list take over the choice values of the current LIST UDF with
		// the same name before the list is replaced, so the choices are not lost when only the
		// selections come in.
		int cnt = execUdfs.size();
		for (int i = 0; i < cnt; i++) {
			BasicUDFVO udf = execUdfs.get(i);
			if (udf.getType() == BasicUDFVO.UdfType.LIST) {
				BasicUDFVO oldUdf = getComboBoxExecUDF(udf.getName());
				if (oldUdf != null) {
					udf.setValues(oldUdf.getValues());
				}
			}
		}
		this.execUdfs = execUdfs;
	}

	private BasicUDFVO getComboBoxExecUDF(String labelLocal) {
		int cnt = execUdfs.size();
		for (int i = 0; i < cnt; i++) {
			BasicUDFVO udf = execUdfs.get(i);
			if ((udf.getType() == BasicUDFVO.UdfType.LIST) && udf.getName().equals(labelLocal)) {
				return udf;
			}
		}
		return null;
	}

	public void addExecUdfs(BasicUDFVO udfVO) {
		this.execUdfs.add(udfVO);

	}

	public boolean hasEmptyMandatoryUDFs() {

		return false;
	}

	public List<BasicUDFVO> getExecUdfs() {
		return this.execUdfs;
	}

	public void addSpecUdfs(BasicUDFVO udfVO) {
		this.specUdfs.add(udfVO);
	}

	public List<BasicUDFVO> getSpecUdfs() {

		return this.specUdfs;
	}

	public void addDefectUdfs(BasicUDFVO udfVO) {
		this.defectUdfs.add(udfVO);
	}

	public List<BasicUDFVO> getDefectUdfs() {
		return this.defectUdfs;
	}

	/**
	 * Remove all the references about the array parameters and generate new
	 * InteractionSteps based on the rows of the array parameter.
	 */
	public void calculateInstancesArray() {
		// Looped array parameters split the child into one clone per row, inserted at the child's
		// position, and the original child is then removed from index i plus the row count; i--
		// together with the break makes the outer loop look at index i again, now the first clone.
		// Three rows at index 2 give clones at 2 to 4 and drop the original from 5; zero rows just
		// remove the child.
		boolean calculate = false;
		for (int i = 0; i < this.getChildCount(); i++) {
			RenveliaTreeNode mtaNode = (RenveliaTreeNode) this.getChildAt(i);
			int cntParams = mtaNode.getParameterCount();
			for (int p = 0; p < cntParams; p++) {
				Parameter param = mtaNode.getParameter(p);
				if(param.getValue() instanceof InstancesArray) {
					InstancesArray instArray = (InstancesArray)param.getValue();
					String parameterName = param.getName(); 
					// The base name is the parameter name up to the last occurrence of the array's
					// header text for this parameter's column.
					parameterName =  parameterName.substring(0, parameterName.lastIndexOf(instArray.getArrayHeader().get(param.getInstArrayIndex())));					
					/* Array */
					int rowCnt = instArray.getRowCount();
					if(param.isLooped()) {
						for(int r = 0; r < rowCnt; r++) {
							RenveliaTreeNode cloneSubTree = (RenveliaTreeNode)mtaNode.clone();
							InstanceValue instanceValue = instArray.getInstanceAt(r).getValueAt(param.getInstArrayIndex());
							Object valueLocal = instanceValue == null ? null : (instanceValue.isArray() ?
									instanceValue.getInstancesArray() : instanceValue.getRepresentativeValue());
							cloneSubTree.setParameterValue(param.getName(), valueLocal, param.getInstArrayIndex(), 0, true,null);
							cloneSubTree.getParameterByName(param.getName()).setValue(valueLocal, param.getInstArrayIndex());
							cloneSubTree.setParameterAlias(cloneSubTree.getParameter(p), instArray.getName() + "["+r+"]",
									instArray.createNewParameterName(cloneSubTree.getParameter(p).getName()));
							// Later parameters sharing that base name and holding arrays follow
							// the same row when looped, or are pushed unchanged to the clone's
							// children otherwise.
							for(int l=p+1; l<cntParams; l++) {
								Parameter prm = mtaNode.getParameter(l);
								if((prm.getName().startsWith(parameterName + ".") || prm.getName().equals(parameterName)) && 
										prm.getValue() instanceof InstancesArray) {
									if(prm.isLooped()) {
										instanceValue = instArray.getInstanceAt(r).getValueAt(prm.getInstArrayIndex());
										valueLocal = instanceValue == null ? null : (instanceValue.isArray() ?
										instanceValue.getInstancesArray() : instanceValue.getRepresentativeValue());
										cloneSubTree.setParameterValue(prm.getName(), valueLocal, prm.getInstArrayIndex(), 0, false,null);
										cloneSubTree.getParameterByName(prm.getName()).setValue(valueLocal, prm.getInstArrayIndex());
										cloneSubTree.setParameterAlias(cloneSubTree.getParameter(l), instArray.getName() + "["+r+"]",
												instArray.createNewParameterName(cloneSubTree.getParameter(l).getName()));
									}
									else {
										RenveliaTreeNode.propagateParamValue2Children(cloneSubTree, prm,null);
									}
								}
							}
							this.insertNode(cloneSubTree, i + r);
							cloneSubTree.setParentNode(this);
						}
						this.removeNode(i+rowCnt);
						i--;
						break;
					}
					// A non-looped array is passed to the child's children; calculate then stays
					// true for all later children and lets InteractionStep children with children
					// be expanded recursively.
					RenveliaTreeNode.propagateParamValue2Children(mtaNode, param,null);
					calculate = true;	
				}
			}
			if(calculate && mtaNode instanceof InteractionStep) {
				if(mtaNode.getChildCount() > 0)
					mtaNode.calculateInstancesArray();
			}
		}
	}

	/**
	 * Set all the children which have the same parameter name with the
	 * parameter value. The not array parameter does not get its alias name.
	 * 
	 * @param mtaNode
	 *            - the node which has the parameter (the param belongs to)
	 * @param param
	 *            Parameter
	 * @param uidLocal
	 */
	private static void propagateParamValue2Children(RenveliaTreeNode mtaNode, Parameter param,String uidLocal) {
		// Pushes the value to each child with startPosition 0 and no toggle change, then replaces
		// the parameter's own value with its toString form; the value must not be null.
		Object valueLocal = param.getValue();
		String nameLocal = param.getName();
		// set all children parameter which has the same name
		int cnt = mtaNode.getChildCount();
		for (int i = 0; i < cnt; i++) {
			((RenveliaTreeNode) mtaNode.getChildAt(i)).setParameterValue(nameLocal, valueLocal, -1, 0, false, uidLocal);
		}
		param.setValue(valueLocal.toString(), -1);
	}
	
	private static void propagateParamValue2Children(RenveliaTreeNode parentNode, String nameLocal, Object valueLocal,String uidLocal) {
		// set all children parameter which has the same name
		int cnt = parentNode.getChildCount();
		for (int i = 0; i < cnt; i++) {
			((RenveliaTreeNode) parentNode.getChildAt(i)).setParameterValue(nameLocal, valueLocal, -1, 0, false, uidLocal);
		}
	}

	/**
	 * Set all the following siblings which have the same parameter name with
	 * the parameter value, continuing upwards while the parent is an
	 * InteractionStep or Interaction.
	 * 
	 * @param nameLocal
	 *            parameter name
	 * @param valueLocal
	 *            parameter value
	 * @param uidLocal
	 */
	private void propagateParamValue2Sibling(String nameLocal, Object valueLocal,String uidLocal) {
		// Representatives and instance arrays are not passed sideways; a node missing from its
		// parent's Swing list gets index -1 and stops. Only later siblings receive the value, and
		// the walk repeats from the parent while the parent is an InteractionStep or Interaction.
		if (this.parentNode == null)
			return;
		
		if(valueLocal instanceof Representative || valueLocal instanceof InstancesArray){
			return;
		}

		int nodeAt = this.parentNode.getIndex(this);
		if (nodeAt == -1) {
			return;
		}

		for (int i = nodeAt + 1; i < this.parentNode.getChildCount(); i++) {
			((RenveliaTreeNode) this.parentNode.getChildAt(i)).setParameterValue(nameLocal, valueLocal, -1, 0, false, uidLocal);
		}
		if ((this.parentNode instanceof InteractionStep) || (this.parentNode instanceof Interaction)) {
			this.parentNode.propagateParamValue2Sibling(nameLocal, valueLocal, uidLocal);
		}
	}

	protected void reportUdfs() {
		// Writes execution UDFs only; specification and defect UDFs are not part of this element.
		getReportBuffer().append(indentString + "<UserDefinedFields>\r\n");
		for (BasicUDFVO udfVO : this.getExecUdfs()) {
			String labelLocal = udfVO.getName();
			String valueLocal = udfVO.getValue();
			
			String type = new Integer(udfVO.getType().toIntValue()).toString();
			String mustField = new Boolean(udfVO.isMustField()).toString();
			
			getReportBuffer().append(indentString + "<UserDefinedField label=\"" + XMLUtils.escapeAttribute(labelLocal) + "\" value=\""
					+ XMLUtils.escapeAttribute(valueLocal) + "\" type=\"" + type + "\" mustField=\"" + mustField+ "\"/>\r\n");
		}
		getReportBuffer().append(indentString + "</UserDefinedFields>\r\n");
	}

	public boolean isFailed() {
		// True when this node or any shown descendant has the localized FAIL verdict.
		if (this.getVerdict().getVerdictString().equals(bundle.getString("verdict.FAIL"))) {
			return true;
		}
		int cnt = this.getChildCount();
		for (int i = 0; i < cnt; i++) {
			if (((RenveliaTreeNode) this.getChildAt(i)).isFailed()) {
				return true;
			}
		}
		return false;
	}

	public boolean isWarnOrPassPropagatedUpToATestCase(RenveliaTreeNode child, int newVerdictRank) {
		// Climbs through parentNode while isPassWarnPropagatedUpHere holds and answers true on
		// reaching a TestCase.
		if (isPassWarnPropagatedUpHere(child, newVerdictRank)) {
			if (this instanceof TestCase) {
				return true;
			} else {
				return parentNode.isWarnOrPassPropagatedUpToATestCase(this, newVerdictRank);
			}
		}

		return false;
	}

	public boolean isPassWarnPropagatedUpHere(RenveliaTreeNode child, int newVerdictRank) {
		// Takes the highest rank over the children, with newVerdictRank standing in for child's
		// current rank. Example: new rank 2 and siblings at 0 and 1 give 2, so true; a sibling at
		// 5 gives 5, so false. Ranks other than 1 or 2, or no children, give false.
		if (newVerdictRank != 1 && newVerdictRank != 2) {
			return false;
		}
		int localVerdictRank = 0;
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				RenveliaTreeNode childNode = (RenveliaTreeNode) children.get(i);
				if (child.equals(childNode)) {
					if (newVerdictRank > localVerdictRank) {
						localVerdictRank = newVerdictRank;
					}
				} else {
					if (childNode.getVerdict().getRank() > localVerdictRank) {
						localVerdictRank = childNode.getVerdict().getRank();
					}
				}
			}
		}
		return localVerdictRank == 1 || localVerdictRank == 2;
	}

	@Override
	public void add(MutableTreeNode newChild) {
		// Swing's insert first detaches a child from its current parent, shrinking this list by
		// one, so moving an existing child to the end needs index count minus one; a null child
		// makes insert throw IllegalArgumentException.
		int cnt = (children == null) ? 0 : children.size();
		if (newChild != null && newChild.getParent() == this)
			insert(newChild, cnt - 1);
		else
			insert(newChild, cnt);
	}

	public List<String> getPathDescription() {
		// Collects output names from the root down through parentNode, ending with this node.
		List<String> result = new ArrayList<String>();
		if (getParentNode() != null)
			result.addAll(getParentNode().getPathDescription());
		result.add(getOutputName());
		return result;
	}

	public String getOutputName() {
		// Falls back from the name to the first non-blank description line and then to the user
		// object text.
		if (getName() != null && !getName().isEmpty())
			return getName();
		String firstLine = getPlainTextDescriptionFirstLine();
		if (!firstLine.isEmpty())
			return firstLine;
		return toString();
	}

	protected String getPlainTextDescriptionFirstLine() {
		// Single-line text is returned untrimmed; for multi-line text the first non-blank line is
		// trimmed, e.g. "\n  Login step\nmore" gives "Login step", and all-blank lines fall back
		// to toString.
		String plainText = HtmlUtils.plainTextFrom(getDescription());
		if (plainText.contains("\n")) {
			String[] lines = plainText.split("\n");
			int firstContent = 0;
			while (firstContent < lines.length && lines[firstContent].trim().isEmpty())
				firstContent++;
			if (firstContent < lines.length)
				plainText = lines[firstContent].trim();
			else
				return toString();
		}
		return plainText;
	}

	public void calcErrorReference() {

	}

	/**
	 * Node kinds of the test tree; isEqualOrBelow follows the chain TEST_THEME, TEST_CASE_SET,
	 * TEST_CASE, INTERACTIONSTEP, INTERACTION, with UNDEFINED above TEST_THEME.
	 */
	public enum TreeNodeType {
		TEST_THEME, TEST_CASE, TEST_CASE_SET, INTERACTION, INTERACTIONSTEP, UNDEFINED;

		public String getLocalizedName() {
			return Localizer.i18n(Localizer.Scope.DATA, name());
		}

		/**
		 * For example, INTERACTION.isEqualOrBelow(TEST_CASE) is true.
		 */
		public boolean isEqualOrBelow(TreeNodeType type) {
			// Walks down one step per call until it meets this type.
			// INTERACTION.isEqualOrBelow(TEST_CASE) goes TEST_CASE, INTERACTIONSTEP, INTERACTION
			// and is true; TEST_THEME.isEqualOrBelow(TEST_CASE) ends at INTERACTION, which has no
			// case, and is false. Every type is equal to or below UNDEFINED.
			if (this == type)
				return true;
			switch (type) {
			case TEST_THEME:
				return isEqualOrBelow(TEST_CASE_SET);
			case TEST_CASE_SET:
				return isEqualOrBelow(TEST_CASE);
			case INTERACTIONSTEP:
				return isEqualOrBelow(INTERACTION);
			case TEST_CASE:
				return isEqualOrBelow(INTERACTIONSTEP);
			case UNDEFINED:
				return isEqualOrBelow(TEST_THEME);
			}
			return false;
		}
	}

	public void setVerdictTime(VerdictTime time) {
		verdict.setVerdictTime(time);
	}

	public VerdictTime getVerdictTime() {
		return verdict.getVerdictTime();
	}

	public TreeNodeType getTreeNodeType() {
		return TreeNodeType.UNDEFINED;
	}

	/**
	 * Checks that all mandatory call-by-reference parameters are confirmed.
	 * 
	 * @throws EmptyCbrException
	 *             if one of them is not confirmed
	 */
	public void checkCallbyRefMandatory() throws EmptyCbrException {
		// first check callby Ref mandatory != null
		for (int iter = 0; iter < parameters.size(); iter++) {
			// With the CheckCallbyRefMandatory property on, the first unconfirmed mandatory
			// by-reference parameter selects this node in the tree, shows the dialog and throws;
			// later parameters are not checked.
			if (((parameters.get(iter).getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY))
					&& (MtaProperties.INSTANCE.getCheckCallbyRefMandatory()
						&& !parameters.get(iter).isConfirmed())) {

				DataAccessor.getTree().setSelectionPath(new TreePath(this.getPath()));
				MandatoryCBRDialogHandler.showMandatoryCBRDialog(this);
				throw new EmptyCbrException("mandatoryCBRNotConfirmedOrSet", this);
			}
		}
	}

	/**
	 * update the file info according to verdict change
	 * 
	 * @param originalVerdict
	 */
	private void updateFileInfo(int originalVerdict) {
		// Nothing is counted when the original rank is -1 or the rank did not change; only test
		// case sets and test cases are counted, with the set check first.
		if ((originalVerdict == -1) || (originalVerdict == verdict.getRank())) { // verdict
			// is
			// not
			// changed
			return;
		}
		if (this instanceof TestCasesSet) {
			updateFileInfoFor(TestCasesSet.class, originalVerdict);
		} else if (this instanceof TestCase) {
			updateFileInfoFor(TestCase.class, originalVerdict);
		}
	}

	private void updateFileInfoFor(Class<?> nodeClass, int originalVerdict) {
		// Moves one count from the old rank's bucket to the new one: old bucket 4 and new bucket 7
		// become 3 and 8.
		int beforeOld = FileInfoHandler.getFileInfo(nodeClass, originalVerdict);
		int beforeNew = FileInfoHandler.getFileInfo(nodeClass, verdict.getRank());
		FileInfoHandler.updateFileInfo(nodeClass, originalVerdict, beforeOld - 1);
		FileInfoHandler.updateFileInfo(nodeClass, verdict.getRank(), beforeNew + 1);
	}

	public boolean shouldBeHidden() {
		return false;
	}

	/**
	 * 
	 * @return true if the verdict saved for hiding executed nodes is PASS or
	 *         FAIL
	 */
	protected final boolean hasOriginallyExecutedVerdict() {
		return toggleHide_verdict.getVerdictString().equals(Verdict.PASS)
				|| toggleHide_verdict.getVerdictString().equals(Verdict.FAIL);
	}

	private boolean childrenCannotBeHidden() {
		return this instanceof InteractionStep || this instanceof TestCase;
	}

	private boolean showHiddenChildrenIfSiblingNotHidden() {
		return this instanceof TestCasesSet;
	}

	public final void updateHideExecutedVerdict() {
		// Saves the current verdict for hiding, captures the full child list on the first call,
		// and leaves InteractionStep and TestCase children untouched. Other nodes rebuild the
		// Swing list from the full list in its order, updating each child first so its
		// shouldBeHidden answer is current; removeAllChildren and add do not touch
		// visibleAndHiddenChildren.
		toggleHide_verdict = new Verdict(verdict);

		if (children == null)
			return;

		if (visibleAndHiddenChildren == null) {
			visibleAndHiddenChildren = CollectionUtils.filterList(children, RenveliaTreeNode.class);
		}

		if (childrenCannotBeHidden())
			return;

		removeAllChildren();
			
		// In a test case set either every child is shown, when at least one would be visible, or
		// none when all would be hidden.
		if (showHiddenChildrenIfSiblingNotHidden()) {
			// hidden children are only shown again if at least one child is
			// not hidden
			boolean existsNotHidden = false;
			for (RenveliaTreeNode child : visibleAndHiddenChildren) {
				child.updateHideExecutedVerdict();
				if (!child.shouldBeHidden()){
					existsNotHidden = true;
				}
			}
			for (RenveliaTreeNode child : visibleAndHiddenChildren) {
				if (existsNotHidden || !child.shouldBeHidden()) {
					add(child);
				}
			}
		} else {
			for (RenveliaTreeNode child : visibleAndHiddenChildren) {
				child.updateHideExecutedVerdict();
				if (!child.shouldBeHidden()) {
					add(child);
				}
			}
		}
	}
	
	public NavigationFlags navigationFlags() {
		// Clears every navigation target, then scans forward and backward from this node and
		// records the targets found in the returned flags.
		NavigationFlags flags = new NavigationFlags();
		resetTargets();
		navForward(flags);
		navBackward(flags);
		return flags;
	}

	private static void resetTargets() {
		TreeActions.nextTestTheme.setNavigationTarget(null);
		TreeActions.nextTestCaseSet.setNavigationTarget(null);
		TreeActions.nextTestCase.setNavigationTarget(null);
		TreeActions.prevtesttheme.setNavigationTarget(null);
		TreeActions.previoustcs.setNavigationTarget(null);
		TreeActions.previoustestcase.setNavigationTarget(null);
		TreeActions.selectpass.setNavigationTarget(null);
		TreeActions.selectfail.setNavigationTarget(null);
		TreeActions.selectcheck.setNavigationTarget(null);
	}

	private void navForward(NavigationFlags flags) {
		// Walks forward in preorder over the shown nodes; each node can fill at most one of the
		// theme, set and case targets, but may also become the first target for rank 2, 5 or 3.
		// The walk ends once all six targets are found or the tree ends.
		RenveliaTreeNode next = (RenveliaTreeNode) this.getNextNode();
		while (next != null) {
			if (!flags.nextTestThemeExists && next instanceof TestTheme) {
				flags.nextTestThemeExists = true;
				TreeActions.nextTestTheme.setNavigationTarget(next);
			} else if (!flags.nextTestCaseSetExists && next instanceof TestCasesSet) {
				flags.nextTestCaseSetExists = true;
				TreeActions.nextTestCaseSet.setNavigationTarget(next);
			} else if (!flags.nextTestCaseExists && next instanceof TestCase) {
				flags.nextTestCaseExists = true;
				TreeActions.nextTestCase.setNavigationTarget(next);
			}
			if (next.verdict != null) {
				int rank = next.verdict.getRank();
				switch (rank) {
				case 2:
					if (!flags.nextPassExists) {
						flags.nextPassExists = true;
						TreeActions.selectpass.setNavigationTarget(next);
					}
					break;
				case 5:
					if (!flags.nextFailExists) {
						flags.nextFailExists = true;
						TreeActions.selectfail.setNavigationTarget(next);
					}
					break;
				case 3:
					if (!flags.nextCheckExists) {
						flags.nextCheckExists = true;
						TreeActions.selectcheck.setNavigationTarget(next);
					}
					break;
				}
			}
			if (flags.nextTestThemeExists && flags.nextTestCaseSetExists && flags.nextTestCaseExists
					&& flags.nextPassExists && flags.nextFailExists && flags.nextCheckExists)
				next = null;
			else
				next = (RenveliaTreeNode) next.getNextNode();
		}
	}

	private void navBackward(NavigationFlags flags) {
		// The backward walk looks only for theme, set and case targets; verdict targets come from
		// the forward walk alone.
		RenveliaTreeNode previous = (RenveliaTreeNode) this.getPreviousNode();
		while (previous != null) {
			if (!flags.previousTestThemeExists && previous instanceof TestTheme) {
				flags.previousTestThemeExists = true;
				TreeActions.prevtesttheme.setNavigationTarget(previous);
			} else if (!flags.previousTestCaseSetExists && previous instanceof TestCasesSet) {
				flags.previousTestCaseSetExists = true;
				TreeActions.previoustcs.setNavigationTarget(previous);
			} else if (!flags.previousTestCaseExists && previous instanceof TestCase) {
				flags.previousTestCaseExists = true;
				TreeActions.previoustestcase.setNavigationTarget(previous);
			}
			if (flags.previousTestThemeExists && flags.previousTestCaseSetExists && flags.previousTestCaseExists)
				previous = null;
			else
				previous = (RenveliaTreeNode) previous.getPreviousNode();
		}
	}

	public List<RenveliaTreeNode> getChildrenFiltered() {
		// Keeps children that are relevant themselves or have relevant descendants; the answer is
		// cached per node in relevant.
		List<RenveliaTreeNode> children = this.children != null
				? this.children
				: Collections.<RenveliaTreeNode> emptyList();
		List<RenveliaTreeNode> list = new ArrayList<RenveliaTreeNode>(children.size());
		for (RenveliaTreeNode node : children)
			if (node.isRelevantOrHasRelevantChildren())
				list.add(node);
		return list;
	}

	public List<RenveliaTreeNode> getChildren() {
		return children == null ? Collections.<RenveliaTreeNode> emptyList() : getChildrenFiltered();
	}

	/**
	 * @assert all filtered nodes have relevant equal to false
	 */
	private boolean isRelevantOrHasRelevantChildren() {
		// Any relevant child makes the node relevant; otherwise its own kind decides, so a theme
		// holding only an empty set is filtered out while one holding a set with a test case
		// stays.
		if (relevant != null)
			return relevant;
		for (RenveliaTreeNode node : getChildren())
			if (node.isRelevantOrHasRelevantChildren()) {
				relevant = true;
				return true;
			}
		relevant = isRelevant();
		return relevant;
	}

	private boolean isRelevant() {
		// Test themes and test case sets are relevant only through their children; every other
		// node is relevant by itself.
		return !(this instanceof TestTheme) && !(this instanceof TestCasesSet);
	}

	/**
	 * a node may "filter out" its children conditionally
	 */
	public boolean isFilteredOut() {
		return false;
	}

	public String getNodeTypeBundleKey() {
		// The enum constant name of the node type, "UNDEFINED" on this base class.
		return getTreeNodeType().name();
	}
}
