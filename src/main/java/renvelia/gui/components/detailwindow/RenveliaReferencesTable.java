package renvelia.gui.components.detailwindow;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.gui.tree.Interaction;
import de.belsavo.itbmta.gui.tree.InteractionStep;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.util.Files;

import renvelia.controller.GlobalActions;
import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.ReferencesWithType;
import renvelia.datamodel.RunModeHandler;
import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;
import renvelia.gui.components.tables.RenveliaTable;
import renvelia.gui.uidesigns.RenveliaTableHeaderUI;
import renvelia.gui.uidesigns.constants.ElementConstants;
import renvelia.gui.uidesigns.constants.WindowConstants;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Table of the references of an {@link RenveliaTreeNode}
 */
public class RenveliaReferencesTable extends RenveliaTable implements ItemListener, ActionListener {
	private static final Logger logger = Logger.getLogger(RenveliaReferencesTable.class);

	private static final long serialVersionUID = 1L;

	/**
	 * The selected {@link RenveliaTreeNode}
	 */
	private RenveliaTreeNode selectedNode = null;

	/**
	 * It has three value:ref file avaliable or not,and no info
	 */
	private static enum Availability {
		AVAILABLE, NOT_AVAILABLE, UNCHECKED
	}

	/**
	 * If reference files are avaiable need to check,if true need check
	 */
	private boolean needCheckAvailable;

	/**
	 * Periodically refreshes the available status of the references
	 */
	private final Timer timer;

	/**
	 * {@link Window} to display
	 */
	private final RenveliaBasicDetailWindow owner;

	/**
	 * It is true if I deal with the execution references table,or it is false
	 */
	private final boolean execRef;

	/**
	 * Used to remember the user's last visited folder
	 */
	private File lastDir = null;

	/**
	 * Initializes fields of this class
	 * 
	 * @param owner
	 *            {@link Window} to display
	 * @param isExecRef
	 *            It is true if I deal with the execution references table,or it
	 *            is false
	 */
	public RenveliaReferencesTable(RenveliaBasicDetailWindow owner, boolean isExecRef) {
		super();
		setShowGrid(true);
		setModel(new RenveliaRefTableModel());
		this.execRef = isExecRef;
		// The initial checking state is stored separately for the execution table and the
		// specification table.
		this.needCheckAvailable = MtaProperties.INSTANCE.getAvailableRefs(execRef);
		this.owner = owner;

		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);
		getColumnModel().getColumn(0).setCellRenderer(new IconRenderer());

		final TableHeaderUI tableHeaderUI = getTableHeader().getUI();
		if (tableHeaderUI instanceof RenveliaTableHeaderUI) {
			((RenveliaTableHeaderUI) tableHeaderUI).setDefaultColumnWidthInUse(true);
			((RenveliaTableHeaderUI) tableHeaderUI).setUserDefinedColumnWidth(0, getRowHeight() * 3);
			((RenveliaTableHeaderUI) tableHeaderUI).setUserDefinedColumnWidth(2, getRowHeight() * 3);
		}
		addMouseListener(new ReferenceOpener());

