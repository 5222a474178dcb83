/*
 * Models a test theme in the report tree. It writes no element of its own and reports its children
 * at its own indent. It merges the error references of all child nodes into one duplicate-free
 * vector. It is hidden when it has no children, and it counts as filtered out when its record's
 * `ITEM` value marks it as filtered.
 */
package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.document.ITBXRecord;
import de.belsavo.itbmta.gui.ErrorReferenceValue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class TestTheme extends RenveliaTreeNode {

  private static final long serialVersionUID = 1L;

  private final boolean isFiltered;

  public TestTheme(String aTestTheme, String theDescription, ITBXRecord anITBXRecord, RenveliaTreeNode theParentNode) {

    super(aTestTheme, anITBXRecord);
    setDescription(theDescription);
    setParentNode(theParentNode);
    // Fixed at construction from the record's `ITEM` field and returned by `isFilteredOut`.
    isFiltered = "test-theme-filtered".equals(anITBXRecord.getString("ITEM"));
  }

  @Override
  public void reportNodeContents() {
    reportChildren(getIndent());
  }

  /**
   * Sammelt die Fehlerreferenzen aller Kindknoten.
   */
  @Override
  public void calcErrorReference() {
    int cnt = getChildCount();

    Set<ErrorReferenceValue> errorRefs = new HashSet<ErrorReferenceValue>(10);
    for (int i = 0; i < cnt; i++) {
      // Any tree node is accepted as a child here. Each child recalculates its references before
      // they are merged into the set.
      RenveliaTreeNode tc = (RenveliaTreeNode) getChildAt(i);
      tc.calcErrorReference();

      errorRefs.addAll(tc.getErrorReferences());
    }
    setErrorReference(new Vector<ErrorReferenceValue>(errorRefs));
  }

  // Custom accessors

  @Override
  public RenveliaTreeNode.TreeNodeType getTreeNodeType() {
    return RenveliaTreeNode.TreeNodeType.TEST_THEME;
  }

  @Override
  public boolean isFilteredOut() {
    return isFiltered;
  }

  /**
   * Testthemen ohne Kinder nicht anzeigen
   */
  @Override
  public boolean shouldBeHidden() {
    return getChildCount() == 0;
  }
}
