package renvelia.gui.uidesigns;

import java.util.HashMap;
import java.util.Map;

import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header UI that can give single columns a fixed, user-defined width; the other columns share the rest.
 */
public class RenveliaTableHeaderUI extends BasicTableHeaderUI {

	private boolean defaultColumnWidthInUse = false;

	/** column index -> fixed width */
	private final Map<Integer, Integer> userDefinedWidths = new HashMap<Integer, Integer>();

	/**
	 * @param inUse true to apply the user-defined column widths, false for freely resizable columns
	 */
	public void setDefaultColumnWidthInUse(final boolean inUse) {
		this.defaultColumnWidthInUse = inUse;
		applyColumnWidths();
	}

	/**
	 * @param columnIndex the column
	 * @param width its fixed width in pixels
	 */
	public void setUserDefinedColumnWidth(final int columnIndex, final int width) {
		this.userDefinedWidths.put(columnIndex, width);
		applyColumnWidths();
	}

	private void applyColumnWidths() {
		final TableColumnModel columnModel = header.getColumnModel();
		for (final Map.Entry<Integer, Integer> entry : this.userDefinedWidths.entrySet()) {
			if (entry.getKey() >= columnModel.getColumnCount()) {
				continue;
			}
			final TableColumn column = columnModel.getColumn(entry.getKey());
			if (this.defaultColumnWidthInUse) {
				column.setMinWidth(entry.getValue());
				column.setMaxWidth(entry.getValue());
				column.setPreferredWidth(entry.getValue());
			} else {
				column.setMinWidth(15);
				column.setMaxWidth(Integer.MAX_VALUE);
			}
		}
	}
}
