package renvelia.datamodel;

import de.belsavo.itbmta.gui.JTestCaseTreePanel;
import de.belsavo.itbmta.gui.TcTree;
import de.belsavo.util.Files;

import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Global access to the test case tree, its panel and the loaded workspace.
 */
public final
class DataAccessor
{
	private static final Logger LOGGER = Logger.getLogger(DataAccessor.class);

	/** Built by Maven resource filtering: keys "version" and "build.date" */
	private static final String VERSION_RESOURCE = "/renvelia/version.properties";

	private static final
	RenveliaWorkSpace workSpace = new RenveliaWorkSpace();

	private static
	JTestCaseTreePanel treePanel = null;

	private static
	String versionAndDate = null;

	private
	DataAccessor()
	{
	}

	public static
	TcTree getTree()
	{
		return TcTree.getInstance();
	}

	/**
	 * @return the panel around the tree (with its search panel), created at first use
	 */
	public static synchronized
	JTestCaseTreePanel getTreePanel()
	{
		if(treePanel == null)
			treePanel = new JTestCaseTreePanel(getTree());
		return treePanel;
	}

	/**
	 * @return the workspace of the loaded file (inactive while no file is loaded)
	 */
	public static
	RenveliaWorkSpace getWorkSpace()
	{
		return workSpace;
	}

	/**
	 * @return the path of the workspace directory, null while no file is loaded
	 */
	public static
	String getWorkSpaceDirectoryPath()
	{
		return path(workSpace.workSpaceDir());
	}

	/**
	 * @return the path of the workspace's attachments directory, null while no file is loaded
	 */
	public static
	String getWorkSpaceAttachmentsPath()
	{
		return path(workSpace.attachmentsDir());
	}

	/**
	 * @return the report file in the workspace, null while no file is loaded
	 */
	public static
	File getXmlReportFile()
	{
		return workSpace.xmlReportFile();
	}

	private static
	String path(File file)
	{
		return file == null ? null : file.getPath();
	}

	/**
	 * @return true if both denote the same file on disk
	 */
	public static
	boolean isSameFile(File a, File b) throws IOException
	{
		return java.nio.file.Files.isSameFile(a.toPath(), b.toPath());
	}

	public static
	void copyFile(File source, File destination) throws IOException
	{
		Files.copyFileTo(source, destination);
	}

	/**
	 * Builds the message of a confirm dialog in one line: the leading text, the name in bold and the
	 * trailing text.
	 */
	public static
	JComponent createMessageInConfirmDialog(String name, String leadingText, String trailingText)
	{
		final JPanel container = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		container.add(new JLabel(leadingText + " "));
		final JLabel nameLabel = new JLabel(name);
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		container.add(nameLabel);
		final boolean punctuation = !trailingText.isEmpty() && !Character.isLetterOrDigit(trailingText.charAt(0));
		container.add(new JLabel(punctuation ? trailingText : " " + trailingText));
		return container;
	}

	/**
	 * @return the version and build date of Renvelia, e.g. "1.0.0 (2024-05-02)"
	 */
	public static synchronized
	String getRenveliaVersionAndDate()
	{
		if(versionAndDate == null) {
			final Properties properties = new Properties();
			final InputStream in = DataAccessor.class.getResourceAsStream(VERSION_RESOURCE);
			try {
				if(in != null) {
					properties.load(in);
					in.close();
				}
			} catch (IOException e) {
				LOGGER.warn("Cannot read " + VERSION_RESOURCE, e);
			}
			versionAndDate = properties.getProperty("version", "unknown")
					+ " (" + properties.getProperty("build.date", "unknown") + ")";
		}
		return versionAndDate;
	}
}
