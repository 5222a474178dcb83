package renvelia.controller;

import de.belsavo.itbmta.app.MtaProperties;
import de.belsavo.itbmta.document.mtaLogImport.MtaLogScanner;
import de.belsavo.itbmta.events.MtaAdapter;
import de.belsavo.itbmta.events.MtaEvent;
import de.belsavo.itbmta.events.MtaEventHandler;
import de.belsavo.itbmta.exception.MtaException;
import de.belsavo.itbmta.gui.TcDataModel;
import de.belsavo.itbmta.gui.TcTree;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.itbmta.gui.tree.TestCasesSet;
import de.belsavo.itbmta.gui.tree.Verdict;
import de.belsavo.itbmta.mtaconvert.MtaConvert;
import de.belsavo.util.Files;
import de.belsavo.util.XMLUtils;

import renvelia.datamodel.DataAccessor;
import renvelia.datamodel.FileInfoHandler;
import renvelia.datamodel.Inconsistence;
import renvelia.datamodel.JavahelpHelper;
import renvelia.datamodel.RenveliaWorkSpace;
import renvelia.gui.Localizer;
import renvelia.gui.components.RenveliaSettingsDialog;
import renvelia.gui.components.mainwindow.RenveliaMainMenuBar;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

/**
 * The application-wide actions of the main menu: open, save and close files, settings, file properties,
 * help and exit.
 */
public final class GlobalActions {
	private static final Logger LOGGER = Logger.getLogger(GlobalActions.class);

	/** The directory of the last opened or saved file, for the file choosers. */
	private static File lastDirectory = null;

