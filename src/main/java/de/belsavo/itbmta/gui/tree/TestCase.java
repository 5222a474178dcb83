/*
 * Represents one test case as a tree node. Its label is built from the record's numbering plus a
 * localized text, or the first line of its description. setParameterValue writes matching
 * parameters and pushes each value down to the children; the two flag fields are set only during
 * that push so children can read them. reportNodeContents writes an XML "parametercombination"
 * element with verdict, timer duration, comments, parameter values, keywords, error id,
 * references, UDFs and children. Further methods merge error references from the whole subtree and
 * make the user supply missing error IDs or mandatory execution UDFs through dialogs.
 */
package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.document.ITBXRecord;
import de.belsavo.itbmta.exception.EmptyUdfException;
import de.belsavo.itbmta.exception.TestCaseErrorIDNotFoundException;
import de.belsavo.itbmta.gui.BasicUDFVO;
import de.belsavo.itbmta.gui.ErrorReferenceValue;
import de.belsavo.itbmta.gui.Representative;
import de.belsavo.itbmta.gui.RepresentativeValue;
import de.belsavo.util.Tuple2;
import de.belsavo.util.XMLUtils;

import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.ReferencesWithType;
import renvelia.datamodel.RunModeHandler;
import renvelia.gui.Localizer;
import renvelia.gui.components.mainwindow.defects.ErrorReferenceHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * a tree node for test cases.
 */
public class TestCase extends RenveliaTreeNode {
  private static final long serialVersionUID = 1L;
  private final static Logger logger = Logger.getLogger(TestCase.class);

  /** the timer object of the test case. */
  private SWTimer timer = new SWTimer();


  /** the duration. */
  private long s_duration;

  /** the local testcase number (e.g. "1.1"). */
  private String numbering = "";

  /** the Name of this <TestCase> */
  private String localName = "";

  /** all step interactions. */
  private Vector<InteractionStep> stepInteractions = new Vector<InteractionStep>();
  /** all interactions. */
  private Vector<Interaction> interactions = new Vector<Interaction>();

  /** Set while <b>setParameterValue(...)</b> passes a value to the children. */
  private boolean isToggleSetParam = false;
  /** Reset by <b>setParameterValue(...)</b>. */
  private boolean firstCBRChildHasSet = false;


  /**
   * Copies timer, duration and numbering, rebuilds localName and label through adaptUserObject,
   * then clones every child the original reports and re-parents it here; the interaction vectors
   * start empty in the copy.
   */
  private TestCase(TestCase original) {
    super(original);
    this.timer = original.timer;
    this.s_duration = original.s_duration;
    this.numbering = original.numbering;
    adaptUserObject();
    // Because getChildCount returns 0 for a hidden node, cloning a hidden test case yields a copy
    // without children.
    int cnt = original.getChildCount();
    for (int i = 0; i < cnt; i++) {
      RenveliaTreeNode childNodeOrig = (RenveliaTreeNode) original.getChildAt(i);
      RenveliaTreeNode childNodeNew = (RenveliaTreeNode) childNodeOrig.clone();
      // Points the cloned child at this copy before adding it, so it does not keep the original as
      // its parent node.
      childNodeNew.setParentNode(this);
      add(childNodeNew);
    }
  }


  @Override
  public TestCase clone() {
    return new TestCase(this);
  }


  /**
   * create a test case.
   *
   * @param userObject user Object
   * @param testCasesSet parent node
   * @param record itbx record
   */
  public TestCase(String userObject, TestCasesSet testCasesSet, ITBXRecord record) {
    super(userObject, record);
    setParentNode(testCasesSet);
    // Numbering must be read before adaptUserObject, since the label is built as numbering + ". "
    // + text.
    this.numbering = record.getString("NUMBERING");
    adaptUserObject();
  }

  /**
   * checks whether the current test case should be hidden in the tree, according to current
   * configuration.
   *
   * @return true if the test case should be hidden, false otherwise.
   */
  @Override
  public boolean shouldBeHidden() {
    // All four conditions must hold; hasOriginallyExecutedVerdict is evaluated last and only if
    // the cheaper checks pass. A hidden node reports zero children.
    return visibleAndHiddenChildren != null
        && RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW
        && MtaProperties.INSTANCE.getShowNotPerformedTcOnly()
        && hasOriginallyExecutedVerdict();
  }

