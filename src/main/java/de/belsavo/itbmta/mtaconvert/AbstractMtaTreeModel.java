package de.belsavo.itbmta.mtaconvert;

import de.belsavo.itbmta.document.EOFITBXRecord;
import de.belsavo.itbmta.document.ITBXRecord;
import de.belsavo.itbmta.exception.MtaException;
import de.belsavo.itbmta.gui.ErrorRefValueManagement;
import de.belsavo.itbmta.gui.ErrorReferenceValue;
import de.belsavo.itbmta.gui.tree.Condition;
import de.belsavo.itbmta.gui.tree.Interaction;
import de.belsavo.itbmta.gui.tree.InteractionStep;
import de.belsavo.itbmta.gui.tree.RenveliaTreeNode;
import de.belsavo.itbmta.gui.tree.Parameter;
import de.belsavo.itbmta.gui.tree.TestCase;
import de.belsavo.itbmta.gui.tree.TestCasesSet;
import de.belsavo.itbmta.gui.tree.TestTheme;

import renvelia.datamodel.FileInfoHandler;
import renvelia.datamodel.ReferencesWithType;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The transformation model class to convert the data from an ITB Export to the internal tree-structure.
 */
public abstract class AbstractMtaTreeModel {
	
	private static final Logger logger = Logger.getLogger(AbstractMtaTreeModel.class);
	
	/**
	 * The resource bundle.
	 */
	protected final ResourceBundle bundle;
	
	/**
	 * The blocking queue for the ITBXRecord.
	 */
	private BlockingQueue<ITBXRecord> queue = null;
	
	/**
	 * The root node of the tree model.
	 */
	protected RenveliaTreeNode root = null;
	
	/**
	 * The number of the read records.
	 */
	private int recordCount;
	
	/**
	 * The Testers.
	 */
	private List<MtaUserObject>  testers = null;
	
	/**
	 * The Report creator.
	 */
	private MtaUserObject reportCreator;
	
	/**
	 * Creates a tree model instance.
	 */
	protected AbstractMtaTreeModel() {
		// Get the resource file.
		bundle = ResourceBundle.getBundle("de.belsavo.itbmta.app.Bundle", Locale.getDefault());
	}
	
	/**
	 * Clears the tree.
	 */
	protected void clearTree() {
		if (root != null) {
			// Old children are detached before the root is replaced.
			root.removeAllChildren();
		}
		root = new RenveliaTreeNode("root");
		recordCount = 0;
	}
	
	/**
	 * Load data, i.e. calls setupData(File,false).
	 * @throws MtaException Thrown, in case of load error(s).
	 */
	protected boolean setupData(File file) throws MtaException {
		return setupData( file, false);
	}
		
