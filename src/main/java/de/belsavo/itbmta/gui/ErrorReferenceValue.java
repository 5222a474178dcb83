/*
 * Holds one defect reference: its name (the reference), error id, comment, status, priority,
 * classification, version, user-defined fields, typed references, and the set of tree nodes that
 * use it. Name, error id and comment are stored escaped by XMLUtils. The plain getters decode them
 * with CharConvert.fromHtml, while the getHTML getters return the stored form. equals identifies a
 * defect by error id, then creation time, then name; updateFrom relies on it to merge an incoming
 * defect into a matching one, and hasChanged compares field by field to detect edits.
 */
package de.belsavo.itbmta.gui;

import de.belsavo.itbmta.app.CharConvert;
import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.TestCasesSet;
import de.belsavo.util.XMLUtils;

import renvelia.datamodel.ReferencesWithType;
import renvelia.datamodel.RunModeHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * A ErrorReferenceValue holds the information about a defect reference
 */
public class ErrorReferenceValue {
	/**
	 * Every constructor path assigns all of these fields except imported, which stays false until
	 * setImported; "-1" is also the id the first constructor passes.
	 */
	private String  id			 = "-1"; //$NON-NLS-N$
	private String  reference	 = ""; //$NON-NLS-N$
	private String  errorId		 = ""; //$NON-NLS-N$
	private String  comment		 = ""; //$NON-NLS-N$
	private String  status		 = ""; //$NON-NLS-N$
	private String  priority	 = ""; //$NON-NLS-N$
	private String  classification = ""; //$NON-NLS-N$
	private String  version		= ""; //$NON-NLS-N$
	private List<ReferencesWithType> references = new ArrayList<ReferencesWithType>();

	private List<BasicUDFVO> defectUdfs = null;
	
	/**
	 * equals only uses a creation time when it is greater than zero on both sides, so -1 means
	 * "unknown".
	 */
	private long	created		= -1;
	private boolean imported	= false;
	//stores the information in which test cases(interactions) this defect is used
	private final HashSet<RenveliaTreeNode> usedIn;

	
	/**
	 * Delegates to the full constructor with the id "-1".
	 */
	public ErrorReferenceValue(long created, String name, String errorId, String status, String priority, String classification, String comment, String version, List<BasicUDFVO> defectUdfs, List<ReferencesWithType> refList) {
		this( created, "-1", name, errorId, status, priority, classification, comment, version, defectUdfs, refList);
	}
	
	/**
	 * Status, priority and classification are kept as given, null included, whereas their setters
	 * turn null into "". A null version becomes "". Both lists are stored as passed, so later
	 * changes by the caller show up here.
	 */
	public ErrorReferenceValue(long created, String id, String name, String errorId, String status, String priority,  String classification, String comment, String version, List<BasicUDFVO> defectUdfs, List<ReferencesWithType> referenceList) {
		this.id			 = id;
		this.created		= created;
		this.reference	 = XMLUtils.escapeAttribute(name);
		this.errorId		= XMLUtils.escapeAttribute(errorId);
		this.comment		= XMLUtils.escapeAttribute(comment);
		this.status		 = status;
		this.priority	   = priority;
		this.classification = classification;
		this.version		= (version == null) ? "": version; //$NON-NLS-N$
		this.defectUdfs     = defectUdfs;
		this.references     = referenceList;
		usedIn			  = new HashSet<RenveliaTreeNode>();
	}

	/**
	 * Passes the stored id but the decoded name, error id and comment, which the full constructor
	 * escapes again. The UDF list is shared with e, while getReferences hands over a fresh list.
	 * The usedIn nodes go into this object's own new set.
	 */
	public ErrorReferenceValue(ErrorReferenceValue e) {
		this( e.getCreated(), e.getHTMLId(), e.getReference(), e.getErrorId(), e.getStatus(), e.getPriority(),
		        e.getClassification(), e.getComment(), e.version, e.getDefectUdfs(), e.getReferences());
		usedIn.addAll(e.getUsedIn());
	}