  /**
   * Takes over timer, duration and numbering of the given node.
   *
   * @param node the node to update from
   */
  public void updateFrom(TestCase node) {
    // Only timer, duration and numbering are taken over; localName and the label are not rebuilt
    // here.
    super.updateFrom(node);
    this.timer = node.timer;
    this.s_duration = node.s_duration;
    this.numbering = node.numbering;
  }

  /**
   * return the local label of <this> TestCase.
   *
   */
  public String getLocalName() {
    return localName;
  }

  public void setLocalName(String localName) {
    this.localName = localName;
  }

  @Override
  public int getChildCount() {
    // Hiding affects every loop in this class that uses getChildCount: cloning, parameter
    // propagation, instance calculation, error reference scanning and removeExecReference all see
    // no children.
    return shouldBeHidden() ? 0 : super.getChildCount();
  }

  /**
   * getter for timer.
   *
   * @return The timer.
   */
  public SWTimer getTimer() {
    return timer;
  }

  @Override
  protected TimerStatus adaptAccordingToTimer(TimerStatus timerStatus) {
    // A paused timer counts as running too, so the node shows RUNNING until the timer is stopped.
    if (timer.isRunning() || timer.isPaused()) {
      return TimerStatus.RUNNING;
    } else {
      return timerStatus;
    }
  }

  @Override
  public String getToolTipText() {
    return bundle.getString("TcDataModel.TestCase") + ": " + toString();
  }

  @Override
  public TestCasesSet getTestCasesSet() {
    // Throws ClassCastException if the parent node is not a TestCasesSet.
    return (TestCasesSet) getParentNode();
  }

  public boolean setParameterValue(String name, Object value, String uid) {
    // Uses confirmValues = true, so a parameter is rewritten and re-propagated even when its value
    // is unchanged.
    return setParameterValue(name, value, true, uid);
  }

  /**
   * Returns true if any child reported a set for any matching parameter. uid == null matches every
   * UID.
   */
  public boolean setParameterValue(String name, Object value, boolean confirmValues, String uid) {
    boolean instArraySet = false;
    int instArrayIndex = -1;

    int cnt = getParameterCount();
    int k = 0;
    // A parameter matches if its name equals name or starts with name + "."; dotted ones are
    // numbered by k, the exact match ends the loop. Example: name "a" over "a.x", "a.y", "a"
    // passes k = 0, then 1, then stops after "a".
    for (int l = 0; l < cnt; l++) {
      Parameter param = getParameter(l);
      String paramName = param.getName();

      if (!paramName.startsWith(name + ".") && !paramName.equals(name)) {
        continue;
      } else if (uid != null && !uid.equals(param.getParamUID())) {
        // A skipped parameter does not advance k, so if "a.x" is skipped the following "a.y" is
        // passed with k = 0.
        continue;
      } else if (!confirmValues
          && (param.getValue().equals(value) || (param.getValue() instanceof Representative && param
              .getValue().toString().equals(value)))) {
        continue;
      } else {
        // Null, empty string or the PARAM_UNDEF text leaves the parameter unconfirmed; the null
        // test comes first, so toString is not called on null.
        if (value == null || (value instanceof String && ((String) value).isEmpty())
            || value.toString().equals(Parameter.PARAM_UNDEF)) {
          param.setConfirmed(false);
        } else {
          param.setConfirmed(true);
        }
        // instArrayIndex is still -1 at this point, as no statement changes it.
        param.setValue(value, instArrayIndex);
      }

      logger.debug("set param value:value = " + value + ", paramName = " + paramName);

      // Flags are reset for every matching parameter so each child pass starts with
      // firstCBRChildHasSet false and isToggleSetParam true.
      this.firstCBRChildHasSet = false;
      this.isToggleSetParam = true;

      if (getChildCount() > 0) {
        int childCnt = getChildCount();
        for (int i = 0; i < childCnt; i++) {
          RenveliaTreeNode childNode = (RenveliaTreeNode) getChildAt(i);
          // Das "instArrayIndex" auf 0 setzen, damit falls es in einem Fitnesse-Tree einen
          // Parameter in einem Testfall gagt, dass Array-Feld Korrekt am HookPoint gesetzt wird. Man
          // gibt sich hier instArrayIndex mit, bekommt ihn aber nie erhöht für den Array Fall, hat
          // aber den ursprungwert leider schon überschrieben.
          instArraySet =
              childNode
                  .setParameterValue(paramName, value, k, 0 /* instArrayIndex */, true, uid) || instArraySet;
        }
      }

      // Only dotted sub-parameters advance k; reaching the exact name stops the search.
      if (paramName.startsWith(name + ".")) {
        k++;
      } else if (paramName.equals(name)) {
        break;
      }
    }
    // Both flags are cleared on every exit, including when no parameter matched.
    this.firstCBRChildHasSet = false;
    this.isToggleSetParam = false;
    return instArraySet;
  }

