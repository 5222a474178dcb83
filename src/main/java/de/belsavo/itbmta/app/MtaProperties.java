package de.belsavo.itbmta.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The persistent user settings of Renvelia. They are kept in
 * <code>${user.home}/belsavoTestBench/renvelia.properties</code>, read at first use and saved at once by every
 * setter. Each setting's key is a public constant, so that the settings dialog can write it with
 * {@link #setProperty(String, String)}.
 */
public enum MtaProperties {
	/**
	 * The enum's single constant is the one settings instance for the whole application.
	 */
	INSTANCE;

	private static final Logger LOGGER = Logger.getLogger(MtaProperties.class);

	/** Propagate a verdict automatically to the children and parents. */
	public static final String PROPAGATE = "propagate";
	/** How a verdict is propagated downwards: a config value of {@link VerdictPropagationBehavior}. */
	public static final String VERDICT_PROPAGATION_BEHAVIOR = "verdictPropagationBehavior";
	/** Whether a propagated verdict overwrites performed (hidden) test cases: "undefine" (ask), "true", "false". */
	public static final String PROPAGATE_VERDICT_TO_PERFORMED_TEST_CASE = "property.propageteVertict2PerformedTestCase";
	/** Regenerate the report after every verdict change. */
	public static final String REPORT_ON_CHANGES = "reportOnChanges";
	/** Show the path in the node labels. */
	public static final String SHOW_PATH = "showPath";
	/** Enforce mandatory call-by-reference parameters. */
	public static final String CHECK_CALLBYREF_MANDATORY = "checkCallbyRefMandatory";
	/** Hide the test cases that have been executed already. */
	public static final String SHOW_NOT_PERFORMED_TC_ONLY = "showNotPerformedTcOnly";
	/** Label a test case with the first line of its comment. */
	public static final String SHOW_TEST_CASE_COMMENT = "showTestCaseComment";
	/** Ask whether to skip an item whose preconditions are false. */
	public static final String ASK_SKIP_ITEM_ON_PRECONDITIONS_FALSE = "askSkipItemOnPreconditionsFalse";
	/** Skip an item whose preconditions are false (when not asking). */
	public static final String SKIP_ITEM_ON_PRECONDITIONS_FALSE = "skipItemOnPreconditionsFalse";
	/** Evaluate the preconditions at all. */
	public static final String EVALUATE_PRECONDITION_ACTIVATED = "evaluatePreconditionActived";
	/** Wrap long parameter names and values. */
	public static final String WRAP_LINES = "wrapLines";
	/** Show the test case's parameter table for a free-text interaction. */
	public static final String FREE_INTERACTIONS_DISPLAY_TABLE = "freeInteractionsDisplayTable";
	/** Show only the last segment of dotted parameter names. */
	public static final String HIDE_PARAM_STRUCTURE = "hideParamStructure";
	/** Check that the files of execution references exist. */
	public static final String AVAILABLE_EXEC_REFS = "availableExecRefs";
	/** Check that the files of specification references exist. */
	public static final String AVAILABLE_SPEC_REFS = "availableSpecRefs";
	/** Mark and enforce mandatory UDFs. */
	public static final String MUST_FIELD_ACTIVATED = "mustFieldActivated";
	/** Warn before loading a file with more test cases than the warning limit. */
	public static final String CHECK_FILE = "checkFile";
	/** The number of test cases above which loading a file asks first. */
	public static final String WARNING_LIMIT = "warningLimit";
	/** Ignore the defects imported from former runs. */
	public static final String IGNORE_FORMER_DEFECTS = "ignoreFormerDefects";
	/** Path of the program that opens references and attachments; "" = the operating system's program. */
	public static final String USE_SPECIFIC_EDITOR = "useSpecificEditor";

	private static final int DEFAULT_WARNING_LIMIT = 500;

	private Properties properties;

	/**
	 * The file is read once, at the first access, under the lock. Later changes made to the file
	 * by hand are not seen until the program restarts.
	 */
	private synchronized Properties properties() {
		if (properties == null) {
			properties = load(settingsFile("renvelia.properties"));
		}
		return properties;
	}

	/**
	 * This always writes the whole set of settings, not just the changed key. It is synchronized
	 * so that two setters never write the file at the same time.
	 */
	private synchronized void save() {
		store(properties(), settingsFile("renvelia.properties"));
	}

	/**
	 * @return the settings file of that name in <code>${user.home}/belsavoTestBench</code>
	 */
	static File settingsFile(String name) {
		// The folder sits under the JVM's user.home. It is created only when the settings are
		// first stored.
		return new File(new File(System.getProperty("user.home"), "belsavoTestBench"), name);
	}

	/**
	 * @return the settings read from the file; empty if it is absent or unreadable
	 */
	static Properties load(File file) {
		final Properties settings = new Properties();
		// A missing file is not an error. It yields empty settings, so every getter returns its
		// default, and nothing is logged.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			} catch (IOException e) {
				LOGGER.warn("Cannot read the settings file " + file, e);
			}
		}
		return settings;
	}

	/**
	 * Writes the settings into the file, creating its folder.
	 */
	static void store(Properties settings, File file) {
		// The result of mkdirs is ignored. If the folder cannot be made, the stream below fails
		// and the error is logged instead.
		file.getParentFile().mkdirs();
		// FileOutputStream replaces the old file's content. A failure is only logged, so the
		// caller never learns that the save failed.
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, "Renvelia settings");
		} catch (IOException e) {
			LOGGER.error("Cannot save the settings file " + file, e);
		}
	}

	/**
	 * Absent keys give defaultValue. A key stored as "" returns "", not the default.
	 */
	public synchronized String getProperty(String key, String defaultValue) {
		return properties().getProperty(key, defaultValue);
	}

	/**
	 * Stores a setting and saves the settings file at once.
	 */
	public synchronized void setProperty(String key, String value) {
		// The value is set in memory before the save. If the save fails, the new value still holds
		// for the rest of the session.
		properties().setProperty(key, value);
		save();
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		// Only "true", ignoring case and surrounding blanks, reads as true. Any other text is
		// false, not the default. For example, "yes" for PROPAGATE gives false, although the
		// default is true.
		return Boolean.parseBoolean(getProperty(key, String.valueOf(defaultValue)).trim());
	}

	public boolean getPropagate() {
		return getBoolean(PROPAGATE, true);
	}

	/**
	 * @return the config value of the verdict propagation behaviour, "" if none is set
	 *         (see {@link VerdictPropagationBehavior#byConfigValueOrDefault(String)})
	 */
	public String getVerdictPropagationBehavior() {
		// The empty string stands for "not set". Turning it into a behaviour is left to the
		// caller.
		return getProperty(VERDICT_PROPAGATION_BEHAVIOR, "");
	}

	public boolean getReportOnChanges() {
		return getBoolean(REPORT_ON_CHANGES, false);
	}

	public boolean getShowPath() {
		return getBoolean(SHOW_PATH, false);
	}

	public boolean getCheckCallbyRefMandatory() {
		return getBoolean(CHECK_CALLBYREF_MANDATORY, true);
	}

	public boolean getShowNotPerformedTcOnly() {
		return getBoolean(SHOW_NOT_PERFORMED_TC_ONLY, false);
	}

	public boolean getShowTestCaseComment() {
		return getBoolean(SHOW_TEST_CASE_COMMENT, false);
	}

	public boolean getAskSkipItemOnPreconditionsFalse() {
		return getBoolean(ASK_SKIP_ITEM_ON_PRECONDITIONS_FALSE, true);
	}

	public boolean getSkipItemOnPreconditionsFalse() {
		return getBoolean(SKIP_ITEM_ON_PRECONDITIONS_FALSE, false);
	}

	public boolean getEvaluatePreconditionActivated() {
		return getBoolean(EVALUATE_PRECONDITION_ACTIVATED, true);
	}

	public boolean getWrapLines() {
		return getBoolean(WRAP_LINES, true);
	}

	public boolean getFreeInteractionsDisplayTable() {
		return getBoolean(FREE_INTERACTIONS_DISPLAY_TABLE, false);
	}

	public boolean getHideParamStructure() {
		return getBoolean(HIDE_PARAM_STRUCTURE, false);
	}

	/**
	 * @param execRef true for the execution references, false for the specification references
	 * @return whether the existence of the referenced files is checked
	 */
	public boolean getAvailableRefs(boolean execRef) {
		// The same boolean flag shape serves both reference kinds. Only the key differs.
		return getBoolean(execRef ? AVAILABLE_EXEC_REFS : AVAILABLE_SPEC_REFS, true);
	}

	public void setAvailableRefs(boolean checkAvailable, boolean execRef) {
		setProperty(execRef ? AVAILABLE_EXEC_REFS : AVAILABLE_SPEC_REFS, String.valueOf(checkAvailable));
	}

	public boolean getMustFieldActivated() {
		return getBoolean(MUST_FIELD_ACTIVATED, true);
	}

	public boolean getCheckFile() {
		return getBoolean(CHECK_FILE, true);
	}

	public int getWarningLimit() {
		try {
			// Blanks are trimmed, so " 750 " gives 750. Negative numbers and zero are accepted as
			// they are. Only text that is not a number falls back to 500.
			return Integer.parseInt(getProperty(WARNING_LIMIT, String.valueOf(DEFAULT_WARNING_LIMIT)).trim());
		} catch (NumberFormatException e) {
			LOGGER.warn("Invalid " + WARNING_LIMIT + " setting, using " + DEFAULT_WARNING_LIMIT);
			return DEFAULT_WARNING_LIMIT;
		}
	}

	public void setWarningLimit(int warningLimit) {
		// Stored as a decimal string, so getWarningLimit reads it back unchanged.
		setProperty(WARNING_LIMIT, String.valueOf(warningLimit));
	}

	public boolean getIgnoreFormerDefects() {
		return getBoolean(IGNORE_FORMER_DEFECTS, false);
	}

	/**
	 * @return the path of the program that opens reference files, "" to use the operating system's program
	 */
	public String getUseSpecificEditor() {
		return getProperty(USE_SPECIFIC_EDITOR, "");
	}
}
