package renvelia.gui.components.detailwindow;

import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;

import renvelia.controller.WindowType;
import renvelia.datamodel.DataAccessor;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * Detail window that shows the description of a node related to the tree selection. Subclasses
 * choose the node ({@link #getRelevantNode(RenveliaTreeNode)}) and the text shown without one.
 */
public abstract class RenveliaDescriptionWindow extends RenveliaBasicDetailWindow {
    private static final long serialVersionUID = 1L;

    protected final RenveliaWindowTitle windowTitle = new RenveliaWindowTitle();
    protected final RenveliaDescriptionArea descriptionArea = new RenveliaDescriptionArea();

    protected RenveliaDescriptionWindow(WindowType type, String title) {
        super(type, title);
        getContentPane().add(windowTitle, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(descriptionArea), BorderLayout.CENTER);
        MtaEventHandler.addListener(new MtaAdapter() {
            @Override
            public void itemSelected(MtaEvent e) {
                display(e.getSource() instanceof RenveliaTreeNode ? (RenveliaTreeNode) e.getSource() : null);
            }

            @Override
            public void noFileLoaded(MtaEvent e) {
                display(null);
            }
        });
        display(DataAccessor.getTree().getCurrentSelection());
    }

    private void display(RenveliaTreeNode selected) {
        final RenveliaTreeNode node = getRelevantNode(selected);
        if (node == null) {
            windowTitle.setResizableText("");
            setFixedTitleText("");
            descriptionArea.setText(getDefaultText(), false);
        } else {
            updateData(node);
        }
    }

    /**
     * @return the node whose description is shown for the selected node, null for none
     */
    protected RenveliaTreeNode getRelevantNode(RenveliaTreeNode node) {
        return node;
    }

    /**
     * Shows the description and the name of the given node.
     */
    protected void updateData(RenveliaTreeNode nodeToDisplay) {
        descriptionArea.setText(nodeToDisplay.getDescription(), false);
        setFixedTitleText(nodeToDisplay.getOutputName());
    }

    /**
     * @return the text shown when there is no node to display
     */
    protected abstract String getDefaultText();

    protected void setFixedTitleText(String text) {
        windowTitle.setFixedText(text);
    }
}