  @Override
  public void adaptUserObject() {
    // Default text is the localized test case name, replaced by the description's first plain-text
    // line when the property is on and that line is non-empty.
    String localLabel =
        Localizer.i18n(Localizer.Scope.OLD, "TcDataModel.TestCase");
    if (MtaProperties.INSTANCE.getShowTestCaseComment()) {
      String commentFirstLine = getPlainTextDescriptionFirstLine();
      if (commentFirstLine.isEmpty()) {
        localLabel =
            Localizer.i18n(Localizer.Scope.OLD, "TcDataModel.TestCase");
      } else {
        localLabel = commentFirstLine;
      }
    }

    // Example: numbering "1.1" and text "Login" give "1.1. Login", used as both label and user
    // object; localName keeps just "Login".
    String label = numbering + ". " + localLabel;

    setLocalName(localLabel);
    setLabel(label);
    setUserObject(label);
  }



  /**
   * adds the reports of these node to the reportBuffer.
   */
  @Override
  public void reportNodeContents() {
    // Without a tester the tag gets tester-pk="-1" and empty login and name attributes.
    long testerPK = -1;
    String testerLogin = "";
    String testerName = "";
    if (getTester() != null) { // can be null
      testerPK = getTester().getPK();
      testerLogin = getTester().getLogin();
      testerName = getTester().getName();
    }
    // The child elements are written in a fixed order inside the opening tag, one indent level
    // deeper, and closed at the end.
    String parameterCombinationTag =
        buildParameterCombinationXMLTag(testerPK, testerLogin, testerName);
    getReportBuffer().append(parameterCombinationTag);
    addIndent(1);

    reportVerdict();

    reportDuration();

    reportComment();

    reportParameterValues();

    reportExecComment(); // execution remark

    reportSpecKeywords();

    reportErrorId();

    reportReferences();

    reportUdfs();

    // The summary protocol leaves out child nodes and instead marks the tag with filtered="false".
    if (!writingSummaryProtocol) {
      reportChildren(getIndent());
    }

    removeIndent(1);
    getReportBuffer().append(
        indentString + "</" + "parametercombination" + ">\r\n");

  }

  /**
   * Builds the opening tag with id, uid, exec-verdict and tester attributes; tester login and name
   * are attribute-escaped.
   */
  private String buildParameterCombinationXMLTag(long testerPK, String testerLogin,
      String testerName) {
    StringBuffer parameterCombinationTag = new StringBuffer();
    parameterCombinationTag.append(indentString);
    parameterCombinationTag.append("<");
    parameterCombinationTag.append("parametercombination");
    parameterCombinationTag.append(" ");
    parameterCombinationTag.append("id");
    parameterCombinationTag.append("=\"");
    parameterCombinationTag.append(getId());
    parameterCombinationTag.append("\"");
    parameterCombinationTag.append(" ");
    parameterCombinationTag.append("uid");
    parameterCombinationTag.append("=\"");
    parameterCombinationTag.append(getUid());
    parameterCombinationTag.append("\"");
    parameterCombinationTag.append(" ");
    parameterCombinationTag.append("exec-verdict");
    parameterCombinationTag.append("=\"");
    parameterCombinationTag.append(getVerdict().getVerdictValue());
    parameterCombinationTag.append("\"");
    parameterCombinationTag.append(" ");
    parameterCombinationTag.append("tester-pk");
    parameterCombinationTag.append("=\"");
    parameterCombinationTag.append(testerPK);
    parameterCombinationTag.append("\"");
    parameterCombinationTag.append(" ");
    parameterCombinationTag.append("tester-login");
    parameterCombinationTag.append("=\"");
    parameterCombinationTag.append(XMLUtils.escapeAttribute(testerLogin));
    parameterCombinationTag.append("\"");
    parameterCombinationTag.append(" ");
    parameterCombinationTag.append("tester-name");
    parameterCombinationTag.append("=\"");
    parameterCombinationTag.append(XMLUtils.escapeAttribute(testerName));
    parameterCombinationTag.append("\"");
    if (writingSummaryProtocol) {
      parameterCombinationTag.append(" ");
      parameterCombinationTag.append("filtered");
      parameterCombinationTag.append("=\"");
      parameterCombinationTag.append(false);
      parameterCombinationTag.append("\"");
    }
    parameterCombinationTag.append(">\r\n");
    return parameterCombinationTag.toString();
  }

