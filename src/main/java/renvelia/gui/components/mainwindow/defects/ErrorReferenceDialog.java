/*
 * Edits the defect list of one tree node in a modal dialog that is reused between calls. showFor
 * copies each defect of the node, with its UDFs, into the list model and records which original
 * each copy came from. The form shows one copy at a time, and storeForm writes the fields back
 * into it before the selection changes, a defect is added or the dialog is confirmed. confirm
 * checks every copy, removes the recorded originals, registers new defects, updates the originals,
 * recalculates the test case and fires an item-modified event. Cancel, Escape and closing only
 * hide the dialog.
 */
package renvelia.gui.components.mainwindow.defects;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.gui.BasicUDFVO;
import de.belsavo.itbmta.gui.ErrorRefValueManagement;
import de.belsavo.itbmta.gui.ErrorReferenceValue;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.TestCase;

import renvelia.datamodel.ReferenceTypeDecider;
import renvelia.datamodel.ReferencesWithType;
import renvelia.datamodel.RunModeHandler;
import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;
import renvelia.gui.components.detailwindow.RenveliaUDFBox;
import renvelia.gui.components.detailwindow.RenveliaUDFBox.UdfStyle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

/**
 * The modal defect dialog: adds, edits and removes the error references (defects) of a tree node.
 * The changes are made on copies and applied to the node only when the dialog is confirmed.
 */
