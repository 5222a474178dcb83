/*
 * Writes the XML report for one test-case set. A summary `test-case` element goes into the shared
 * report buffer, and the set's children are written to a separate per-set protocol file that sits
 * beside the current log file. `reportNodeContents` handles both outputs. It switches the summary
 * flag on while the summary is written and off before the children go to the protocol. It also
 * gathers error references from the child test cases and maps the specification and execution
 * comments to review comment and remarks.
 */
package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.document.ITBXRecord;
import de.belsavo.itbmta.gui.ErrorReferenceValue;
import de.belsavo.util.HtmlUtils;
import de.belsavo.util.XMLUtils;
import de.belsavo.util.transfer.richtext.RichTextVO;

import renvelia.datamodel.DataAccessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class TestCasesSet extends RenveliaTreeNode {

  private static final Logger logger = Logger.getLogger(TestCasesSet.class);

  private static final long serialVersionUID = 1L;

  /**
   * Holds the per-set protocol document while `reportNodeContents` builds it. It is written to
   * disk in one piece at the end.
   */
  private StringBuffer logStream;

  public TestCasesSet(String aTitle, RenveliaTreeNode theTestTheme, ITBXRecord anITBXRecord) {

    super(aTitle, anITBXRecord);
    setParentNode(theTestTheme);
  }

  @Override
  public void reportNodeContents() {

    // Without reportable children nothing is written, neither a summary element nor a protocol
    // file.
    if (getReportableChildren().isEmpty()) {
      return;
    }

    writingSummaryProtocol = true;

    File tcLog = null;
    // Strips the last extension from the current log file name and appends the set id. For
    // example, `run.xml` with id 7 becomes `run_testCase_7.xml`. With no log file the name is just
    // `_testCase_7.xml`.
    String logFileName = (getLogFile() == null ? "" : getLogFile().getName().replaceFirst("\\.[^.]*$", ""))
        + "_testCase_" + getId() + ".xml";
    if ((getLogFile() != null) && (getLogFile().getParentFile() != null)) {
      tcLog = new File(getLogFile().getParentFile().getPath() + File.separator + logFileName);
    }

    // With a null parent, `java.io.File` resolves `image_<id>` against the working directory, so
    // the existence check below looks there.
    File logImagesDir = new File(getLogFile() == null ? null : getLogFile().getParentFile(), "image_" + getId());

    String logImagesDirName;
    if (logImagesDir.exists() && logImagesDir.isDirectory()) {
      logImagesDirName = logImagesDir.getName();
    } else {
      logImagesDirName = "";
    }

    // The protocol path is only known when the log file and its parent directory exist. Otherwise
    // an error dialog names the intended file and nothing is reported.
    if (tcLog == null) {
      String msg = MessageFormat.format(bundle.getString("TestCaseSet.error"), logFileName);
      JOptionPane.showMessageDialog(null, msg,
          bundle.getString("Remarks.msg.title"), JOptionPane.ERROR_MESSAGE);
      return;
    }

    setLogFile(tcLog);

    logStream = new StringBuffer(XMLUtils.GET_TAG_VERSION_ENCODING("UTF-8") + "\r\n");

    // Without a tester, the pk `-1` and empty login and name are written. Login and name are
    // attribute-escaped because they go inside quoted attributes.
    long testerPK = -1;
    String testerLogin = "";
    String testerName = "";
    if (getTester() != null) {
      testerPK = getTester().getPK();
      testerLogin = XMLUtils.escapeAttribute(getTester().getLogin());
      testerName = XMLUtils.escapeAttribute(getTester().getName());
    }
    logStream.append("<protocol renveLia-version =\"" + DataAccessor.getRenveliaVersionAndDate() + "\" "
        + "tester-pk" + "=\"" + testerPK + "\" " + "tester-login"
        + "=\"" + testerLogin + "\" " + "tester-name" + "=\"" + testerName
        + "\">\r\n");

    // The summary element links to the protocol file by name and to the images directory. The
    // directory attribute is empty when that directory does not exist.
    getReportBuffer().append(
        indentString + '<' + "test-case" + ' ' + "id" + "=\"" + getId()
            + "\" " + "uid" + "=\"" + getUid() + "\" "
            + "tester-pk" + "=\"" + testerPK + "\" " + "tester-login"
            + "=\"" + testerLogin + "\" " + "tester-name" + "=\"" + testerName
            + "\" " + "logfile" + "=\"" + tcLog.getName() + "\" "
            + "imagesdir" + "=\"" + logImagesDirName + "\" "
            + "exec-verdict" + "=\"" + getVerdict().getVerdictValue() + "\">\r\n");
    addIndent(1);

    reportUdfs();
    reportExecParamProperties();
    reportConditions();
    reportVerdict();
    reportDuration();
    reportComment();
    reportExecComment();
    reportSpecKeywords();
    removeIndent(1);

    getReportBuffer().append(indentString + "</" + "test-case" + ">\r\n");

    // Cleared before the children are reported, so they go into the protocol stream rather than
    // the summary.
    writingSummaryProtocol = false;

    // the children are written into the separate per-test-case protocol
    reportChildren(logStream, 1);
    logStream.append("</protocol>\r\n");

    // The file is written in UTF-8 to match the encoding declared in the XML header. A write
    // failure is logged and shown in a dialog, but the summary element already appended to the
    // report buffer stays.
    try (OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(tcLog), "UTF-8")) {
      fileWriter.write(logStream.toString());
    } catch (IOException ioe) {
      logger.error(ioe.getMessage(), ioe);
      JOptionPane.showMessageDialog(null, MessageFormat.format(bundle.getString("TestCaseSet.error"), tcLog.getName()),
          bundle.getString("Remarks.msg.title"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Schreibt die Beschreibung des Testfalls als Spezifikations-Kommentar in den Report-Buffer.<BR>
   */
  private void reportComment() {
    // An empty description produces no `spec-comment` element.
    if (getDescription().length() != 0) {
      getReportBuffer().append(indentString + '<' + "spec-comment" + '>');
      getReportBuffer().append(XMLUtils.escape(getDescription()));
      getReportBuffer().append("</" + "spec-comment" + ">\r\n");
    }
  }

  private void reportSpecKeywords() {
    List<String> specKeywords = getSpecKeywords();
    // A null or empty keyword list produces no `spec-keywords` element.
    if (specKeywords != null && specKeywords.size() != 0) {
      getReportBuffer().append(indentString + '<' + "spec-keywords" + '>');
      for (String keyword : specKeywords) {
        getReportBuffer().append(indentString + "<" + "keyword" + ">"
            + XMLUtils.escape(keyword) + "</" + "keyword" + ">\r\n");
      }
      getReportBuffer().append("</" + "spec-keywords" + ">\r\n");
    }
  }

  /**
   * Fuegt den Kommentar des Testfalls-Satzes der Klasse <code>TestCasesSet</code> in den Report-Buffer.
   */
  private void reportExecComment() {
    // Both the plain and HTML forms come from the same remarks text. `comment` and `html-comment`
    // are emitted even when the remarks are empty.
    String htmlText = HtmlUtils.maybeConvertToHtml(getRemarks());
    String plainText = HtmlUtils.maybeConvertToPlainText(getRemarks());
    RichTextVO richTextVO = RichTextVO.from(htmlText, plainText);
    getReportBuffer().append(indentString + '<' + "comment" + '>');
    getReportBuffer().append(XMLUtils.escape(richTextVO.plain));
    getReportBuffer().append("</" + "comment" + ">\r\n");

    getReportBuffer().append(indentString + '<' + "html-comment" + '>');
    getReportBuffer().append(XMLUtils.escape(richTextVO.html));
    getReportBuffer().append("</" + "html-comment" + ">\r\n");
  }

  private void reportExecParamProperties() {
    getReportBuffer().append(indentString + '<' + "tc-exec-param-properties" + ">\r\n");
    // The children are reported one indent level deeper, nested inside this element of the
    // summary.
    reportChildren(getIndent() + 1);
    getReportBuffer().append(indentString + "</" + "tc-exec-param-properties" + ">\r\n");
  }

  /**
   * Schreibt die Dauer in den Report-Buffer.
   */
  @Override
  public void reportDuration() {
    getReportBuffer().append(
        indentString + '<' + "duration" + ' ' + "value" + "=\""
            + Long.toString(getDuration()) + "\"/>\r\n");
  }

  /**
   * Sammelt die Fehlerreferenzen aller Testfaelle dieses Satzes.
   */
  @Override
  public void calcErrorReference() {
    // Each child is cast to `TestCase`, so a child of any other type fails with a
    // `ClassCastException`. Each child recalculates its own references before they are collected.
    int cnt = getChildCount();

    // The set drops references repeated across test cases, so the resulting vector has no
    // duplicates and no defined order.
    Set<ErrorReferenceValue> errorRefs = new HashSet<ErrorReferenceValue>(10);
    for (int i = 0; i < cnt; i++) {
      TestCase tc = (TestCase) getChildAt(i);
      tc.calcErrorReference();

      errorRefs.addAll(tc.getErrorReferences());
    }

    setErrorReference(new Vector<ErrorReferenceValue>(errorRefs));
  }

  @Override
  public RenveliaTreeNode.TreeNodeType getTreeNodeType() {
    return RenveliaTreeNode.TreeNodeType.TEST_CASE_SET;
  }

  @Override
  public String getCommentOfSpecification() {
    return getReviewComment();
  }

  @Override
  public String getCommentOfExecution() {
    return getRemarks();
  }

  @Override
  public void setCommentOfExecution(String newComment) {
    setRemarks(newComment);
  }
}