  @Override
  public void calcErrorReference() {
    // Collects the references of this node and all visible descendants, depth-first, into one
    // vector.
    Vector<ErrorReferenceValue> errRef = scanErrorReference(this, new Vector<ErrorReferenceValue>());

    // delete the copies of the same errorreference
    for (int ri = 0; ri < errRef.size(); ri++) {
      for (int rii = ri + 1; rii < errRef.size(); rii++) {
        if (errRef.get(ri).equals(errRef.get(rii))) {
          errRef.remove(rii);
          rii--;
        }
      }
    }

    setErrorReference(errRef);
  }

  /**
   * Appends into the passed vector and returns that same vector, so the recursion fills one list.
   */
  private Vector<ErrorReferenceValue> scanErrorReference(RenveliaTreeNode treeNode,
      Vector<ErrorReferenceValue> inErrRef) {
    Vector<ErrorReferenceValue> errRef = inErrRef;

    List<ErrorReferenceValue> errorReference = treeNode.getErrorReferences();
    for (int i = 0; i < errorReference.size(); i++) {
      errRef.add(errorReference.get(i));
    }

    for (int i = 0; i < treeNode.getChildCount(); i++) {
      errRef = scanErrorReference((RenveliaTreeNode) treeNode.getChildAt(i), errRef);
    }

    return errRef;
  }

  @Override
  public boolean isCurrent() {
    // The node counts as current only if the duration equals the snapshot taken in setCurrent and
    // the superclass agrees.
    return s_duration == getDuration() && super.isCurrent();
  }

  @Override
  public void setCurrent(boolean includeHideVerdict) {
    // Snapshot is taken before the superclass state is set, so both are in step afterwards.
    this.s_duration = getDuration();
    super.setCurrent(includeHideVerdict);
  }

  @Override
  public void reportDuration() {
    // Paused is checked first, so a timer that is both paused and running is reported "paused".
    // Example output: <duration value="1500" timer="running" />.
    getReportBuffer().append(
        indentString + "<" + "duration" + " "
            + "value" + "=\"" + getDuration() + "\" timer=\""
            + (getTimer().isPaused() ? "paused" : (getTimer().isRunning() ? "running" : "stopped"))
            + "\" />\r\n");
  }

  @Override
  public long getDuration() {
    // The duration is the timer's msec value, so it changes while the timer runs.
    return getTimer().getMsecValue();
  }

  private void reportComment() {
    getReportBuffer().append(indentString + "<" + "spec-comment" + ">");
    // The description is XML-escaped before being written as element text.
    getReportBuffer().append(XMLUtils.escape(getDescription()));
    getReportBuffer().append("</" + "spec-comment" + ">\r\n");
  }

  private void reportExecComment() {
    reportCustomComment(getRemarks());
  }

  private void reportSpecKeywords() {
    List<String> specKeywords = getSpecKeywords();
    // Nothing is written when there are no keywords, not even an empty element.
    if (specKeywords == null || specKeywords.size() == 0) {
      return;
    }
    getReportBuffer().append(indentString + "<" + "spec-keywords" + ">");
    for (String keyword : specKeywords) {
      getReportBuffer().append(
          indentString + "<keyword>" + XMLUtils.escape(keyword) + "</keyword>\r\n");
    }
    getReportBuffer().append("</" + "spec-keywords" + ">\r\n");
  }

