package renvelia.gui.components.mainwindow.parametertable;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.exception.EmptyFieldException;
import de.belsavo.itbmta.exception.TestCaseErrorIDNotFoundException;
import de.belsavo.itbmta.gui.Representative;
import de.belsavo.itbmta.gui.RepresentativeType;
import de.belsavo.itbmta.gui.RepresentativeValue;
import de.belsavo.itbmta.gui.TcTree;
import de.belsavo.itbmta.gui.tree.Interaction;
import de.belsavo.itbmta.gui.tree.InteractionStep;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.Parameter;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.util.Files;
import de.belsavo.util.HtmlUtils;
import de.belsavo.util.functional.Either;
import de.belsavo.util.gui.text.PKAndText;
import de.belsavo.util.gui.text.TextEditorPanel;
import de.belsavo.util.transfer.richtext.RichTextVO;

import renvelia.controller.GlobalActions;
import renvelia.controller.WindowManager;
import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.RunModeHandler;
import renvelia.gui.Localizer;
import renvelia.gui.components.DefaultRichTextSettings;
import renvelia.gui.components.detailwindow.TextEditorPanelWrapper;
import renvelia.gui.components.mainwindow.FailButton;
import renvelia.gui.components.mainwindow.PassButton;
import renvelia.gui.components.mainwindow.defects.DefectsButton;
import renvelia.gui.components.tables.RenveliaTable;
import renvelia.gui.uidesigns.constants.ButtonConstants;
import renvelia.gui.uidesigns.constants.ElementConstants;
import renvelia.gui.uidesigns.constants.MainWindowConstants;
import renvelia.gui.uidesigns.constants.WindowConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicScrollPaneUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class RenveliaParameterTable extends RenveliaTable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(RenveliaParameterTable.class);

	private RenveliaTreeNode displayedNode = null, selectedNode = null;

	/**
	 * Field initializers run in textual order, so initReplacement assigns descriptionArea before
	 * that field's own declaration is reached. descriptionArea has no initializer, which is what
	 * keeps the assignment; adding "= null" there would wipe it right after.
	 */
	private final JComponent replacement = initReplacement();
	private TextEditorPanel<RenveliaTreeNode, RichTextVO, PKAndText<RenveliaTreeNode, RichTextVO>> descriptionArea;
	private boolean isFirstTimeEdited;

	public RenveliaParameterTable() {
		super(new RenveliaParameterTableModel());
		getModel().setTable(this);
		isFirstTimeEdited = true;

		// Both columns get their own MyTableCellEditor, and startEditAtCBRM and
		// editFirstMandatoryCBR cast to it.
		setDefaultRenderer(Object.class, new MyTableCellRenderer());
		getColumnModel().getColumn(0).setCellEditor(new MyTableCellEditor());
		getColumnModel().getColumn(1).setCellEditor(new MyTableCellEditor());
		MtaEventHandler.addListener(new RequestHandler());

		// Enabling cell selection
		setCellSelectionEnabled(true);

		addMouseListener(new ReferenceOpener());

		// Enable defining key action for confirming CallByRef Mandatory parameter
		// for pressing Enter Key when the action cell is not in Editing.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "confirmCBRMParam");
		getActionMap().put("confirmCBRMParam", new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only a selected cell in column 1 with a displayed node qualifies;
				// processKeyBinding already limits Enter to CBRM rows.
				if (!(getSelectedColumn() == 1 && getSelectedRow() != -1 && displayedNode != null)) {
					return;
				}

				Parameter param = getModel().getValueAt(getSelectedRow());
				int row = getSelectedRow();

				if (param.getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY && param.getValue() != null) {
					// The current value is written back unchanged through setValueAt; a null value
					// is skipped.
					setValueAt(param.getValue(), row, 1);
				}
			}
		});

	}

	private class ReferenceOpener extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent event) {
			if (selectedNode == null) {
				return;
			}
			// A double left click opens a reference; nothing happens before a tree node is
			// selected.
			if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() >= 2) {
				openFile(event);
			}
		}
	}

	protected void openFile(MouseEvent event) {
		File file = null;
		String hyperlink = null;
		int rowIndex = this.rowAtPoint(event.getPoint());
		int columnIndex = this.columnAtPoint(event.getPoint());
		Object object = this.getModel().getValueAt(rowIndex, columnIndex);

		RepresentativeValue repValue = null;
		if (object instanceof Representative) {
			Representative rep = (Representative) object;
			// Only the first value of a Representative is considered.
			Object objectValue = rep.getValue(0);
			if (objectValue instanceof RepresentativeValue) {
				repValue = (RepresentativeValue) rep.getValue(0);
			}
		} else if (object instanceof RepresentativeValue) {
			repValue = (RepresentativeValue) object;
		}
		// TEXT and PLACEHOLDER values, and values without a type, open nothing.
		if (repValue != null && repValue.type != null && repValue.type != RepresentativeType.TEXT
				&& repValue.type != RepresentativeType.PLACEHOLDER) {
			Either<File, String> fileOrHyperlink = fileOrHyperlinkOf(repValue);
			if (fileOrHyperlink != null) {
				if (fileOrHyperlink.isRight()) {
					hyperlink = fileOrHyperlink.right();
				} else {
					file = fileOrHyperlink.left();
				}
			}
		}
		try {
			WindowManager.mainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			if (hyperlink != null) {
				// get() waits for the result, so a failure reaches the catch below while the wait
				// cursor shows.
				Files.openFileWithOperatingSystem(hyperlink).get();
			} else if (file != null) {
				GlobalActions.executeFile(file);
			}
		} catch (IOException | ExecutionException ioe) {
			JOptionPane.showMessageDialog(WindowManager.mainWindow(), MessageFormat.format(
					Localizer.i18n(Localizer.Scope.DETAILS, "editor.cannot.open"),
					Localizer.i18n(Localizer.Scope.DATA, "settings.useSpecificEditor.name")),
					Localizer.i18n(Localizer.Scope.DETAILS, "noexisted.title"), JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			// The cursor is reset in every case, also after an error dialog.
			WindowManager.mainWindow().setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * @param repValue
	 * @return Either file or hyperlink (String), or null if the file does not exist
	 */
	private Either<File, String> fileOrHyperlinkOf(RepresentativeValue repValue) {
		RepresentativeType repType = repValue.type;
		File file;
		Either<File, String> fileOrHyperlink;
		if (repType == RepresentativeType.FILEREFERENCE) {
			file = new File(repValue.name);
			fileOrHyperlink = Either.left(file);
			// A missing file is reported here, and null tells the caller to open nothing.
			if (!file.exists()) {
				JOptionPane.showMessageDialog(WindowManager.mainWindow(),
						Localizer.i18n(Localizer.Scope.DETAILS, "references.open.noexisted"),
						Localizer.i18n(Localizer.Scope.DETAILS, "noexisted.title"), JOptionPane.ERROR_MESSAGE);
				return null;
			}
		} else if (repType == RepresentativeType.ATTACHMENT) {
			// Attachments lie relative to the workspace: workspace /ws and path a/b.txt give
			// /ws/a/b.txt where the separator is a slash.
			String path = DataAccessor.getWorkSpaceDirectoryPath() + File.separator + repValue.path;
			file = new File(path);
			fileOrHyperlink = Either.left(file);
			if (!file.exists()) {
				JOptionPane.showMessageDialog(WindowManager.mainWindow(),
						Localizer.i18n(Localizer.Scope.DETAILS, "attachment.open.noexisted"),
						Localizer.i18n(Localizer.Scope.DETAILS, "noexisted.title"), JOptionPane.ERROR_MESSAGE);
				return null;
			}
		} else {
			// Any other type is treated as a hyperlink
			fileOrHyperlink = Either.right(repValue.name);
		}
		return fileOrHyperlink;
	}

	private JComponent initReplacement() {
		descriptionArea = new TextEditorPanelWrapper("Free Interaction Description",
				TextEditorPanelWrapper.getDummyEditingStrategy(), new DefaultRichTextSettings()).getTextEditorPanel();
		descriptionArea.setBackground(MainWindowConstants.INTERACTION_NAME_COLOR);
		descriptionArea.setForeground(WindowConstants.DARK_FONT_COLOR);
		descriptionArea.setFont(WindowConstants.BIGGER_FONT);
		descriptionArea.getTextEditor().setEditable(false);
		descriptionArea.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		descriptionArea.setBorder(BorderFactory.createLineBorder(WindowConstants.DARK_BORDER_COLOR));
		descriptionArea.setPreferredSize(descriptionArea.getMaximumSize());
		return descriptionArea;
	}

	public Container getDefaultContainer() {
		Box defaultBox = new Box(BoxLayout.Y_AXIS);
		defaultBox.add(addToDefaultScrollPane());
		// Table and text replacement both start hidden; showTableFor or displayTableOrTextFor
		// shows one of them.
		myScrollPane.setVisible(false);
		myScrollPane.setUI(new BasicScrollPaneUI());
		defaultBox.add(replacement);
		replacement.setVisible(false);
		defaultBox.add(Box.createVerticalStrut(5));
		return defaultBox;
	}

	@Override
	public RenveliaParameterTableModel getModel() {
		return (RenveliaParameterTableModel) super.getModel();
	}

	@Override
	public boolean editCellAt(final int row, final int column, EventObject e) {

		// A mouse press starts editing only as a double click; any other press is refused before
		// the superclass sees it.
		if (e instanceof MouseEvent && ((MouseEvent) e).getID() == MouseEvent.MOUSE_PRESSED
				&& ((MouseEvent) e).getClickCount() != 2) {
			return false;
		}

		boolean startEdit = super.editCellAt(row, column, e);

		// When a keystroke starts editing, its character is added to the editor's text, so the key
		// that opened the editor shows up in it. The combo box editor also takes focus.
		if (e instanceof KeyEvent && editorComp instanceof JScrollPane) {
			String key = String.valueOf(((KeyEvent) e).getKeyChar());
			Component textComponent = ((JScrollPane) editorComp).getViewport().getView();
			if (textComponent instanceof JTextArea && ((JTextArea) textComponent).isEditable()) {
				((JTextArea) textComponent).append(key);
			}
		} else if (e instanceof KeyEvent && editorComp instanceof JComboBox && ((JComboBox<?>) editorComp).isEditable()) {

			String key = String.valueOf(((KeyEvent) e).getKeyChar());
			Component textComponent = ((JComboBox<?>) editorComp).getEditor().getEditorComponent();

			if (textComponent instanceof JTextField) {
				String newText = ((JTextField) textComponent).getText() + key;
				((JTextField) textComponent).setText(newText);
				textComponent.requestFocus();
			}

		}

		return startEdit;
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		int rowIndex = rowAtPoint(event.getPoint());
		int colIndex = columnAtPoint(event.getPoint());

		// Only rows in range and the two model columns give a tip; a RepresentativeValue shows its
		// name, and a null value gives none.
		if (rowIndex < getModel().getRowCount() && rowIndex >= 0 && colIndex >= 0 && colIndex <= 1) {
			Object value = getModel().getValueAt(rowIndex, colIndex);
			return value instanceof RepresentativeValue ? ((RepresentativeValue) value).name : value == null ? null : value.toString();
		} else {
			return null;
		}
	}

	@Override
	protected void copyToClipBoard() {
		ListSelectionModel rowModel = getSelectionModel();
		ListSelectionModel colModel = getColumnModel().getSelectionModel();
		// With a single selected cell in column 1 holding the EC of a parameter with
		// representatives, nothing is copied, editable or not. Any other selection goes to the
		// superclass.
		if (rowModel.getMinSelectionIndex() > -1 && colModel.getMinSelectionIndex() > -1) {

			// Only select row and col
			if (rowModel.getMinSelectionIndex() == rowModel.getMaxSelectionIndex() && colModel.getMinSelectionIndex() == colModel.getMaxSelectionIndex()) {
				int row = rowModel.getMinSelectionIndex();
				int col = colModel.getMinSelectionIndex();
				Parameter param = getModel().getValueAt(row);
				Object value = getModel().getValueAt(row, col);
				if (getModel().isCellEditable(row, col) && getCellEditor(row, col) instanceof MyTableCellEditor && col == 1) {
					if (param.getReps() != null && param.getEC().equals(value)) {
						// Do not allow to copy the value in the EC cell into clipboard for editable cell.
						return;
					}
				} else {
					// Do not allow to copy the value in EC cell into clipboard for non-editable cell
					if (param.getEC().equals(value)) {
						if (col == 1 && param.getReps() != null) {
							return;
						}
					}
				}
			}
			super.copyToClipBoard();
		}
	}

	/**
	 * Edits the first row listed in rowInfoCBRM and selects its text so typing replaces it. With
	 * no listed row, only a warning is logged.
	 */
	public void editFirstMandatoryCBR() {
		if (getModel().rowInfoCBRM.isEmpty()) {
			logger.warn("List of CBRM is empty!");
			return;
		}

		int row = getModel().rowInfoCBRM.get(0);

		editCellAt(row, 1);

		// Select all the text upon opening and editor
		if (getCellEditor() instanceof MyTableCellEditor) {
			if (editorComp instanceof JScrollPane) {
				((MyTableCellEditor) getCellEditor()).textArea.selectAll();
			} else {
				((MyTableCellEditor) getCellEditor()).comboBox.getEditor().selectAll();
			}
		}
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		// marked stays set during the stop so the combo box focus listener does not stop editing a
		// second time while the dialogs below take focus. On the cancelling returns,
		// MyTableCellEditor.cancelCellEditing clears it again.
		marked = true;
		TableCellEditor editor = getCellEditor();
		// Row and column are read before any dialog or setValueAt, since removing the editor
		// resets editingRow and editingColumn.
		int row = editingRow;
		int column = editingColumn;

		if (editor != null) {
			Object value = editor.getCellEditorValue();

			if (!isEditing()) {
				return;
			}

			// The combo box lists the EC as "<" + ec + ">". The brackets are stripped so the EC
			// itself is stored, e.g. "<E1>" becomes "E1". Any other string wrapped in angle
			// brackets is stripped the same way.
			if (value instanceof String && value.toString().startsWith("<") && value.toString().endsWith(">")) {
				String rawValue = value.toString();
				value = rawValue.substring(1, rawValue.length() - 1);
			}

			Parameter pr = getModel().getValueAt(row);
			TcTree tree = DataAccessor.getTree();

			if (pr.getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY && value instanceof String) {
				// An empty value on a CBRM parameter restores the verdict of the displayed node.
				// If the parameter was confirmed, its row goes back on rowInfoCBRM so the auto
				// jump can return to it.
				if (((String) value).isEmpty()) {
					try {
						displayedNode.restoreVerdict();
						if (pr.isConfirmed()) {
							getModel().rowInfoCBRM.add(row);
						}
					} catch (TestCaseErrorIDNotFoundException e1) {
						editor.cancelCellEditing();
						return;
					} catch (EmptyFieldException e2) {
						editor.cancelCellEditing();
						if (e2.getNode() != null) {
							tree.setSelectionPath(new TreePath(e2.getNode().getPath()));
						}
						return;
					}
				}
			}

			// Picking a representative or the EC for a parameter that is not passed by reference,
			// while any node of the test case holds a verdict, restores the whole test case
			// verdict and so needs consent. Answering no or closing the dialog cancels the edit.
			if (value instanceof Representative && pr.getEC() != null && pr.getReps() != null
					&& containsNodeWithVerdictSetted(displayedNode.getTestCase()) && pr.getUseType() != Parameter.UseType.CALL_BY_REFERENCE
					&& pr.getUseType() != Parameter.UseType.CALL_BY_REFERENCE_MANDATORY) {
				// Edited value is EC, And the editing parameters are NOT CallByRef or CallByRefMandatory,
				// Ask for restoring verdict and defects.

				int option = JOptionPane.showConfirmDialog(this,
						Localizer.i18n(Localizer.Scope.MAIN, "parametertable.restoreverdict"),
						Localizer.i18n(Localizer.Scope.MAIN, "parametertable.restoreverdict.title"),
						JOptionPane.YES_NO_OPTION);

				if (option != JOptionPane.YES_OPTION) {
					editor.cancelCellEditing();
					return;
				} else {
					try {
						displayedNode.getTestCase().restoreVerdict();
					} catch (TestCaseErrorIDNotFoundException e1) {
						editor.cancelCellEditing();
						return;
					} catch (EmptyFieldException e2) {
						editor.cancelCellEditing();
						if (e2.getNode() != null) {
							tree.setSelectionPath(new TreePath(e2.getNode().getPath()));
						}
						return;
					}
				}
			}
			setValueAt(value, row, column); // set edited value

			// Ask about compound data types whose test case parameter is still unconfirmed
			if (pr.getName().contains(".") && (displayedNode instanceof Interaction || displayedNode instanceof InteractionStep)
					&& pr.getUseType() != Parameter.UseType.CALL_BY_VALUE && MtaProperties.INSTANCE.getCheckCallbyRefMandatory()) {
				TestCase testCase = displayedNode.getTestCase();
				// choice stays -1 when no dialog is needed, and closing the dialog also yields -1;
				// both carry on like the first option. Index 1 cancels and selects the test case
				// in the tree, index 2 only cancels.
				int choice = -1;
				String[] optionString = new String[] {
						Localizer.i18n(Localizer.Scope.MAIN, "parametertable.compound.option1"),
						Localizer.i18n(Localizer.Scope.MAIN, "parametertable.compound.option2"),
						Localizer.i18n(Localizer.Scope.MAIN, "parametertable.compound.option3")
				};

				boolean needDialogTC = false;
				// A sub-parameter whose parent name contains a dot and that has this name ends the
				// scan without a dialog. A top-level parameter with this name that is an
				// unconfirmed CBRM one asks.
				for (int i = 0; i < testCase.getParameterCount(); i++) {
					// mark down the parent struct and afterwards need not check the sub elements
					if (testCase.getParameter(i).getParentName().contains(".")) {
						if (testCase.getParameter(i).getName().equals(pr.getName())) {
							break;
						}
					} else if (testCase.getParameter(i).getName().equals(pr.getName())
							&& testCase.getParameter(i).getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY
							&& !testCase.getParameter(i).isConfirmed()) {
						needDialogTC = true;
						break;
					}
				}

				if (needDialogTC) {
					choice = JOptionPane.showOptionDialog(this,
							Localizer.i18n(Localizer.Scope.MAIN, "parametertable.compound.warning"),
							Localizer.i18n(Localizer.Scope.MAIN, "parametertable.compound.warning.title"),
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
							null, optionString, optionString[0]);
					needDialogTC = false;
				}

				if (choice == 2) {
					editor.cancelCellEditing();
					return;
				}

				if (choice == 1) {
					editor.cancelCellEditing();
					tree.setSelectionPath(new TreePath(displayedNode.getTestCase().getPath()));
					return;
				}
			}

			// The selection is put back on the edited cell before the editor goes, so later jumps
			// and the Enter binding start from this cell.
			getSelectionModel().setSelectionInterval(row, row);
			getColumnModel().getSelectionModel().setSelectionInterval(column, column);
			removeEditor();

		}
		marked = false;
	}

	boolean containsNodeWithVerdictSetted(RenveliaTreeNode node) {
		// Any rank other than 4 counts as a set verdict. The subtree is searched depth-first,
		// stopping at the first hit.
		if (node.getVerdict().getRank() != 4) {
			return true;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			if (containsNodeWithVerdictSetted((RenveliaTreeNode) node.getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	RenveliaTreeNode getDisplayedNode() {
		return displayedNode;
	}

	void setDisplayedNode(RenveliaTreeNode displayedNode) {
		this.displayedNode = displayedNode;
	}

	/**
	 * @param oldEditRow
	 * 
	 * If a mandatory parameter is confirmed, automatically switch to edit mode for the next mandatory parameter.
	 */
	private void autoJumpEditForCBRM(int oldEditRow, Object currentSetValue) {
		RenveliaParameterTableModel model = getModel();
		Vector<Parameter> cbrmParams = new Vector<>();
		for (Object param : model.getDataVector()) {
			if (((Parameter) param).getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY) {
				cbrmParams.add(((Parameter) param));
			}
		}

		// empty cbrm rows list due to prevous all are confirmed.
		// we must check all mandatory parameters have been filled,
		// as OK,Delete,Move operations also can change the size of list.
		if (!cbrmParams.isEmpty() && !model.rowInfoCBRM.isEmpty()) {
			boolean allConfirmed = true;
			for (Parameter cbrm : cbrmParams) {
				if (!cbrm.isConfirmed()) {
					allConfirmed = false;
					break;
				}
			}

			if (allConfirmed) {
				// clear the list contains indexes of all unconfirmed mandatory parameters.
				// that ensure no the remaining elements in the list are due to something else, not due to the previous confirmation.
				model.rowInfoCBRM.clear();
			}
		}

		// list should contain the editingCell row if Combobox,'UNDEF' etc triggers editing stop.
		int indexOfEditingRow = model.rowInfoCBRM.indexOf(oldEditRow);

		// Auto Navigation function works for the CBR Mandatory paramter
		if ("".equals(currentSetValue)) {
			// just like there are no mandatory params to be auto jumped to
			if (model.rowInfoCBRM.size() == 1) {
				// Only the row just emptied is listed, so the selection moves to the next row,
				// wrapping: with 5 rows and oldEditRow 4, row 0 is selected.
				int rowToGetFocus = (oldEditRow + 1) % getRowCount();
				getSelectionModel().setSelectionInterval(rowToGetFocus, rowToGetFocus);
			} else {
				// we have another mandatory param to be edited.
				startEditAtCBRM((indexOfEditingRow + 1) % model.rowInfoCBRM.size()); // go to the next sibling of the former mandatory param
			}
		} else { // current editRow has been edited

			if (indexOfEditingRow == -1) {
				// edit row is not contained in mandatory list
				// it maybe a normal parameter or a confirm CBR Mandatory parameter not from the ParamterTable

				// jump to first element
				if (!model.rowInfoCBRM.isEmpty()) {
					// The edited row is not listed, e.g. a parameter that is not mandatory, so
					// editing goes to the first listed row.
					startEditAtCBRM(0);
				} else {
					// no more CBRM parameters
					int rowToGetFocus = (oldEditRow + 1) % getRowCount();
					getSelectionModel().setSelectionInterval(rowToGetFocus, rowToGetFocus);
				}
			} else {// edit row is contained in list, so this parameter is confirmed just now.
				if (!model.rowInfoCBRM.isEmpty()) {
					// we have other mandatory params that needs to be processed.

					if (indexOfEditingRow != model.rowInfoCBRM.size() - 1) {
						// currently the oldEditRow is not last element, so there are 'size()-indexOfEditingRow -1' elements
						// after current element;and the next element lies at (indexOfEditingRow + 1)
						startEditAtCBRM(indexOfEditingRow + 1); // go to the next sibling of the former mandatory param
					} else {
						// hit the end(tail) of the list, so go to the head
						if (model.rowInfoCBRM.size() > 1) {
							// The edited row was the last entry, so editing wraps to the first.
							// With a single entry nothing further is started.
							startEditAtCBRM(0);
						}
					}
				} else {
					// just like there are no mandatory params to be auto jumped to
					int rowToGetFocus = (oldEditRow + 1) % getRowCount();
					getSelectionModel().setSelectionInterval(rowToGetFocus, rowToGetFocus);
				}
			}
		}

	}

	/**
	 * @param oldEditRow
	 * 
	 * Jumps to the next unconfirmed mandatory parameter after the edited row, without checking the edited value.
	 */
	private void autoJumpEditForCBRM(int oldEditRow) {
		RenveliaParameterTableModel model = getModel();
		Vector<Parameter> cbrmParams = new Vector<>();
		for (Object param : model.getDataVector()) {
			if (((Parameter) param).getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY) {
				cbrmParams.add(((Parameter) param));
			}
		}

		// empty cbrm rows list due to prevous all are confirmed.
		// we must check all mandatory parameters have been filled,
		// as OK,Delete,Move operations also can change the size of list.
		if (!cbrmParams.isEmpty() && !model.rowInfoCBRM.isEmpty()) {
			boolean allConfirmed = true;
			for (Parameter cbrm : cbrmParams) {
				if (!cbrm.isConfirmed()) {
					allConfirmed = false;
					break;
				}
			}

			if (allConfirmed) {
				// clear the list contains indexes of all unconfirmed mandatory parameters.
				// that ensure no the remaining elements in the list are due to something else, not due to the previous confirmation.
				model.rowInfoCBRM.clear();
			}
		}

		if (model.rowInfoCBRM.isEmpty()) {
			// no more CBRM parameters
			int rowToGetFocus = (oldEditRow + 1) % getRowCount();
			getSelectionModel().setSelectionInterval(rowToGetFocus, rowToGetFocus);
		} else {
			// if no row after(below) current editting row is mandatory,then try to find the first mandatory row in the Parameter table
			for (int i = 1; i < getRowCount(); i++) {
				// Rows after oldEditRow are tried in order with wrapping, and the edited row
				// itself is never tried. With 4 rows and oldEditRow 2 the order is 3, 0, 1. If
				// none is listed, nothing happens.
				int index = (oldEditRow + i) % getRowCount();
				if (model.rowInfoCBRM.indexOf(index) != -1) {
					startEditAtCBRM(model.rowInfoCBRM.indexOf(index)); // go to this index row
					return;
				}
			}

			// just like there are no mandatory params to be auto jumped to
		}

	}

	private void startEditAtCBRM(int cbrmIndex) {

		RenveliaParameterTableModel model = getModel();
		// cbrmIndex is a position in rowInfoCBRM, not a row; the entry at that position is the
		// row. Column 1 uses MyTableCellEditor, so the editor component is either the text area's
		// scroll pane or the combo box, which the casts below rely on. All text is selected so
		// typing replaces it.
		int rowToBeEdited = model.rowInfoCBRM.get(cbrmIndex);
		if (editCellAt(rowToBeEdited, 1)) {
			int row = editingRow;
			int column = editingColumn;
			getSelectionModel().setSelectionInterval(row, row);
			getColumnModel().getSelectionModel().setSelectionInterval(column, column);
			if (editorComp instanceof JScrollPane) {
				((JScrollPane) editorComp).getViewport().getView().requestFocus();
				((MyTableCellEditor) getCellEditor()).textArea.selectAll();
			} else {
				((JComboBox<?>) editorComp).requestFocus();
				((JComboBox<?>) editorComp).getEditor().selectAll();
			}
		}
	}

	// Set while editingStopped runs, so that a focus loss of the combo box does not stop editing again
	private boolean marked = false;

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// While not editing, a key the content pane binds (other than Enter), and Enter outside a
		// CBRM value cell, are not handled here, so they reach other bindings. Enter on a CBRM
		// value cell goes to super and so to confirmCBRMParam. The getSelectedRow() == -1 test
		// must stay ahead of the row lookup so modelData.get never sees -1.
		Vector<?> modelData = getModel().getDataVector();
		int code = e.getKeyCode();
		// means we aren't editing
		if (!isEditing()) {
			// Try to match the Key Stroke instead of the code
			// This avoids problems with keyboards layouts different than EN-US

			Object action = ((JComponent) SwingUtilities.getRootPane(RenveliaParameterTable.this).getContentPane()).getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(ks);
			// checks for the 3 cases where we don't want to consume the event via the
			// superclass method
			if ((action != null) && (code != KeyEvent.VK_ENTER)
					|| (code == KeyEvent.VK_ENTER) && (getSelectedColumn() == 0)
					||
					// confirmCBRMParam need to be defind once cellEditing is done,
					// otherwise, pressing Enter Key directly when in selected cell make defining effort uselss
					(code == KeyEvent.VK_ENTER) && (getSelectedRow() == -1)
					||
					// make sure this Key-Binding applies to only CBRM Mandatory parameters.
					(code == KeyEvent.VK_ENTER) && (((Parameter) modelData.get(getSelectedRow())).getUseType() != Parameter.UseType.CALL_BY_REFERENCE_MANDATORY)) {
				return false;
			}
		}
		// everything else is editable so call the superclass method
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	/*** 
	 * Draws a border around the cell depending on the parameter's use type.
	 */
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (c instanceof JComponent) {
			chooseBorder((JComponent) c, getModel().getValueAt(row), column);
		}
		return c;
	}

	private void chooseBorder(JComponent c, Parameter param, int column) {
		if (param.getUseType() == Parameter.UseType.CALL_BY_REFERENCE) {
			setMatteBorder(c, column, ElementConstants.SELECTION_BACKGROUND);
		} else if (param.getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY) {
			setMatteBorder(c, column, ButtonConstants.DETAILS_POPUP_HIGHLIGHT);
		} else {
			// other parameters: a matte border for a test case parameter with an EC, otherwise none
			if (!param.getEC().isEmpty() && displayedNode instanceof TestCase) {
				setMatteBorder(c, column, ElementConstants.SELECTION_BACKGROUND);
			} else {
				c.setBorder(BorderFactory.createEmptyBorder());
			}
		}
	}

	private static void setMatteBorder(JComponent c, int column, Color borderColor) {
		// column == 0 means column "Parameter"
		if (column == 0) {
			// Each cell leaves out the edge it shares with the other column, so a row's two cells
			// read as one frame.
			c.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, borderColor));
		} else {
			// right parameter value
			c.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, borderColor));
		}
	}

	protected class MyTableCellEditor extends DefaultCellEditor implements ActionListener {

		private static final long serialVersionUID = 1L;

		private class TextEditorDelegate extends EditorDelegate {

			private static final long serialVersionUID = 1L;
			private Object actualValue;

			@Override
			public void setValue(Object value) {
				actualValue = value;
				textArea.setText(value != null ? value.toString() : "");
			}

			@Override
			public Object getCellEditorValue() {
				// A read-only area returns the object it was given rather than its text, so e.g. a
				// representative keeps its type.
				if (!textArea.isEditable() && actualValue != null) {
					return actualValue;
				}
				return textArea.getText();
			}
		}

		private class ComboBoxEditorDelegate extends EditorDelegate {

			private static final long serialVersionUID = 1L;

			@Override
			public void setValue(Object value) {
				comboBox.setSelectedItem(value);
			}

			@Override
			public Object getCellEditorValue() {
				// A non-editable box returns the picked item. In an editable box, typed text that
				// is not a list entry, or differs from the selected entry, becomes the selected
				// item before it is returned.
				if (!comboBox.isEditable()) {
					return comboBox.getSelectedItem();
				}
				// Editor mode

				if (comboBox.getSelectedIndex() == -1) { // Edited item is not in combobox list...

					// ...take it directly from combobox itself (it sets it automatically when it is created)
					comboBox.setSelectedItem(((JTextComponent) comboBox.getEditor().getEditorComponent()).getText());

				} else if (!comboBox.getSelectedItem().toString().equals(comboBox.getEditor().getItem().toString())) { // Edited item is in combobox list but is not equal to this item

					comboBox.setSelectedItem(((JTextComponent) comboBox.getEditor().getEditorComponent()).getText());

				} // The edited item is in combobox and is in list of combobox, it was already set to combobox

				return comboBox.getSelectedItem();
			}

			@Override
			public boolean shouldSelectCell(EventObject anEvent) {
				if (anEvent instanceof MouseEvent) {
					MouseEvent e = (MouseEvent) anEvent;
					// Dragging over the box does not change the table selection.
					return e.getID() != MouseEvent.MOUSE_DRAGGED;
				}
				return true;
			}
		}

		private final List<CellEditorListener> listeners = new ArrayList<>();
		private boolean ignoreCloseEvent = false;
		private JScrollPane cellEditorContainer;
		private JTextArea textArea;
		private JComboBox<Object> comboBox;
		private boolean isMandatoryEditor = false;
		private final ActionListener clickListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		};
		private Parameter param;

		/**
		 * Default constructor
		 */
		public MyTableCellEditor() {
			super(new JTextField());
		}

		@Override
		public void addCellEditorListener(CellEditorListener l) {
			listeners.add(l);
		}

		@Override
		public void cancelCellEditing() {
			fireCancelCellEditing();
			marked = false;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				// A mouse event needs clickCountToStart clicks, which is two for a
				// DefaultCellEditor built on a text field. Escape marks the next comboBoxClosed to
				// be ignored, once.
				return ((MouseEvent) anEvent).getClickCount() >= clickCountToStart;
			} else if (anEvent instanceof KeyEvent && ((KeyEvent) anEvent).getKeyCode() == KeyEvent.VK_ESCAPE) {
				ignoreCloseEvent = true;
			}
			return true;
		}

		@Override
		public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);
		}

		@Override
		public boolean stopCellEditing() {
			// Fires only while the table is editing and always reports success, so callers that
			// check the result never fall back to cancelling.
			if (isEditing()) {
				fireStopCellEditing();
			}
			return true;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("comboBoxClosed")) {
				if (ignoreCloseEvent) {
					ignoreCloseEvent = false;
				} else {
					cancelCellEditing();
				}
			} else if (e.getActionCommand().equals("comboBoxEdited") || (e.getModifiers() & ActionEvent.MOUSE_EVENT_MASK) != 0) {
				// Value and row are taken before stopCellEditing, which removes the editor and
				// resets editingRow. The jump runs later on the event thread, after the stop has
				// finished.
				TableCellEditor editor = getCellEditor();
				final int row = editingRow;
				Object value = null;
				if (editor == null) {
					return;
				}

				value = editor.getCellEditorValue();
				stopCellEditing();
				final Object newValue = value;
				// The value-aware jump runs only for a mandatory editor while the CBRM check is
				// on. Other edits jump to the next listed row below the edited one.
				if (editor instanceof MyTableCellEditor && ((MyTableCellEditor) editor).isMandatoryEditor && MtaProperties.INSTANCE.getCheckCallbyRefMandatory()) {

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							autoJumpEditForCBRM(row, newValue);

						}
					});
				} else if (editor instanceof MyTableCellEditor) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							autoJumpEditForCBRM(row);
						}
					});
				}
			}
		}

		private void fireStopCellEditing() {
			// Listeners are copied first, so one removing itself while notified does not disturb
			// the loop; JTable removes its own listener when it removes the editor.
			List<CellEditorListener> tmpListeners = new ArrayList<>();
			tmpListeners.addAll(listeners);
			ChangeEvent ce = new ChangeEvent(this);
			for (CellEditorListener l : tmpListeners) {
				l.editingStopped(ce);
			}
		}

		private void fireCancelCellEditing() {
			List<CellEditorListener> tmpListeners = new ArrayList<>();
			tmpListeners.addAll(listeners);
			ChangeEvent ce = new ChangeEvent(this);
			for (CellEditorListener l : tmpListeners) {
				l.editingCanceled(ce);
			}
		}

		private <A> JComboBox<A> buildComboBox() {
			final JComboBox<A> box = new JComboBox<>();
			box.setEditor(new MyComboBoxEditor());
			box.setEditable(true);
			box.addActionListener(this);
			// when list popup is canceled
			((JComponent) box.getEditor().getEditorComponent()).registerKeyboardAction(this, "comboBoxClosed", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
					WHEN_FOCUSED);

			// When something in editor of ComboBox (and out of list) is edited, comboBox is not notified, so "actionEdited" even is not fired,
			// and event can't be automatically catched by stopCellEditing(), so we have to catch lost focus event implement interface
			box.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Focus moving to the table, Pass or Fail keeps the editor open.
					if (e.getOppositeComponent() instanceof RenveliaParameterTable) {
						return;
					}

					if (e.getOppositeComponent() instanceof PassButton || e.getOppositeComponent() instanceof FailButton) {
						return;
					}

					// keep editing while focus moves into the combo box popup or a dialog
					if (SwingUtilities.getAncestorOfClass(JComboBox.class, e.getOppositeComponent()) == null
							&& SwingUtilities.getAncestorOfClass(JOptionPane.class, e.getOppositeComponent()) == null) {
						stopCellEditing();
					}

				}
			});

			box.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Only a non-editable box stops here, since an editable box is handled through
					// its editor above. marked blocks a second stop during editingStopped.
					if (!box.isEditable()) {
						if (!(e.getOppositeComponent() instanceof RenveliaParameterTable) && !marked) {
							stopCellEditing();
						}
					}
				}
			});

			box.setRenderer(new DefaultListCellRenderer() {

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if (value instanceof Representative) {
						setIcon(MyTableCellRenderer.representativeIconOf((Representative) value));
					} else if (value instanceof RepresentativeValue) {
						setIcon(MyTableCellRenderer.representativeIconOf((RepresentativeValue) value));
					} else {
						setIcon(null);
					}
					return this;
				}
			});

			return box;
		}

		private JTextArea buildTextArea() {
			final JTextArea cellTextArea = new JTextArea();
			cellTextArea.addAncestorListener(new AncestorListener() {
				@Override
				public void ancestorAdded(AncestorEvent event) {
					// REMARK: keep menthod empty...
				}

				@Override
				public void ancestorMoved(AncestorEvent event) {
					// Whenever the area is moved, e.g. when it is placed into the table, it takes
					// focus.
					cellTextArea.requestFocus();
				}

				@Override
				public void ancestorRemoved(AncestorEvent event) {
					// REMARK: keep method empty...
				}
			});
			// Enter and Tab commit the cell instead of inserting a line break or tab.
			cellTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commitEdit");
			cellTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "commitEdit");
			cellTextArea.getActionMap().put("commitEdit", new AbstractAction() {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Same order as for the combo box: read value and row, stop, then jump later
					// on the event thread.
					TableCellEditor editor = getCellEditor();
					final int row = editingRow;
					Object value = null;
					if (editor != null) {
						value = editor.getCellEditorValue();
						stopCellEditing();
						final Object newValue = value;
						if (editor instanceof MyTableCellEditor && ((MyTableCellEditor) editor).isMandatoryEditor
								&& MtaProperties.INSTANCE.getCheckCallbyRefMandatory()) {

							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									autoJumpEditForCBRM(row, newValue);
								}
							});
						} else if (editor instanceof MyTableCellEditor) {
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									autoJumpEditForCBRM(row);

								}
							});
						}
					}
				}
			});

			// Focus moving to the defects button keeps editing. clickListener is removed and added
			// again so it sits on the button at most once, and a click on the button then stops
			// editing.
			cellTextArea.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {

					// keep editing while focus moves to the defects button or into a dialog
					if (!(e.getOppositeComponent() instanceof DefectsButton)
							&& SwingUtilities.getAncestorOfClass(JOptionPane.class, e.getOppositeComponent()) == null) {
						stopCellEditing();
					}

					//it is better  not to recreate DefectsButton if "Edit Defects" needed, so a new
					// actionListener(clickListener) is created here and easily removed when defectsButton is not focused.
					if (e.getOppositeComponent() instanceof DefectsButton) {
						((DefectsButton) e.getOppositeComponent()).removeActionListener(clickListener);
						((DefectsButton) e.getOppositeComponent()).addActionListener(clickListener);
					}
				}
			});

			return cellTextArea;
		}

		private void showDialogForCompoundDataType() {
			// The compound warning shows once, until noFileLoaded resets the flag.
			if (isFirstTimeEdited) {
				JOptionPane.showMessageDialog(WindowManager.mainWindow(),
						Localizer.i18n(Localizer.Scope.MAIN, "parametertable.crb.compound"),
						Localizer.i18n(Localizer.Scope.MAIN, "parametertable.crb.compound.title"),
						JOptionPane.WARNING_MESSAGE);
				isFirstTimeEdited = false;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public Component getTableCellEditorComponent(JTable tableToEdit, Object value, final boolean isSelected, final int row, final int column) {
			// isMandatoryEditor is reset on every call. Only a CBR mandatory value editor sets it,
			// and it decides which auto jump runs after a commit.
			isMandatoryEditor = false;
			// A RepresentativeValue is edited as its name, and null as an empty string.
			String adaptedValue = (value == null) ? "" : ((value instanceof RepresentativeValue) ? ((RepresentativeValue) value).name : value.toString());

			// New components are built on every call, so no listener or editable flag carries over
			// from the previous cell.
			comboBox = buildComboBox();
			textArea = buildTextArea();
			cellEditorContainer = new JScrollPane(textArea);

			cellEditorContainer.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			param = ((RenveliaParameterTableModel) tableToEdit.getModel()).getValueAt(row);

			if (param.getUseType() == Parameter.UseType.CALL_BY_VALUE) {
				textArea.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
			} else {
				textArea.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
			}

			// make sure our first column = parameter name is always not editable(false readonly fixed value)
			if (column == 0) {
				textArea.setEditable(false);
				textArea.setLineWrap(true);
				textArea.setWrapStyleWord(true);
				textArea.setBackground(ElementConstants.SELECTION_BACKGROUND);
				textArea.setForeground(Color.WHITE);
				editorComponent = cellEditorContainer;
				delegate = new TextEditorDelegate();
				delegate.setValue(adaptedValue);

				if (param.getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY) {
					editorComponent.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, ButtonConstants.DETAILS_POPUP_HIGHLIGHT));
				} else if (param.getUseType() == Parameter.UseType.CALL_BY_REFERENCE) {
					editorComponent.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, ElementConstants.SELECTION_BACKGROUND));
				} else {
					editorComponent.setBorder(BorderFactory.createEmptyBorder());
				}

				if (param.getValue().equals(Parameter.PARAM_UNDEF) && !param.isConfirmed()) {
					textArea.setFont(WindowConstants.ITALIC_FONT); // Undefined & unconfirmed ,U&U
				} else if (param.getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY && param.isConfirmed()) {
					textArea.setFont(WindowConstants.BOLD_FONT);
				} else {
					textArea.setFont(tableToEdit.getFont());
				}
				return editorComponent;
			} // end of: first column case

			RenveliaTreeNode selectNode = null;
			if (tableToEdit instanceof RenveliaParameterTable) {
				selectNode = ((RenveliaParameterTable) tableToEdit).displayedNode;
			}

			String ec = param.getEC();
			String ecToShow = "<" + ec + ">";
			List<Representative> representatives = param.getReps();
			// Text area unless a combo box with the EC and its representatives can be offered
			if ((selectNode == null) || (ec == null) || (representatives == null) || ((param.getName().contains("[") && param.getName().contains("]"))) || (RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW)) {
				if(param.getUseType() != Parameter.UseType.CALL_BY_VALUE && RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW) {
					if(param.getUseType()==Parameter.UseType.CALL_BY_REFERENCE_MANDATORY||param.getUseType()==Parameter.UseType.CALL_BY_REFERENCE) {
						for (int i = 0; i < selectNode.getParameterCount(); i++) {
							// A parameter counts as compound when another parameter of the node
							// extends its name with a dot; "a" next to "a.b" makes "a" read-only.
							String realName = selectNode.getParameter(i).getName();
							if (realName.startsWith(param.getName() + ".")) {
								textArea.setEditable(false);
								if (param.isConfirmed()) {
									textArea.setFont(WindowConstants.BOLD_FONT);
								} else {
									textArea.setFont(tableToEdit.getFont());
								}
								showDialogForCompoundDataType();
								break;
							} else {
								textArea.setEditable(true);
							}
						}
						textArea.setBackground(Color.WHITE);
						if(MtaProperties.INSTANCE.getWrapLines()) {
							textArea.setLineWrap(true);
							textArea.setWrapStyleWord(true);
						} else {
							textArea.setLineWrap(false);
						}
						editorComponent = cellEditorContainer;
						delegate = new TextEditorDelegate();
						delegate.setValue(adaptedValue);
						if (param.getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY) {
							isMandatoryEditor = true;
							editorComponent.setBorder(BorderFactory.createLineBorder(ButtonConstants.DETAILS_POPUP_HIGHLIGHT));
						} else {
							editorComponent.setBorder(BorderFactory.createLineBorder(ElementConstants.SELECTION_BACKGROUND));
						}
						
					} else {
						return editorComponent;
					}
				} else {
					// VIEW mode or a call-by-value parameter: the value is read-only, with a light
					// background.
					textArea.setEditable(false);
					textArea.setLineWrap(true);
					textArea.setWrapStyleWord(true);
					textArea.setBackground(ElementConstants.LIGHT_SELECTION_BACKGROUND);
					textArea.setForeground(Color.WHITE);
					editorComponent = cellEditorContainer;
					editorComponent.setBorder(BorderFactory.createEmptyBorder());
					if (param.getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY && RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
						if (param.getValue().equals(Parameter.PARAM_UNDEF) && !param.isConfirmed()) {
							textArea.setFont(WindowConstants.ITALIC_FONT); // Undefined & unconfirmed ,U&U
						} else if (param.isConfirmed()) {
							textArea.setFont(WindowConstants.BOLD_FONT);
						} else {
							textArea.setFont(tableToEdit.getFont());
						}
						editorComponent.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ButtonConstants.DETAILS_POPUP_HIGHLIGHT));
					} else if (param.getUseType() == Parameter.UseType.CALL_BY_REFERENCE && RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
						if (param.getValue().equals(Parameter.PARAM_UNDEF) && !param.isConfirmed()) {
							textArea.setFont(WindowConstants.ITALIC_FONT); // Undefined & unconfirmed ,U&U
						} else {
							textArea.setFont(tableToEdit.getFont());
						}
						editorComponent.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ElementConstants.SELECTION_BACKGROUND));
					}
					delegate = new TextEditorDelegate();
					delegate.setValue(adaptedValue);
				}
			} else { // combo box with the EC and its representatives
				editorComponent = comboBox;

					if (param.getUseType() != Parameter.UseType.CALL_BY_VALUE) {
						for (int i = 0; i < selectNode.getParameterCount(); i++) {
							// Same compound rule as for the text area: a compound parameter gets a
							// box that cannot be typed into.
							String realName = selectNode.getParameter(i).getName();
							if (realName.startsWith(param.getName() + ".")) {
								// dont allow to edit when param is Compound Data Type.
								comboBox.setEditable(false);
								showDialogForCompoundDataType();
								break;
							}
							comboBox.setEditable(true);
						}

						if (param.getUseType() == Parameter.UseType.CALL_BY_REFERENCE) {
							((JComponent) comboBox.getEditor().getEditorComponent()).setBorder(BorderFactory.createLineBorder(ElementConstants.SELECTION_BACKGROUND));
						} else {
							isMandatoryEditor = true;
							((JComponent) comboBox.getEditor().getEditorComponent()).setBorder(BorderFactory.createLineBorder(ButtonConstants.DETAILS_POPUP_HIGHLIGHT));
						}
					} else {
						comboBox.setEditable(false);
						((JComponent) comboBox.getEditor().getEditorComponent()).setBorder(BorderFactory.createLineBorder(WindowConstants.DARK_BORDER_COLOR));
					}
				

				comboBox.setBackground(Color.WHITE);
				comboBox.removeAllItems();
				// The EC is listed first in angle brackets, e.g. E1 as "<E1>", and the
				// representatives follow.
				comboBox.addItem(ecToShow);
				for (Representative rep : representatives) {
					comboBox.addItem(rep);
				}
				delegate = new ComboBoxEditorDelegate();
				delegate.setValue(adaptedValue);
			}

			return editorComponent;
		}

		public boolean isMandatoryEditor() {
			return isMandatoryEditor;
		}
	}

	private class MyComboBoxEditor extends BasicComboBoxEditor {

		private Object oldValueCopy;

		@Override
		public void setItem(Object anObject) {
			oldValueCopy = anObject;
			super.setItem(anObject);
		}

		@Override
		public Object getItem() {
			Object newValue = editor.getText();
			// Unchanged text returns the original object. Changed text is converted to the old
			// item's type through a public static valueOf(String): an Integer 5 edited to "7"
			// gives Integer 7. If there is no such method or it throws, the text stays a String.
			// invoke ignores its target for a static method.
			if (oldValueCopy != null && !(oldValueCopy instanceof String)) {
				if (newValue.equals(oldValueCopy.toString())) {
					return oldValueCopy;
				}
				// The value has changed, try to use the current value type
				Class<?> cls = oldValueCopy.getClass();
				try {

					Method method = cls.getMethod("valueOf", String.class);
					newValue = method.invoke(oldValueCopy, editor.getText());

				} catch (Exception e) {
					// Fail silently and return the newValue (a String object)
				}
			}
			return newValue;
		}

	}

	private class RequestHandler extends MtaAdapter {

		@Override
		public void noFileLoaded(MtaEvent e) {
			// Editing is cancelled before the model is cleared, so no editor stays bound to a
			// removed row.
			if (isEditing()) {
				getCellEditor().cancelCellEditing();
			}
			getModel().clear();
			selectedNode = null;
			isFirstTimeEdited = true;
		}

		@Override
		public void itemSelected(MtaEvent e) {
			if ((e == null) || !(e.getSource() instanceof RenveliaTreeNode)) {
				getModel().clear();

			} else {
				selectedNode = (RenveliaTreeNode) e.getSource();
				int currEditingColumn = getEditingColumn();
				if (currEditingColumn != -1) {
					// Row indexes in rowInfoCBRM belong to the previous node and are dropped
					// before the editor stops. MyTableCellEditor.stopCellEditing always returns
					// true, so for it the cancel branch is not taken.
					getModel().getRowInfoCBRM().clear();
					if (!getColumnModel().getColumn(currEditingColumn).getCellEditor().stopCellEditing()) {
						getColumnModel().getColumn(currEditingColumn).getCellEditor().cancelCellEditing();
					}
				}
				displayTableOrTextFor(selectedNode);
			}
		}

		@Override
		public void redisplay(MtaEvent e) {
			if (isEditing()) {
				getCellEditor().cancelCellEditing();
			}
			if (e.getSource().toString().equals("WrapLines")) {
				if (!MtaProperties.INSTANCE.getWrapLines()) {
					// Turning wrapping off resets the row height to 23 pixels; turning it on
					// leaves the height as is.
					setRowHeight(23);
				}
				resizeAndRepaint();
			} else if (e.getSource().toString().equals("callbyrefMandatoryNeedCheck")) {
				resizeAndRepaint();
			} else if (e.getSource().toString().equals("true")) {
				resizeAndRepaint();
			} else if (e.getSource().toString().equals("displayFreeInteractionTable") && isFreeInteraction(selectedNode)) {
				displayTableOrTextFor(selectedNode);
				((JComponent) myScrollPane.getParent()).revalidate();
			}
		}

		private void displayTableOrTextFor(RenveliaTreeNode node) {
			if (!isFreeInteraction(node)) {
				showTableFor(node);
			} else {
				// A textual interaction shows either its test case's table or its own description,
				// chosen by the freeInteractionsDisplayTable property.
				if (MtaProperties.INSTANCE.getFreeInteractionsDisplayTable()) {
					showTableFor(node.getTestCase());
				} else {
					myScrollPane.setVisible(false);
					descriptionArea.getTextEditor().setText(new RichTextVO(HtmlUtils.maybeConvertToHtml(node.getDescription()), ""));
					replacement.setVisible(true);
				}
			}
		}

		private boolean isFreeInteraction(RenveliaTreeNode node) {
			return node instanceof Interaction && ((Interaction) node).isTextual();
		}
	}

	/**
	 * Rebuilds the model: an interaction or step shows its own parameters, anything else the
	 * parameters of its test case.
	 */
	void showTableFor(RenveliaTreeNode node) {
		TestCase tc = node.getTestCase();
		if (tc != null) {
			replacement.setVisible(false);
			myScrollPane.setVisible(true);
			RenveliaParameterTableModel model = getModel();
			model.clear();

			if ((node instanceof Interaction) || (node instanceof InteractionStep)) {
				displayedNode = node;
				for (int i = 0; i < node.getParameterCount(); i++) {
					String paramName = node.getParameterName(i);
					// For custom interaction alias
					if (!node.getParameter(i).getAlias().equals("")) {
						paramName = node.getParameter(i).getAlias();
					}
					Parameter pr = new Parameter(paramName, node.getParameter(i).getValue(), node.getEC(i), node.getReps(i), node.getParameter(i).getUseType(), node.getParameter(i).isConfirmed(), node.getParameter(i).getParamUID());
					model.addParameter(pr);

					if (pr.getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY && !pr.isConfirmed()) {
						// In this branch every parameter becomes a row, so the parameter index i
						// is also the row index.
						model.addRowInfoCBRMParam(i);
					}
				}
			} else /* if node is instanceof TestCase */ {
				displayedNode = tc;
				String complParamName = "";
				for (int i = 0; i < tc.getParameterCount(); i++) {
					Parameter param = tc.getParameter(i);
					// if parameter is a temporal parameter(parentName startWith '.tmp'), continue
					if (param.getParentName().startsWith(".tmp")) {
						continue;
					}
					// show a compound parameter only once; parameters without a parent are always shown
					if (param.getParentName().equals(complParamName) && !"".equals(param.getParentName())) {
						continue;
					}
					// complParamName remembers the group shown last, and a top-level parameter
					// starts its own group. Only a run of consecutive equal parent names collapses
					// into one row, so sub-parameters of one parent are expected to follow one
					// another.
					if ("".equals(param.getParentName())) {
						complParamName = param.getName();
					} else {
						complParamName = param.getParentName();
					}
					Parameter pr;
					if (param.getName().contains(".") && !param.getParentName().contains(".")) {
						// for complex parameter
						boolean actualConfirmed = true;
						// A compound row counts as confirmed only if every sub-parameter with this
						// parent is confirmed. For example, three sub-parameters with one
						// unconfirmed give false.
						for (int in = 0; in < tc.getParameterCount(); in++) {
							Parameter subParam = tc.getParameter(in);
							if (subParam.getParentName().equals(complParamName) && !"".equals(subParam.getParentName())) {
								actualConfirmed &= subParam.isConfirmed();
							}
						}
						pr = new Parameter(complParamName, param.getValue(), param.getType(), param.getEC(), param.getReps(), param.getUseType(), actualConfirmed, param.getParamUID());
					} else {
						pr = new Parameter(complParamName, param.getValue(), param.getType(), param.getEC(), param.getReps(), param.getUseType(), param.isConfirmed(), param.getParamUID());
					}
					// The row keeps the test case parameter it was built from and is named after
					// its group.
					pr.setOriginal(param);
					pr.setParentName(complParamName);

					model.addParameter(pr);
				}
				// Row indexes are collected only after the table is built, because skipped
				// temporary parameters and collapsed sub-parameters make a row index differ from
				// the test case parameter index i.
				for (int i = 0; i < model.getDataVector().size(); i++) {
					if (model.getValueAt(i).getUseType() == Parameter.UseType.CALL_BY_REFERENCE_MANDATORY && !model.getValueAt(i).isConfirmed()) {
						model.addRowInfoCBRMParam(i);
					}
				}
			}
			model.fireTableDataChanged();
		} else {
			// no test case: hide the table and the description
			myScrollPane.setVisible(false);
			replacement.setVisible(false);
			getTableHeader().repaint();
			getModel().clear();
		}
	}

}