	/** File &gt; Open: a zip file, or one or two XML files (a report and/or its protocol). */
	public static final Action openRenveliaFile = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			final JFileChooser chooser = new JFileChooser(lastDirectory);
			chooser.setDialogTitle(text("file.open.title"));
			chooser.setMultiSelectionEnabled(true);
			chooser.setFileFilter(new FileNameExtensionFilter(text("file.open.filter"), "zip", "xml"));
			if (chooser.showOpenDialog(WindowManager.mainWindow()) == JFileChooser.APPROVE_OPTION) {
				final File[] files = chooser.getSelectedFiles();
				openFiles(files.length > 0 ? files : new File[] { chooser.getSelectedFile() });
			}
		}
	};

	/** File &gt; Close. */
	public static final Action closeFile = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			closeWorkSpace();
		}
	};

	/** File &gt; Save: the protocol into the opened zip file (a workspace from XML files asks for a zip). */
	public static final Action saveLogProtocolFile = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			save();
		}
	};

	/** File &gt; Save as: the workspace with the protocol into a new zip file. */
	public static final Action saveAsNewLogFile = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			saveAs();
		}
	};

	/** File &gt; Preferences. */
	public static final Action openSettings = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			new RenveliaSettingsDialog(WindowManager.mainWindow()).setVisible(true);
		}
	};

	/** File &gt; Properties: the file name and its statistics. */
	public static final Action showFileInfo = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			final MtaConvert.FileInfo info = FileInfoHandler.getConstantFileInfo();
			final String message = MessageFormat.format(text("fileinfo.message"),
					DataAccessor.getWorkSpace().getDisplayName(), String.valueOf(info.testThemeCount),
					String.valueOf(info.testCaseSetCount), verdictCounts(TestCasesSet.class),
					String.valueOf(info.testCaseCount), verdictCounts(TestCase.class));
			JOptionPane.showMessageDialog(WindowManager.mainWindow(), message, text("fileinfo.title"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	};

	/** File &gt; Exit (also the close box of the main window). */
	public static final Action closeRenvelia = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			if (!askToSaveChanges()) {
				return;
			}
			DataAccessor.getWorkSpace().resetAndDeleteFiles();
			if (WindowManager.mainWindow() != null) {
				WindowManager.mainWindow().dispose();
			}
			System.exit(0);
		}
	};

	/** Help &gt; Contents (F1): the help page of the source component, or the start page. */
	public static final Action showHelp = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			if (!JavahelpHelper.showHelpFor(e.getSource())) {
				showHelpError();
			}
		}
	};

	/** Help &gt; Context help: the user clicks on a component to see its help page. */
	public static final Action startContextHelp = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			if (!JavahelpHelper.startContextHelp()) {
				showHelpError();
			}
		}
	};

	/** Help &gt; About. */
	public static final Action showAboutDialog = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			JOptionPane.showMessageDialog(WindowManager.mainWindow(),
					MessageFormat.format(text("about.message"), DataAccessor.getRenveliaVersionAndDate()),
					text("about.title"), JOptionPane.INFORMATION_MESSAGE);
		}
	};

	/** The "Menu" label: shows or hides the main menu bar. */
	public static final Action toggleMenu = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			final RenveliaMainMenuBar menuBar = WindowManager.mainWindow().getRenveliaMainMenuBar();
			menuBar.setVisible(!menuBar.isVisible());
		}
	};

	/** The actions that need a loaded file. */
	private static final Action[] FILE_ACTIONS = { closeFile, saveLogProtocolFile, saveAsNewLogFile, showFileInfo };

	static {
		setFileActionsEnabled(false);
		MtaEventHandler.addListener(new MtaAdapter() {
			@Override
			public void newFileLoaded(final MtaEvent e) {
				setFileActionsEnabled(true);
			}

			@Override
			public void noFileLoaded(final MtaEvent e) {
				setFileActionsEnabled(false);
			}

			@Override
			public void generateReport(final MtaEvent e) {
				writeReportOnChange();
			}
		});
	}

	private GlobalActions() {
	}

	private static void setFileActionsEnabled(final boolean enabled) {
		for (final Action action : FILE_ACTIONS) {
			action.setEnabled(enabled);
		}
	}

	/**
	 * Opens a file (or file pair) as File &gt; Open does after the files are chosen: closes the open file
	 * (asking to save changes), builds the workspace, loads the report into the tree, applies the protocol
	 * of the workspace and tells the user about protocol entries that do not fit the report.
	 * 
	 * @param files one zip file, or one or two XML files (a report and/or its protocol)
	 * @return true if the report was loaded
	 */
	public static boolean openFiles(final File[] files) {
		if (!closeWorkSpace()) {
			return false;
		}
		final RenveliaWorkSpace workSpace = DataAccessor.getWorkSpace();
		try {
			if (files.length == 1 && isZip(files[0])) {
				workSpace.initWithZipFile(files[0], false);
			} else if ((files.length == 1 || files.length == 2) && !isZip(files[0])
					&& !isZip(files[files.length - 1])) {
				workSpace.initWithXmlFiles(files[0], files.length == 2 ? files[1] : null);
			} else {
				showError(text("file.open.wrongselection"), "file.open.error.title");
				return false;
			}
		} catch (MtaException e) {
			LOGGER.warn("Cannot open " + files[0], e);
			workSpace.resetAndDeleteFiles();
			showError(MessageFormat.format(text("file.open.error"), e.getMessage()), "file.open.error.title");
			return false;
		}
		lastDirectory = files[0].getAbsoluteFile().getParentFile();

		final TcTree tree = DataAccessor.getTree();
		final TcDataModel dataModel = tree.getTcDataModel();
		MtaEventHandler.fireNewFileLoaded(new MtaEvent(workSpace.xmlReportFile()));
		if (!dataModel.isFileLoaded()) {
			workSpace.resetAndDeleteFiles();
			return false;
		}
		// the protocol refers to the steps built from the instance arrays
		tree.initBasicStructureOfTestCaseSets();
		final File protocol = workSpace.mainProtocolFile();
		if (protocol.isFile()) {
			try {
				final TcDataModel.ReportToProtocolsLoading loading = dataModel.loadExecutionProtocols(
						workSpace.protocolsDir(), new MtaLogScanner(protocol), true);
				showInconsistencies(loading.getInconsistencies());
			} catch (MtaException e) {
				LOGGER.warn("Cannot load the protocol " + protocol, e);
				showError(MessageFormat.format(text("file.protocol.error"), e.getMessage()), "file.open.error.title");
			}
		}
		FileInfoHandler.countVerdicts(dataModel.getRoot());
		tree.load(true);
		tree.setCurrent(true);
		tree.updateTcTree();
		updateTitle();
		return true;
	}

	/**
	 * Writes the protocol of the tree into the workspace (protocols/protocol.xml and the protocols of the
	 * test case sets beside it) and saves the workspace into the zip file, which becomes the file of the
	 * workspace.
	 * 
	 * @param zipFile the zip file to write
	 * @return true if saved
	 */
	public static boolean saveWorkSpace(final File zipFile) {
		try {
			writeProtocol();
			DataAccessor.getWorkSpace().saveZipFileAs(zipFile);
		} catch (IOException e) {
			LOGGER.error("Cannot save " + zipFile, e);
			showError(MessageFormat.format(text("file.save.error"), e.getMessage()), "file.save.title");
			return false;
		}
		lastDirectory = zipFile.getAbsoluteFile().getParentFile();
		DataAccessor.getTree().setCurrent(false);
		updateTitle();
		return true;
	}

	private static void writeProtocol() throws IOException {
		final RenveliaWorkSpace workSpace = DataAccessor.getWorkSpace();
		final File protocol = workSpace.mainProtocolFile();
		final StringBuffer buffer = new StringBuffer(XMLUtils.GET_TAG_VERSION_ENCODING("UTF-8") + "\r\n");
		DataAccessor.getTree().report(protocol, workSpace.xmlReportFile(), buffer);
		final Writer writer = new OutputStreamWriter(new FileOutputStream(protocol), "UTF-8");
		try {
			writer.write(buffer.toString());
		} finally {
			writer.close();
		}
	}

	/**
	 * After a verdict change (setting "report on changes"): saves into the opened zip file, or, for a
	 * workspace from XML files, writes the protocol into the workspace.
	 */
	private static void writeReportOnChange() {
		final RenveliaWorkSpace workSpace = DataAccessor.getWorkSpace();
		if (!workSpace.isActive()) {
			return;
		}
		if (workSpace.zipFile() != null) {
			saveWorkSpace(workSpace.zipFile());
		} else {
			try {
				writeProtocol();
			} catch (IOException e) {
				LOGGER.error("Cannot write the protocol", e);
			}
		}
	}

	private static boolean save() {
		final File zipFile = DataAccessor.getWorkSpace().zipFile();
		return zipFile != null ? saveWorkSpace(zipFile) : saveAs();
	}

	private static boolean saveAs() {
		final JFileChooser chooser = new JFileChooser(lastDirectory);
		chooser.setDialogTitle(text("file.save.title"));
		chooser.setFileFilter(new FileNameExtensionFilter(text("file.save.filter"), "zip"));
		if (chooser.showSaveDialog(WindowManager.mainWindow()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File zipFile = chooser.getSelectedFile();
		if (!isZip(zipFile)) {
			zipFile = new File(zipFile.getPath() + ".zip");
		}
		if (zipFile.exists() && JOptionPane.showConfirmDialog(WindowManager.mainWindow(),
				MessageFormat.format(text("file.save.overwrite"), zipFile.getName()), text("file.save.title"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}
		return saveWorkSpace(zipFile);
	}

	/**
	 * Asks to save unsaved changes, if there are any.
	 * 
	 * @return false if the user cancelled (or saving failed)
	 */
	private static boolean askToSaveChanges() {
		if (DataAccessor.getTree().isCurrent()) {
			return true;
		}
		final int answer = JOptionPane.showConfirmDialog(WindowManager.mainWindow(), text("file.save.changes"),
				text("file.save.changes.title"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			return save();
		}
		return answer == JOptionPane.NO_OPTION;
	}

	/**
	 * Closes the loaded file (asking to save changes) and deletes its workspace.
	 * 
	 * @return false if the user cancelled
	 */
	private static boolean closeWorkSpace() {
		final RenveliaWorkSpace workSpace = DataAccessor.getWorkSpace();
		if (!workSpace.isActive() && !DataAccessor.getTree().getTcDataModel().isFileLoaded()) {
			return true;
		}
		if (!askToSaveChanges()) {
			return false;
		}
		DataAccessor.getTree().clearSelection();
		MtaEventHandler.fireNoFileLoaded(new MtaEvent(""));
		workSpace.resetAndDeleteFiles();
		updateTitle();
		return true;
	}

	private static boolean isZip(final File file) {
		return file.getName().toLowerCase().endsWith(".zip");
	}

	private static void showInconsistencies(final List<Inconsistence> inconsistencies) {
		if (inconsistencies.isEmpty()) {
			return;
		}
		final StringBuilder lines = new StringBuilder();
		for (final Inconsistence inconsistence : inconsistencies) {
			lines.append(inconsistence).append('\n');
		}
		final JTextArea area = new JTextArea(lines.toString(), Math.min(inconsistencies.size(), 12), 50);
		area.setEditable(false);
		JOptionPane.showMessageDialog(WindowManager.mainWindow(),
				new Object[] { text("file.protocol.inconsistencies"), new JScrollPane(area) },
				text("file.protocol.inconsistencies.title"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * @return the live number of nodes of the class per verdict, e.g. "PASS 3, FAIL 1, ..."
	 */
	private static String verdictCounts(final Class<?> nodeClass) {
		final Map<Integer, String> names = new LinkedHashMap<Integer, String>();
		for (final String verdict : new String[] { "PASS", "FAIL", "CHECK", "WARN", "BLOCKED", "SKIPPED", "UNDEFINED" }) {
			final int rank = new Verdict(null, verdict).getRank();
			names.put(rank, names.containsKey(rank) ? names.get(rank) + "/" + verdict : verdict);
		}
		final StringBuilder result = new StringBuilder();
		for (final Map.Entry<Integer, String> entry : names.entrySet()) {
			if (result.length() > 0) {
				result.append(", ");
			}
			result.append(entry.getValue()).append(' ')
					.append(FileInfoHandler.getFileInfo(nodeClass, entry.getKey()));
		}
		return result.toString();
	}

	private static void updateTitle() {
		if (WindowManager.mainWindow() != null) {
			final RenveliaWorkSpace workSpace = DataAccessor.getWorkSpace();
			WindowManager.mainWindow().setTitle(text("mainwindow.title")
					+ (workSpace.isActive() ? " - " + workSpace.getDisplayName() : ""));
		}
	}

	private static void showHelpError() {
		showError(text("help.notavailable"), "menubar.menu.help");
	}

	private static void showError(final String message, final String titleKey) {
		JOptionPane.showMessageDialog(WindowManager.mainWindow(), message, text(titleKey), JOptionPane.ERROR_MESSAGE);
	}

	private static String text(final String key) {
		return Localizer.i18n(Localizer.Scope.MAIN, key);
	}

	/**
	 * Opens a local file with the editor of the settings ("use specific editor"), or else with the program
	 * the operating system associates with it.
	 * 
	 * @param file the file to open
	 * @throws IOException if it cannot be opened
	 */
	public static void executeFile(final File file) throws IOException {
		final String editor = MtaProperties.INSTANCE.getUseSpecificEditor().trim();
		if (!editor.isEmpty()) {
			new ProcessBuilder(editor, file.getAbsolutePath()).start();
			return;
		}
		try {
			Files.openFileWithOperatingSystem(file.getAbsolutePath()).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		} catch (ExecutionException e) {
			throw new IOException(e.getCause());
		}
	}
}
