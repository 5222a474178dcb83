package renvelia.datamodel;

import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.itbmta.gui.tree.TestCasesSet;
import de.belsavo.itbmta.mtaconvert.MtaConvert;

import java.util.HashMap;
import java.util.Map;

/**
 * The statistics of the loaded file: the constant figures of the scan pass, and the live number of test case
 * sets and test cases per verdict rank, which follow every verdict change.
 */
public final
class FileInfoHandler
{
	/** Verdict ranks of de.belsavo.itbmta.gui.tree.Verdict */
	private static final int RANK_PASS = 2;
	private static final int RANK_CHECK = 3;
	private static final int RANK_UNDEFINED = 4;
	private static final int RANK_FAIL = 5;

	private static
	MtaConvert.FileInfo constantFileInfo = new MtaConvert.FileInfo();

	/** node class -> (verdict rank -> count) */
	private static final
	Map<Class<?>, Map<Integer, Integer>> counts = new HashMap<Class<?>, Map<Integer, Integer>>();

	private
	FileInfoHandler()
	{
	}

	/**
	 * Sets the figures of a newly scanned file and starts the live counts from them.
	 */
	public static synchronized
	void setConstantFileInfo(MtaConvert.FileInfo info)
	{
		constantFileInfo = info;
		counts.clear();
		initCounts(TestCasesSet.class, info.testCaseSetCount, info.checkTCS, info.passTCS, info.failTCS);
		initCounts(TestCase.class, info.testCaseCount, info.checkTC, info.passTC, info.failTC);
	}

	private static
	void initCounts(Class<?> nodeClass, int total, int check, int pass, int fail)
	{
		updateFileInfo(nodeClass, RANK_UNDEFINED, total - check - pass - fail);
		updateFileInfo(nodeClass, RANK_CHECK, check);
		updateFileInfo(nodeClass, RANK_PASS, pass);
		updateFileInfo(nodeClass, RANK_FAIL, fail);
	}

	/**
	 * Restarts the live counts from the verdicts in the loaded tree: the verdicts that the report and its
	 * protocol bring are set without being counted.
	 */
	public static synchronized
	void countVerdicts(RenveliaTreeNode root)
	{
		counts.clear();
		count(root);
	}

	private static
	void count(RenveliaTreeNode node)
	{
		if(node instanceof TestCasesSet || node instanceof TestCase) {
			final Class<?> nodeClass = (node instanceof TestCase) ? TestCase.class : TestCasesSet.class;
			final int rank = node.getVerdict().getRank();
			updateFileInfo(nodeClass, rank, getFileInfo(nodeClass, rank) + 1);
			if(node instanceof TestCase)
				return;
		}
		for(RenveliaTreeNode child : node.getReportableChildren())
			count(child);
	}

	/**
	 * @return the figures of the scan pass of the loaded file
	 */
	public static synchronized
	MtaConvert.FileInfo getConstantFileInfo()
	{
		return constantFileInfo;
	}

	/**
	 * @return the number of nodes of the class (TestCasesSet or TestCase) with the verdict rank
	 */
	public static synchronized
	int getFileInfo(Class<?> nodeClass, int verdictRank)
	{
		final Map<Integer, Integer> byRank = counts.get(nodeClass);
		final Integer count = byRank == null ? null : byRank.get(verdictRank);
		return count == null ? 0 : count.intValue();
	}

	/**
	 * Sets the number of nodes of the class with the verdict rank. Rank -1 (not set) is never counted.
	 */
	public static synchronized
	void updateFileInfo(Class<?> nodeClass, int verdictRank, int newCount)
	{
		if (verdictRank == -1) {
			return;
		}
		Map<Integer, Integer> byRank = counts.get(nodeClass);
		if (byRank == null) {
			byRank = new HashMap<Integer, Integer>();
			counts.put(nodeClass, byRank);
		}
		byRank.put(verdictRank, newCount);
	}
}
