/*
 * Shows a test case tree in a scroll pane, with a search panel below that starts hidden. Ctrl+F
 * shows the panel and Escape hides it. Enter in a search field, a search button or F3 runs a
 * search, and the combo box picks whether defects, requirements or the nodes themselves are
 * compared. Each search builds a NodeMatcher and hands it to searchInTree, which searches the
 * subtree of the node selected in the tree, selects and scrolls to the match, and keeps it in
 * currentNode.
 */
package de.belsavo.itbmta.gui;

import de.belsavo.itbmta.gui.tree.Interaction;
import de.belsavo.itbmta.gui.tree.InteractionStep;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.util.StringMatcher;
import de.belsavo.util.functional.Option;
import de.belsavo.util.gui.JConfirmDialog;
import de.belsavo.util.tree.NodeMatcher;
import de.belsavo.util.tree.TreeSearch;

import renvelia.controller.WindowManager;
import renvelia.datamodel.RenveliaRequirement;
import renvelia.gui.uidesigns.constants.ElementConstants;
import renvelia.gui.uidesigns.constants.WindowConstants;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class JTestCaseTreePanel extends JPanel implements ActionListener {
	/**
	 * Must stay declared above the search fields and labels, whose initializers read it, since
	 * instance fields initialize in textual order.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle( "de.belsavo.itbmta.app.Bundle", Locale.getDefault()); //$NON-NLS-N$
    private static final long serialVersionUID = 1L;
    public final TcTree tree;
    private final ImageIcon findIcon = new ImageIcon( getClass().getResource("/de/belsavo/itbmta/resource/icons/find.png"));   //$NON-NLS-N$
    /**
     * Node whose subtree the next search covers; null stands for the root. actionPerformed sets it
     * from the tree selection and searchInTree moves it to each match.
     */
    private DefaultMutableTreeNode currentNode = null;
    //SEARCH
	private JPanel searchPanel = null;
	private final JComboBox<SearchType> searchTypeMenu = new JComboBox<SearchType>(SearchType.values());
    private final JTextField searchNameField	= new JTextField();
    private final JButton searchNameButton	 = new JButton(findIcon);
    private final JTextField searchIdField	= new JTextField();
    private final JButton searchIdButton	 = new JButton(findIcon);
    private final String searchFieldName 		= bundle.getString("searchableTreePanel.find.name")+" ";   //$NON-NLS-N$
	private final String searchFieldType 		= bundle.getString("searchableTreePanel.find.type")+" ";   //$NON-NLS-N$    
    /**
     * The uid label goes with TestElement, whose id search compares getUid; every other type gets
     * the id label.
     */
    private String identifierName(){
    	if (searchTypeMenu.getSelectedItem() == SearchType.TestElement) {
    		return bundle.getString("searchableTreePanel.find.uid")+" ";
    	} else {
    		return bundle.getString("searchableTreePanel.find.id")+" ";
    	}
    }   
    /**
     * Declared after searchTypeMenu and bundle, so identifierName finds both set when this
     * initializer runs.
     */
    private final JLabel identifierLabel = new JLabel(identifierName());
    //END SEARCH

    public JTestCaseTreePanel(TcTree tree) {
        super(new BorderLayout());
        this.tree = tree;
        tree.setSelectionBackground(ElementConstants.SELECTION_BACKGROUND);
        tree.setFont(WindowConstants.BIGGER_FONT);
        tree.setForeground(WindowConstants.DARK_FONT_COLOR);

        // Must run before registerKeyboardActions, which registers actions on searchPanel.
        createSearchPanel();
        registerComboBoxMenu();
        registerKeyboardActions();
    
        //ScrollPane
        setOpaque(false);
        JScrollPane tcScrollPane = new JScrollPane();
        tcScrollPane.setViewportView(tree);
        tcScrollPane.setBorder(BorderFactory.createEmptyBorder());
        //container
        Box scrollPaneContainer = new Box(BoxLayout.X_AXIS);
        Border insideBorder = BorderFactory.createLineBorder(WindowConstants.WINDOW_BORDER_COLOR);
        scrollPaneContainer.setBorder(insideBorder);
        scrollPaneContainer.add(tcScrollPane);
        
    	//ADD
    	add(scrollPaneContainer, BorderLayout.CENTER);
    	add(searchPanel, BorderLayout.SOUTH);
    }
    
    public JPanel getSearchPanel() {
		return searchPanel;
	}
    
    /**
     * Field and button both report to actionPerformed, which tells the name row from the id row by
     * the event source; Enter in a field fires its action.
     */
    private void initSearchComponents(JTextField field, JButton button) {
        field.addActionListener(this);  //search process
        button.addActionListener(this); //search process
        button.setMargin(new Insets(0, 1, 0, 1));
    }
    
    /**
     * Builds three rows: type label and combo box, then label, field and button for the name and
     * again for the identifier. REMAINDER ends a row, RELATIVE makes the field the next-to-last
     * cell, and weightx 1 gives it all extra width.
     */
    private void createSearchPanel() {
    	//SEARCH
		searchPanel = new JPanel(new GridBagLayout());
		searchPanel.setOpaque(false);
		GridBagConstraints gbc	= new GridBagConstraints();
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		// The top inset and ipady 10 set the type row apart; both are reset to 0 before the name
		// row.
		gbc.insets = new Insets(12, 0, 0, 0);
		searchPanel.add(new JLabel(searchFieldType),gbc);
		gbc.ipady = 10;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		searchPanel.add(searchTypeMenu,gbc);		
		//search in Name
		initSearchComponents(searchNameField, searchNameButton);		
        gbc.ipady = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = 1;
        searchPanel.add(new JLabel(searchFieldName),gbc);
        gbc.weightx	= 1;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        searchPanel.add(searchNameField,gbc);
        gbc.weightx	= 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        searchPanel.add(searchNameButton,gbc);
        
        //search in Id
        initSearchComponents(searchIdField, searchIdButton);        
        gbc.gridwidth = 1;
        searchPanel.add(identifierLabel,gbc);
        gbc.weightx	= 1;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        searchPanel.add(searchIdField,gbc);
        gbc.weightx	= 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        searchPanel.add(searchIdButton,gbc);
    		
        searchPanel.setVisible(false);
    }
    
    /**
     * Fires on both deselection and selection; identifierName reads the current selection either
     * way, so the label ends on the new type.
     */
    private void registerComboBoxMenu() {		
		searchTypeMenu.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getItem() instanceof SearchType ) {
					identifierLabel.setText(identifierName());
				}
			}
		});
	}
    
    /**
     * When nothing matches from the root, it shows a not-found message. From any other node it
     * asks whether to restart, and on yes it calls itself with currentNode cleared. That call
     * starts at the root, so it ends in a match or the message.
     */
    private void searchInTree(NodeMatcher nodeMatcher) {
        if (currentNode == null) {
            currentNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
        }
        // only one search in tree is necessary to search in name and id
        Option<DefaultMutableTreeNode> node = TreeSearch.findNodeInSubtreeOf(currentNode, nodeMatcher);
        // Serves only as owner of the dialogs, on this panel's screen; disposed after the
        // not-found dialogs close.
        JFrame parent = new JFrame(getGraphicsConfiguration());
        if (node.isNone()) {
            if (currentNode == tree.getModel().getRoot())
            {
                String msg = bundle.getString("searchableTreePanel.find.msg");    //$NON-NLS-N$
                String title = bundle.getString("searchableTreePanel.find.title");   //$NON-NLS-N$
                JOptionPane.showMessageDialog(parent, msg, title,
                        JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                String msg = bundle.getString("searchableTreePanel.find.question");    //$NON-NLS-N$
                String title = bundle.getString("searchableTreePanel.find.title");   //$NON-NLS-N$
                final JConfirmDialog dlg = new JConfirmDialog(parent, msg, title);
                dlg.setVisible(true);
                if (dlg.getValue() == JOptionPane.YES_OPTION)
                {
                    currentNode = null;
                    searchInTree(nodeMatcher);
                }
            }
            parent.dispose();
        }
        else
        {
            currentNode = (node.some());
            TreePath path = new TreePath((node.some()).getPath());
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
        }
    }
    private String SEARCHPANEL_ACTION_STR = "SEARCHPANEL_ACTION_STR";   //$NON-NLS-N$
	private String SEARCH_ACTION_STR = "SEARCH_ACTION_STR";   //$NON-NLS-N$
	private String CLOSE_SEARCHPANEL_ACTION_STR = "CLOSE_SEARCHPANEL_ACTION_STR";   //$NON-NLS-N$

	private void registerKeyboardActions() {
		KeyStroke SEARCHPANEL_KEYSTROKE			= KeyStroke.getKeyStroke(KeyEvent.VK_F,             InputEvent.CTRL_MASK);
		// Ctrl+F acts on key press; F3 and Escape act on release, as the true flag requests.
		KeyStroke SEARCH_KEYSTROKE				= KeyStroke.getKeyStroke(KeyEvent.VK_F3,            0,   true);  // on release
		KeyStroke CLOSE_SEARCHPANEL_KEYSTROKE	= KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,     0,   true);  // on release
		
		// WHEN_FOCUSED fires only while that component has focus, hence one registration per
		// focusable component. F3 is not bound on the id row, and its command leads to the name
		// search.
		registerKeyboardAction(this, SEARCHPANEL_ACTION_STR, SEARCHPANEL_KEYSTROKE, JComponent.WHEN_FOCUSED);
		tree.registerKeyboardAction(this, SEARCHPANEL_ACTION_STR, SEARCHPANEL_KEYSTROKE, JComponent.WHEN_FOCUSED);
		
		registerKeyboardAction(this, SEARCH_ACTION_STR, SEARCH_KEYSTROKE, JComponent.WHEN_FOCUSED); 
		tree.registerKeyboardAction(this, SEARCH_ACTION_STR, SEARCH_KEYSTROKE, JComponent.WHEN_FOCUSED); 
		searchNameField.registerKeyboardAction(this, SEARCH_ACTION_STR, SEARCH_KEYSTROKE, JComponent.WHEN_FOCUSED); 
		searchNameButton.registerKeyboardAction(this, SEARCH_ACTION_STR, SEARCH_KEYSTROKE, JComponent.WHEN_FOCUSED); 
		searchPanel.registerKeyboardAction(this, SEARCH_ACTION_STR, SEARCH_KEYSTROKE, JComponent.WHEN_FOCUSED);
		
		searchNameField.registerKeyboardAction(this, CLOSE_SEARCHPANEL_ACTION_STR, CLOSE_SEARCHPANEL_KEYSTROKE, JComponent.WHEN_FOCUSED); 
		searchNameButton.registerKeyboardAction(this, CLOSE_SEARCHPANEL_ACTION_STR, CLOSE_SEARCHPANEL_KEYSTROKE, JComponent.WHEN_FOCUSED); 
		searchIdField.registerKeyboardAction(this, CLOSE_SEARCHPANEL_ACTION_STR, CLOSE_SEARCHPANEL_KEYSTROKE, JComponent.WHEN_FOCUSED); 
		searchIdButton.registerKeyboardAction(this, CLOSE_SEARCHPANEL_ACTION_STR, CLOSE_SEARCHPANEL_KEYSTROKE, JComponent.WHEN_FOCUSED); 
		searchPanel.registerKeyboardAction(this, CLOSE_SEARCHPANEL_ACTION_STR, CLOSE_SEARCHPANEL_KEYSTROKE, JComponent.WHEN_FOCUSED); 
	}
	
	/**
	 * Order matters: the show and hide commands are tested first, then the id row by event source,
	 * and last the name row or the F3 command.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (searchPanel == null) {
			return;
		}
		final String command		= evt.getActionCommand();
		if (command.equals(SEARCHPANEL_ACTION_STR)) {//_____CTRL + F_____
			searchPanel.setVisible(true);
			// Keeps the main menu bar's search navigation item in step with the panel's
			// visibility.
			WindowManager.mainWindow().getRenveliaMainMenuBar().getSearchNavigationItem().setSelected(true);			
			searchNameField.requestFocus();
		} else if (command.equals(CLOSE_SEARCHPANEL_ACTION_STR)) {//_____ESC_____
			WindowManager.mainWindow().getRenveliaMainMenuBar().getSearchNavigationItem().setSelected(false);
			searchPanel.setVisible(false);
			// Returns focus to this panel so its WHEN_FOCUSED Ctrl+F binding works again.
			requestFocusInWindow(); 
		} else if (evt.getSource() == searchIdButton || evt.getSource() == searchIdField) {// == event from JTestCaseTreePanel.searchIdButton or searchIdField
			if (!searchIdField.getText().trim().equals("")) {   //$NON-NLS-N$
				// Starts from the current selection; with none selected, searchInTree begins at
				// the root. Since a match becomes the selection, a repeated search covers that
				// match's subtree.
				currentNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
				searchInTree(this.idMatcher(searchIdField.getText().trim(), (SearchType)searchTypeMenu.getSelectedItem()));
			}
		} else if (evt.getSource() == searchNameButton || evt.getSource() == searchNameField || command.equals(SEARCH_ACTION_STR) ) {    // == event from JTestCaseTreePanel.searchNameButton or searchNameField or == SEARCH_ACTION_STR
			if (!searchNameField.getText().trim().equals("")) {   //$NON-NLS-N$
				currentNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
				searchInTree(this.nameMatcher(searchNameField.getText().trim(), (SearchType)searchTypeMenu.getSelectedItem()));
			}
		}
	}
	
	/**
	 * Defect matches any attached defect whose decoded reference fits the wildcard pattern.
	 * Requirement matches any requirement name, except that interactions and interaction steps
	 * never match. Any other type compares the node's label. Nodes that are not RenveliaTreeNode
	 * never match, and neither does a null pattern.
	 */
	NodeMatcher nameMatcher(final String expr, final SearchType type) {
	    return new NodeMatcher() {
            public boolean matches(DefaultMutableTreeNode node) {
                if (expr == null) {
                    return false;
                }
                if (node instanceof RenveliaTreeNode) {

                	// search for defect
                	if (type == SearchType.Defect){
	                	for(ErrorReferenceValue defect : ((RenveliaTreeNode)node).getErrorReferences()){
	                		if (StringMatcher.matchesStringWithWildCards(expr,defect.getReference())) {
	                			return true;	
	                		}
	                	}
                        return false;

                	// search for links (excluding interactions and interaction steps)
                	}else if (type == SearchType.Requirement){
                		if (node instanceof Interaction || node instanceof InteractionStep){
                			return false;
                		}
                		
	                	for(RenveliaRequirement link : ((RenveliaTreeNode)node).getRequirement()){
	                		if (StringMatcher.matchesStringWithWildCards(expr,link.getName())) {
	                			return true;
	                		}
	                	}
                        return false;
                	}
                	return StringMatcher.matchesStringWithWildCards(expr, ((RenveliaTreeNode)node).getLabel());
                }
                return false;
            }
	    };
	}
	
	/**
	 * Same structure as nameMatcher, but it compares the defect's decoded error id, the
	 * requirement's extended id, or otherwise the node's uid.
	 */
	NodeMatcher idMatcher(final String expr, final SearchType type) {
	    return new NodeMatcher() {
            public boolean matches(DefaultMutableTreeNode node) {
                if (node instanceof RenveliaTreeNode) {
                    if (expr == null) {
                        return false;
                    }
                	
                	// search for defect
                	if (type == SearchType.Defect){
	                	for(ErrorReferenceValue defect : ((RenveliaTreeNode)node).getErrorReferences()){
	                		if (StringMatcher.matchesStringWithWildCards(expr,defect.getErrorId())) {
	                			return true;
	                		}
	                	}
                        return false;

                	// search for links
                	}else if (type == SearchType.Requirement){
                		if (node instanceof Interaction || node instanceof InteractionStep){
                			return false;
                		}
                		
	                	for(RenveliaRequirement link : ((RenveliaTreeNode)node).getRequirement()){
	                		if (StringMatcher.matchesStringWithWildCards(expr,link.getExtendedID())) {
	                			return true;
	                		}
	                	}
                        return false;
                	}  
                	//search for test case
                    return StringMatcher.matchesStringWithWildCards(expr, ((RenveliaTreeNode)node).getUid());
                }
                return false;
            }
	    };
	}
}