	/**
	 * Unlike the constructor, which stores the id as given, this escapes it; getId decodes and
	 * getHTMLId returns the stored text.
	 */
	public void setInternalId(String id) {
		this.id = XMLUtils.escapeAttribute(id);
	}
	
	public String getId() {
		return CharConvert.fromHtml(id);
	}

	public String getHTMLId() {
		return id;
	}

	public void setReference(String reference) {
		this.reference = XMLUtils.escapeAttribute(reference);
	}

	public String getReference() {
		return CharConvert.fromHtml(reference);
	}

	public String getHTMLReference() {
	    return reference;
	}

	public void setErrorId(String errorId) {
		this.errorId = XMLUtils.escapeAttribute(errorId);
	}

	public String getErrorId() {
		return CharConvert.fromHtml(errorId);
	}

	public String getHTMLErrorId() {
		return errorId;
	}

	public void setComment(String comment) {
		this.comment = XMLUtils.escape(comment);
	}

	public String getComment() {
		return CharConvert.fromHtml(comment);
	}

	public String getHTMLComment() {
		return comment;
	}

	public String toString() {
		return CharConvert.fromHtml(errorId) + "; " + CharConvert.fromHtml(reference) + "; " + created; //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
	}

	public long getCreated() {
		return created;
	}
	
	public void setCreated(long created) {
		this.created = created;
	}
	
	public void setStatus(String status) {
		this.status = (status != null ? status : ""); //$NON-NLS-N$
	}
	
	public String getStatus() {
		return this.status;
	}


	public void setPriority(String priority) {
		this.priority = (priority != null ? priority : ""); //$NON-NLS-N$
	}

	public String getPriority() {
		return this.priority;
	}

	public void setClassification(String classification) {
		this.classification = (classification != null ? classification : ""); //$NON-NLS-N$
	}

	public String getClassification() {
		return this.classification;
	}

	public void setReferences(Collection<ReferencesWithType> newReferences) {
		references = new ArrayList<ReferencesWithType>(newReferences);
	}
	
	public void addReference(ReferencesWithType newReference)	{
		references.add(newReference);
	}
	
	public void addReferences(Collection<ReferencesWithType> moreReferences) {
		references.addAll(moreReferences);
	}
	
	public void removeFromReferences(ReferencesWithType removeMe){
		references.remove(removeMe);
	}
	
	public void removeFromReferences(Collection<ReferencesWithType> removeMe){
		references.removeAll(removeMe);
	}
	
	public List<ReferencesWithType> getReferences() {
		return new ArrayList<ReferencesWithType>(references);
	}

	/**
	 * Example: "D-1" against "" skips the error ids. Creation times 5 and 7 then give false. If
	 * the other creation time is -1, the escaped names decide. The same object can thus equal two
	 * defects that are not equal to each other.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ErrorReferenceValue))
			return false;

		ErrorReferenceValue erv = (ErrorReferenceValue) obj;

		// compare errorId's
		if (!errorId.isEmpty() && !erv.errorId.isEmpty())
			return errorId.equals(erv.errorId);

		// compare creates if no errorid available
		if (created > 0 && erv.getCreated() > 0)
			return created == erv.getCreated();
		
		// compare references if no errorid and creates available
		else
			return reference.equals(erv.reference);
	}

	public int hashCode() {
		// equals falls back from the errorId to created and to the reference when one of two defects lacks the
		// value, so equal defects may differ in each of them: only a constant hash agrees with equals
		return 0;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

    public List<BasicUDFVO> getDefectUdfs() {
        return defectUdfs;
    }

    public void setDefectUdfs(List<BasicUDFVO> defectUdfs) {
        this.defectUdfs = defectUdfs;
    }

	public void removeUsedIn(Collection<RenveliaTreeNode> nodes) {
		usedIn.removeAll(nodes);
	}

	/**
	 * Removing a node that is not in the set leaves it unchanged.
	 */
	public void setNotUsedIn(RenveliaTreeNode node) {
		if (usedIn.contains(node)) {
			usedIn.remove(node);
		}
	}

	public void setUsedIn(RenveliaTreeNode node) {
		// test case sets are not recorded as users of a defect
		if (node instanceof TestCasesSet)
			return;
		usedIn.add(node);
	}

