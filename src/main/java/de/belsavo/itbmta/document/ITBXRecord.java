package de.belsavo.itbmta.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import de.belsavo.itbmta.app.SequencePhase;
import de.belsavo.itbmta.gui.BasicUDFVO;
import de.belsavo.itbmta.gui.Representative;
import de.belsavo.itbmta.gui.RepresentativeType;
import de.belsavo.itbmta.gui.tree.AdvancedContent;
import de.belsavo.util.Nullsafe;
import renvelia.datamodel.ReferencesWithType;
import renvelia.datamodel.RenveliaRequirement;

/**
 * One item of a converted ITB export, as MtaConvert puts it on the queue: a test theme, test case set
 * ({@code test-case}), parameter combination, step, metaword call, parameter, condition, reference or error id.
 * The text fields are read with {@link #getString(String)} by their upper-case names; they are never null.
 */
public class ITBXRecord {
    /**
     * The text fields are passed through Nullsafe.string in the constructor. The lists, the value,
     * the phase, advancedContent and repType are kept exactly as given and may be null.
     */
    private final String item;
    private final String level;
    private final String id;
    private final String numbering;
    private final String name;
    private final Object value;
    private final String description;
    private final String signature;
    private final String remarks;
    private final String reviewComment;
    private final List<ReferencesWithType> defectReferences;
    private final LinkedHashSet<ReferencesWithType> specReferences;
    private final LinkedHashSet<ReferencesWithType> execReferences;
    private final String errors;
    private final String verdict;
    private final String path;
    private final String status;
    private final String priority;
    private final String classification;
    private final String created;
    private final String version;
    private final List<Representative> reps;
    private final String EC;
    private final String testerPK;
    private final String testerLogin;
    private final String testerName;
    private final int type;
    private final List<String> specKeywords;
    private final List<String> execKeywords;
    private final List<BasicUDFVO> specUdfs;
    private final List<BasicUDFVO> execUdfs;
    private final boolean paramLooped;
    private final String parentName;
    private final List<BasicUDFVO> defectUdfs;
    private final String plannedTime;
    private final String actualTime;
    private final List<RenveliaRequirement> requirements;
    private final int useType;
    private final String uid;
    private final SequencePhase phase;
    private final AdvancedContent advancedContent;
    private final RepresentativeType repType;

    /**
     * The argument order must match the field order. Many neighbouring arguments share a type, so
     * a swap still compiles.
     */
    public ITBXRecord(String item, String level, String id, String numbering, String name, Object value,
            String description, String signature, String remarks, String reviewComment,
            List<ReferencesWithType> defectReferences, LinkedHashSet<ReferencesWithType> specReferences,
            LinkedHashSet<ReferencesWithType> execReferences, String errors, String verdict, String path,
            String status, String priority, String classification, String created, String version,
            List<Representative> reps, String EC, String testerPK, String testerLogin, String testerName, int type,
            List<String> specKeywords, List<String> execKeywords, List<BasicUDFVO> specUdfs,
            List<BasicUDFVO> execUdfs, boolean paramLooped, String parentName, List<BasicUDFVO> defectUdfs,
            String plannedTime, String actualTime, List<RenveliaRequirement> requirements, int useType, String uid,
            SequencePhase phase, AdvancedContent advancedContent, RepresentativeType repType) {
        this.item = Nullsafe.string(item);
        // records without a hierarchy level (combinations, parameters, conditions, ...) lie below every step
        this.level = level == null || level.isEmpty() ? "-1" : level;
        this.id = Nullsafe.string(id);
        this.numbering = Nullsafe.string(numbering);
        this.name = Nullsafe.string(name);
        // The value is deliberately not normalized. It may be null or any of the object kinds
        // listed at getValue.
        this.value = value;
        this.description = Nullsafe.string(description);
        this.signature = Nullsafe.string(signature);
        this.remarks = Nullsafe.string(remarks);
        this.reviewComment = Nullsafe.string(reviewComment);
        // The collections are kept by reference, not copied. Changes made by the caller after
        // construction show up in the record.
        this.defectReferences = defectReferences;
        this.specReferences = specReferences;
        this.execReferences = execReferences;
        this.errors = Nullsafe.string(errors);
        this.verdict = Nullsafe.string(verdict);
        this.path = Nullsafe.string(path);
        this.status = Nullsafe.string(status);
        this.priority = Nullsafe.string(priority);
        this.classification = Nullsafe.string(classification);
        this.created = Nullsafe.string(created);
        this.version = Nullsafe.string(version);
        this.reps = reps;
        this.EC = Nullsafe.string(EC);
        this.testerPK = Nullsafe.string(testerPK);
        this.testerLogin = Nullsafe.string(testerLogin);
        this.testerName = Nullsafe.string(testerName);
        // -1 means "no parameter type". The empty record uses it.
        this.type = type;
        this.specKeywords = specKeywords;
        this.execKeywords = execKeywords;
        this.specUdfs = specUdfs;
        this.execUdfs = execUdfs;
        this.paramLooped = paramLooped;
        this.parentName = Nullsafe.string(parentName);
        this.defectUdfs = defectUdfs;
        this.plannedTime = Nullsafe.string(plannedTime);
        this.actualTime = Nullsafe.string(actualTime);
        this.requirements = requirements;
        this.useType = useType;
        this.uid = Nullsafe.string(uid);
        this.phase = phase;
        this.advancedContent = advancedContent;
        this.repType = repType;
    }

