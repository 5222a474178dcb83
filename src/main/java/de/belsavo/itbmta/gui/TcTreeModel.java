package de.belsavo.itbmta.gui;

import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.TestCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The Swing tree model over the {@link TcDataModel}. Its root is always the data model's current root, and it
 * shows only the filtered children of a node ({@link RenveliaTreeNode#getChildrenFiltered()}): test themes and
 * test case sets without any test case are left out, and so are the children of a hidden test case.
 */
public class TcTreeModel extends DefaultTreeModel {
	private static final long serialVersionUID = 1L;

	private final TcDataModel dataModel;

	/** The root whose test cases already have their basic structure (expanded instance arrays). */
	private RenveliaTreeNode structuredRoot = null;

	public TcTreeModel(final TcDataModel dataModel) {
		super(dataModel.getRoot());
		this.dataModel = dataModel;
	}

	@Override
	public Object getRoot() {
		return this.dataModel.getRoot();
	}

	private static List<RenveliaTreeNode> visibleChildren(final Object parent) {
		final RenveliaTreeNode node = (RenveliaTreeNode) parent;
		// a hidden test case reports no children
		if (node.getChildCount() == 0) {
			return Collections.emptyList();
		}
		return node.getChildrenFiltered();
	}

	@Override
	public int getChildCount(final Object parent) {
		return visibleChildren(parent).size();
	}

	@Override
	public Object getChild(final Object parent, final int index) {
		return visibleChildren(parent).get(index);
	}

	@Override
	public int getIndexOfChild(final Object parent, final Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		return visibleChildren(parent).indexOf(child);
	}

	@Override
	public boolean isLeaf(final Object node) {
		return getChildCount(node) == 0;
	}

	/**
	 * Notifies the tree that the node changed, with its index among the shown children.
	 */
	@Override
	public void nodeChanged(final TreeNode node) {
		final TreeNode parent = node.getParent();
		if (parent == null) {
			fireTreeNodesChanged(this, getPathToRoot(node), null, null);
		} else {
			final int index = getIndexOfChild(parent, node);
			if (index != -1) {
				fireTreeNodesChanged(this, getPathToRoot(parent), new int[] { index }, new Object[] { node });
			}
		}
	}

	/**
	 * Shows the tree of a newly loaded file.
	 * 
	 * @param initBasicStructureInLoad true to build the basic structure of the test case sets now, false if it is
	 *            built separately by {@link #initBasicStructureOfTestCaseSets()}
	 */
	public void setupTree(final boolean initBasicStructureInLoad) {
		if (initBasicStructureInLoad) {
			initBasicStructureOfTestCaseSets();
		}
		nodeStructureChanged((TreeNode) getRoot());
	}

	/**
	 * Builds the basic structure of all test cases of the test case sets: the rows of their looped instance
	 * arrays become steps of their own, and the array values are passed down to the interactions. The root is not
	 * replaced, and the structure is built only once per loaded file.
	 */
	public void initBasicStructureOfTestCaseSets() {
		final RenveliaTreeNode root = this.dataModel.getRoot();
		if (root == this.structuredRoot) {
			return;
		}
		this.structuredRoot = root;
		final List<TestCase> testCases = new ArrayList<TestCase>();
		collectTestCases(root, testCases);
		for (final TestCase testCase : testCases) {
			testCase.calculateInstancesArray();
		}
	}

	private static void collectTestCases(final RenveliaTreeNode node, final List<TestCase> testCases) {
		for (int i = 0; i < node.getChildCount(); i++) {
			final RenveliaTreeNode child = (RenveliaTreeNode) node.getChildAt(i);
			if (child instanceof TestCase) {
				testCases.add((TestCase) child);
			} else {
				collectTestCases(child, testCases);
			}
		}
	}

	/**
	 * @param testCaseId the numeric id of a test case
	 * @return the test case in the tree with this id whose parameters offer representatives to choose from, or
	 *         null
	 */
	public TestCase getTestCaseWithReps2Choose(final long testCaseId) {
		final RenveliaTreeNode node = getNode(null, String.valueOf(testCaseId), true);
		if (node == null) {
			return null;
		}
		for (int i = 0; i < node.getParameterCount(); i++) {
			if (node.getReps(i) != null && !node.getReps(i).isEmpty()) {
				return (TestCase) node;
			}
		}
		return null;
	}

	/**
	 * Replaces the displayed test case in the tree by its recalculated copy: the new test case takes the
	 * displayed one's place, its instance arrays are expanded and the values are passed down to its interactions.
	 * 
	 * @param newTestCase the copy with the changed parameter values; its parent is the displayed one's parent
	 * @param displayedTestCase the test case shown until now
	 */
	public void calculateTestCase(final TestCase newTestCase, final TestCase displayedTestCase) {
		final RenveliaTreeNode parent = (RenveliaTreeNode) displayedTestCase.getParent();
		final int index = parent.getIndex(displayedTestCase);
		// the copy only knows its parent; it must not be in a parent's child list before it is inserted
		newTestCase.setParent(null);
		parent.insertNode(newTestCase, index);
		parent.removeNode(displayedTestCase);
		newTestCase.calculateInstancesArray();
		nodeStructureChanged(parent);
	}

	/**
	 * @param start the node to search from, the root if null
	 * @param id the id of the node
	 * @return the first node with this id in the subtree of start, or null
	 */
	public RenveliaTreeNode getNode(final RenveliaTreeNode start, final String id) {
		return getNode(start, id, false);
	}

	private RenveliaTreeNode getNode(final RenveliaTreeNode start, final String id, final boolean testCaseOnly) {
		final RenveliaTreeNode from = start == null ? this.dataModel.getRoot() : start;
		final Enumeration<?> nodes = from.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			final RenveliaTreeNode node = (RenveliaTreeNode) nodes.nextElement();
			if (id.equals(node.getId()) && (!testCaseOnly || node instanceof TestCase)) {
				return node;
			}
		}
		return null;
	}
}
