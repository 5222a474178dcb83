package renvelia.gui.components.tables;

import renvelia.gui.uidesigns.RenveliaTableHeaderUI;
import renvelia.gui.uidesigns.util.GraphicsUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * The common base of the Renvelia tables: a header with a {@link RenveliaTableHeaderUI}, a default scroll pane
 * and copying the selected cells to the clipboard (Ctrl+C).
 */
public abstract class RenveliaTable extends JTable {
	private static final long serialVersionUID = 1L;

	private static final String COPY_ACTION = "renveliaCopyToClipBoard";

	/**
	 * The scroll pane around this table, created by {@link #addToDefaultScrollPane()}.
	 */
	protected JScrollPane myScrollPane;

	public RenveliaTable() {
		super();
		bindCopyAction();
	}

	/**
	 * @param model the table model; the columns are created from it
	 */
	public RenveliaTable(final TableModel model) {
		super(model);
		bindCopyAction();
	}

	private void bindCopyAction() {
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), COPY_ACTION);
		getActionMap().put(COPY_ACTION, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				copyToClipBoard();
			}
		});
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(columnModel) {
			private static final long serialVersionUID = 1L;

			@Override
			public void updateUI() {
				super.updateUI();
				setUI(new RenveliaTableHeaderUI());
			}
		};
	}

	/**
	 * Wraps this table in {@link #myScrollPane} and styles it through {@link #initMyScrollPane()}.
	 * 
	 * @return the scroll pane containing this table
	 */
	public JScrollPane addToDefaultScrollPane() {
		myScrollPane = new JScrollPane(this) {
			private static final long serialVersionUID = 1L;

			@Override
			public void setVisible(final boolean visible) {
				super.setVisible(visible);
				// the pane is a validate root: shown again, it needs its container laid out anew
				if (visible && getParent() instanceof JComponent) {
					((JComponent) getParent()).revalidate();
				}
			}
		};
		initMyScrollPane();
		return myScrollPane;
	}

	/**
	 * Hook to style {@link #myScrollPane}. It runs when the pane is created and again whenever the table has
	 * configured its enclosing scroll pane (which puts the table header back as column header).
	 */
	protected void initMyScrollPane() {
		// nothing to style by default
	}

	@Override
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		if (myScrollPane != null) {
			initMyScrollPane();
		}
	}

	/**
	 * Copies the values of the selected cells to the clipboard: the cells of a row separated by tabs, the rows
	 * by line breaks.
	 */
	protected void copyToClipBoard() {
		final StringBuilder text = new StringBuilder();
		boolean anySelected = false;
		for (int row = 0; row < getRowCount(); row++) {
			boolean rowSelected = false;
			for (int column = 0; column < getColumnCount(); column++) {
				if (isCellSelected(row, column)) {
					if (rowSelected) {
						text.append('\t');
					} else if (anySelected) {
						text.append('\n');
					}
					final Object value = getValueAt(row, column);
					text.append(value == null ? "" : value.toString());
					rowSelected = true;
					anySelected = true;
				}
			}
		}
		if (anySelected) {
			GraphicsUtilities.copyToClipboard(text.toString());
		}
	}
}
