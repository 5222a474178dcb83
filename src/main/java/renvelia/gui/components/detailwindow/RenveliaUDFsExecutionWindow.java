package renvelia.gui.components.detailwindow;

import renvelia.controller.WindowType;
import renvelia.datamodel.DataAccessor;
import renvelia.gui.Localizer;
import renvelia.gui.Localizer.Scope;
import renvelia.gui.components.detailwindow.RenveliaUDFBox.UdfStyle;

/**
 * Detail window that shows and edits the execution UDFs of the selected node.
 */
public class RenveliaUDFsExecutionWindow extends RenveliaBasicDetailWindow {
	private static final long serialVersionUID = 1L;

	private final RenveliaUDFBox udfBox = new RenveliaUDFBox(UdfStyle.EXECUTION);

	public RenveliaUDFsExecutionWindow() {
		super(WindowType.UDFSOFEXECUTION, Localizer.i18n(Scope.DETAILS, "udfswindow.exec.title"));
		getContentPane().add(udfBox);
		triggerItemSelect();
	}

	/**
	 * Puts the focus on the first empty mandatory UDF.
	 * 
	 * @param setNormal
	 *            if true and no mandatory UDF is empty, on the first UDF
	 */
	public void focusFirstMandatory(boolean setNormal) {
		toFront();
		udfBox.getUDFPanel().setFocusForMandatoryUDF(setNormal);
	}

	/**
	 * Shows the UDFs of the selected node again.
	 */
	public void triggerItemSelect() {
		udfBox.getUDFPanel().triggerItemSelect(DataAccessor.getTree().getCurrentSelection());
	}
}
