/*
 * Shows the user-defined fields (UDFs) of the selected tree node as editors inside a vertical box,
 * with a hint text above a scrolling panel. The inner panel registers a listener on the global
 * event handler: item selection and redisplay both reach triggerItemSelect, which loads the
 * specification, execution or defect UDFs matching the box's style and passes them to rebuild.
 * rebuild creates one checkbox, combo box or text field per UDF, decides whether the star hint is
 * shown, then build distributes the editors over two column panels. Marking and enabling depend on
 * the style, the tree's current selection, the run mode and a global must-field property, all read
 * again on every rebuild. The outer star area and the inner ordered component map are the state
 * shared between these steps.
 */
package renvelia.gui.components.detailwindow;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.gui.BasicUDFVO;
import de.belsavo.itbmta.gui.JUdfCheckBox;
import de.belsavo.itbmta.gui.JUdfComboBox;
import de.belsavo.itbmta.gui.JUdfTextField;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.itbmta.gui.tree.TestCasesSet;
import de.belsavo.itbmta.gui.tree.TestTheme;

import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.RunModeHandler;
import renvelia.gui.Localizer;
import renvelia.gui.components.mainwindow.defects.ErrorReferenceDialog;
import renvelia.gui.uidesigns.constants.WindowConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicPanelUI;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class RenveliaUDFBox extends Box {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(RenveliaUDFBox.class);
    /**
     * Hint text above the scroll pane. It is shown only when rebuild finds a mandatory UDF while
     * the must-field property is on and the style is EXECUTION with a test case selected, or
     * DEFECT; in SPECIFICATION style it gets no text and is never made visible.
     */
    private JTextArea starArea;

    /**
     * Selects which UDF list of a node is loaded and how the fields are enabled and starred.
     */
    public enum UdfStyle {
        SPECIFICATION, EXECUTION, DEFECT
    }

    /**
     * UDFPanel which consists of the UDF components. Must be added to some
     * scroll- and/or displaypanel to be visible.
     */
    private RenveliaUDFPanel UDFPanel = null;
    /**
     * Maps a UDF name to its allowed values; read only for LIST UDFs in DEFECT style, where it
     * replaces the values of the UDF.
     */
    private Map<String, List<String>> udfListOfValues = new HashMap<String, List<String>>();
    private final UdfStyle udfStyle;

    public RenveliaUDFBox(final UdfStyle udfStyle) {
        // Gives an empty value map, so DEFECT list UDFs get an empty value list and their combo
        // boxes fall back to the current value alone.
        this(udfStyle, new HashMap<String, List<String>>());
    }
    
    public RenveliaUDFBox(final UdfStyle udfStyle, Map<String, List<String>> udfListOfValues) {
        super(BoxLayout.Y_AXIS);

        this.udfStyle = udfStyle;
        // The map is stored as passed, so later changes the caller makes to it are seen by later
        // rebuilds.
        this.udfListOfValues = udfListOfValues;
        setBackground(Color.white);

        // create and add UDF element
        init();
    }

    private void init() {
        // Minimum and maximum height are pinned to the preferred height, so the Y_AXIS box never
        // stretches the hint vertically, while its width may shrink to 0 or grow without limit.
        starArea = new JTextArea() {
            private static final long serialVersionUID = 1L;

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, super.getPreferredSize().height);
            }

            @Override
            public Dimension getMaximumSize() {
                return new Dimension(Integer.MAX_VALUE, super.getPreferredSize().height);
            }
        };
        // Only EXECUTION and DEFECT get a hint text, matching the only styles in which rebuild can
        // make the area visible.
        if (udfStyle == UdfStyle.EXECUTION) {
            starArea.setText(Localizer.i18n(Localizer.Scope.DETAILS, "udfsPanel.starexplain"));
        } else if (udfStyle == UdfStyle.DEFECT) {
            starArea.setText(Localizer.i18n(Localizer.Scope.DETAILS, "defectudf.star"));
        }
        starArea.setDisabledTextColor(WindowConstants.DARK_BORDER_COLOR);
        starArea.setLineWrap(true);
        starArea.setWrapStyleWord(true);
        // Disabled so it cannot be edited; the disabled text color set above keeps the text
        // readable.
        starArea.setEnabled(false);
        Border lowerLine = BorderFactory.createMatteBorder(0, 0, 1, 0, WindowConstants.DARK_BORDER_COLOR);
        starArea.setBorder(BorderFactory.createCompoundBorder(lowerLine, new EmptyBorder(1, 4, 2, 4)));
        // Starts hidden; noFileLoaded, rebuild and triggerItemSelect toggle it later.
        starArea.setVisible(false);
        add(starArea);

        UDFPanel = new RenveliaUDFPanel();
        JScrollPane udfScrollPane = new JScrollPane(UDFPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        udfScrollPane.setBackground(Color.white);
        udfScrollPane.setBorder(BorderFactory.createEmptyBorder());
        udfScrollPane.getViewport().setBackground(Color.white);

        // Added after the hint, so the hint stays on top and only the UDF panel scrolls.
        add(udfScrollPane);

    }

    public RenveliaUDFPanel getUDFPanel() {
        return UDFPanel;
    }

    /**
     * A UDF panel
     * 
     * 
     */
    public class RenveliaUDFPanel extends JPanel implements Scrollable {

        private static final long serialVersionUID = 1L;

        /**
         * Left and right halves of the UDF rows; emptyPanel pads the right half when the count is
         * odd.
         */
        private final JPanel firstPanel;
        private final JPanel secondPanel;
        private final JPanel emptyPanel;

        /**
         * Map that will store the fields; key->field definition; value->
         * ComboBox or TextField (childs of JComponent)
         */
        private final Map<BasicUDFVO, JComponent> udfComponents = new LinkedHashMap<BasicUDFVO, JComponent>();

        public RenveliaUDFPanel() {
            firstPanel = new JPanel();
            secondPanel = new JPanel();
            emptyPanel = new JPanel();
            emptyPanel.setBackground(Color.white);

            firstPanel.setBackground(Color.white);
            // Zero rows and one column puts each added row on its own line.
            firstPanel.setLayout(new GridLayout(0, 1));
            secondPanel.setLayout(new GridLayout(0, 1));
            secondPanel.setBackground(Color.white);
            udfComponents.clear();
            setBackground(Color.white);
            // The outer panel holds the two halves; by default they are stacked one above the
            // other.
            setLayout(new GridLayout(0, 1));
            setFocusCycleRoot(true);

            // Inside this anonymous UI, getWidth and setLayout resolve to the enclosing panel. At
            // each paint the width is compared with twice the wider half: halves of 200 and 150
            // give 200+150+50 = 400, so a 450 pixel panel switches to two columns side by side and
            // a 380 pixel panel stays at one. The new layout applies at the next layout pass.
            firstPanel.setUI(new BasicPanelUI() {

                @Override
                public void paint(Graphics g, JComponent c) {
                    if (getWidth() > (firstPanel.getPreferredSize().width + secondPanel.getPreferredSize().width + Math.abs(
                            firstPanel.getPreferredSize().width - secondPanel.getPreferredSize().width))) {
                        setLayout(new GridLayout(0, 2));
                    } else {
                        setLayout(new GridLayout(0, 1));
                    }
                    super.paint(g, c);
                }
            });

            // identify user-input requests and react
            MtaEventHandler.addListener(new RequestHandler());
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A block scroll moves by the full height of the panel.
            return getHeight();
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // The panel stretches to the viewport only while the viewport is wider than the
            // panel's preferred width; once narrower, a horizontal scrollbar is used.
            if (getParent() instanceof JViewport) {
                return (((JViewport) getParent()).getWidth() > getPreferredSize().getWidth());
            }
            return true;
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // Fixed 10 pixel step for arrow-key and wheel scrolling.
            return 10;
        }

        private class RequestHandler extends MtaAdapter {
            @Override
            public void noFileLoaded(MtaEvent e) {
                // Clears only the visible rows; the component map keeps its entries until the next
                // rebuild or non-UDF selection.
                starArea.setVisible(false);
                firstPanel.removeAll();
                secondPanel.removeAll();
                // Revalidates the outer box so the hidden hint and the emptied halves are laid out
                // again.
                RenveliaUDFBox.this.revalidate();
            }

            @Override
            public void redisplay(MtaEvent e) {
                // Rebuilds from whatever node the tree now has selected, so changes to mode or
                // properties become visible.
                RenveliaUDFPanel.this.triggerItemSelect(DataAccessor.getTree().getCurrentSelection());
            }

            @Override
            public void itemSelected(MtaEvent e) {
                // display UDFs only on item select
                if (e.getSource() instanceof RenveliaTreeNode) {
                    // Events whose source is not a tree node leave the panel as it is.
                    RenveliaUDFPanel.this.triggerItemSelect((RenveliaTreeNode) e.getSource());
                }
            }
        }

        /**
         * empties panel and creates new UDF components from the given list
         */
        public void rebuild(List<BasicUDFVO> udfVOs) {
            // Removes the two halves and any earlier no-field message; build adds the halves back.
            removeAll();
            udfComponents.clear();
            fillUDFList(udfVOs);
            starArea.setVisible(false);
            // Because && binds tighter than ||, the test reads ((EXECUTION with a test case
            // selected) or DEFECT) and mandatory and property on; the loop stops at the first UDF
            // that passes, leaving the hint visible.
            for (BasicUDFVO udfvo : udfComponents.keySet()) {
                if (((udfStyle == UdfStyle.EXECUTION) && (DataAccessor.getTree().getCurrentSelection() instanceof TestCase)
                        || (udfStyle == UdfStyle.DEFECT)) && udfvo.isMustField() && MtaProperties.INSTANCE.getMustFieldActivated()) {
                    starArea.setVisible(true);
                    break;
                }
                starArea.setVisible(false);
            }
            // Built after the component map is filled, since build reads only that map.
            build();

        }

        /**
         * fill list with UDFVOs.
         * 
         * For check UDFs checkbox and for list UDF combobox is created. For all
         * other types TextField is constructed
         */
        private void fillUDFList(List<BasicUDFVO> udfVOs) {
            // A null list leaves the map empty, so build adds no rows.
            if (udfVOs != null) {
                for (BasicUDFVO udfVO : udfVOs) {
                    if (udfVO.getType() == BasicUDFVO.UdfType.CHECK) {
                        JUdfCheckBox ch = new JUdfCheckBox(udfVO);
                        // The star goes into the checkbox's own text because build gives
                        // checkboxes no separate label.
                        if (udfVO.isMustField() && (udfStyle != UdfStyle.SPECIFICATION) && (MtaProperties.INSTANCE.getMustFieldActivated())
                                && ((((DataAccessor.getTree().getCurrentSelection() instanceof TestCase) && (udfStyle == UdfStyle.EXECUTION))
                                        || udfStyle == UdfStyle.DEFECT))) {
                            ch.setText("*" + udfVO.getName());
                        } else
                            ch.setText(udfVO.getName());
                        udfComponents.put(udfVO, ch);
                    } else if (udfVO.getType() == BasicUDFVO.UdfType.LIST) {
                        // For DEFECT list UDFs the value list of the UDF object itself is replaced
                        // with the entries found by name in udfListOfValues.
                        if (udfStyle == UdfStyle.DEFECT) {
                            Vector<String> values = new Vector<String>();
                            values.addAll(getListOfValuesForUDF(udfVO.getName()));
                            udfVO.setValues(values);
                        }
                        // The combo box receives the UDF's values, or only its current value when
                        // there are none.
                        udfComponents.put(udfVO, new JUdfComboBox(udfVO, getUDFValueForComboBox(udfVO)));
                    } else {
                        udfComponents.put(udfVO, new JUdfTextField(udfVO));
                    }
                }
            }
        }

        private List<String> getUDFValueForComboBox(final BasicUDFVO udf) {
            // With no values and a current value of "A", the combo box list is ["A"].
            return udf.getValues().isEmpty() ? Collections.singletonList(udf.getValue()) : udf.getValues();
        }

        /**
         * lookup list of values for UDFName in UDFListOfValues
         */
        private List<String> getListOfValuesForUDF(String udfName) {
            // Linear scan over the map keys; a null or unknown name yields a new empty list, while
            // a match returns the map's own list.
            for (String name : udfListOfValues.keySet())
                if (udfName != null && udfName.equals(name)) {
                    return udfListOfValues.get(name);
                }
            return new ArrayList<String>();
        }

        /**
         * constructs the UDF Panel
         */
        private void build() {
            // Clearing first keeps repeated builds from duplicating rows.
            firstPanel.removeAll();
            secondPanel.removeAll();
            int udfCount = udfComponents.size();
            if ((udfCount > 0)) {

                JPanel temPanel;
                int udfIndex = 0;
                for (BasicUDFVO udf : udfComponents.keySet()) {
                    temPanel = new JPanel();
                    temPanel.setOpaque(false);
                    temPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                    JLabel descriptor;
                    // Non-checkbox UDFs get the star on their label, under the same style,
                    // selection and property rules as checkboxes.
                    if ((udf.isMustField() && !udf.isCheckBox()) && (udfStyle != UdfStyle.SPECIFICATION)
                            && (MtaProperties.INSTANCE.getMustFieldActivated()) && (((udfStyle == UdfStyle.EXECUTION)
                                    && (DataAccessor.getTree().getCurrentSelection() instanceof TestCase)) || udfStyle == UdfStyle.DEFECT)) {
                        descriptor = new JLabel("*" + udf.getName());
                    } else
                        descriptor = new JLabel(udf.getName());
                    // Gives the label a findable name built from the UDF name.
                    descriptor.setName("label" + udf.getName());

                    RenveliaTreeNode selectedNode = DataAccessor.getTree().getCurrentSelection();
                    JComponent udfComponent = udfComponents.get(udf);

                    // VIEW run mode disables every field whatever the style.
                    if (RunModeHandler.getRunMode() == RunModeHandler.RunMode.VIEW) {
                        setEnabledOf(descriptor, udfComponent, false);
                    } else {
                        switch (udfStyle) {
                        case SPECIFICATION: // specification-time UDFs always
                            // disabled
                            setEnabledOf(descriptor, udfComponent, false);
                            break;
                        case EXECUTION: // execution-time UDFs
                                        // disabled
                                        // for non-testcase elements
                            setEnabledOf(descriptor, udfComponent, (selectedNode instanceof TestCase));
                            break;
                        case DEFECT: // defect UDFs disabled
                                     // for test theme elements
                            setEnabledOf(descriptor, udfComponent, (!(selectedNode instanceof TestTheme)));
                            break;
                        default:
                            logger.warn("Unhandled UDF type: " + udfStyle);
                        }
                    }

                    // Checkboxes carry their own text, so only the component is added; other types
                    // get label then editor.
                    if (udf.isCheckBox()) {
                        temPanel.add(udfComponent);
                    } else {
                        temPanel.add(descriptor);
                        temPanel.add(udfComponent);
                    }
                    // With n rows, an even n sends the first n/2 to the left half; an odd n sends
                    // (n-1)/2+1 there. For 5 rows, indexes 0 to 2 go left and 3 and 4 go right;
                    // for 4 rows, 0 and 1 go left.
                    if (udfCount % 2 == 0) {
                        if (udfIndex < udfCount / 2) {
                            firstPanel.add(temPanel);
                        } else {
                            secondPanel.add(temPanel);
                        }
                    } else {
                        if (udfIndex < ((udfCount - 1) / 2) + 1) {
                            firstPanel.add(temPanel);
                        } else {
                            secondPanel.add(temPanel);
                        }
                    }
                    udfIndex++;
                }
                if (udfCount % 2 != 0) {
                    // The filler gives the right half as many rows as the left, so both grids keep
                    // equal row heights when placed side by side.
                    secondPanel.add(emptyPanel);
                }

                add(firstPanel);
                add(secondPanel);
                if (!udfComponents.isEmpty()) {
                    // The panel is a focus cycle root, set in the constructor, so this policy
                    // governs focus movement among the UDF editors in map order.
                    setFocusTraversalPolicy(new ErrorReferenceDialog.DefectsFocusTraversalPolicy(udfComponents.values()));
                }

            }

        }

        private void setEnabledOf(JComponent descriptor, JComponent udfComponent, boolean enabled) {
            descriptor.setEnabled(enabled);
            // Text components stay enabled but read-only, so their text can still be selected and
            // read; checkboxes and combo boxes are fully disabled.
            if (udfComponent instanceof JTextComponent) {
                ((JTextComponent) udfComponent).setEditable(enabled);
            } else {
                udfComponent.setEnabled(enabled);
            }
        }

        /**
         * returns whether any UDF components exist
         * 
         * @return true if at least one UDF is displayed
         */
        public boolean existUDFs() {
            return !this.udfComponents.isEmpty();
        }

        /**
         * returns the list of defect udfs
         * 
         */
        public Set<BasicUDFVO> getUDFlist() {
            // Returns the map's live key view, so it reflects later rebuilds.
            return udfComponents.keySet();
        }

        /**
         * checks if all UDF fields are filled
         * 
         */
        public boolean getAllFilled(boolean defectUDF) {
            // The flag picks which UDFs count: only defect UDF objects, or only non-defect ones.
            // An empty map returns true.
            if (defectUDF) {
                for (BasicUDFVO udf : udfComponents.keySet()) {
                    if (udf.isMustField() && !udf.isFilled() && udf.isDefectUDFVO()) {
                        return false;
                    }
                }
            } else {
                for (BasicUDFVO udf : udfComponents.keySet()) {
                    if (udf.isMustField() && !udf.isFilled() && !udf.isDefectUDFVO()) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * moves the focus to the first required UDF that is not filled
         * 
         */
        public void setFocusForMandatoryUDF() {
            setFocusForMandatoryUDF(false);
        }

        /**
         * Focuses the first mandatory unfilled UDF in insertion order, without checking whether it
         * is a defect UDF. If none exists and setNormal is true, the first editor gets focus
         * instead.
         */
        public void setFocusForMandatoryUDF(boolean setNormal) {
            for (Map.Entry<BasicUDFVO, JComponent> entry : udfComponents.entrySet()) {
                if (entry.getKey().isMustField() && !entry.getKey().isFilled()) {
                    entry.getValue().requestFocus();
                    return;
                }
            }
            if (setNormal && udfComponents.size() > 0) {
                udfComponents.entrySet().iterator().next().getValue().requestFocus();
            }
        }

        /**
         * checks if must UDFs are exiting
         * 
         */
        public boolean getExeManUdfExist() {
            // SPECIFICATION style never reports mandatory UDFs; other styles report any mandatory
            // UDF, whatever the selection or must-field property.
            if (udfStyle == UdfStyle.SPECIFICATION) {
                return false;
            }

            for (BasicUDFVO udf : udfComponents.keySet()) {
                if (udf.isMustField()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * checks if UDFs for selected TreeNode type should be
         * displayed.(Supported Types: Testcases,TestcaseSets,TestThemes)
         */
        public void triggerItemSelect(RenveliaTreeNode source) {
            // first step: in which scenario do we need to update/display
            // anything? ignore everything that does not show anything
            // in UDF window
            RenveliaTreeNode relevantNode = source;
            // A null source or a node of another type clears the panel; outside DEFECT style a
            // read-only message is shown in place of the fields.
            if ((source == null) || !((source instanceof TestCase) || (source instanceof TestCasesSet)
                    || (source instanceof TestTheme))) {
                removeAll();
                udfComponents.clear();
                if (udfStyle != UdfStyle.DEFECT) {
                    JTextArea definedArea = new JTextArea();
                    add(definedArea);
                    definedArea.setEditable(false);
                    definedArea.setForeground(WindowConstants.DISABLE_TEXT_COLOR);
                    definedArea.setText(" " + Localizer.i18n(Localizer.Scope.DETAILS, "udfsPanel.nofield"));
                }
                if (starArea.isVisible()) {
                    starArea.setVisible(false);
                }
            } else {
                Vector<BasicUDFVO> v = new Vector<BasicUDFVO>();
                // Specification UDFs are flagged to ignore mandatory rules and execution UDFs are
                // flagged not to; defect UDFs keep whatever flag they already have.
                if (udfStyle == UdfStyle.SPECIFICATION) {
                    v.addAll(relevantNode.getSpecUdfs());
                    for (BasicUDFVO udf : v) {
                        udf.setIgnoreMandatory(true);
                    }
                } else if (udfStyle == UdfStyle.EXECUTION) {
                    v.addAll(relevantNode.getExecUdfs());
                    for (BasicUDFVO udf : v) {
                        udf.setIgnoreMandatory(false);
                    }
                } else {
                    v.addAll(relevantNode.getDefectUdfs());
                }
                rebuild(v);
            }
            // Revalidates the outer box so a changed hint visibility is laid out too.
            RenveliaUDFBox.this.revalidate();
        }
    }

}