  /**
   * Generates an XML snipet from the current parameter values.
   *
   *
   */
  public void reportParameterValues() {
    // Emits one parameter element per parameter. Type -1 means no type or an undefined value, 0 a
    // Representative entry or a confirmed call-by-reference, 1 any other parameter with reps.
    String value;
    String repType;
    String repPath;
    int k = 0;
    String basicName = "";
    for (int i = 0; i < getParameterCount(); i++) {
      Parameter param = getParameter(i);
      Object paramValue = getParameterValue(i);
      int type = -1;
      // Parameters with reps whose value is one of them take their entry from the Representative
      // by position k inside the parent group.
      if (getReps(i) != null) {
        if (paramValue instanceof Representative && param.getReps().contains(paramValue)) {
          type = 0;
          Object obj = param.getValue();
          // k restarts at 0 whenever the parent name changes. Example: "p.a", "p.b" under parent
          // "p" read getValue(0) and getValue(1); a following parent "q" reads getValue(0) again.
          if (!basicName.equals(param.getParentName())) {
            k = 0;
            basicName = param.getParentName();
          }
          Object objValue = ((Representative) obj).getValue(k);
          // A missing entry is written as PARAM_UNDEF with type -1 and no reptype or path.
          if (objValue == null) {
            value = Parameter.PARAM_UNDEF;
            type = -1;
            repType = "";
            repPath = "";
          } else if (objValue instanceof RepresentativeValue) {
            RepresentativeValue repValue = (RepresentativeValue) objValue;
            value = repValue.name;
            repType = repValue.xmlTypeAttribute();
            repPath = repValue.path;
          } else {
            value = objValue.toString();
            repType = "";
            repPath = "";
          }
          k++;
        } else {
          // A value outside the reps is type 0 only if confirmed and call-by-reference (mandatory
          // or not); otherwise type 1.
          Parameter.UseType useType = param.getUseType();
          if (param.isConfirmed()
              && (useType == Parameter.UseType.CALL_BY_REFERENCE || useType == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY)) {
            type = 0;
          } else {
            type = 1;
          }
          if (param.getValue() instanceof RepresentativeValue) {
            RepresentativeValue repValue = (RepresentativeValue) param.getValue();
            value = repValue.name;
            repType = repValue.xmlTypeAttribute();
            repPath = repValue.path;
          } else {
            value = param.getValue().toString();
            repType = "";
            repPath = "";
          }
        }

        String paramXmlStr = buildParamXmlStr(i, type, value, repType, repPath);
        getReportBuffer().append(paramXmlStr);
      } else {
        // Without reps a null value is written as empty text, and type stays -1 unless the
        // parameter is a confirmed call-by-reference.
        if (paramValue instanceof RepresentativeValue) {
          RepresentativeValue repValue = (RepresentativeValue) paramValue;
          value = repValue.name;
          repType = repValue.xmlTypeAttribute();
          repPath = repValue.path;
        } else {
          value = paramValue == null ? "" : paramValue.toString();
          repType = "";
          repPath = "";
        }
        Parameter.UseType useType = getParameter(i).getUseType();
        if (param.isConfirmed()
            && (useType == Parameter.UseType.CALL_BY_REFERENCE || useType == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY)) {
          type = 0;
        }
        String paramXmlStr = buildParamXmlStr(i, type, value, repType, repPath);
        getReportBuffer().append(paramXmlStr);
      }
    }
  }

  /**
   * The parent-value attribute comes from getParameterValue(i), using the RepresentativeValue name
   * when there is one. reptype and path get an empty attribute name when their value is empty.
   */
  private String buildParamXmlStr(int i, int type, String value, String repType, String repPath) {
    Object parentValue = getParameterValue(i);
    String parentValueStr =
        (parentValue == null) ? "" :
            ((parentValue instanceof RepresentativeValue) ? ((RepresentativeValue) parentValue).name :
                parentValue.toString());
    String parentName = getParameter(i) == null ? "" : getParameterParentNameInReport(getParameter(i), type);

    List<Tuple2<String, Object>> attributes =
        Arrays.asList(
            Tuple2.of("uid", getParameter(i).getParamUID()),
            Tuple2.of("index", i),
            Tuple2.of("type", type),
            Tuple2.of("useType", getParameter(i).getUseType().serial),
            Tuple2.of("confirmed", getParameter(i).isConfirmed()),
            Tuple2.of("value", value),
            Tuple2.of(repType.isEmpty() ? "" : ("reptype"), repType),
            Tuple2.of(repPath.isEmpty() ? "" : ("path"), repPath),
            Tuple2.of("parent-value", parentValueStr),
            Tuple2.of("parent-name", parentName),
            Tuple2.of("name", getParameterName(i))
        );

    return InteractionStep.buildXmlTag(
        indentString,
        "parameter",
        attributes,
        true);
  }

  private String getParameterParentNameInReport(Parameter currentParameter, int type) {
    // Falls back to the parameter's own name only when it has no parent name, its type is not -1
    // and it is not call-by-value. Example: an unparented call-by-reference "x" with type 0
    // reports parent-name "x".
    if (currentParameter.getParentName().isEmpty() && type != -1 && currentParameter.getUseType() != Parameter.UseType.CALL_BY_VALUE) {
      return currentParameter.getName();
    } else {
      return currentParameter.getParentName();
    }
  }

