/*
 * A tree node for one test step, placed under a test case or under another step, that records
 * whether it is a check step and its sequence phase, both taken from the record it was built from.
 * Execution references added to a step are also added to its test case. Removing one clears it
 * from the step, every descendant and each enclosing step, and may ask the user whether to drop it
 * from the test case too. The node writes itself as a step element into the shared report buffer,
 * collects error references from its whole subtree without duplicates, and picks a localization
 * key by phase.
 */
package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.app.SequencePhase;
import de.belsavo.itbmta.document.ITBXRecord;
import de.belsavo.itbmta.gui.ErrorReferenceValue;
import de.belsavo.util.Tuple2;
import de.belsavo.util.XMLUtils;

import renvelia.controller.WindowManager;
import renvelia.controller.WindowType;
import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.ReferencesWithType;
import renvelia.gui.Localizer;

import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class InteractionStep extends RenveliaTreeNode {
   private static final long serialVersionUID = 1L;
   
   // parent or self reference: testcase
   
   private TestCase tc = null;

   private boolean isCheck = false;
   
   /* the phase of the step, Setup or Teardown or TestStep. 
    * to describe the test sequence, this is part of the itbx source file */
   private SequencePhase sequencePhase= SequencePhase.TestStep;
   
   /**
    * Copy constructor used by clone. It copies the test case link, check flag and phase, then
    * clones every child and re-parents each clone to this node, so the copy holds its own child
    * nodes.
    */
   private InteractionStep(InteractionStep step) {
      super(step);
      this.tc=step.tc;
      this.isCheck = step.isCheck;
      this.sequencePhase=step.sequencePhase;
      int cnt = step.getChildCount();
      for (int i=0; i<cnt; i++ ) {
         RenveliaTreeNode node = (RenveliaTreeNode) step.getChildAt(i);
         RenveliaTreeNode child = (RenveliaTreeNode) node.clone();
         child.setParentNode(this);
         add(child);
      }
   }
   
   public InteractionStep(String userObject, InteractionStep iStep, TestCase testCase, ITBXRecord irecord) {
      super(userObject, irecord);
      adaptUserObject();
      // The parent is the enclosing step when one is given, otherwise the test case; the test case
      // is stored as tc in both cases.
      if (iStep!=null)
         this.setParentNode(iStep);
      else
         this.setParentNode(testCase);
      this.tc=testCase;
      // A step is a check only when the record value's text equals "CHECK" ignoring case; a null
      // value or any other text makes it a plain step.
      if(irecord.getValue()!=null && irecord.getValue().toString().equalsIgnoreCase("CHECK") )
         this.isCheck=true;
      else
         this.isCheck=false;
      sequencePhase=irecord.getPhase();
   }
   
   public TestCase getTestCase() {
      return this.tc;
   }
   
   /**
    * adds a new execution reference
    * @param ref the execution reference
    */
   public void addExecReference (ReferencesWithType ref) {
      super.addExecReference(ref);
      // The reference is added to this node first, then to the test case, so the test case lists
      // every reference used by its steps.
      getTestCase().addExecReference(ref);
   }
   
   /**
    * removes and execution reference
    * @param ref  The execution reference
    */
   public void removeExecReference (ReferencesWithType ref, boolean silent) {
      
      super.removeExecReference(ref, silent);
      
      // Descendants are always called with silent set to true, so only this call can ever show the
      // confirmation dialog.
      int cnt = getChildCount();
      for (int i=0; i<cnt; i++) { // go to the children
         
         RenveliaTreeNode child = (RenveliaTreeNode)this.getChildAt(i);
         child.removeExecReference(ref, true);
      }

      // Walks up through enclosing InteractionStep parents and stops at the first parent that is
      // not an InteractionStep.
      RenveliaTreeNode node = this;
      while (node.getParentNode() instanceof InteractionStep) {
         
         node = node.getParentNode();
         node.removeExecReferenceHere(ref);
      }

      // Test-Case behandeln
      if (!silent && !getTestCase().childHasReference(ref) &&
          getTestCase().getExecReferences().contains(ref))
      {
         // Reached only when not silent, no child of the test case still holds the reference, and
         // the test case itself still lists it.
         String refName = ref.getName();
         JComponent container = DataAccessor.createMessageInConfirmDialog(
               refName, Localizer.i18n(Localizer.Scope.DETAILS, "references.tc.del.msg.leading"),
               Localizer.i18n(Localizer.Scope.DETAILS,"references.tc.del.msg.trail"));
          
          int wantRemove = JOptionPane.showConfirmDialog(WindowManager.getDetailWindow(WindowType.EXECREFERENCES),
                      container, Localizer.i18n(Localizer.Scope.DETAILS, "references.tc.del.title"), 
                      JOptionPane.YES_NO_OPTION);
          
          // Any answer other than Yes, including closing the dialog, leaves the reference on the
          // test case.
          if (wantRemove != JOptionPane.YES_OPTION) {
             return;
          }
          getTestCase().removeExecReference(ref);
       }
   }

  @Override
  public void reportNodeContents() {

     // Defaults written when no tester is set: primary key -1 and empty login and name.
     long testerPK = -1L;
     String testerLogin = "";
     String testerName = "";
     if (getTester()!=null){
        testerPK = getTester().getPK();
        testerLogin = getTester().getLogin();
        testerName = getTester().getName();
     }
     
     // The type attribute is "C" for a check step and "F" otherwise; name, path and tester strings
     // are escaped, while numeric and id values are written as they are.
     getReportBuffer().append(indentString).append("<step")       
         .append(" id=\"").append(getId()).append("\"")
         .append(" exec-verdict=\"").append(getVerdict().getVerdictValue()).append("\" ")
         .append("name").append("=\"").append(XMLUtils.escapeAttribute(getName())).append("\" ")
         .append("type").append("=\"").append(isCheck()?"C":"F").append("\" ")
         .append("phase").append("=\"").append(getSequencePhase().name()).append("\" ")
         .append("uid").append("=\"").append(getUid()).append("\" ")
         .append("path").append("=\"").append(XMLUtils.escapeAttribute(getPathInfo())).append("\" ")
         .append("tester-pk").append("=\"").append(testerPK).append("\" ")
         .append("tester-login").append("=\"").append(XMLUtils.escapeAttribute(testerLogin)).append("\" ")
         .append("tester-name").append("=\"").append(XMLUtils.escapeAttribute(testerName)).append("\">\r\n");
     
     // Nested content is indented one level deeper; the level is restored before the closing tag
     // so it lines up with the opening one.
     addIndent(1);
     reportDescription();      
     reportVerdict();
     reportConditions();
     reportErrorId();
     reportReferences();
     reportCustomComment(getRenveliaComment());
     reportRemarks();   
     reportParametersValue();      
     reportChildren(getIndent());
     removeIndent(1);
     
     getReportBuffer().append(indentString).append("</step>\r\n");
     
     
  }
  
  @Override
  public InteractionStep clone() {
    return new InteractionStep(this);
  }

  public boolean isCheck() {
     return this.isCheck;
  }
  
  public SequencePhase getSequencePhase() {
     return this.sequencePhase;
  }

   @Override
   public TreeNodeType getTreeNodeType() {
      return RenveliaTreeNode.TreeNodeType.INTERACTIONSTEP;
   }

   /**
    * Null attribute values become empty strings. With closed true the tag ends in " />" plus CRLF,
    * otherwise just ">" with no line break; for example tag "p" with ("a", null) and ("", 5) gives
    * indent + "<p a=\"\">".
    */
   public static String buildXmlTag(String indentString, String tag, List<Tuple2<String,Object>> attributes, boolean closed) {
      StringBuilder xml = new StringBuilder( indentString + "<" + tag);
      for (Tuple2<String,Object> entry : attributes) {
         String property = entry.first;
         String value = entry.second == null ? "" : entry.second.toString();
         // attributes with an empty name are left out
         if ( !property.isEmpty() ) {
            xml.append(" ").append(property).append("=\"").append(XMLUtils.escapeAttribute(value)).append("\"");
         }
      }
      
      return xml + (closed ? " />\r\n" : ">");
   }

  @Override
  public void calcErrorReference(){
     // Duplicates are removed in place by equals, keeping the first occurrence; rii-- rechecks the
     // element that shifted into the removed slot. For example, [A,B,A,A] becomes [A,B].
     Vector<ErrorReferenceValue> errRef = scanErrorReference(this,new Vector<>());
     for(int ri=0;ri<errRef.size();ri++)
        for(int rii=ri+1;rii<errRef.size();rii++)
           if(errRef.get(ri).equals(errRef.get(rii))){
              errRef.remove(rii);
              rii--;
           }
     setErrorReference(errRef);
  }

  /**
   * Depth-first, with each node's own references before its children's. It appends to the vector
   * passed in and returns that same vector.
   */
  public Vector<ErrorReferenceValue> scanErrorReference(RenveliaTreeNode treeNode,Vector<ErrorReferenceValue> inErrRef){
     Vector<ErrorReferenceValue> errRef = inErrRef;
     List<ErrorReferenceValue> errorReference = treeNode.getErrorReferences();
     for(int i=0;i<errorReference.size();i++)
        errRef.add(errorReference.get(i)); 
     for(int i=0;i<treeNode.getChildCount();i++){
        errRef=scanErrorReference((RenveliaTreeNode)treeNode.getChildAt(i),errRef);
     }
     return errRef;
  }
  
  /**
   * The specification comment is the node's remarks, while the execution comment is its Renvelia
   * comment.
   */
  public String getCommentOfSpecification() {
     return getRemarks();
  }
  
  public String getCommentOfExecution() {
     return getRenveliaComment();
  }
  
  public void setCommentOfExecution(String newComment) {
     setRenveliaComment(newComment);
  }
  @Override
  public 
  String getNodeTypeBundleKey() {
     // Only Setup and Teardown get their own keys; every other phase falls to the default key.
     switch (sequencePhase) {
      case Setup:
         return "INTERACTIONSTEP_SETUP"; 
      case Teardown:
         return "INTERACTIONSTEP_TEARDOWN"; 
      default:
         return "INTERACTIONSTEP";
      }
  }
}