    /** an empty record, see {@link EOFITBXRecord} */
    protected ITBXRecord() {
        // The empty level "" becomes "-1" in the constructor. reps, phase, advancedContent and
        // repType stay null. requirements is an immutable empty list, so adding to it throws
        // UnsupportedOperationException. useType 1 is call by value.
        this("", "", "", "", "", "", "", "", "", "", new ArrayList<ReferencesWithType>(),
                new LinkedHashSet<ReferencesWithType>(), new LinkedHashSet<ReferencesWithType>(), "", "", "", "", "",
                "", "", "", null, "", "", "", "", -1, new ArrayList<String>(), new ArrayList<String>(),
                new ArrayList<BasicUDFVO>(), new ArrayList<BasicUDFVO>(), false, "", new ArrayList<BasicUDFVO>(),
                "", "", Collections.<RenveliaRequirement>emptyList(), 1, "", null, null, null);
    }

    /**
     * @param key the upper-case field name: ITEM, LEVEL, ID, UID, NUMBERING, NAME, DESCRIPTION, SIGNATURE,
     *            REMARKS, REVIEW_COMMENT, ERRORS, VERDICT, PATH, STATUS, PRIORITY, CLASSIFICATION, CREATED,
     *            VERSION, EC, TESTER_PK, TESTER_LOGIN, TESTER_NAME, PARAM_LOOPED ("true"/"false") or PARENT_NAME
     * @return the field's value, "" if empty
     * @throws IllegalArgumentException for an unknown key
     */
    public String getString(String key) {
        // Keys are case-sensitive: "name" throws IllegalArgumentException. A null key makes the
        // string switch throw NullPointerException.
        switch (key) {
        case "ITEM": return item;
        case "LEVEL": return level;
        case "ID": return id;
        case "UID": return uid;
        case "NUMBERING": return numbering;
        case "NAME": return name;
        case "DESCRIPTION": return description;
        case "SIGNATURE": return signature;
        case "REMARKS": return remarks;
        case "REVIEW_COMMENT": return reviewComment;
        case "ERRORS": return errors;
        case "VERDICT": return verdict;
        case "PATH": return path;
        case "STATUS": return status;
        case "PRIORITY": return priority;
        case "CLASSIFICATION": return classification;
        case "CREATED": return created;
        case "VERSION": return version;
        case "EC": return EC;
        case "TESTER_PK": return testerPK;
        case "TESTER_LOGIN": return testerLogin;
        case "TESTER_NAME": return testerName;
        // The only field that is not stored as text. It is rendered as "true" or "false" on each
        // call.
        case "PARAM_LOOPED": return String.valueOf(paramLooped);
        case "PARENT_NAME": return parentName;
        default: throw new IllegalArgumentException("unknown record field: " + key);
        }
    }

    /**
     * @return the value: the parameter value (a String, RepresentativeValue, Representative or InstancesArray),
     *         or "CHECK", "FLOW" or "TEXTUAL" for steps and metaword calls, else the node's value text
     */
    public Object getValue() {
        return value;
    }

    /** @return the parameter type, -1 if not set */
    public int getType() {
        return type;
    }

    /** @return the equivalence class of a parameter */
    public String getEC() {
        return EC;
    }

    /** @return the representatives of a parameter, may be null */
    public List<Representative> getReps() {
        return reps;
    }

    public int getUseType() {
        return useType;
    }

    /**
     * @param key SPEC_REFERENCES or EXEC_REFERENCES
     * @return the references, a {@code LinkedHashSet<ReferencesWithType>}
     */
    @SuppressWarnings("rawtypes")
    public Set getRefsSet(String key) {
        if ("SPEC_REFERENCES".equals(key)) {
            return specReferences;
        } else if ("EXEC_REFERENCES".equals(key)) {
            return execReferences;
        }
        throw new IllegalArgumentException("unknown references field: " + key);
    }

    public List<ReferencesWithType> getDefectReferences() {
        return defectReferences;
    }

    public List<BasicUDFVO> getDefectUdfs() {
        return defectUdfs;
    }

    public List<BasicUDFVO> getSpecUdfs() {
        return specUdfs;
    }

    public List<BasicUDFVO> getExecUdfs() {
        return execUdfs;
    }

    public List<String> getSpecKeywords() {
        return specKeywords;
    }

    public List<String> getExecKeywords() {
        return execKeywords;
    }

    public String getPlannedTime() {
        return plannedTime;
    }

    public String getActualTime() {
        return actualTime;
    }

    public List<RenveliaRequirement> getRequirements() {
        return requirements;
    }

    /** @return the phase of a step or metaword call, else null */
    public SequencePhase getPhase() {
        return phase;
    }
}
