package renvelia.gui.components.detailwindow;

import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

/**
 * File chooser for new execution references: several files can be chosen, and the check box
 * accessory tells whether they are copied into the workspace as attachments.
 */
public class ExecRefsInputDialog extends JFileChooser {
	private static final long serialVersionUID = 1L;

	/**
	 * @param initialFile
	 *            the file to preselect, null for none
	 * @param title
	 *            the dialog title
	 */
	public ExecRefsInputDialog(File initialFile, String title) {
		super();
		setDialogTitle(title);
		setFileSelectionMode(FILES_ONLY);
		setMultiSelectionEnabled(true);
		setAccessory(new JCheckBox(Localizer.i18n(Scope.DETAILS, "references.asAttachment")));
		if (initialFile != null) {
			setSelectedFile(initialFile);
		}
	}
}
