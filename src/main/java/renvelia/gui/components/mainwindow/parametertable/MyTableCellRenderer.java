package renvelia.gui.components.mainwindow.parametertable;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.gui.Representative;
import de.belsavo.itbmta.gui.RepresentativeIcon;
import de.belsavo.itbmta.gui.RepresentativeValue;
import de.belsavo.itbmta.gui.tree.Parameter;
import de.belsavo.itbmta.gui.tree.Parameter.UseType;

import renvelia.gui.uidesigns.constants.WindowConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

/**
  	 * TableCellRenderer that is used for table with dynamic row heights.
  	 * Therefore this class is supporting line wrapping, when the option is
  	 * enabled.
  	 * 
  	 **/
  	class MyTableCellRenderer extends JTextArea implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		final static private Logger logger = Logger.getLogger(MyTableCellRenderer.class);

		/**
		 * Height computed for column 0 of the current row. Column 1 reads it, so the row gets the
		 * larger of both cells' needs. This relies on column 0 of a row being rendered before
		 * column 1.
		 */
		private int rowHeightByColOne = 0;

		/**
		 * Container holding this text area, used as the cell renderer when
		 * lines are wrapped.
		 */
		private final JScrollPane cellRendererContainer;

		/**
		 * Border to use by default.
		 */
		private final Border noFocusBorder = new EmptyBorder(4, 0, 0, 0);

		/**
		 * Border to use for call-by-reference parameters.
		 */
		private final Border noFocusBorderForCBR = new EmptyBorder(3, 0, 0, 0);

		/**
		 * Color to use when the cell is not selected.
		 */
		private Color unselectedForeground;

		/**
		 * Color to use when the cell is not selected.
		 */
		private Color unselectedBackground;

		/**
		 * Default renderer that can be used when line wrapping is disabled.
		 */
		private final DefaultTableCellRenderer labelRenderer;

		public MyTableCellRenderer() {
			/* make sure cell cannot be edited */
			setEditable(false);
			labelRenderer = new DefaultTableCellRenderer();
			cellRendererContainer = new JScrollPane(this);
			setLineWrap(true);
			setWrapStyleWord(true);
		}

		public Component getTableCellRendererComponent(final JTable tableToRender, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			boolean selected = isSelected;
			String showText = value == null ? ""
					: value instanceof RepresentativeValue ? ((RepresentativeValue) value).name
					: value.toString();
			// Icons exist only for file references, hyperlinks and attachments. A cell with an
			// icon always takes the label path, because the text area cannot show one.
			Icon icon = value instanceof RepresentativeValue
					? representativeIconOf((RepresentativeValue) value)
					: value instanceof Representative ? representativeIconOf((Representative) value) : null;
			/* wrap lines mechanism only for single cells - ie not for the icons */
			if (MtaProperties.INSTANCE.getWrapLines() && icon == null) {
				Color fg = null;
				Color bg = null;

				final JTable.DropLocation dropLocation = tableToRender.getDropLocation();
				// The drop target cell is painted as selected. It uses the drop colors where the
				// look and feel defines them, else the selection colors.
				if (dropLocation != null && !dropLocation.isInsertRow() && !dropLocation.isInsertColumn()
						&& dropLocation.getRow() == row && dropLocation.getColumn() == column) {

					fg = UIManager.getColor("Table.dropCellForeground");
					bg = UIManager.getColor("Table.dropCellBackground");

					selected = true;

				}

				// super is called here so these colors are not stored as the unselected colors.
				if (selected) {
					super.setForeground(fg == null ? tableToRender.getSelectionForeground() : fg);
					super.setBackground(bg == null ? tableToRender.getSelectionBackground() : bg);
				} else {
					super.setForeground(
							unselectedForeground != null ? unselectedForeground : tableToRender.getForeground());
					super.setBackground(
							unselectedBackground != null ? unselectedBackground : tableToRender.getBackground());
				}
				// The model row is looked up by the view row index, and the model must be a
				// RenveliaParameterTableModel.
				Parameter param = ((RenveliaParameterTableModel) tableToRender.getModel()).getValueAt(row);
				
				// The font is set on every call because one renderer instance paints all cells.
				// Confirmed mandatory call-by-reference parameters are bold, and unconfirmed ones
				// still holding PARAM_UNDEF are italic.
				if (param.getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY && param.isConfirmed()) {
					setFont(WindowConstants.BOLD_FONT);
				} else if (param.isConfirmed() == false && param.getValue().equals(Parameter.PARAM_UNDEF)) {
					setFont(WindowConstants.ITALIC_FONT);
				} else {
					setFont(tableToRender.getFont());
				}
				
				chooseBorder(tableToRender, hasFocus, row, column, selected, param);
				setText(showText);

				// Runs after setFont and setText because it measures the wrapped text in this
				// font.
				adaptSize(tableToRender, row, column);

				return cellRendererContainer;

			} else {
				final JLabel c = (JLabel) labelRenderer.getTableCellRendererComponent(tableToRender, showText,
						selected, hasFocus, row, column);
				c.setBorder(noFocusBorder);
				
				Parameter param = ((RenveliaParameterTableModel) tableToRender.getModel()).getValueAt(row);
				
				if (param.getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY && param.isConfirmed()) {
					c.setFont(WindowConstants.BOLD_FONT);
				} else if (param.isConfirmed() == false && param.getValue().equals(Parameter.PARAM_UNDEF)) {
					c.setFont(WindowConstants.ITALIC_FONT);
				} else {
					c.setFont(tableToRender.getFont());
				}
								
				c.setIcon(icon);
				return c;
			}
		}

		/**
		 * Returns the icon to use for a representative value in the
		 * parameter table. Returns <code>null</code> for other types
		 * than file, attachment or hyperlink.
		 * 
		 * @param value the value, can be <code>null</code>.
		 * @return the icon for the given value.
		 */
		public static Icon representativeIconOf(RepresentativeValue value) {
			if (value == null || value.type == null) {
				return null;
			}
			switch (value.type) {
			case FILEREFERENCE:
				return RepresentativeIcon.REFERENCE_ICON;
			case HYPERLINK:
				return RepresentativeIcon.HYPERLINK_ICON;
			case ATTACHMENT:
				return RepresentativeIcon.ATTACHMENT_ICON;
			default:
				return null;
			}
		}

		/**
		 * Returns the icon to use for a representative in the
		 * parameter table. Returns <code>null</code> for groups,
		 * or for ungrouped sets that do not contain exactly one reference, attachment or
		 * hyperlink value.
		 * 
		 * @param rep the representative, can be <code>null</code>.
		 * @return the icon for the given representative.
		 */
		public static Icon representativeIconOf(Representative rep) {
			// An icon is shown only for exactly one value that is a typed RepresentativeValue
			// whose name equals the representative's name.
			if (rep == null  // an undefined representative
					|| rep.getValuesCount() != 1  // group or ungrouped multiple values
					|| !(rep.getValue(0) instanceof RepresentativeValue)
					|| ((RepresentativeValue) rep.getValue(0)).type == null
					|| !rep.getName().equals(((RepresentativeValue) rep.getValue(0)).name)) {
				return null;
			}
			switch (((RepresentativeValue) rep.getValue(0)).type) {
			case FILEREFERENCE:
				return RepresentativeIcon.REFERENCE_ICON;
			case HYPERLINK:
				return RepresentativeIcon.HYPERLINK_ICON;
			case ATTACHMENT:
				return RepresentativeIcon.ATTACHMENT_ICON;
			default:
				return null;
			}
		}
		
		private void chooseBorder(JTable tableToRender, final boolean hasFocus,
				final int row, final int column, boolean selected, Parameter param) {
			if (hasFocus) {
				// Call-by-reference parameters get a 3 px top inset instead of 4, with or without
				// focus.
				if (param.getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY || 
						param.getUseType() == UseType.CALL_BY_REFERENCE) {
					setBorder(noFocusBorderForCBR);
				} else
				setBorder(noFocusBorder);
				
				// Focus colors apply only to unselected editable cells, and only where the look
				// and feel defines them.
				if (!selected && tableToRender.isCellEditable(row, column)) {
					Color col;
					col = UIManager.getColor("Table.focusCellForeground");
					if (col != null) {
						super.setForeground(col);
					}
					col = UIManager.getColor("Table.focusCellBackground");
					if (col != null) {
						super.setBackground(col);
					}
				}
			} else {
				if (param.getUseType() == UseType.CALL_BY_REFERENCE_MANDATORY || 
						param.getUseType() == UseType.CALL_BY_REFERENCE) {
					setBorder(noFocusBorderForCBR);
				} else
					setBorder(noFocusBorder);
			}
		}

		private void adaptSize(JTable tableToRender, final int row, final int column) {
			if (MtaProperties.INSTANCE.getWrapLines()) {				
				final FontMetrics fm = getFontMetrics(getFont());
				int lines = 0;
				final int oriWidth = tableToRender.getColumnModel().getColumn(column).getWidth();
				// The width is two pixels below the column width, so the text wraps as it will in
				// the cell. modelToView needs this size to lay out the lines.
				setSize(oriWidth - 2, getPreferredSize().height);

				try {
					final Rectangle view = modelToView(getText().length());
					// Line count comes from where the text ends. For example, y = 32 with a line
					// height of 16 gives 32 / 16 + 1 = 3 lines.
					lines = view.y / view.height + 1;
				} catch (BadLocationException ex) {
					logger.error("Bad location", ex);
				} catch (NullPointerException e) {
					// Reached when modelToView gives no rectangle. lines then stays 0, so neither
					// the one-line branch nor the fixed 23 px applies.
					logger.warn("Text renderer's view has no width", e);
					/* set size to column width to avoid followup problems */
					setSize(oriWidth, getPreferredSize().height);
				}

				/* hack needed in case there are 6 lines exactly */
				if (lines == 6) {
					append("  ");
				}

				final int prefHeight = getPreferredSize().height + fm.getMaxDescent() * 2;
				// The cap is five lines plus descent padding. For example, height 16 and descent 4
				// give 16 * 5 + 4 * 2 = 88.
				final int maxRowHeight = fm.getHeight() * 5 + fm.getMaxDescent() * 2;

				// Column 0 only records its height. The row height itself is set while column 1
				// renders.
				if (column == 0) {
					if (lines == 1) {
						/* standard one line fixed height */
						rowHeightByColOne = 23;
					} else if (prefHeight <= maxRowHeight && lines <= 5) {
						rowHeightByColOne = prefHeight;
					} else {
						rowHeightByColOne = maxRowHeight;
					}

				} else {

					if (lines == 1) {
						// A one-line cell in column 1 takes column 0's height when that differs
						// from the fixed 23 px.
						if (rowHeightByColOne != 23) {
							/* going back down must happen if it changes size */
							if (tableToRender.getRowHeight(row) != rowHeightByColOne) {
								// setRowHeight is called only on change, since each call lays out
								// and repaints the table, which renders the cells again.
								tableToRender.setRowHeight(row, rowHeightByColOne);
							}
						} else {
							if (tableToRender.getRowHeight(row) != 23) {
								tableToRender.setRowHeight(row, 23);
							}
						}

					} else if (prefHeight <= maxRowHeight && lines <= 5) {
						if (prefHeight <= rowHeightByColOne) {
							/* going back down must happen if it changes size */
							if (tableToRender.getRowHeight(row) != rowHeightByColOne) {
								tableToRender.setRowHeight(row, rowHeightByColOne);
							}
						} else {
							if (tableToRender.getRowHeight(row) != prefHeight) {
								tableToRender.setRowHeight(row, prefHeight);
							}
						}
					} else if (tableToRender.getRowHeight(row) != maxRowHeight) {
						tableToRender.setRowHeight(row, maxRowHeight);
					}

				}

				// Restores the full column width for the painting that follows.
				setSize(oriWidth, getPreferredSize().height);

			}
		}

		/**
		 * Also remembers the color as the unselected foreground.
		 */
		@Override
		public void setForeground(Color c) {
			// Every outside color setting is remembered as the unselected color. The renderer
			// itself uses super for selection, drop and focus colors, so the remembered ones stay
			// intact.
			super.setForeground(c);
			unselectedForeground = c;
		}

		/**
		 * Also remembers the color as the unselected background.
		 */
		@Override
		public void setBackground(Color c) {
			super.setBackground(c);
			unselectedBackground = c;
		}
                
        }
