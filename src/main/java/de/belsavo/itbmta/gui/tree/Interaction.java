/*
 * The tree node for one keyword call, which hangs either under an interaction step or directly
 * under its test case, and always keeps a link to that test case. The constructor reads the
 * record's value to set the check and textual flags, and takes the sequence phase from the record.
 * The copy constructor behind clone() carries these over and adds a clone of each child.
 * reportNodeContents writes the node as an XML element into the shared report buffer. Removing an
 * execution reference also clears it from the interaction steps above and may ask the user about
 * the test case's own copy.
 */
package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.app.SequencePhase;
import de.belsavo.itbmta.document.ITBXRecord;
import de.belsavo.util.XMLUtils;

import renvelia.controller.WindowManager;
import renvelia.controller.WindowType;
import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.ReferencesWithType;
import renvelia.gui.Localizer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * The tree node of one keyword (metaword) call inside a test case or an interaction step. A textual interaction is a
 * free-text interaction that only has a description.
 */
public class Interaction extends RenveliaTreeNode {
   private static final long serialVersionUID = 1L;

   /**
    * The owning test case; it is set even when the parent node is an interaction step, and a copy
    * shares it with the original.
    */
   private TestCase tc = null;

   private boolean isCheck = false;

   private boolean isTextual = false;

   /* the phase of the interaction: Setup, Teardown or TestStep */
   private SequencePhase sequencePhase = SequencePhase.TestStep;

   private Interaction(Interaction interaction) {
      super(interaction);
      this.tc = interaction.tc;
      this.isCheck = interaction.isCheck;
      this.isTextual = interaction.isTextual;
      this.sequencePhase = interaction.sequencePhase;
      int cnt = interaction.getChildCount();
      // Each child is cloned and made a child of this copy, so the copy gets its own child nodes
      // instead of taking the original's.
      for (int i = 0; i < cnt; i++) {
         RenveliaTreeNode node = (RenveliaTreeNode) interaction.getChildAt(i);
         RenveliaTreeNode child = (RenveliaTreeNode) node.clone();
         child.setParentNode(this);
         add(child);
      }
   }

   public Interaction(String userObject, InteractionStep iStep, TestCase testCase, ITBXRecord irecord) {
      super(userObject, irecord);
      adaptUserObject();
      // With an interaction step given, the step is the parent node; otherwise the test case is.
      if (iStep != null)
         this.setParentNode(iStep);
      else
         this.setParentNode(testCase);
      this.tc = testCase;
      // A null record value counts as ""; CHECK in any case marks a check and TEXTUAL a textual
      // interaction. For example, "check" gives isCheck true and isTextual false, and any other
      // value leaves both false.
      String value = irecord.getValue() == null ? "" : irecord.getValue().toString();
      this.isCheck = value.equalsIgnoreCase("CHECK");
      this.isTextual = value.equalsIgnoreCase("TEXTUAL");
      sequencePhase = irecord.getPhase();
   }

   @Override
   public TestCase getTestCase() {
      return this.tc;
   }

   public SequencePhase getSequencePhase() {
      return this.sequencePhase;
   }

   public boolean isCheck() {
      return this.isCheck;
   }

   public boolean isTextual() {
      return this.isTextual;
   }

   @Override
   public TreeNodeType getTreeNodeType() {
      return RenveliaTreeNode.TreeNodeType.INTERACTION;
   }

   @Override
   public Interaction clone() {
      return new Interaction(this);
   }

   /**
    * Writes the {@code <interaction>} element; its content is that of a {@code <step>} without children.
    */
   @Override
   public void reportNodeContents() {
      // Without a tester, -1 and empty login and name strings are written.
      long testerPK = -1L;
      String testerLogin = "";
      String testerName = "";
      if (getTester() != null) {
         testerPK = getTester().getPK();
         testerLogin = getTester().getLogin();
         testerName = getTester().getName();
      }

      // The type attribute is T, C or F. The name, path and tester strings are escaped; id, uid,
      // verdict and phase are written as they are.
      getReportBuffer().append(indentString).append("<interaction")
          .append(" id=\"").append(getId()).append("\"")
          .append(" exec-verdict=\"").append(getVerdict().getVerdictValue()).append("\" ")
          .append("name").append("=\"").append(XMLUtils.escapeAttribute(getName())).append("\" ")
          .append("type").append("=\"").append(isTextual() ? "T" : (isCheck() ? "C" : "F")).append("\" ")
          .append("phase").append("=\"").append(getSequencePhase().name()).append("\" ")
          .append("uid").append("=\"").append(getUid()).append("\" ")
          .append("path").append("=\"").append(XMLUtils.escapeAttribute(getPathInfo())).append("\" ")
          .append("tester-pk").append("=\"").append(testerPK).append("\" ")
          .append("tester-login").append("=\"").append(XMLUtils.escapeAttribute(testerLogin)).append("\" ")
          .append("tester-name").append("=\"").append(XMLUtils.escapeAttribute(testerName)).append("\">\r\n");

      // The content is written one indent level deeper in this fixed order, and the level is
      // restored before the closing tag.
      addIndent(1);
      reportDescription();
      reportVerdict();
      reportConditions();
      reportErrorId();
      reportReferences();
      reportCustomComment(getRenveliaComment());
      reportRemarks();
      reportParametersValue();
      removeIndent(1);

      getReportBuffer().append(indentString).append("</interaction>\r\n");
   }

   @Override
   public String getCommentOfSpecification() {
      return getRemarks();
   }

   @Override
   public String getCommentOfExecution() {
      return getRenveliaComment();
   }

   @Override
   public void setCommentOfExecution(String newComment) {
      setRenveliaComment(newComment);
   }

   /**
    * Removes an execution reference here and from the interaction steps above, which took it over. Unless silent, the
    * user decides whether the test case drops it too when none of its items holds it any more (as in InteractionStep).
    */
   @Override
   protected void removeExecReference(ReferencesWithType ref, boolean silent) {
      super.removeExecReference(ref, silent);
      RenveliaTreeNode node = this;
      // Climbs through consecutive interaction step parents and stops at the first parent of
      // another kind, which is where the test case is handled below.
      while (node.getParentNode() instanceof InteractionStep) {
         node = node.getParentNode();
         node.removeExecReferenceHere(ref);
      }
      // The question is asked only when not silent, no item of the test case still holds the
      // reference, and the test case itself has it; only YES removes it there.
      if (!silent && !getTestCase().childHasReference(ref) && getTestCase().getExecReferences().contains(ref)) {
         JComponent container = DataAccessor.createMessageInConfirmDialog(ref.getName(),
               Localizer.i18n(Localizer.Scope.DETAILS, "references.tc.del.msg.leading"),
               Localizer.i18n(Localizer.Scope.DETAILS, "references.tc.del.msg.trail"));
         if (JOptionPane.showConfirmDialog(WindowManager.getDetailWindow(WindowType.EXECREFERENCES), container,
               Localizer.i18n(Localizer.Scope.DETAILS, "references.tc.del.title"),
               JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            getTestCase().removeExecReference(ref);
         }
      }
   }
}
