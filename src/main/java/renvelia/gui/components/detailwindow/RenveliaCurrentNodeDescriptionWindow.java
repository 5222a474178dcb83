package renvelia.gui.components.detailwindow;

import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.TestCase;

import renvelia.controller.WindowType;
import renvelia.gui.Localizer;

/**
 * Window which displays the description text of the currently selected element
 * in the testcase tree.
 * 
 */
public class RenveliaCurrentNodeDescriptionWindow extends RenveliaDescriptionWindow {
    private static final long serialVersionUID = 1L;

    /**
     * Main constructor of DescriptionWindow
     */
    public RenveliaCurrentNodeDescriptionWindow() {
        super(WindowType.CURRENTNODEDESCRIPTIONS, Localizer.i18n(Localizer.Scope.DETAILS, "descriptionwindows.current.title"));
    }

    @Override
    protected RenveliaTreeNode getRelevantNode(RenveliaTreeNode node) {
        if (node == null) {
            return null;
        }
        // Besides choosing the node, this updates the window title to the node's localized type
        // name. For a null node it returns null and leaves the title unchanged.
        windowTitle.setResizableText(node.getTreeNodeType().getLocalizedName());
        return node;
    }

    @Override
    protected void updateData(RenveliaTreeNode nodeToDisplay) {
        // Nodes other than test cases use the inherited display. Test cases take their description
        // from their test case set and show their own output name as a fixed title.
        if (!(nodeToDisplay instanceof TestCase)) {
            super.updateData(nodeToDisplay);
        } else {
            String nodeName = nodeToDisplay.getOutputName();
            // master and testcase share title and description, load it from
            // master
            descriptionArea.setText(nodeToDisplay.getTestCasesSet().getDescription(), false);
            setFixedTitleText(nodeName);
        }
    }

    @Override
    protected String getDefaultText() {
        return Localizer.i18n(Localizer.Scope.DETAILS, "descriptionwindows.current.noselection");
    }

}
