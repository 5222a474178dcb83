/*
 * Stores whole Parameter objects in the inherited dataVector and shows them as two columns: column
 * 0 is the name, optionally cut to the part after its last dot, and column 1 is the value.
 * isCellEditable decides editability from the wrap-lines setting, the parameter's use type, the
 * kind of node the linked table displays and the run mode. setValueAt writes an edit into the
 * parameter, copies it to later matching call-by-value rows and then pushes it into the displayed
 * node; for a test case this can rebuild a cloned test case and restore the tree selection.
 * setTable must be called first, because setValueAt, clear and most isCellEditable paths read the
 * table.
 */
package renvelia.gui.components.mainwindow.parametertable;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.exception.EmptyFieldException;
import de.belsavo.itbmta.exception.TestCaseErrorIDNotFoundException;
import de.belsavo.itbmta.gui.Representative;
import de.belsavo.itbmta.gui.TcTree;
import de.belsavo.itbmta.gui.TcTreeModel;
import de.belsavo.itbmta.gui.tree.Interaction;
import de.belsavo.itbmta.gui.tree.InteractionStep;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.Parameter;
import de.belsavo.itbmta.gui.tree.Parameter.UseType;
import de.belsavo.itbmta.gui.tree.TestCase;

import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.RunModeHandler;
import renvelia.gui.Localizer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.MutableTreeNode;

import org.apache.log4j.Logger;

/**
 * Adapted TableModel for the parameter table.
 **/
class RenveliaParameterTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;
	
	final static private Logger	logger	= Logger.getLogger(RenveliaParameterTableModel.class);

	/**
	 * Null until setTable is called; the model reads the displayed node from it and calls back
	 * into it after edits.
	 */
	private RenveliaParameterTable renveliaParameterTable;
	
	/**
	 * Localized headers that are used for the parameter table.
	 */
    protected String [] headers = { Localizer.i18n(Localizer.Scope.MAIN, "parametertable.col1"), Localizer.i18n(Localizer.Scope.MAIN, "parametertable.col2") };
    
    /**
     * Row indices of mandatory call-by-reference parameters; a row is removed
     * once its value gets confirmed.
     */
    protected List<Integer> rowInfoCBRM = new ArrayList<Integer>();
    
    void setTable(RenveliaParameterTable table) {
    	this.renveliaParameterTable = table;
    }
    
    /**
	 * Adds a parameter to dataVector, which will be used as a table model
	 * 
	 * @param pr
	 *            parameter
	 */
	public void addParameter(Parameter pr) {
		// Adding straight to dataVector fires no table event, so the caller has to notify
		// listeners once rows are added.
		dataVector.add(pr);
	}
	
	public void addRowInfoCBRMParam(int row) {
		// Duplicates are not checked; setValueAt removes an entry by its Integer value, not by its
		// position.
		rowInfoCBRM.add(row);
	}

	/*
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		if (columnIndex == 0) {
			// For names only the bounds and the wrap-lines setting count; the parameter itself is
			// never looked at.
			if (rowIndex<0 || rowIndex>=dataVector.size()) return false;

			/* parameter names are only editable when line wrapping is on */

			if (MtaProperties.INSTANCE.getWrapLines()) {
				return true;
			} else {
				return false;
			}

		}  else {
			if (rowIndex < 0 || rowIndex >= dataVector.size()) {
				return false;
			}
		}
		final Parameter pr = getValueAt(rowIndex);
		
		if (pr==null) return false;

		// Without wrap lines, reference parameters are editable on interactions and steps outside
		// VIEW mode. If the parameter has no reps, the node is not a test case, or the mode is
		// VIEW, only reference parameters on a test case outside VIEW are editable.
		if (! MtaProperties.INSTANCE.getWrapLines()) {
			if ((pr.getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY 
					|| pr.getUseType() == UseType.CALL_BY_REFERENCE) 
					&& (renveliaParameterTable.getDisplayedNode() instanceof Interaction 
							|| renveliaParameterTable.getDisplayedNode() instanceof InteractionStep)
					&& RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW) {
				return true;	
			} else if (pr.getReps() == null || !(renveliaParameterTable.getDisplayedNode() instanceof TestCase) 
					|| RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
				if ((pr.getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY 
					|| pr.getUseType() == UseType.CALL_BY_REFERENCE) 
					&& (renveliaParameterTable.getDisplayedNode() instanceof TestCase)
					&& RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW) {
					return true;	
				}
				return false;
			}
		} else if (pr.getReps() == null || pr.getUseType() != UseType.CALL_BY_VALUE || renveliaParameterTable.getDisplayedNode() instanceof TestCase) {
				return true;
		} else {
			return false;
		}

		// Reached only without wrap lines, for a parameter with reps shown on a test case outside
		// VIEW mode.
		return true;
	}

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		if (dataVector != null) {
			return dataVector.size();
		} else {
			return 0;
		}
	}

	/**
	 * @param column
	 * @return the name of the specified (zero-based) column.
	 */
	public String getColumnName(int column) {
		// Only columns 0 and 1 exist; any other index is out of the array's range.
		return headers[column];
	}

	/**
	 * @param row
	 * @param column
	 * @return The value of the parameter value or name based on row and column,
	 *         or null, if the TestDataTableModel was not initialized yet.
	 */
	public Object getValueAt(int row, int column) {
		if (dataVector != null) {
			if (column >= 0 && row >= 0 && row < dataVector.size()) {
				if (column == 0) {
					String name = getValueAt(row).getName();
					if (MtaProperties.INSTANCE.getHideParamStructure()) {
						// "a.b.c" gives "c"; a name whose only dot is at index 0, such as ".x", is
						// kept whole, and a name ending in a dot gives an empty string.
						int index = name.lastIndexOf('.');
						if (index > 0 && index < name.length())
							name = name.substring(index + 1);
					}
					return name;
				} else if (column == 1) {
					return getValueAt(row).getValue();
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Name edits, rows past the end, call-by-value parameters with an empty EC and every edit
		// in VIEW mode are dropped without notice.
		if (dataVector == null || columnIndex == 0 || rowIndex >= dataVector.size() || (getValueAt(rowIndex).getUseType() == UseType.CALL_BY_VALUE && getValueAt(rowIndex).getEC().isEmpty()) || RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
			return;
		}
		Parameter pr = (Parameter) dataVector.get(rowIndex);
		boolean oldConfirm = pr.isConfirmed();
		String uid = pr.getParamUID();
		// A null uid makes the copy loop below match rows of the same name whatever their UID.
		if(uid.isEmpty()) {
			uid = null;
		}
		if (aValue != null) {
			// A null value leaves this row as it is, yet the loop below still passes null to
			// matching later rows and marks them confirmed.
			pr.setValue(aValue, -1, true);
			if (aValue instanceof String && ((String) aValue).isEmpty()) {
				pr.setConfirmed(false);
			} else {
				pr.setConfirmed(true);
				if (getValueAt(rowIndex).getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY && oldConfirm == false) {
					// Integer.valueOf picks remove(Object), so this removes the entry equal to
					// rowIndex rather than the element at that position.
					rowInfoCBRM.remove(Integer.valueOf(rowIndex));
				}
			}
		}

		// Only rows after the edited one are visited: editing row 2 named "x" updates
		// call-by-value "x" rows 3 and up that share its UID, but never rows 0 or 1.
		for (int i = rowIndex + 1; i < dataVector.size(); i++) {
			Parameter param = (Parameter) dataVector.get(i);
			if (param.getName().equals(pr.getName()) && param.getUseType() == UseType.CALL_BY_VALUE
					&& (uid == null || uid.equals(param.getParamUID()))) {
				getValueAt(i).setValue(aValue, -1, true);
				if (aValue instanceof String && ((String) aValue).isEmpty()) {
					getValueAt(i).setConfirmed(false);
				} else {
					getValueAt(i).setConfirmed(true);
				}
			}
		}
		fireTableDataChanged();
		if (renveliaParameterTable.getDisplayedNode() != null) {
			if (renveliaParameterTable.getDisplayedNode() instanceof TestCase) {
				// A test case without a parent stops here, so only the table rows hold the new
				// value.
				if (renveliaParameterTable.getDisplayedNode().getParentNode() == null) {
					return;
				}
				final TcTree tree = DataAccessor.getTree();
				final int[] selRows = tree.getSelectionRows();
				// The displayed node's id must parse as a long, or parseLong throws
				// NumberFormatException.
				final TestCase origin = ((TcTreeModel) tree.getModel()).getTestCaseWithReps2Choose(Long.parseLong(renveliaParameterTable.getDisplayedNode().getId()));
				if (origin != null) {
					// When the origin test case accepts the value it is recalculated as a clone;
					// otherwise the value is set on the displayed test case alone.
					if (origin.setParameterValue(pr.getName(), aValue, uid)) {
						if (!(aValue instanceof Representative)
								&& renveliaParameterTable.containsNodeWithVerdictSetted(renveliaParameterTable.getDisplayedNode().getTestCase())) {
							JOptionPane.showMessageDialog(renveliaParameterTable,
									Localizer.i18n(Localizer.Scope.MAIN, "parametertable.restoreverdict.withoutnooption"),
									Localizer.i18n(Localizer.Scope.MAIN, "parametertable.restoreverdict.title"),
									JOptionPane.WARNING_MESSAGE);

						}
						// The item-select listener is detached while the tree is rebuilt and
						// selected again, so these changes do not fire item selection; it is
						// attached again further down.
						tree.getSelectionModel().removeTreeSelectionListener(tree.getFireItemSelectListener());
						TestCase _tc = origin.clone();
						// The clone gets the origin's parent before calculateTestCase runs, and it
						// then replaces the displayed node.
						_tc.setParent((MutableTreeNode) origin.getParent());
						((TcTreeModel) tree.getModel()).calculateTestCase(_tc,
								(TestCase) renveliaParameterTable.getDisplayedNode());
						renveliaParameterTable.setDisplayedNode(_tc);
						if (selRows != null && selRows.length > 0) {
							if (tree.getSelectionRows() == null || tree.getSelectionRows().length == 0) {
								tree.setSelectionRows(selRows);
							}
							RenveliaTreeNode _node = ((TcTreeModel) tree.getModel()).getNode(null, origin.getId());
							// When the origin is its parent's only child, the row above and the
							// selected row are expanded, and the selection is set again if
							// expanding cleared it.
							if (_node != null && _node.getParentNode().getChildCount() == 1) {
								tree.expandPath(tree.getPathForRow(selRows[0] - 1));
								tree.expandPath(tree.getPathForRow(selRows[0]));
								if (tree.getSelectionRows() == null || tree.getSelectionRows().length == 0) {
									tree.setSelectionRows(selRows);
								}
							} else
								tree.expandPath(tree.getSelectionPath());
						}
						tree.getSelectionModel().addTreeSelectionListener(tree.getFireItemSelectListener());
						// Rebuilds the table for the new displayed node.
						renveliaParameterTable.showTableFor(renveliaParameterTable.getDisplayedNode());
						// The verdict is restored under the same non-Representative condition that
						// shows the warning dialog above.
						if (!(aValue instanceof Representative))
							try {
								renveliaParameterTable.getDisplayedNode().restoreVerdict();
							} catch (TestCaseErrorIDNotFoundException e) {
								logger.error("TestCaseErrorIDNotFoundException while restoring the verdict", e);
							} catch (EmptyFieldException e) {
								logger.error("EmptyFieldException while restoring the verdict", e);
							}
					} else {
						logger.debug("set cloned TC and IAs");
						((TestCase) renveliaParameterTable.getDisplayedNode()).setParameterValue(pr.getName(), aValue, uid);
					}
				}

				else if(pr.getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY || pr.getUseType() == UseType.CALL_BY_REFERENCE) {
					((TestCase) renveliaParameterTable.getDisplayedNode()).setParameterValue(pr.getName(), aValue, uid);
				}
			}

			else if (renveliaParameterTable.getDisplayedNode() instanceof Interaction || renveliaParameterTable.getDisplayedNode() instanceof InteractionStep) {
				if (pr.getName().contains(".")) {
					// Dotted names are passed on without a UID.
					uid = null;
				}
				renveliaParameterTable.getDisplayedNode().setParameterValue(pr.getName(), aValue, 0, rowIndex, true, uid);
				}
				}
	}

	Parameter getValueAt(int index) {
		// No bounds check; a bad index throws, and any entry that is not a Parameter fails the
		// cast.
		return (Parameter) dataVector.get(index);
	}

	public void clear() {
		// Both lists are emptied before listeners are told and before the table drops its
		// displayed node.
		dataVector.clear();
		rowInfoCBRM.clear();
		this.fireTableDataChanged();
		renveliaParameterTable.setDisplayedNode(null);
	}
	
	public List<Integer> getRowInfoCBRM() {
		// The list itself is returned, so changes made by callers change the model's state.
		return rowInfoCBRM;
	}
}