	public HashSet<RenveliaTreeNode> getUsedIn() {
		return usedIn;
	}

	/**
	 * Used means at least one recorded node; setUsedIn never records test case sets.
	 */
	public boolean isUsed() {
		return usedIn != null && !usedIn.isEmpty();
	}
	
	/**
	 * Returns true at the first difference. A null old defect counts as changed. Scalar fields are
	 * compared in decoded form with the null-safe isEqual.
	 */
	public boolean hasChanged(ErrorReferenceValue oldErrorRef) {
		if (oldErrorRef == null) {
	        return true;
	    }
		
		if (!isEqual(this.getId(), oldErrorRef.getId())) {
			return true;
		}
		if (!isEqual(this.getReference(), oldErrorRef.getReference())) {
			return true;
		}
		if (!isEqual(this.getErrorId(), oldErrorRef.getErrorId())) {
			return true;
		}
		if (!isEqual(this.getComment(), oldErrorRef.getComment())) {
			return true;
		}
		if (!isEqual(this.getStatus(), oldErrorRef.getStatus())) {
			return true;
		}
		if (!isEqual(this.getPriority(), oldErrorRef.getPriority())) {
			return true;
		}
		if (!isEqual(this.getClassification(), oldErrorRef.getClassification())) {
			return true;
		}
		if (!isEqual(this.getVersion(), oldErrorRef.getVersion())) {
			return true;
		}

		// UDFs are checked only when both lists exist and at least one has entries. For each pair
		// that BasicUDFVO.equals matches, a change counts only if the new value is non-null and
		// differs. A UDF present in just one list is not reported here.
		if ((defectUdfs != null && oldErrorRef.getDefectUdfs() != null) &&  (!defectUdfs.isEmpty() || !oldErrorRef.getDefectUdfs().isEmpty())) {
		    for(BasicUDFVO udfVO: defectUdfs){
		        for(BasicUDFVO oldUdfVO: oldErrorRef.getDefectUdfs()){
                    if (udfVO.equals(oldUdfVO)) {
                        if (udfVO.getValue() != null && !udfVO.getValue().equals(oldUdfVO.getValue())) {
                            return true;
                        }
                    }
                }

		    }
		}

		// References count as changed on a different count, or on a different name at the same
		// index, so [a, b] against [b, a] is a change. getReferences builds a new copy on each
		// call.
		if (!(this.getReferences().size() == oldErrorRef.getReferences().size())) {
			return true;

		}
		if (this.getReferences().size() > 0) {
			for(int i= 0; i<this.getReferences().size();i++){
				if (!(this.getReferences().get(i).getName().equals(oldErrorRef.getReferences().get(i).getName()))) {
					return true;
		
				}
			}
		}
        return false;
    }

	/**
	 * Two nulls are equal; a null against a value is not.
	 */
	private static boolean isEqual(Object o1, Object o2) {
		if (o1 == null) {
			return o2 == null;
		} else {
			return o1.equals(o2);
		}
	}
	
	/**
	 * Applies only when equals matches, and returns whether it did. Everything except id, created
	 * and usedIn is copied. The getters decode and the setters escape again. imported is read from
	 * the field, not from isImported, so the run mode and property checks do not affect the copy.
	 */
	public boolean updateFrom(ErrorReferenceValue defect) {
		if (this.equals(defect)) {
			this.setErrorId(defect.getErrorId());
			this.setReference(defect.getReference());
			this.setComment(defect.getComment());
			this.setVersion(defect.getVersion());
			this.setStatus(defect.getStatus());
			this.setClassification(defect.getClassification());
			this.setPriority(defect.getPriority());
			this.setDefectUdfs(defect.getDefectUdfs());
			this.setReferences(defect.getReferences());
			this.setImported(defect.imported);
			return true;
		}
		return false;
	}

    /**
     * True only when the run mode is not VIEW, the flag is set and the ignore-former-defects
     * property is on.
     */
    public boolean isImported() {
        return RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW && imported && MtaProperties.INSTANCE.getIgnoreFormerDefects();
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }
}