	protected boolean setupData( File file, boolean alsoExportNotPlannedTestThemesAndTestCaseSets ) throws MtaException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		
		DocumentBuilder builder;
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
			Document document = builder.parse(file);
			return setupData( document, file, alsoExportNotPlannedTestThemesAndTestCaseSets );
		} catch (SAXException|ParserConfigurationException|IOException sxe) {
			logger.error( sxe.getMessage(), sxe );
			throw new MtaException(sxe.getMessage(), sxe);
		}
		
	}
	
	/**
	 * Load the data
	 * @param document The xml document
	 * @param documentSourceFile The xml file
	 * @throws MtaException Thrown, in case of load error(s).
	 */
	protected boolean setupData( Document document, File documentSourceFile, boolean alsoExportNotPlannedTestThemesAndTestCaseSets ) throws MtaException {
		Element rootElement = document.getDocumentElement();
		// Any other root element skips conversion, and then only the record count decides whether
		// the error below is thrown.
		if ("itb-export-report".equals(rootElement.getTagName())) {
			MtaConvert conv = new MtaConvert();		
			if( alsoExportNotPlannedTestThemesAndTestCaseSets ) {
				conv.exportNotPlannedTestThemesAndTestCaseSets();
			}
			
			MtaConvert.FileInfo fileInfo = conv.scanITBData(document);
			// The scan result is published through FileInfoHandler before any record is converted.
			FileInfoHandler.setConstantFileInfo(fileInfo);
			
			// The subclass may decline a large file, and then nothing is loaded and false is
			// returned.
			if( !handleTooManyTestCasesWarning(documentSourceFile, fileInfo.testCaseCount) ) {
				return false;
			}
			
			// A capacity of 100 keeps at most that many records waiting, and the producer blocks
			// on put while the consumer builds the tree.
			BlockingQueue<ITBXRecord> newQueue = new LinkedBlockingQueue<>(100);
			ExecutorService executor = Executors.newFixedThreadPool(2);
			Future<?> producer = executor.submit(produceRecords(document, conv, newQueue));
			try {
				// The consumer is awaited first. After it has read the end record, producer.get()
				// waits until the producer has also set testers and reportCreator, so both are
				// visible when this method returns.
				executor.submit(consumeRecords( newQueue )).get();
				producer.get();
			} catch (InterruptedException e) {
				logger.error("interrupted while consuming records", e); 
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				logger.error("unable to execute task consuming records", e);
				// The task's own exception is unwrapped, so callers see the consumer's message,
				// such as an unknown item name, instead of the executor wrapper.
				throw new MtaException(e.getCause().getMessage(), e.getCause());
			} finally {
				// If the consumer fails first, shutdownNow interrupts a producer still blocked on
				// put, so no thread is left waiting on a full queue.
				executor.shutdownNow();
			}
		}
		
		// Only themes, test case sets, test cases, interactions and visible steps raise the count,
		// so a file holding nothing else fails here.
		if ( recordCount == 0) {
			handleNoRecordsError();
		}
		return true;
	}

	private Runnable produceRecords(Document document, MtaConvert conv, BlockingQueue<ITBXRecord> newQueue) {
		return new Runnable() {
			@Override
			public void run() {
				conv.convertITBData(document, newQueue);
				try {
					// The end record must follow every converted record, because the consumer
					// loops until it sees one.
					newQueue.put(new EOFITBXRecord());
				} catch (InterruptedException e) {
					logger.error("interrupted while sending eof to queue.", e);
					Thread.currentThread().interrupt();
				}
				// These are set only after the end record is queued, so they must be read after
				// producer.get() and not from the consumer.
				testers = conv.getMtaUserObjects();
				reportCreator = conv.getReportCreator();
			}
		};
	}
	
	private Callable<Void> consumeRecords(BlockingQueue<ITBXRecord> newQueue) {
		return new Callable<Void>() {
			@Override
			public Void call() throws MtaException {
				loadITBXFile(newQueue);
				return null;
			}
		};
	}
	
	protected abstract boolean handleTooManyTestCasesWarning(File sourceFile, int testCaseCount);
	
	protected final void handleNoRecordsError() throws MtaException {
		throw new MtaException(bundle.getString("TcDataModel.error4"));
	}
	
	/**
	 * Generate report
	 */
	public void report(File logFile, File sourceFile, StringBuffer reportBuffer) {
		// Create the header
		String relSourcePath = null;
		
		// The source is taken to sit one directory above the log file unless both share a
		// directory. If the canonical paths cannot be built, the "../" form is kept.
		relSourcePath = ".." + File.separator + sourceFile.getName();

		try {
			if (logFile.getCanonicalFile().getParentFile().equals(sourceFile.getCanonicalFile().getParentFile())) {
				relSourcePath = sourceFile.getName();
			}
		} catch( IOException e ) {
			logger.debug("could not build canonical path", e);
		}
		
		reportBuffer.append("<itb-import-report source=\"" + relSourcePath + "\" update-references-list=\"true\">\r\n");

		// Now process all children
		Iterable<RenveliaTreeNode> children = root.getReportableChildren();
		for (RenveliaTreeNode child : children) {
			child.report(logFile, reportBuffer, 1);
		}

		// Report footer
		reportBuffer.append("</itb-import-report>\r\n");
	}

	public List<MtaUserObject> getTesters() {
		return testers;
	}

	public MtaUserObject getReportCreator() {
		return reportCreator;
	}
	
	private ITBXRecord next() {
		try {
			return queue.take();
		} catch (InterruptedException e) {
			logger.error("interrupted while retrieving next itbx record, stopping...", e);
			Thread.currentThread().interrupt();
			// Returning an end record on interrupt ends every reading loop, because each one stops
			// on the first end record it sees.
			return new EOFITBXRecord();
		}
	}
	
	private static boolean isNotEOF(ITBXRecord record) {
		return !(record instanceof EOFITBXRecord);
	}
	
	/**
	 * load data from the record queue
	 * @param newQueue the queue delivering the records
	 * @return true
	 */
	private boolean loadITBXFile(BlockingQueue<ITBXRecord> newQueue) throws MtaException {
		// create the root node
		ITBXRecord record = null;
		
		// The queue is kept in a field because next() reads from it in every insert method.
		queue = newQueue;
		root = new RenveliaTreeNode(bundle.getString("TcDataModel.currentView"));
		if (queue == null) {
			throw new MtaException(bundle.getString("TcDataModel.error"));
		}

		root.removeAllChildren();
		recordCount = 0;

		// get the first records
		record = next();
		while (isNotEOF(record) ) {
			final String itemName = record.getString("ITEM");
			if (itemName.equals("test-theme")||itemName.equals("test-theme-filtered")) {
				// Each insert method returns the first record it did not consume, so the loop
				// continues with that record instead of calling next().
				record = insertTheme(root, record, 0);
			} else if (itemName.equals("test-case")) {
				record = insertTestCasesSet(root, record);
			} else {
				// A blank ITEM gets its own message, and any other unknown item is reported by
				// name.
				if (itemName.trim().length() > 0) {
					String msg = MessageFormat.format(bundle.getString("TcDataModel.error1"), itemName);
					throw new MtaException(msg);
				} else {
					throw new MtaException(bundle.getString("TcDataModel.error2"));
				}
			}
		} 
		return true;
	}
	
	/**
	 * Method insertTheme.
	 * @param rootNode The root node
	 * @param inRecord The first record
	 * @param ttLevel The level of nested themes
	 * @return The last record that is not part of the test theme.
	 */
	ITBXRecord insertTheme(RenveliaTreeNode rootNode, ITBXRecord inRecord, int ttLevel) {
		// Preparations
		RenveliaTreeNode passNode = rootNode;
		// Top-level themes get a null parent, and nested themes get their enclosing theme.
		if (rootNode == root) {
			// At the highest theme level, a NULL is passed to the theme object.
			passNode = null; 
		}
		
		// Create the theme object
		ITBXRecord record = inRecord;
		recordCount++;
		TestTheme theme = new TestTheme(record.getString("NUMBERING") + " " + record.getString("NAME"),
				new MtaItemString().convertFromTsv(record.getString("DESCRIPTION")), record, passNode);
		theme.setToolTipText(bundle.getString("TcDataModel.TestTheme") + ": " + (record.getString("SIGNATURE")));
		rootNode.add(theme);

		// Now read the child nodes
		record = next();
		while ( isNotEOF(record) ) {
			final String itemName = record.getString("ITEM");
			
			if (itemName.equals("test-case")) {
				// A test case whose LEVEL is not deeper than this theme belongs to an enclosing
				// theme, so it is returned unconsumed to the caller.
				if (new Integer(record.getString("LEVEL")).intValue() <= ttLevel) {
					break;
				}
				record = insertTestCasesSet(theme, record);
			} else if ( itemName.equals("test-theme") || itemName.equals("test-theme-filtered")) {
				// If the test theme is at the same level as the current theme, we return
				if (new Integer(record.getString("LEVEL")).intValue() <= ttLevel) {
					break;
				}
				// Nested themes go one level deeper. Under a theme at ttLevel 0, a theme with
				// LEVEL 1 is inserted as its child at ttLevel 1, and a later theme with LEVEL 0
				// ends both.
				record = insertTheme(theme, record, ttLevel + 1);
			} else {
				// Records of other kinds are skipped without creating nodes.
				record = next();
			}
		} // End while
		return record;
	}

	/**
	 * Method insertTestCasesSet.
	 * @param theme The parent node
	 * @param inRecord The first record
	 * @return The next record that is not part of the test case set.
	 */
	ITBXRecord insertTestCasesSet(RenveliaTreeNode theme, ITBXRecord inRecord) {
		// Create the tree node for the test case set
		ITBXRecord record = inRecord;
		recordCount++;
		TestCasesSet tcSet = new TestCasesSet(record.getString("NUMBERING") + " " + record.getString("NAME"), theme, record);
		tcSet.setToolTipText(bundle.getString("TcDataModel.TestCaseSet") + ": " + (record.getString("SIGNATURE")));
		theme.add(tcSet);

		// Now get the test cases and the conditions
		record = next();
		while (isNotEOF(record) ) {
			final String itemName = record.getString("ITEM");
			
			// A test case or theme record starts a new sibling or parent and ends this set.
			if (itemName.equals("test-case")) { 
				break; 
			} else if ( itemName.equals("test-theme") || itemName.equals("test-theme-filtered")) { 
				break; 
			} else if ( itemName.equals("parametercombination")) {
				record = insertTestCase(tcSet, record);
			} else {
				record = next();
			}
		}
		return record;
	}

	/**
	 * Method insertTestCase. 
	 * @param tcSet The parent test case set
	 * @param inRecord The first record
	 * @return The next record that is not part of the test case.
	 */
	ITBXRecord insertTestCase(TestCasesSet tcSet, ITBXRecord inRecord) {
		// Create the tree node for the test case
		ITBXRecord record  = inRecord;
		recordCount++;
		String testCaseLabel = record.getString("NUMBERING") + ". " + bundle.getString("TcDataModel.TestCase");
		TestCase tc = new TestCase(testCaseLabel, tcSet, record);
		// The test case starts with copies of the set's current conditions.
		setTestCaseConditions(tc, tcSet);
		tc.setToolTipText(testCaseLabel);
		tcSet.add(tc);

		// Now get the interactions
		record = next();
		while (isNotEOF(record) ) {
			final String itemName = record.getString("ITEM");
			
			// The next parameter combination starts a new test case, so its record is returned
			// unconsumed.
			if ( itemName.equals("parametercombination")) { 
				break; 
			} else if ( itemName.equals("parameter") ) {
				tc.addParameter(record.getString("NAME"), record.getValue(), record.getType(), 
						record.getEC(), record.getReps(), record.getString("PARAM_LOOPED"), record.getString("PARENT_NAME"),
						Parameter.UseType.fromSerial(record.getUseType()), record.getString("UID"));
				record = next();
			} else if ( itemName.equals("error-id")) {
				// The value -1 marks an unknown creation date when CREATED is missing or empty.
				long created = -1L;
				if ( (record.getString("CREATED") != null) && (!record.getString("CREATED").equals("")) ) {
					created = Long.parseLong(record.getString("CREATED"));
				} 
				addErrorReference(created, record, tc);
				record = next();
			} else if (itemName.equals("test-case")) {
				break;
			} else if ( itemName.equals("test-theme") || itemName.equals("test-theme-filtered")) { 
				break; 
			} else if ( itemName.equals("step")) {
				record = insertInteractions(tc, record);
			} else if ( itemName.equals("metawordCall")) {
				// An interaction outside any step is attached directly to the test case.
				record = insertInteraction(null, tc, record);
			} else {
				record = next();
			}
		}
		return record;
	}

	/**
	 * Reads the steps, interactions and conditions of a test case.
	 * @param tc the test case
	 * @param inRecord the first record
	 * @return the next record that is not part of the test case's steps
	 */
	ITBXRecord  insertInteractions(TestCase tc, ITBXRecord inRecord) {
		ITBXRecord record = inRecord;
		// The LEVEL of the opening step record is the baseline, and that record creates no node
		// here.
		int level = new Integer(record.getString("LEVEL")).intValue();

		Vector<Condition> stepPreCond = new Vector<Condition>();
		Vector<Condition> stepPostCond = new Vector<Condition>();

		record = next();
		while (isNotEOF(record) ) {
			final String itemName = record.getString("ITEM");
			if (itemName.equals("step")) {
				// Nested steps must be strictly deeper than the baseline, while interactions may
				// sit at the same level.
				if (new Integer(record.getString("LEVEL")).intValue() > level) {
					record = insertInteractionStep(null, tc, record);
				} else {
					break;
				}
			} else if (itemName.equals("metawordCall")) {
				if (new Integer(record.getString("LEVEL")).intValue() >= level) {
					record = insertInteraction(null, tc, record);
				} else {
					break;
				}
			} else if (itemName.equals("precondition")) {
				// Preconditions go to the test case directly and are also collected.
				// Postconditions are only collected.
				tc.addPreConditions(record.getString("PATH"), record.getString("NAME"),
						(String) record.getValue(), record.getString("DESCRIPTION"));
				stepPreCond.add(new Condition(record.getString("PATH"), record.getString("NAME"), (String) record.getValue(), record.getString("DESCRIPTION")));
				record = next();
			} else if (itemName.equals("postcondition")) {
				stepPostCond.add(new Condition(record.getString("PATH"), record.getString("NAME"), (String) record.getValue(), record.getString("DESCRIPTION")));
				record = next();
			} else if ( itemName.equals("parameter")) {
				tc.addParameter(record.getString("NAME"), record.getValue(), record.getType(), 
						record.getEC(), record.getReps(), record.getString("PARAM_LOOPED"), record.getString("PARENT_NAME"), Parameter.UseType.fromSerial(record.getUseType()), record.getString("UID"));
				record = next();
			} else if ( itemName.equals("error-id")) {
				long created = -1L;
				if ( (record.getString("CREATED") != null) && (!record.getString("CREATED").equals("")) ) {
					created = Long.parseLong(record.getString("CREATED"));
				} 
				addErrorReference(created, record, tc);
				record = next();
			} else if (itemName.equals("reference")) {
				LinkedHashSet<ReferencesWithType> specRefs = (LinkedHashSet<ReferencesWithType>) record.getRefsSet("SPEC_REFERENCES");
				Iterator<ReferencesWithType> iter = specRefs.iterator();
				while (iter.hasNext()) {
					tc.addSpecReferences( iter.next() );
				}
				record = next();
			} else {
				// Unlike the other readers, this one ends the section on any unexpected item
				// instead of skipping it.
				break;
			}
		}

		TestCasesSet tcSet = tc.getTestCasesSet();
		if (tcSet != null) {
			// Copy the collected step conditions to the test case set and from there to the test case
			Vector<Condition> cond = new Vector<Condition>(stepPreCond.size());
			for (int i = 0; i < stepPreCond.size(); i++) {
				cond.add(stepPreCond.get(i).clone());
			}
			tcSet.setPreConditions(cond);

			Vector<Condition> postCond = new Vector<Condition>(stepPostCond.size());
			for (int i = 0; i < stepPostCond.size(); i++) {
				postCond.add(stepPostCond.get(i).clone());
			}
			tcSet.setPostConditions(postCond);

			// The test case got the set's conditions when it was created, and this copies the
			// updated ones to it again.
			setTestCaseConditions(tc, tcSet);
		}
		return record; 
	}

	/**
	 * insert an interaction into tree
	 * @param iStep the corresponding parent interaction step
	 * @param tc the corresponding test case object
	 * @param inRecord the first record
	 * @return the next record that is not part of the interaction
	 */
	ITBXRecord insertInteraction(InteractionStep iStep, TestCase tc,  ITBXRecord inRecord) {
		// Create a tree node for the interaction
		ITBXRecord record = inRecord;
		recordCount++;
		Interaction inter = new Interaction(record.getString("NAME"), iStep, tc, record);
		tc.addInteraction(inter);
		
		// register at the parent node
		String toolTip = bundle.getString("TcDataModel.Interaction") + ": " + (record.getString("SIGNATURE"));
		if (iStep == null) {
			tc.add(inter);  // register at the test case
		} else {
			iStep.add(inter); // register at the InteractionStep
		}

		// read the interaction's properties
		String params = "";
		
		record = next();
		while (isNotEOF(record) ) {
			final String itemName = record.getString("ITEM");
			
			if ( itemName.equals("metawordCall")) {
				break; 
			} else if ( itemName.equals("parameter") ) {
				// add the parameter
				if (params.length() > 0) {
					// Parameter names are joined with commas for the tool tip, for example "user,
					// pw".
					params += ", ";
				}
				inter.addParameter(record.getString("NAME"), record.getValue(), record.getType(), 
						record.getEC(), record.getReps(), record.getString("PARAM_LOOPED"), record.getString("PARENT_NAME"), Parameter.UseType.fromSerial(record.getUseType()), record.getString("UID"));
				params += record.getString("NAME");
			} else if ( itemName.equals("precondition")) {
				inter.addPreConditions(record.getString("PATH"), record.getString("NAME"), (String) record.getValue(), record.getString("DESCRIPTION"));
			} else if ( itemName.equals("postcondition")) {
				inter.addPostConditions(record.getString("PATH"), record.getString("NAME"), (String) record.getValue(), record.getString("DESCRIPTION"));
			} else if ( itemName.equals("error-id")) {
				long created = -1L;
				if ( (record.getString("CREATED") != null) && (!record.getString("CREATED").equals("")) ) {
					created = Long.parseLong(record.getString("CREATED"));
				} 
				addErrorReference(created, record, inter);
			} else if ( itemName. equals("reference")) {
				LinkedHashSet<ReferencesWithType> specRefs = (LinkedHashSet<ReferencesWithType>) record.getRefsSet("SPEC_REFERENCES");
				Iterator<ReferencesWithType> iter = specRefs.iterator();
				while (iter.hasNext()) {
					inter.addSpecReferences( iter.next() );
				}
			} else {
				// Any other item, including a step, ends the interaction without being consumed.
				break;
			}
			// Only records handled above are consumed here.
			record = next();
		}
		
		updateInteractionToolTip(toolTip, params, inter);
		return record;
	}

	/**
	 * Reads an interaction step with its sub-steps, interactions and conditions.
	 * @param iStep the parent interaction step or null
	 * @param tc the corresponding test case object
	 * @param inRecord the first record
	 * @return the next record that is not part of the interaction step
	 */
	ITBXRecord insertInteractionStep(InteractionStep iStep, TestCase tc, ITBXRecord inRecord) {
		final ITBXRecord record = inRecord;
		
		final int level = new Integer(record.getString("LEVEL")).intValue();
		// The count is saved so a step that ends up without child nodes can be uncounted.
		int actNodesCount = recordCount;

		// insert the interaction steps in the current test case
		recordCount++;
		InteractionStep step = new InteractionStep(record.getString("NAME"), iStep, tc, record);
		// The step is registered with the test case even when it is not added to the tree.
		tc.addInteractionStep(step);
		step.setToolTipText(bundle.getString("TcDataModel.Interaction") + ": " + (record.getString("SIGNATURE")));

		// read the subitems of the interaction step
		ITBXRecord subRecord = next();
		while (isNotEOF(subRecord) ) {
			final String itemName = subRecord.getString("ITEM");
			
			if (itemName.equals("step")) {
				if (new Integer(subRecord.getString("LEVEL")).intValue() > level) {
					subRecord = insertInteractionStep(step, tc, subRecord);
				} else {
					break;
				}
			} else if (itemName.equals("metawordCall") ) {
				// The same level rule as in insertInteractions applies: sub-steps must be deeper,
				// and interactions may share the step's level.
				if (new Integer(subRecord.getString("LEVEL")).intValue() >= level) {
					subRecord = insertInteraction(step, tc, subRecord);
				} else {
					break;
				}
			} else if (itemName.equals("precondition")) {
				step.addPreConditions(subRecord.getString("PATH"), subRecord.getString("NAME"), (String) subRecord.getValue(), subRecord.getString("DESCRIPTION"));
				subRecord = next();
			} else if (itemName.equals("postcondition")) {
				step.addPostConditions(subRecord.getString("PATH"), subRecord.getString("NAME"), (String) subRecord.getValue(), subRecord.getString("DESCRIPTION"));
				subRecord = next();
			} else if ( itemName.equals("parameter")) {
				step.addParameter(subRecord.getString("NAME"), subRecord.getValue(), subRecord.getType(), 
						subRecord.getEC(), subRecord.getReps(), subRecord.getString("PARAM_LOOPED"), subRecord.getString("PARENT_NAME"), Parameter.UseType.fromSerial(subRecord.getUseType()), subRecord.getString("UID"));
				subRecord = next();
			} else if ( itemName.equals("error-id")) {
				long created = -1L;
				if ( (subRecord.getString("CREATED") != null) && (!subRecord.getString("CREATED").equals("")) ) {
					created = Long.parseLong(subRecord.getString("CREATED"));
				} 
				addErrorReference(created, subRecord, step);
				subRecord = next();
			} else if ( itemName.equals("reference") ) {
				LinkedHashSet<ReferencesWithType> specRefs = (LinkedHashSet<ReferencesWithType>) subRecord.getRefsSet("SPEC_REFERENCES");
				Iterator<ReferencesWithType> iter = specRefs.iterator();
				while (iter.hasNext()) {
					step.addSpecReferences( iter.next() );
				}
				subRecord = next();
			} else {
				break;
			}
		}

		if (step.getChildCount() > 0) {
			// if this step has children, insert it into the tree,
			if (iStep == null) {
				tc.add(step);
			} else {
				iStep.add(step);
			}
		} else { // Schritte ohne Unterschritte sind nicht sichtbar
			// A step without child nodes has had no interaction or visible sub-step counted, so
			// restoring the snapshot undoes only its own increment and it does not count toward
			// the no-records check.
			recordCount = actNodesCount;
		}

		// pool the interaction step's conditions with the test case set 
		TestCasesSet tcSet = (TestCasesSet) step.getTestCasesSet();
		if (tcSet != null) {
			// Copy the step conditions to the test case set and from there to the test case
			Vector<Condition> stepCond = step.getPreConditions();
			Vector<Condition> cond = new Vector<Condition>(stepCond.size());
			for (int i = 0; i < stepCond.size(); i++) {
				cond.add(stepCond.get(i).clone());
			}
			tcSet.setPreConditions(cond);

			stepCond = step.getPostConditions();
			cond = new Vector<Condition>(stepCond.size());
			for (int i = 0; i < stepCond.size(); i++) {
				cond.add(stepCond.get(i).clone());
			}
			tcSet.setPostConditions(cond);

			setTestCaseConditions(tc, tcSet);
		}	
		return subRecord;
	}

	/**
	 * Reads the following pre- and postconditions and adds them to the test case set.
	 * @param tc the test case set
	 * @param inRecord the current record
	 * @return the next record that is not a condition
	 */
	ITBXRecord setTestCasesSetConditions(TestCasesSet tc, ITBXRecord inRecord) {
		// Add the preconditions
		ITBXRecord record = inRecord;
		// The incoming record is skipped, and only the conditions directly following it are read.
		record = next();
		while (isNotEOF(record) ) {
			final String itemName = record.getString("ITEM");
			if (itemName.equals("precondition")) {
				tc.addPreConditions(record.getString("PATH"), record.getString("NAME"),
						(String) record.getValue(), record.getString("DESCRIPTION"));
				record = next();
			} else if (itemName.equals("postcondition")) {
				tc.addPostConditions(record.getString("PATH"), record.getString("NAME"),
						(String) record.getValue(), record.getString("DESCRIPTION"));
				record = next();
			} else {
				break;
			}
		}
		return record; 
	}

	/**
	 * copy the test case set conditions to a test case
	 * @param tc the test case
	 * @param tcSet the test case set
	 */
	private static void setTestCaseConditions(TestCase tc, TestCasesSet tcSet) {
		// generate separate objects!!
		Vector<Condition> cond = tcSet.getPreConditions();
		// New Condition objects are created so that later changes on the test case do not alter
		// the set's conditions, and the other way round.
		Vector<Condition> preConds = new Vector<Condition>(cond.size());

		for (int i = 0; i < cond.size(); i++) {
			Condition c = cond.get(i);
			preConds.add(new Condition(c.getPath(), c.getName(), c.getValue(), c.getDescription()));
		}

		// the test case set's pre and the postconditions are copied to the test case
		tc.setPreConditions(preConds);

		cond = tcSet.getPostConditions();
		Vector<Condition> postConds = new Vector<Condition>(cond.size());

		for (int i = 0; i < cond.size(); i++) {
			Condition c = cond.get(i);
			postConds.add(new Condition(c.getPath(), c.getName(), c.getValue(), c.getDescription()));
		}
		tc.setPostConditions(postConds);
	}
	
	/**
	 * Add an error reference to a certain node.
	 * @param created the date, the error was entered to the system (if known)
	 * @param record The corresponding record
	 * @param node The corresponding node
	 */
	private static void addErrorReference(long created, ITBXRecord record, RenveliaTreeNode node) {
		ErrorReferenceValue error = new ErrorReferenceValue(created,  
				record.getString("ID"), record.getString("REMARKS"), record.getString("NAME"), record.getString("STATUS"),
				record.getString("PRIORITY"), record.getString("CLASSIFICATION"), record.getString("DESCRIPTION"), 
				record.getString("VERSION"), record.getDefectUdfs(), record.getDefectReferences());
		// The node stores the value returned by ErrorRefValueManagement.
		node.addErrorReference(ErrorRefValueManagement.getInstance().addErrorRefFromScript(error, node, true, true ) );
	}

	private static void updateInteractionToolTip(String baseToolTip, String params, Interaction inter) {
		// Insert the parameters in between the parentheses of the tool tip
		if (baseToolTip.contains("(") && (baseToolTip.indexOf(")") > baseToolTip.indexOf("("))) {
			String first = baseToolTip.substring(0, baseToolTip.indexOf("(") + 1);
			String last = baseToolTip.substring(baseToolTip.indexOf(")"));
			inter.setToolTipText(first + params + last);
		}
		else {
			// Without a parenthesis pair the collected parameter names are not shown.
			inter.setToolTipText(baseToolTip);
		}
	}
	
}