		// The ancestor condition lets Enter open the selected rows even while a child component
		// has focus.
		getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"openRefs");
		getActionMap().put("openRefs", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				openReferences();
			}
		});

		// Ticks every 30000 ms (30 seconds). The timer starts only when availability checking is
		// switched on, never here.
		this.timer = new Timer(30000, this);
		MtaEventHandler.addListener(new RequestHandler());
	}

	/**
	 * Removes the column header of the scroll pane and sets its border
	 */
	@Override
	protected void initMyScrollPane() {
		// The column header is removed from the scroll pane, so the table scrolls without headers.
		myScrollPane.setColumnHeader(null);
		myScrollPane.setBorder(BorderFactory
				.createMatteBorder(0, 1, 1, 1, WindowConstants.WINDOW_BORDER_COLOR));
	}

	/**
	 * {@link DefaultTableCellRenderer} for the availability column 0
	 */
	protected static class IconRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * Initializes this class
		 */
		public IconRenderer() {
			super();
			setHorizontalAlignment(CENTER);
		}

		/**
		 * According to {@link #Availability},set {@link #Icon} of this
		 * {@link Component}.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Column 0 shows only an icon, so the enum's text is cleared.
			setText(null);
			if (value instanceof Availability) {
				switch ((Availability) value) {
				case AVAILABLE:
					setIcon(ElementConstants.REFS_AVAILABLE);
					break;
				case NOT_AVAILABLE:
					setIcon(ElementConstants.REFS_NOT_AVAILABLE);
					break;
				default:
					setIcon(null);
					break;
				}
			} else {
				setIcon(null);
			}
			return this;
		}
	}

	/**
	 * Adds new file references or attachments to current stored references
	 */
	public void newFileReferences(File initialFile) {
		// Only TestCase, Interaction and InteractionStep nodes accept new references. instanceof
		// is false for null, so nothing happens when no node is selected.
		if (selectedNode != null && selectedNode instanceof TestCase || selectedNode instanceof Interaction
				|| selectedNode instanceof InteractionStep) {
			final ExecRefsInputDialog selectFile = new ExecRefsInputDialog(initialFile,
					Localizer.i18n(Scope.DETAILS, "references.chooseFile"));
			selectFile.setApproveButtonText(Localizer.i18n(Scope.DETAILS, "references.button.choice"));
			selectFile.setApproveButtonToolTipText(Localizer.i18n(Scope.DETAILS, "references.chooseFile"));
			if (initialFile != null) {
				selectFile.setCurrentDirectory(initialFile.getParentFile());
			} else if (lastDir != null) {
				selectFile.setCurrentDirectory(lastDir);
			} else if (DataAccessor.getXmlReportFile() != null) {
				selectFile.setCurrentDirectory(DataAccessor.getXmlReportFile().getParentFile());
			}
			if (selectFile.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// The dialog's accessory must be a JCheckBox; it chooses between copying as attachment
			// and linking the path.
			final boolean loadAsAtt = ((JCheckBox) selectFile.getAccessory()).isSelected();
			// The folder is remembered only after an approved selection, so a cancelled dialog
			// keeps the previous folder.
			lastDir = selectFile.getCurrentDirectory();
			for (final File file : selectFile.getSelectedFiles()) {

				boolean overwrite = false;
				boolean aborted = false;

				if (!loadAsAtt) {
					// Plain references keep the full selected path. Attachments are stored as
					// "attachments" + separator + name, and containsReference compares against
					// that form.
					final String refName = file.getPath();
					final boolean isNew = getRefModel().addRefs(
							new ReferencesWithType(refName, ReferencesWithType.ReferencesType.REFERENCE));
					if (!isNew) {
						JOptionPane.showMessageDialog(owner, Localizer.i18n(Scope.DETAILS, "references.existed"),
								Localizer.i18n(Scope.DETAILS, "existed.title"), JOptionPane.ERROR_MESSAGE);
					}
				} else {
					final String attachDirPath = DataAccessor.getWorkSpaceAttachmentsPath();
					String refName = file.getName();
					try {
						File tempAtt = new File(attachDirPath, refName);

						// Repeats until the target name is free. It asks again while the
						// attachments folder holds a different file of that name, or while no such
						// file exists but the table already lists an attachment of that name. It
						// ends on a rename, on overwrite or on abort.
						while (!overwrite
								&& !aborted
								&& ((tempAtt.exists() && !DataAccessor.isSameFile(tempAtt, file)) || (!tempAtt.exists() && getRefModel()
										.containsReference(
												new ReferencesWithType("attachments" + File.separator + refName,
														ReferencesWithType.ReferencesType.ATTACHMENT))))) {
							final RenveliaCheckedInputDialog reNameInput = new RenveliaCheckedInputDialog(owner,
									Localizer.i18n(Scope.DETAILS, "attachment.existed.title"),
									Localizer.i18n(Scope.DETAILS, "attachment.overwrite"), MessageFormat.format(
											Localizer.i18n(Scope.DETAILS, "attachment.existed"), attachDirPath), refName,
									1, false);
							reNameInput.setVisible(true);
							final String newNameAttachment = reNameInput.getValidatedText();
							// A null text means the user chose either abort or overwrite, so
							// isAborted() tells the two apart. A new name re-enters the loop and
							// is checked again.
							if (newNameAttachment != null) {
								refName = newNameAttachment;
								tempAtt = new File(attachDirPath, refName);
							} else if (reNameInput.isAborted()) {
								aborted = true;
							} else {
								overwrite = true;
								final ReferencesWithType checkReference = new ReferencesWithType("attachments"
										+ File.separator + refName, ReferencesWithType.ReferencesType.ATTACHMENT);
								// On overwrite the old entry is removed without a confirm dialog
								// and is added again below. Because the set keeps insertion order,
								// it moves to the last row.
								if (getRefModel().containsReference(checkReference)) {
									getRefModel().removeRef(checkReference, true);
								}
							}
						}
						if (!aborted) {
							final File dest = new File(attachDirPath, refName);
							// The reference is still added below when the source file no longer
							// exists; only the copy is skipped.
							if (file.exists()) {
								DataAccessor.copyFile(file, dest);
							}
						}
					} catch (final IOException ex) {
						logger.error(ex.getMessage(), ex);
						JOptionPane.showMessageDialog(owner,
								Localizer.i18n(Scope.DETAILS, "attachment.overwrite.error"),
								Localizer.i18n(Scope.DETAILS, "attachment.overwrite"), JOptionPane.ERROR_MESSAGE);
						// A failed copy stops the whole batch, and the remaining selected files
						// are not added.
						return;
					}
					if (!aborted) {
						getRefModel().addRefs(
								new ReferencesWithType("attachments" + File.separator + refName,
										ReferencesWithType.ReferencesType.ATTACHMENT));
					}
				}
			}
		}
	}

	/**
	 * Adds a new hyperlink to current stored references
	 */
	public void newHyperlink() {
		if (selectedNode != null && selectedNode instanceof TestCase || selectedNode instanceof Interaction
				|| selectedNode instanceof InteractionStep) {
			final RenveliaCheckedInputDialog hyperInput = new RenveliaCheckedInputDialog(owner,
					Localizer.i18n(Scope.DETAILS, "references.hyperlink.title"),
					Localizer.i18n(Scope.DETAILS, "references.cancel"),
					Localizer.i18n(Scope.DETAILS, "references.hyperlink"),
					Localizer.i18n(Scope.DETAILS, "hyperlink.init"), 0, true);
			hyperInput.setVisible(true);
			final String hyperlink = hyperInput.getValidatedText();

			if (hyperlink != null) {
				// Hyperlinks longer than 2000 characters are rejected and nothing is added.
				if (hyperlink.length() > 2000) {
					JOptionPane.showMessageDialog(owner,
							Localizer.i18n(Scope.DETAILS, "references.add.tooLong.msg"),
							Localizer.i18n(Scope.DETAILS, "references.add.tooLong.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				final boolean isNew = getRefModel().addRefs(
						new ReferencesWithType(hyperlink, ReferencesWithType.ReferencesType.HYPERLINK));
				if (!isNew) {
					JOptionPane.showMessageDialog(owner, Localizer.i18n(Scope.DETAILS, "hyperlink.existed"),
							Localizer.i18n(Scope.DETAILS, "existed.title"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Deletes the selected references from current stored references
	 */
	public void delReferences() {
		if (selectedNode != null) {
			int[] selectedRows = getSelectedRows();
			if (selectedRows.length != 0) {
				// Rows map to positions in the set's iteration order, the same order getValueAt
				// uses. Taking the array before the loop keeps the indices valid while entries are
				// removed. Each removal asks for its own confirmation.
				final Object[] temp = getRefModel().refsSet.toArray();
				for (int i = 0; i < selectedRows.length; i++) {
					final ReferencesWithType delEntry = (ReferencesWithType) temp[selectedRows[i]];
					getRefModel().removeRef(delEntry);
				}

			}
		}

	}

	/**
	 * Opens the reference in the given row
	 * 
	 * @param rowWithEvent
	 *            row of the reference to open, -1 for none
	 */
	protected void openFile(int rowWithEvent) {
		// rowAtPoint gives -1 for a click below the last row, which is ignored here.
		if (!getRefModel().isEmpty() && rowWithEvent != -1) {
			final ReferencesWithType[] tempArray = getRefModel().getRefs().toArray(
					new ReferencesWithType[getRefModel().getRefs().size()]);
			File file = null;
			String hyperlink = null;
			if (tempArray[rowWithEvent].getType() == ReferencesWithType.ReferencesType.REFERENCE) {
				file = new File(tempArray[rowWithEvent].getName());
				if (!file.exists()) {
					JOptionPane.showMessageDialog(owner,
							Localizer.i18n(Scope.DETAILS, "references.open.noexisted"),
							Localizer.i18n(Scope.DETAILS, "noexisted.title"), JOptionPane.ERROR_MESSAGE);
					// Repaints the row so its availability icon shows the missing file at once
					// instead of at the next timer tick.
					if (needCheckAvailable)
						getRefModel().fireTableRowsUpdated(rowWithEvent, rowWithEvent);
					return;
				}
			} else if (tempArray[rowWithEvent].getType() == ReferencesWithType.ReferencesType.ATTACHMENT) {
				final String path = DataAccessor.getWorkSpaceDirectoryPath() + File.separator
						+ tempArray[rowWithEvent].getPath();
				file = new File(path);
				if (!file.exists()) {
					JOptionPane.showMessageDialog(owner,
							Localizer.i18n(Scope.DETAILS, "attachment.open.noexisted"),
							Localizer.i18n(Scope.DETAILS, "noexisted.title"), JOptionPane.ERROR_MESSAGE);
					if (needCheckAvailable)
						getRefModel().fireTableRowsUpdated(rowWithEvent, rowWithEvent);
					return;
				}
			} else {// open hyperlink
				hyperlink = tempArray[rowWithEvent].getName();
			}
			try {
				owner.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				if (hyperlink != null) {
					// get() waits for the open to finish, so the wait cursor covers it and a
					// failure arrives as ExecutionException.
					Files.openFileWithOperatingSystem(hyperlink).get();
				} else {
					GlobalActions.executeFile(file);
				}
			} catch (final IOException | ExecutionException ioe) {
				JOptionPane.showMessageDialog(owner, MessageFormat.format(
						Localizer.i18n(Scope.DETAILS, "editor.cannot.open"),
						Localizer.i18n(Scope.DATA, "settings.useSpecificEditor.name")),
						Localizer.i18n(Scope.DETAILS, "noexisted.title"), JOptionPane.ERROR_MESSAGE);
				return;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return;
			} finally {
				// Restores the cursor on every exit, including the early returns in the catch
				// blocks.
				owner.setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	/**
	 * Opens all selected references
	 */
	public void openReferences() {
		for (final int row : getSelectedRows()) {
			openFile(row);
		}
	}

	/**
	 * Selects the given node and loads its references into the data-model of
	 * this class
	 * 
	 * @param node
	 *            {@link RenveliaTreeNode}
	 */
	public void updateReferences(RenveliaTreeNode node) {
		// A null node keeps the previous node and its rows.
		if (node == null)
			return;
		selectedNode = node;
		getRefModel().clear();
		getRefModel().setRefs(getAllReferences(node));
	}

	/**
	 * Gets {@link Set} of references from {@link RenveliaTreeNode}
	 * 
	 * @param node
	 *            {@link RenveliaTreeNode}
	 * @return {@link Set} of references of {@link RenveliaTreeNode}, available
	 *         or not
	 */
	protected Set<ReferencesWithType> getAllReferences(RenveliaTreeNode node) {
		LinkedHashSet<ReferencesWithType> refs;
		if (execRef) {
			refs = node.getExecReferences();
		} else {
			refs = node.getSpecReferences();
		}
		return refs;
	}

	/**
	 * The typed version of {@link #getModel()}
	 * 
	 * @return {@link #getModel()}
	 * @see #getModel()
	 */
	public RenveliaRefTableModel getRefModel() {
		return ((RenveliaRefTableModel) super.getModel());
	}

	/**
	 * {@link AbstractTableModel} for references
	 */
	protected class RenveliaRefTableModel extends AbstractTableModel {

		/**
		 * the serialVersionUID
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * {@link Set} that stored the references of the selected
		 * {@link RenveliaTreeNode}
		 */
		protected Set<ReferencesWithType> refsSet = new LinkedHashSet<ReferencesWithType>(10);

		/**
		 * {@link Getter} for {@link #refsSet}, defensively copies
		 * {@link #refsSet}
		 * 
		 * @return new {@link LinkedHashSet} copy of {@link #refsSet}
		 * @see #refsSet
		 */
		public Set<ReferencesWithType> getRefs() {
			// Returns a copy, so changes to the result do not alter the table.
			return refsSet != null ? new LinkedHashSet<ReferencesWithType>(refsSet) : null;
		}

		/**
		 * {@link Getter} for the given index
		 * 
		 * @return value of the given index
		 * @param row
		 *            index of the Element to get, from upper left corner
		 * @see #refsSet
		 */
		public ReferencesWithType getReference(int row) {
			if (refsSet == null || refsSet.isEmpty()) {
				return null;
			}
			final ReferencesWithType[] refsArray = refsSet.toArray(new ReferencesWithType[refsSet.size()]);
			// Out-of-range indices, negative ones included, return null instead of throwing.
			if (row >= 0 && row < refsArray.length) {
				return refsArray[row];
			} else {
				return null;
			}
		}

		/**
		 * Checks whether the {@link #refsSet} contains the given
		 * reference
		 * 
		 * @return {@link Set#contains(Object) refsSet.contains}
		 * @param reference
		 *            potential element to check for
		 * @see Set#contains(Object)
		 */
		public boolean containsReference(ReferencesWithType reference) {
			return refsSet.contains(reference);
		}

		/**
		 * {@link Setter} for {@link #refsSet},firing
		 * 
		 * @param refs
		 *            value to set
		 * 
		 * @see #refsSet
		 * @see #addRefs()
		 */
		public void setRefs(Set<ReferencesWithType> refs) {
			refsSet = refs;
			fireTableChanged(new TableModelEvent(this));
		}

		/**
		 * Adds a single reference to {@link #refsSet},firing if
		 * something changed
		 * 
		 * @param ref
		 *            reference to add
		 * @return If something changed,it is ture,or not
		 * @see #refsSet
		 * @see ReferencesWithType
		 */
		public boolean addRefs(ReferencesWithType ref) {
			boolean isSucceed = refsSet.add(ref);
			// The node is updated only when the set changed, so duplicates never reach it. The
			// caller shows the "existed" message on false.
			if (isSucceed) {
				fireTableChanged(new TableModelEvent(this));
				selectedNode.addExecReference(ref);
			}
			return isSucceed;
		}

		/**
		 * Removes the given {@link ReferencesWithType element} from
		 * {@link #refsSet}
		 * 
		 * @see #refsSet
		 * @param delEntry
		 *            the given element to remove
		 * 
		 */
		public boolean removeRef(ReferencesWithType delEntry) {
			return removeRef(delEntry, false);

		}

		/**
		 * Removes the given {@link ReferencesWithType element} from
		 * {@link #refsSet}
		 * 
		 * @see #refsSet
		 * @param delEntry
		 *            the given element to remove
		 * @param suppressDialog
		 *            Whether the deletion is done without asking the user for
		 *            confirmation.
		 */
		public boolean removeRef(ReferencesWithType delEntry, boolean suppressDialog) {
			// With suppressDialog true, the entry is removed without asking the user.
			boolean confirmed = suppressDialog;
			if (!confirmed) {
				confirmed = createConfirmDialog(delEntry.getName());
			}
			if (confirmed) {
				final boolean isRemoved = refsSet.remove(delEntry);
				if (isRemoved) {
					fireTableChanged(new TableModelEvent(this));
					selectedNode.removeExecReference(delEntry);
				}
				return isRemoved;
			} else {
				return false;
			}
		}

		/**
		 * create a dialog to sure the deletion
		 * 
		 * @param refName
		 *            must be deleted
		 * @return true if user confirmed
		 */
		private boolean createConfirmDialog(String refName) {
			final JComponent container = DataAccessor.createMessageInConfirmDialog(refName,
					Localizer.i18n(Scope.DETAILS, "references.del.message.leading"),
					Localizer.i18n(Scope.DETAILS, "references.del.message.trail"));
			return JOptionPane.showConfirmDialog(owner, container,
					Localizer.i18n(Scope.DETAILS, "references.del.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		}

		/**
		 * Tests whether {@link #refsSet} is empty
		 * 
		 * @return whether {@link #refsSet} is empty
		 * @see #refsSet
		 */
		public boolean isEmpty() {
			if (refsSet == null)
				return true;
			else
				return refsSet.isEmpty();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getColumnCount() {
			return 3;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getRowCount() {
			if (refsSet == null)
				return 0;
			else
				return refsSet.size();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A row past the end returns null instead of failing during a repaint that follows a
			// shrink.
			if (getRowCount() <= rowIndex)
				return null;
			if (!isEmpty()) {
				final ReferencesWithType[] refsSetArray = refsSet.toArray(new ReferencesWithType[refsSet.size()]);
				switch (columnIndex) {
				case 0:
					// Availability is looked up on the file system on every render of column 0.
					// That is why repainting that column is enough to refresh it.
					if (needCheckAvailable) {
						if (refsSetArray[rowIndex].getType() == ReferencesWithType.ReferencesType.REFERENCE) {
							File temp = new File(refsSetArray[rowIndex].getPath());
							if (temp.exists()) {
								return Availability.AVAILABLE;
							} else {
								return Availability.NOT_AVAILABLE;
							}
						} else if (refsSetArray[rowIndex].getType() == ReferencesWithType.ReferencesType.ATTACHMENT) {
							final String path = DataAccessor.getWorkSpaceDirectoryPath() + File.separator
									+ refsSetArray[rowIndex].getPath();
							File temp = new File(path);
							if (temp.exists()) {
								return Availability.AVAILABLE;
							} else {
								return Availability.NOT_AVAILABLE;
							}
						} else {
							// Hyperlinks are never checked and show no icon.
							return Availability.UNCHECKED;
						}
					} else {
						return Availability.UNCHECKED;
					}
				case 1:
					return refsSetArray[rowIndex].getName();
				case 2:
					return refsSetArray[rowIndex].getType().toString();
				default:
					return null;
				}
			} else {
				return null;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getColumnName(int column) {
			// Header keys are 1-based: column 0 uses "referencestable.col1". Missing keys fall
			// back to the default spreadsheet-style names.
			if (Localizer.containsKey(Scope.DETAILS, "referencestable.col" + (column + 1))) {
				return Localizer.i18n(Scope.DETAILS, "referencestable.col" + (column + 1));
			} else {
				return super.getColumnName(column);
			}
		}

		/**
		 * Clears the model, firing the changes.
		 */
		public void clear() {
			if (!isEmpty()) {
				refsSet.clear();
				// Fires only when rows were actually removed.
				fireTableDataChanged();
			}
		}

		/**
		 * Fires the change status of references to the availability
		 * column 0
		 */
		public void fireAvailabilityChanged() {
			// Fires column 0 only, so names and types are not redrawn on each tick.
			for (int row = 0; row < getRowCount(); row++) {
				fireTableCellUpdated(row, 0);
			}
		}
	}

	/**
	 * A {@link MtaAdapter} wrapper for the
	 * {@link RenveliaReferencesTable}
	 */
	private class RequestHandler extends MtaAdapter {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void noFileLoaded(MtaEvent e) {
			getRefModel().clear();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void itemSelected(MtaEvent e) {
			if (e != null && e.getSource() instanceof RenveliaTreeNode) {
				updateReferences((RenveliaTreeNode) e.getSource());
				// For the execution table the owner must be a RenveliaExecRefWindows; otherwise
				// newFileLoaded casts it to RenveliaReferencesWindow. An empty node disables the
				// open and delete buttons.
				if (getRefModel().isEmpty() && execRef
						&& (((RenveliaExecRefWindows) owner).openButIsEnable() || ((RenveliaExecRefWindows) owner).delButIsEnable())) {
					((RenveliaExecRefWindows) owner).setOpenDelButStatus(false, false);
				}
			}

		}

		/**
		 * Applies the state of the check option after a file was loaded
		 * 
		 */
		@Override
		public void newFileLoaded(MtaEvent e) {
			if (e != null) {
				if (execRef) {
					// Syncs checking with the window's check box and persists it. Unchecking here
					// leaves a running timer running, but the ticks then only repaint UNCHECKED
					// icons.
					if (((RenveliaExecRefWindows) owner).getCheck().isSelected()) {
						needCheckAvailable = true;
						if (!timer.isRunning()) {
							timer.start();
						}
					} else {
						needCheckAvailable = false;
					}
				} else {
					if (((RenveliaReferencesWindow) owner).getCheck().isSelected()) {
						needCheckAvailable = true;
						if (!timer.isRunning()) {
							timer.start();
						}
					} else {
						needCheckAvailable = false;
					}
				}
				MtaProperties.INSTANCE.setAvailableRefs(needCheckAvailable, execRef);
			}
		}
	}

	/**
	 * A {@link MouseAdapter} wrapper for the {@link RenveliaReferencesTable},that
	 * opens the reference on a double click.
	 */
	private class ReferenceOpener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent event) {
			// A click that leaves no row selected disables the open and delete buttons of the
			// execution window.
			if (getSelectedRow() == -1 && execRef) {
				final RenveliaExecRefWindows renveliaExecRefWindows = (RenveliaExecRefWindows) owner;
				if (renveliaExecRefWindows.openButIsEnable() || renveliaExecRefWindows.delButIsEnable()) {
					renveliaExecRefWindows.setOpenDelButStatus(false, false);
				}
			}
			if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() >= 2) {
				if (selectedNode != null) {
					final int rowWithEvent = rowAtPoint(event.getPoint()); // row
																			// clicked
																			// by
																			// MouseEvent
					openFile(rowWithEvent);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Enables the open and delete buttons according to the selected
	 * reference and the run mode.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		// Only the execution table drives the buttons. setOpenDelButStatus takes (open, delete).
		// In VIEW mode delete is always off, and a missing file turns open off.
		if (getSelectedRow() == -1)
			return;
		if (execRef) {
			if (needCheckAvailable) {
				int rowIndex = getSelectedRow();
				Set<ReferencesWithType> refsSet = getRefModel().getRefs();
				if (getRefModel().isEmpty())
					return;
				final Object[] refsSetArray = refsSet.toArray();
				if (((ReferencesWithType) refsSetArray[rowIndex]).getType() == ReferencesWithType.ReferencesType.REFERENCE) {
					File temp = new File(((ReferencesWithType) refsSetArray[rowIndex]).getName());
					if (temp.exists()) {
						if (RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
							((RenveliaExecRefWindows) owner).setOpenDelButStatus(true, false);
						} else {
							((RenveliaExecRefWindows) owner).setOpenDelButStatus(true, true);
						}
					} else {
						if (RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
							((RenveliaExecRefWindows) owner).setOpenDelButStatus(false, false);
						} else {
							((RenveliaExecRefWindows) owner).setOpenDelButStatus(false, true);
						}
					}
				} else if (((ReferencesWithType) refsSetArray[rowIndex]).getType() == ReferencesWithType.ReferencesType.ATTACHMENT) {
					final String name = ((ReferencesWithType) refsSetArray[rowIndex]).getName();
					// An attachment name is tried first under the workspace folder, then under the
					// attachments folder. Open is enabled if either exists.
					File temp = new File(DataAccessor.getWorkSpaceDirectoryPath(), name);
					if (!temp.exists()) {
						temp = new File(DataAccessor.getWorkSpaceAttachmentsPath(), name);
						if (temp.exists()) {
							if (RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
								((RenveliaExecRefWindows) owner).setOpenDelButStatus(true, false);
							} else {
								((RenveliaExecRefWindows) owner).setOpenDelButStatus(true, true);
							}
						} else {
							if (RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
								((RenveliaExecRefWindows) owner).setOpenDelButStatus(false, false);
							} else {
								((RenveliaExecRefWindows) owner).setOpenDelButStatus(false, true);
							}
						}
					} else {
						if (RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
							((RenveliaExecRefWindows) owner).setOpenDelButStatus(true, false);
						} else {
							((RenveliaExecRefWindows) owner).setOpenDelButStatus(true, true);
						}
					}
				} else {// it's hyperlink
					if (RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
						((RenveliaExecRefWindows) owner).setOpenDelButStatus(true, false);
					} else {
						((RenveliaExecRefWindows) owner).setOpenDelButStatus(true, true);
					}
				}
			} else {// no need check
				if (RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
					((RenveliaExecRefWindows) owner).setOpenDelButStatus(true, false);
				} else {
					((RenveliaExecRefWindows) owner).setOpenDelButStatus(true, true);
				}
			}
		}
	}

	/**
	 * When the check box changes, stores the new check setting and starts or
	 * stops the timer
	 * 
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof JCheckBox) {
			// With no rows, only the flag, the stored setting and the timer change; there is
			// nothing to repaint and no buttons to reset.
			if (getRefModel().isEmpty()) {
				if (((JCheckBox) e.getSource()).isSelected()) {
					needCheckAvailable = true;
					MtaProperties.INSTANCE.setAvailableRefs(needCheckAvailable, execRef);
					timer.start();
				} else {
					timer.stop();
					needCheckAvailable = false;
					MtaProperties.INSTANCE.setAvailableRefs(needCheckAvailable, execRef);
				}
				return;
			}
			if (execRef
					&& (((RenveliaExecRefWindows) owner).openButIsEnable() || ((RenveliaExecRefWindows) owner).delButIsEnable())) {
				((RenveliaExecRefWindows) owner).setOpenDelButStatus(false, false);
			}
			if (((JCheckBox) e.getSource()).isSelected()) {
				needCheckAvailable = true;
				MtaProperties.INSTANCE.setAvailableRefs(needCheckAvailable, execRef);
				// Repaints the icons at once; the timer then refreshes them every 30 seconds.
				getRefModel().fireTableDataChanged();
				timer.start();
			} else {
				timer.stop();
				needCheckAvailable = false;
				MtaProperties.INSTANCE.setAvailableRefs(needCheckAvailable, execRef);
				getRefModel().fireTableDataChanged();
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only timer ticks refresh availability; other action sources are ignored.
		if (e.getSource() instanceof Timer) {
			getRefModel().fireAvailabilityChanged();
		}
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		int rowIndex = rowAtPoint(e.getPoint());

		if (rowIndex < getRefModel().getRowCount() && rowIndex >= 0) {
			// The tooltip shows the reference name from column 1 for the row under the mouse.
			return getRefModel().getValueAt(rowIndex, 1).toString();
		} else {
			return null;
		}
	}
}
