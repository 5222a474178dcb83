/*
 * Builds a modal two-column form from the current values in MtaProperties.INSTANCE and writes the
 * edited values back on Save. Check boxes, combo boxes, a spinner and an editor path field are
 * placed row by row by shared GridBagConstraints, under bold group headings. Save runs
 * storeValues, then applyChanges, then dispose; applyChanges compares each check box with its
 * value at construction to decide which redisplay events to fire. The static openDialog field
 * tracks the visible dialog, so updateSettings can flush its values from outside while it is open.
 * Cancel or closing the window only disposes, so nothing is written.
 */
package renvelia.gui.components;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.app.VerdictPropagationBehavior;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;

import renvelia.controller.WindowManager;
import renvelia.datamodel.DataAccessor;
import renvelia.gui.Localizer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The Preferences dialog (modal): edits the settings kept in {@link MtaProperties}. Save stores them and
 * lets them take effect at once; Cancel drops the changes. Every input component is named after its
 * settings key.
 */
public class RenveliaSettingsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** Settings key: the menu bar hides by itself ("true", the default) or stays as the user leaves it. */
	public static final String MENU_AUTO_HIDE = "menuAutoHide";

	/** Values of {@link MtaProperties#PROPAGATE_VERDICT_TO_PERFORMED_TEST_CASE}: ask, overwrite, keep. */
	private static final String[] PERFORMED_VALUES = { "undefine", "true", "false" };

	/** The dialog currently shown, null if none. */
	private static RenveliaSettingsDialog openDialog = null;

	/**
	 * Keyed by settings key in insertion order; storeValues writes every entry as "true" or
	 * "false".
	 */
	private final Map<String, JCheckBox> checkBoxes = new LinkedHashMap<String, JCheckBox>();
	/**
	 * Each check box's value at construction; changed() reads it, so it may only be called with
	 * keys added through addCheckBox.
	 */
	private final Map<String, Boolean> oldValues = new LinkedHashMap<String, Boolean>();
	private final JComboBox<String> behaviorBox = new JComboBox<String>();
	private final JComboBox<String> performedBox = new JComboBox<String>();
	private final JSpinner warningLimit;
	private final JTextField editorField;

	private final JPanel form = new JPanel(new GridBagLayout());
	/**
	 * A shared layout cursor: every add helper advances gridy, so rows appear in the order of the
	 * calls in the constructor.
	 */
	private final GridBagConstraints gbc = new GridBagConstraints();

	/**
	 * @param owner the parent window, may be null
	 */
	public RenveliaSettingsDialog(final Window owner) {
		super(owner, Localizer.i18n(Localizer.Scope.MAIN, "settings.title"), ModalityType.APPLICATION_MODAL);
		final MtaProperties properties = MtaProperties.INSTANCE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 4, 2, 4);

		addGroup("settings.group.verdicts");
		addCheckBox(MtaProperties.PROPAGATE, properties.getPropagate());
		for (final VerdictPropagationBehavior behavior : VerdictPropagationBehavior.values()) {
			behaviorBox.addItem(Localizer.i18n(Localizer.Scope.MAIN, "settings.behavior." + behavior.configValue));
		}
		// The items were added in values() order, so an item's index equals the behavior's
		// ordinal; storeValues relies on this through values()[index].
		behaviorBox.setSelectedIndex(VerdictPropagationBehavior.byConfigValueOrDefault(
				properties.getVerdictPropagationBehavior()).ordinal());
		addRow(MtaProperties.VERDICT_PROPAGATION_BEHAVIOR, behaviorBox);
		for (final String value : PERFORMED_VALUES) {
			performedBox.addItem(Localizer.i18n(Localizer.Scope.MAIN, "settings.performed." + value));
		}
		performedBox.setSelectedIndex(indexOfPerformedValue(properties.getProperty(
				MtaProperties.PROPAGATE_VERDICT_TO_PERFORMED_TEST_CASE, "undefine")));
		addRow(MtaProperties.PROPAGATE_VERDICT_TO_PERFORMED_TEST_CASE, performedBox);
		addCheckBox(MtaProperties.REPORT_ON_CHANGES, properties.getReportOnChanges());
		addCheckBox(MtaProperties.IGNORE_FORMER_DEFECTS, properties.getIgnoreFormerDefects());

		addGroup("settings.group.display");
		addCheckBox(MtaProperties.SHOW_PATH, properties.getShowPath());
		addCheckBox(MtaProperties.SHOW_TEST_CASE_COMMENT, properties.getShowTestCaseComment());
		addCheckBox(MtaProperties.SHOW_NOT_PERFORMED_TC_ONLY, properties.getShowNotPerformedTcOnly());
		addCheckBox(MtaProperties.WRAP_LINES, properties.getWrapLines());
		addCheckBox(MtaProperties.FREE_INTERACTIONS_DISPLAY_TABLE, properties.getFreeInteractionsDisplayTable());
		addCheckBox(MtaProperties.HIDE_PARAM_STRUCTURE, properties.getHideParamStructure());
		// This key has no getter in MtaProperties, so it is read raw; a missing entry counts as
		// "true".
		addCheckBox(MENU_AUTO_HIDE, Boolean.parseBoolean(properties.getProperty(MENU_AUTO_HIDE, "true")));

		addGroup("settings.group.checks");
		addCheckBox(MtaProperties.CHECK_CALLBYREF_MANDATORY, properties.getCheckCallbyRefMandatory());
		addCheckBox(MtaProperties.MUST_FIELD_ACTIVATED, properties.getMustFieldActivated());
		addCheckBox(MtaProperties.EVALUATE_PRECONDITION_ACTIVATED, properties.getEvaluatePreconditionActivated());
		addCheckBox(MtaProperties.ASK_SKIP_ITEM_ON_PRECONDITIONS_FALSE, properties.getAskSkipItemOnPreconditionsFalse());
		addCheckBox(MtaProperties.SKIP_ITEM_ON_PRECONDITIONS_FALSE, properties.getSkipItemOnPreconditionsFalse());
		addCheckBox(MtaProperties.AVAILABLE_EXEC_REFS, properties.getAvailableRefs(true));
		addCheckBox(MtaProperties.AVAILABLE_SPEC_REFS, properties.getAvailableRefs(false));
		addCheckBox(MtaProperties.CHECK_FILE, properties.getCheckFile());
		// Math.max keeps the initial value within the model's minimum of 1, because
		// SpinnerNumberModel rejects a value below it; a stored 0 shows as 1. Each arrow step
		// changes the value by 50.
		warningLimit = new JSpinner(new SpinnerNumberModel(Math.max(1, properties.getWarningLimit()), 1,
				Integer.MAX_VALUE, 50));
		addRow(MtaProperties.WARNING_LIMIT, warningLimit);

		addGroup("settings.group.files");
		editorField = new JTextField(properties.getUseSpecificEditor(), 24);
		final JButton browse = new JButton(Localizer.i18n(Localizer.Scope.MAIN, "settings.editor.browse"));
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final JFileChooser chooser = new JFileChooser(editorField.getText());
				if (chooser.showOpenDialog(RenveliaSettingsDialog.this) == JFileChooser.APPROVE_OPTION) {
					editorField.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		final JPanel editorPanel = new JPanel(new BorderLayout(4, 0));
		editorPanel.add(editorField, BorderLayout.CENTER);
		editorPanel.add(browse, BorderLayout.EAST);
		addRow(MtaProperties.USE_SPECIFIC_EDITOR, editorPanel);
		// addRow named the surrounding panel, so the text field gets the same name here as well.
		editorField.setName(MtaProperties.USE_SPECIFIC_EDITOR);

		final JButton save = new JButton(Localizer.i18n(Localizer.Scope.MAIN, "settings.save"));
		save.setName("save");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The properties are written before the events fire, so redisplaying windows read
				// the new values; changed() compares with oldValues, not with the properties, so
				// the writes do not hide a change.
				storeValues();
				applyChanges();
				dispose();
			}
		});
		final JButton cancel = new JButton(Localizer.i18n(Localizer.Scope.MAIN, "settings.cancel"));
		cancel.setName("cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		});
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(save);
		buttons.add(cancel);

		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in the dialog triggers Save.
		getRootPane().setDefaultButton(save);
		// Closing the window behaves like Cancel, and the dispose override clears openDialog.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Brings {@link MtaProperties} up to date with the values of a settings dialog that is open.
	 */
	public static void updateSettings() {
		// Reads the static field once, so the null check and the call use the same dialog.
		final RenveliaSettingsDialog dialog = openDialog;
		if (dialog != null) {
			dialog.storeValues();
		}
	}

	@Override
	public void setVisible(final boolean visible) {
		// Hiding the dialog also forgets it, so updateSettings then writes nothing.
		openDialog = visible ? this : null;
		super.setVisible(visible);
	}

	@Override
	public void dispose() {
		openDialog = null;
		super.dispose();
	}

	private void addGroup(final String key) {
		final JLabel label = new JLabel(Localizer.i18n(Localizer.Scope.MAIN, key));
		label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		// The first heading at gridy 0 gets a top inset of 2, later headings get 10 to separate
		// the groups; the default insets are restored afterwards.
		gbc.insets = new Insets(gbc.gridy == 0 ? 2 : 10, 4, 2, 4);
		form.add(label, gbc);
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2, 4, 2, 4);
	}

	private void addCheckBox(final String key, final boolean value) {
		// The label comes from the DATA bundle as "settings.<key>.name"; a missing text shows that
		// key.
		final JCheckBox checkBox = new JCheckBox(settingName(key), value);
		checkBox.setName(key);
		checkBoxes.put(key, checkBox);
		oldValues.put(key, Boolean.valueOf(value));
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		form.add(checkBox, gbc);
		gbc.gridy++;
		gbc.gridwidth = 1;
	}

	private void addRow(final String key, final JComponent input) {
		input.setName(key);
		gbc.gridx = 0;
		form.add(new JLabel(settingName(key)), gbc);
		gbc.gridx = 1;
		form.add(input, gbc);
		gbc.gridy++;
	}

	private static String settingName(final String key) {
		return Localizer.i18n(Localizer.Scope.DATA, "settings." + key + ".name");
	}

	private static int indexOfPerformedValue(final String value) {
		for (int i = 0; i < PERFORMED_VALUES.length; i++) {
			if (PERFORMED_VALUES[i].equals(value)) {
				return i;
			}
		}
		// An unknown stored value selects index 0, so "undefine" is written on Save.
		return 0;
	}

	/**
	 * Writes the values of the dialog to the settings (which saves them).
	 */
	private void storeValues() {
		final MtaProperties properties = MtaProperties.INSTANCE;
		for (final Map.Entry<String, JCheckBox> entry : checkBoxes.entrySet()) {
			properties.setProperty(entry.getKey(), String.valueOf(entry.getValue().isSelected()));
		}
		properties.setProperty(MtaProperties.VERDICT_PROPAGATION_BEHAVIOR,
				VerdictPropagationBehavior.values()[behaviorBox.getSelectedIndex()].configValue);
		properties.setProperty(MtaProperties.PROPAGATE_VERDICT_TO_PERFORMED_TEST_CASE,
				PERFORMED_VALUES[performedBox.getSelectedIndex()]);
		// The spinner's value is a Number from SpinnerNumberModel, always at least 1.
		properties.setWarningLimit(((Number) warningLimit.getValue()).intValue());
		// The path is trimmed, so a field with only spaces is stored as "".
		properties.setProperty(MtaProperties.USE_SPECIFIC_EDITOR, editorField.getText().trim());
	}

	private boolean changed(final String key) {
		return checkBoxes.get(key).isSelected() != oldValues.get(key).booleanValue();
	}

	/**
	 * Lets the stored settings take effect in the open windows.
	 */
	private void applyChanges() {
		if (changed(MtaProperties.WRAP_LINES)) {
			MtaEventHandler.fireRedisplay(new MtaEvent("WrapLines"));
		}
		if (changed(MtaProperties.CHECK_CALLBYREF_MANDATORY)) {
			MtaEventHandler.fireRedisplay(new MtaEvent("callbyrefMandatoryNeedCheck"));
		}
		if (changed(MtaProperties.FREE_INTERACTIONS_DISPLAY_TABLE)) {
			MtaEventHandler.fireRedisplay(new MtaEvent("displayFreeInteractionTable"));
		}
		// These two events fire on every Save, whether or not any setting changed.
		MtaEventHandler.fireRedisplay(new MtaEvent("true"));
		MtaEventHandler.fireShowLabelChanged(new MtaEvent(""));
		// The tree is rebuilt only when this filter changed and a file is loaded, because without
		// a file there is nothing to filter.
		if (changed(MtaProperties.SHOW_NOT_PERFORMED_TC_ONLY)
				&& DataAccessor.getTree().getTcDataModel().isFileLoaded()) {
			DataAccessor.getTree().updateTcTree();
		}
		// Skipped when no main window exists, since mainWindow() can return null.
		if (changed(MENU_AUTO_HIDE) && WindowManager.mainWindow() != null) {
			WindowManager.mainWindow().applyMenuAutoHide();
		}
	}
}