public class ErrorReferenceDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Working copies shown in the list; originals maps each copy to its source by object identity,
	 * so copies with equal fields never share an entry.
	 */
	private final DefaultListModel<ErrorReferenceValue> defects = new DefaultListModel<ErrorReferenceValue>();
	private final JList<ErrorReferenceValue> defectList = new JList<ErrorReferenceValue>(defects);
	/**
	 * edited copy -> the node's original defect; new defects have none
	 */
	private final Map<ErrorReferenceValue, ErrorReferenceValue> originals = new IdentityHashMap<ErrorReferenceValue, ErrorReferenceValue>();
	/**
	 * Originals of defects removed here, applied to the node only by confirm; a removed new defect
	 * leaves no trace because it has no original.
	 */
	private final List<ErrorReferenceValue> removed = new ArrayList<ErrorReferenceValue>();
	/**
	 * the choices of LIST defect UDFs by UDF name, read by the UDF box
	 */
	private final Map<String, List<String>> udfChoices = new HashMap<String, List<String>>();
	/**
	 * Shares udfChoices with the box, so loadForm must fill the map before it rebuilds the UDF
	 * panel.
	 */
	private final RenveliaUDFBox udfBox = new RenveliaUDFBox(UdfStyle.DEFECT, udfChoices);

	private final JTextField errorId = new JTextField(25);
	private final JTextField reference = new JTextField(25);
	private final JTextField status = new JTextField(25);
	private final JTextField priority = new JTextField(25);
	private final JTextField classification = new JTextField(25);
	private final JTextArea description = new JTextArea(4, 25);
	private final JTextArea references = new JTextArea(3, 25);
	private final JButton newButton = new JButton(Localizer.i18n(Scope.MAIN, "defects.new"));
	private final JButton removeButton = new JButton(Localizer.i18n(Scope.MAIN, "defects.remove"));
	private final JButton okButton = new JButton(Localizer.i18n(Scope.MAIN, "defects.ok"));

	private RenveliaTreeNode node;
	/**
	 * The copy the form shows, or null; storeForm writes only into it, so it must be cleared when
	 * its copy leaves the list.
	 */
	private ErrorReferenceValue current;
	/**
	 * False in VIEW run mode: then fields are read-only, OK and New are disabled and storeForm
	 * does nothing.
	 */
	private boolean editable;
	/**
	 * Next GridBag row, advanced by each addRow, so rows appear in the order of the calls.
	 */
	private int formRows = 0;

	public ErrorReferenceDialog(Frame owner) {
		// Modal, so the setVisible(true) in showFor blocks until the dialog is hidden; closing it
		// only hides it, applying nothing.
		super(owner, true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		defectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		defectList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				final ErrorReferenceValue defect = (ErrorReferenceValue) value;
				// For example error id "BUG-7" with an empty reference gives "BUG-7 ", trimmed to
				// "BUG-7"; when both are empty the unnamed text is shown.
				final String text = (defect.getErrorId() + " " + defect.getReference()).trim();
				return super.getListCellRendererComponent(list,
						text.isEmpty() ? Localizer.i18n(Scope.MAIN, "defects.unnamed") : text, index, isSelected, cellHasFocus);
			}
		});
		// Stores the form into the copy shown so far before loading the new selection; in the
		// other order those edits would be lost. Adjusting events are skipped.
		defectList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				storeForm();
				loadForm(defectList.getSelectedValue());
			}
		});
		newButton.addActionListener(e -> addDefect());
		removeButton.addActionListener(e -> removeDefect());
		okButton.addActionListener(e -> confirm());
		final JButton cancelButton = new JButton(Localizer.i18n(Scope.MAIN, "defects.cancel"));
		// Cancel and Escape only hide; the next showFor discards the copies.
		cancelButton.addActionListener(e -> setVisible(false));
		getRootPane().registerKeyboardAction(e -> setVisible(false), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		final JPanel listPanel = new JPanel(new BorderLayout(0, 4));
		final JScrollPane listScrollPane = new JScrollPane(defectList);
		listScrollPane.setPreferredSize(new Dimension(180, 200));
		listPanel.add(listScrollPane, BorderLayout.CENTER);
		final JPanel listButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		listButtons.add(newButton);
		listButtons.add(removeButton);
		listPanel.add(listButtons, BorderLayout.SOUTH);

		final JPanel form = new JPanel(new GridBagLayout());
		addRow(form, "defects.errorid", errorId, 0);
		addRow(form, "defects.reference", reference, 0);
		addRow(form, "defects.status", status, 0);
		addRow(form, "defects.priority", priority, 0);
		addRow(form, "defects.classification", classification, 0);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		addRow(form, "defects.description", new JScrollPane(description), 1);
		addRow(form, "defects.references", new JScrollPane(references), 1);
		udfBox.setPreferredSize(new Dimension(300, 100));
		addRow(form, "defects.udfs", udfBox, 1);

		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		final JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		content.add(listPanel, BorderLayout.WEST);
		content.add(form, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
	}

	/**
	 * Puts the label in the first column and the field in the second; the field takes all extra
	 * width and, through weighty, a share of extra height.
	 */
	private void addRow(JPanel form, String labelKey, JComponent field, double weighty) {
		final GridBagConstraints c = new GridBagConstraints();
		c.gridy = formRows++;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 0, 2, 6);
		form.add(new JLabel(Localizer.i18n(Scope.MAIN, labelKey)), c);
		c.gridx = 1;
		c.weightx = 1;
		c.weighty = weighty;
		c.fill = GridBagConstraints.BOTH;
		form.add(field, c);
	}

	/**
	 * Shows the defects of the given node and blocks until the dialog is closed.
	 * 
	 * @param treeNode
	 *            the node whose defects are edited
	 * @param addNew
	 *            whether a new defect is started at once
	 */
	void showFor(RenveliaTreeNode treeNode, boolean addNew) {
		// Resets all state from the previous use, since the dialog is reused.
		node = treeNode;
		current = null;
		defects.clear();
		originals.clear();
		removed.clear();
		for (ErrorReferenceValue defect : node.getErrorReferences()) {
			// Copies the defect with its UDF values, keeping created time, HTML id and version, so
			// edits touch only the copy until confirm.
			final ErrorReferenceValue copy = new ErrorReferenceValue(defect.getCreated(), defect.getHTMLId(),
					defect.getReference(), defect.getErrorId(), defect.getStatus(), defect.getPriority(),
					defect.getClassification(), defect.getComment(), defect.getVersion(),
					copyUdfs(defect.getDefectUdfs(), true), defect.getReferences());
			originals.put(copy, defect);
			defects.addElement(copy);
		}
		editable = RunModeHandler.getRunMode() != RunModeHandler.RunMode.VIEW;
		newButton.setEnabled(editable);
		okButton.setEnabled(editable);
		for (JTextComponent field : new JTextComponent[] { errorId, reference, status, priority, classification,
				description, references }) {
			field.setEditable(editable);
		}
		setTitle(MessageFormat.format(Localizer.i18n(Scope.MAIN, "defects.title"), node.getOutputName()));
		// A new defect is started only when editing is allowed; otherwise the first defect is
		// shown, or an empty form with Remove disabled when there is none.
		if (addNew && editable) {
			addDefect();
		} else if (!defects.isEmpty()) {
			// Fires the selection listener, which loads this copy; storeForm does nothing there
			// because current is still null.
			defectList.setSelectedIndex(0);
		} else {
			loadForm(null);
		}
		// Sized and placed before showing; setVisible then blocks until OK, Cancel, Escape or
		// closing hides the dialog.
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/**
	 * Copies defect UDFs, so that the originals stay unchanged until the dialog is confirmed.
	 */
	private static List<BasicUDFVO> copyUdfs(List<BasicUDFVO> udfs, boolean withValues) {
		// A null list gives an empty one. Without values, as for a new defect, the UDFs keep name,
		// type and choices but get empty values.
		final List<BasicUDFVO> copies = new ArrayList<BasicUDFVO>();
		if (udfs != null) {
			for (BasicUDFVO udf : udfs) {
				final BasicUDFVO copy = new BasicUDFVO(udf.getName(), withValues ? udf.getValue() : "", udf.getType(),
						udf.isMustField(), true);
				copy.setValues(new ArrayList<String>(udf.getValues()));
				copies.add(copy);
			}
		}
		return copies;
	}

	private void addDefect() {
		// Saves the edits of the shown copy before the new defect takes the form.
		storeForm();
		// Created now, all texts empty, the node's defect UDFs without values and no references;
		// it has no entry in originals.
		final ErrorReferenceValue defect = new ErrorReferenceValue(System.currentTimeMillis(), "", "", "", "", "", "", "",
				copyUdfs(node.getDefectUdfs(), false), new ArrayList<ReferencesWithType>());
		defects.addElement(defect);
		// Selecting it loads it into the form through the selection listener.
		defectList.setSelectedIndex(defects.size() - 1);
		errorId.requestFocusInWindow();
	}

	private void removeDefect() {
		final int index = defectList.getSelectedIndex();
		if (index >= 0) {
			final ErrorReferenceValue original = originals.get(defects.get(index));
			if (original != null) {
				removed.add(original);
			}
			// Cleared first, so the selection change caused by the removal does not store the form
			// into the removed copy.
			current = null;
			defects.remove(index);
			// Removing index 2 of three selects index 1; removing the only defect gives -1.
			defectList.setSelectedIndex(Math.min(index, defects.size() - 1));
		}
	}

	private void loadForm(ErrorReferenceValue defect) {
		// Set first so that later storeForm calls write into this defect; null clears every field.
		current = defect;
		errorId.setText(defect == null ? "" : defect.getErrorId());
		reference.setText(defect == null ? "" : defect.getReference());
		status.setText(defect == null ? "" : defect.getStatus());
		priority.setText(defect == null ? "" : defect.getPriority());
		classification.setText(defect == null ? "" : defect.getClassification());
		description.setText(defect == null ? "" : defect.getComment());
		final StringBuilder refs = new StringBuilder();
		final List<BasicUDFVO> udfs = defect == null ? new ArrayList<BasicUDFVO>() : defect.getDefectUdfs();
		if (defect != null) {
			for (ReferencesWithType ref : defect.getReferences()) {
				refs.append(ref.getPath()).append('\n');
			}
		}
		references.setText(refs.toString());
		// the UDF box takes the choices of LIST UDFs from udfChoices
		for (BasicUDFVO udf : udfs) {
			// Only UDFs with choices enter udfChoices, under their name, replacing an earlier
			// entry with the same name.
			if (!udf.getValues().isEmpty()) {
				udfChoices.put(udf.getName(), new ArrayList<String>(udf.getValues()));
			}
		}
		udfBox.getUDFPanel().rebuild(udfs);
		udfBox.revalidate();
		udfBox.repaint();
		removeButton.setEnabled(editable && defect != null);
	}

	/**
	 * Stores the form into the defect it shows.
	 */
	private void storeForm() {
		// Nothing to store when no defect is shown or the dialog is read-only.
		if (current == null || !editable) {
			return;
		}
		current.setErrorId(errorId.getText().trim());
		current.setReference(reference.getText().trim());
		current.setStatus(status.getText().trim());
		current.setPriority(priority.getText().trim());
		current.setClassification(classification.getText().trim());
		current.setComment(description.getText());
		final List<ReferencesWithType> refs = new ArrayList<ReferencesWithType>();
		// Each non-blank line becomes a reference with a guessed type; for example "  a.pdf
		// \n\nb.txt" gives two references, a.pdf and b.txt.
		for (String line : references.getText().split("\n")) {
			if (!line.trim().isEmpty()) {
				refs.add(new ReferencesWithType(line.trim(), ReferenceTypeDecider.guessTypeOf(line.trim())));
			}
		}
		current.setReferences(refs);
		defectList.repaint();
	}

	/**
	 * Checks the defects and applies them to the node.
	 */
	private void confirm() {
		storeForm();
		for (int i = 0; i < defects.size(); i++) {
			final ErrorReferenceValue defect = defects.get(i);
			String problem = null;
			// A defect needs an error id or a reference; mandatory UDFs are checked only when the
			// must-field setting is on. The loop stops at the first defect with a problem.
			if (defect.getErrorId().isEmpty() && defect.getReference().isEmpty()) {
				problem = "defects.error.empty";
			} else if (MtaProperties.INSTANCE.getMustFieldActivated()) {
				for (BasicUDFVO udf : defect.getDefectUdfs()) {
					if (udf.isMustField() && !udf.isFilled()) {
						problem = "defects.error.mandatory";
					}
				}
			}
			if (problem != null) {
				// Shows the failing defect in the form, then returns with the dialog open and the
				// node unchanged.
				defectList.setSelectedIndex(i);
				JOptionPane.showMessageDialog(this, Localizer.i18n(Scope.MAIN, problem),
						Localizer.i18n(Scope.MAIN, "defects.error.title"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// the defects of a test case include those of its items (calcErrorReference)
		final TestCase testCase = node.getTestCase();
		if (!removed.isEmpty()) {
			// removed from a node, a defect goes from its items too, and from its test case when no other item has it
			node.removeChildErrorRefs(removed);
			// Skipped when the node has no test case or is the test case itself.
			if (testCase != null && testCase != node) {
				for (ErrorReferenceValue defect : removed) {
					if (testCase.scanChildErrorId(testCase, defect).isEmpty()) {
						testCase.removeErrorIds(Collections.singletonList(defect));
					}
				}
			}
		}
		for (int i = 0; i < defects.size(); i++) {
			final ErrorReferenceValue defect = defects.get(i);
			final ErrorReferenceValue original = originals.get(defect);
			// No original means a new defect. The defect returned by ErrorRefValueManagement is
			// added only if the node does not already have it, so no duplicate appears.
			if (original == null) {
				final ErrorReferenceValue known = ErrorRefValueManagement.getInstance().addErrorRefFromScript(defect,
						node, true, false);
				if (!node.getErrorReferences(true).contains(known)) {
					node.addErrorReference(known);
				}
			} else {
				// Copies the edited fields onto the node's own object; created time, HTML id and
				// version stay as they were.
				original.setErrorId(defect.getErrorId());
				original.setReference(defect.getReference());
				original.setStatus(defect.getStatus());
				original.setPriority(defect.getPriority());
				original.setClassification(defect.getClassification());
				original.setComment(defect.getComment());
				original.setDefectUdfs(defect.getDefectUdfs());
				original.setReferences(defect.getReferences());
			}
		}
		// Runs after all removals and additions so the test case's defects reflect both.
		if (testCase != null) {
			testCase.calcErrorReference();
		}
		MtaEventHandler.fireItemModified(new MtaEvent(node));
		setVisible(false);
	}

	/**
	 * Moves the focus through the given components in their order, wrapping around at the ends, and
	 * skips those that cannot take the focus.
	 */
	public static class DefectsFocusTraversalPolicy extends FocusTraversalPolicy {
		private final List<Component> order;

		public DefectsFocusTraversalPolicy(Collection<? extends Component> components) {
			order = new ArrayList<Component>(components);
		}

		private Component step(Component from, int direction) {
			// A component not in the list gives -1, so a forward step starts at index 0.
			final int start = order.indexOf(from);
			for (int i = 1; i <= order.size(); i++) {
				// floorMod wraps both ways: with three components, forward from 2 gives 0 and
				// backward from 0 gives 2. The component itself is tried last; null means none can
				// take the focus.
				final Component candidate = order.get(Math.floorMod(start + direction * i, order.size()));
				if (candidate.isShowing() && candidate.isEnabled() && candidate.isFocusable()) {
					return candidate;
				}
			}
			return null;
		}

		@Override
		public Component getComponentAfter(Container focusCycleRoot, Component component) {
			return step(component, 1);
		}

		@Override
		public Component getComponentBefore(Container focusCycleRoot, Component component) {
			return step(component, -1);
		}

		@Override
		public Component getFirstComponent(Container focusCycleRoot) {
			// Stepping forward from the last entry makes the search start at index 0;
			// getLastComponent mirrors this backwards from the first.
			return order.isEmpty() ? null : step(order.get(order.size() - 1), 1);
		}

		@Override
		public Component getLastComponent(Container focusCycleRoot) {
			return order.isEmpty() ? null : step(order.get(0), -1);
		}

		@Override
		public Component getDefaultComponent(Container focusCycleRoot) {
			return getFirstComponent(focusCycleRoot);
		}
	}
}