  public void addInteraction(Interaction in) {
    interactions.add(in);
  }

  public void addInteractionStep(InteractionStep is) {
    stepInteractions.add(is);
  }

  public Vector<Interaction> getInteractions() {
    return interactions;
  }

  @Override
  public void calculateInstancesArray() {
    // only calculated when the test case has children
    if (getChildCount() > 0) {
      super.calculateInstancesArray();
    }
  }

  /**
   * Checks for <b>Mandatory Error Ids</b> at <b>Test Cases</b>. If there are none, the node is
   * selected in the tree and the ErrorId dialog is opened; if there are still none afterwards, an
   * {@link Exception} is thrown.
   *
   * @param inNode ({@link RenveliaTreeNode}) tree node to be selected, this node if null
   * @throws TestCaseErrorIDNotFoundException if no error reference has been added
   */
  public void checkErrorIDsByFail(RenveliaTreeNode inNode) throws TestCaseErrorIDNotFoundException {
    RenveliaTreeNode node = inNode;

    // The dialog opens only when no error reference exists yet; the second check then catches a
    // cancelled dialog.
    if (getErrorReferences().isEmpty()) {
      if (node == null) {
        node = this;
      }

      // The node is selected first, as addNewErrorRefValue is called without any node argument.
      DataAccessor.getTree().setSelectionPath(new TreePath(node.getPath()));
      ErrorReferenceHandler.getInstance().addNewErrorRefValue();
    }
    // if it is empty again then the cancel is pressed by user.
    if (getErrorReferences().isEmpty()) {
      throw new TestCaseErrorIDNotFoundException();
    }
  }

  /**
   * <br>
   * Checks for empty mandantory udfs (Must Exec Udfs) and asks the user for filling them <br>
   * On failed asks, an {@link EmptyUdfException} is thrown
   *
   */
  public void checkMustExecUDFs() throws EmptyUdfException {
    // Throws when the user declines the dialog or leaves a must field empty after it.
    if (this.hasEmptyMandatoryUDFs()) {
      boolean userHasSet = DataAccessor.getTree().showUdfDialogOn(this);
      if ( !userHasSet || this.hasEmptyMandatoryUDFs()) {
        throw new EmptyUdfException(this);
      }
    }
  }

  @Override
  public boolean hasEmptyMandatoryUDFs() {
    // Returns true at the first must field that is not filled; false also when there are no exec
    // UDFs.
    for (BasicUDFVO udf : getExecUdfs()) {
      if (udf.isMustField()) {
        if ( !udf.isFilled()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public TreeNodeType getTreeNodeType() {
    return TreeNodeType.TEST_CASE;
  }

  public Parameter getParameterByName(String name) {
    // Exact-name linear search returning the first match or null; unlike setParameterValue it does
    // not match dotted sub-names.
    for (int i = 0; i < parameters.size(); i++) {
      if (parameters.get(i).getName().equals(name)) {
        return parameters.get(i);
      }
    }
    return null;
  }

  public boolean isFirstCBRChildHasSet() {
    return firstCBRChildHasSet;
  }

  public void setFirstCBRChildHasSet(boolean firstCBRChildHasSet) {
    this.firstCBRChildHasSet = firstCBRChildHasSet;
  }

  public boolean isToggleSetParam() {
    return isToggleSetParam;
  }


  /**
   * {@inheritDoc}
   *
   */
  @Override
  public String getCommentOfSpecification() {
    // The specification comment is the node description, while the execution comment below maps to
    // the remarks.
    return getDescription();
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public String getCommentOfExecution() {
    return getRemarks();
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void setCommentOfExecution(String newComment) {
    setRemarks(newComment);
  }

  /**
   * Removes the exec reference and calls this method on all children.
   *
   * @param ref the reference to remove
   * @param silent true, if it should be set silently
   */
  @Override
  public void removeExecReference(ReferencesWithType ref, boolean silent) {
    // Removes the reference from this node, then from each visible child; a hidden test case
    // passes it to none.
    super.removeExecReference(ref, silent);
    int cnt = getChildCount();
    for (int i = 0; i < cnt; i++) {
      ((RenveliaTreeNode) getChildAt(i)).removeExecReference(ref, silent);
    }
  }

}
