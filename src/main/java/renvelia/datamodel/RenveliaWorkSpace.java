/*
 * Manages a temporary workspace directory that holds a report XML, a main protocol XML, further
 * per-test-case protocol files and attachment and image folders. It is filled either by unzipping
 * an archive or by copying separate XML files. Both init methods first call initDirectories, which
 * creates the workspace on first use and reuses it later, then set the file fields and mark the
 * workspace active as their last step. Every path accessor returns null until an init has
 * succeeded, and again after reset. saveZipFileAs packs the whole workspace back into an archive,
 * and resetAndDeleteFiles removes it from disk.
 */
package renvelia.datamodel;

import de.belsavo.itbmta.exception.MtaException;
import de.belsavo.util.Files;
import de.belsavo.util.Tuple2;
import de.belsavo.util.XMLUtils;
import de.belsavo.util.functional.Option;
import de.belsavo.util.zip.ZipUtils;

import renvelia.gui.Localizer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The RenveliaWorkSpace contains of the unzipped files when opening the renvelia-zip-File in Renvelia.<br>
 * The directory structure looks like this:
 * 
 * <pre>
 * - &lt;workspaceDir&gt;
 * 	+- attachments
 * 	|    +- Scr_01_007.png
 * 	+- image
 *   	 +- IMG_01_007.bmp
 * 	+- protocols
 * 		 +- protocol.xml   	<i>(The main protocol file)</i>
 * 		 +- protocol_...xml <i>(Other Test-Case related protocol files)</i>
 * 	+- report.xml
 * </pre>
 */
public
class RenveliaWorkSpace
{
	/**
	 * Set true only at the end of a successful init and cleared by reset; every path accessor
	 * checks it.
	 */
	private
	boolean active;
	
	/**
	 * Holds the archive given to initWithZipFile, is null after initWithXmlFiles, and becomes the
	 * target of saveZipFileAs.
	 */
	private
	File zipFile;

	private
	File   workSpaceDir;
	
	private
	File   xmlReportFile;

	private
	File mainProtocolFile;
	
	private
	File   attachmentsDir;
	
	private
	File   imagesDir;
	
	private
	File   protocolsDir;

	//-----------------------------------------------------------------------------------------

	public	
	RenveliaWorkSpace()
	{
		active = false;
	}

	public
	void initWithZipFile(File file, boolean ignoreProtocolData) throws MtaException
	{
		// Must run before unzipping, because workSpaceDir is still null on the first load and the
		// extraction target has to exist.
		initDirectories();
		
		final Map<String,String> extractedFilesMap;         
		try {
			// The returned map is keyed by entry name, and its value for report.xml is used as the
			// path of the extracted file.
			extractedFilesMap = ZipUtils.unZipFiles(file, workSpaceDir);
		} catch (IOException e) {
			throw new MtaException("Could not unzip file " + file, e);
		}
				
		if(!extractedFilesMap.containsKey("report.xml"))
			throw new MtaException("Could not find zip entry report.xml");
		xmlReportFile = new File(extractedFilesMap.get("report.xml"));
		// new File("protocols/protocol.xml").getName() is "protocol.xml", so the main protocol is
		// expected at protocolsDir/protocol.xml.
		mainProtocolFile = new File(protocolsDir, new File("protocols/protocol.xml").getName());
			
		if(!isValidXmlReportFile(xmlReportFile))
			throw new MtaException(Localizer.i18n(Localizer.Scope.OLD, "xml.report.invalid")+xmlReportFile);
		
		// Ignoring protocol data wipes the extracted protocols folder and recreates it empty.
		// Without that flag a missing protocol is accepted; only an existing protocol with the
		// wrong root fails.
		if(ignoreProtocolData) {
			Files.deleteDirectory(protocolsDir);
			protocolsDir.mkdirs();
		} else if(mainProtocolFile.exists() && !isValidMainProtocolFile(mainProtocolFile)) {
			throw new MtaException("Invalid Main Protocol File "+mainProtocolFile);
		}

		zipFile = file; // all files extracted, so okay
		active = true;
	}
	
	public
	void initWithXmlFiles(File firstFile, File secondFile) throws MtaException 
	{
		// A single null argument is allowed, because checkXmlFiles works out which file is the
		// report.
		if(firstFile == null && secondFile == null)
			throw new NullPointerException("Should not call method with both parameters as null.");
					
		final Tuple2<File,Option<File>> tuple = checkXmlFiles(firstFile, secondFile);
		
		File reportFile = tuple.first;
		// When no protocol is resolved this stays null, and only the report is copied.
		File protocolFile = tuple.second.isSome() ? tuple.second.some() : null;
		
		// With zipFile null, getDisplayName falls back to mainProtocolFile, which is set below
		// even when no protocol gets copied.
		zipFile = null;
		initDirectories();
		xmlReportFile = new File(workSpaceDir, "report.xml");
		mainProtocolFile = new File(protocolsDir, new File("protocols/protocol.xml").getName());

		try {                                                
			Files.copyFileTo(reportFile, xmlReportFile);
			
			if(protocolFile != null) {
				Files.copyFileTo(protocolFile, mainProtocolFile);

				// Copy other Test-Case referenced protocols
				final File[] files = protocolFile.getParentFile().listFiles();
				// Siblings of the given protocol whose names start with "protocol_" (prefix
				// checked case-insensitively) are copied under the same name. Directories and
				// other files are skipped.
				for(File file : files) {
					
					if(!file.isFile() || !file.getName().toLowerCase().startsWith("protocol_")) 
						continue;
					
					File tcProtocolFile = new File(protocolsDir, file.getName());
					Files.copyFileTo(file, tcProtocolFile);
				}
			}
	   
		} catch (IOException e) {
			throw new MtaException("Could not copy XML Files.", e);
		}
		
		active = true;
	}

	/**
	 * Determines which of the given files is the report file and which the protocol file.
	 * A protocol file given alone has to reference the report file.
	 */	
	private static
	Tuple2<File,Option<File>> checkXmlFiles(File firstFile, File secondFile) throws MtaException
	{
		File reportFile = null;
		File protocolFile = null;
		
		final Option<Element> firstRootElement = XMLUtils.getXmlSourceRootElement(firstFile);
		final Option<Element> secondRootElement = XMLUtils.getXmlSourceRootElement(secondFile);

		// A report root in either argument wins over a protocol root. For example, (protocol,
		// report) takes the second branch, with the report as secondFile and the protocol as
		// firstFile.
		if(firstRootElement.isSome() && firstRootElement.some().getTagName().equals("itb-export-report")) {
			reportFile = firstFile;
			protocolFile = secondFile;
			// A null protocol is allowed here, so a report given alone is accepted.
			if(protocolFile != null && !isValidMainProtocolFile(protocolFile)) {
				throw new MtaException("Invalid Main Protocol File "+protocolFile);
			}
		}
		else if(secondRootElement.isSome() && secondRootElement.some().getTagName().equals("itb-export-report")) {
			reportFile = secondFile;
			protocolFile = firstFile;
			if(protocolFile != null && !isValidMainProtocolFile(protocolFile)) {
				throw new MtaException("Invalid Main Protocol File "+protocolFile);
			}
		}
		else if(firstRootElement.isSome() && firstRootElement.some().getTagName().equals("itb-import-report")) {
			protocolFile = firstFile;
			// In this branch secondFile is not used; the report comes only from the protocol's
			// source attribute.
			Option<File> referencedReportFile = getReferencedXmlReportFile(protocolFile);
			if(referencedReportFile.isNone())
				throw new MtaException("No XML Report File found.");
			reportFile = referencedReportFile.some();
			
			if(!isValidXmlReportFile(reportFile))
				throw new MtaException(Localizer.i18n(Localizer.Scope.OLD, "xml.report.invalid")+reportFile);
		}
		else if(secondRootElement.isSome() && secondRootElement.some().getTagName().equals("itb-import-report")) {
			protocolFile = secondFile;
			Option<File> referencedReportFile = getReferencedXmlReportFile(protocolFile);
			if(referencedReportFile.isNone())
				throw new MtaException("No XML Report File found.");
			reportFile = referencedReportFile.some();

			if(!isValidXmlReportFile(reportFile))
				throw new MtaException(Localizer.i18n(Localizer.Scope.OLD, "xml.report.invalid")+reportFile);
		}
		else {
			// Neither root element is recognised, so the error names the first file.
			throw new MtaException(Localizer.i18n(Localizer.Scope.OLD, "xml.report.invalid")+firstFile);
		}
		
		// Option.maybe turns a null protocol into none.
		return Tuple2.of(reportFile, Option.maybe(protocolFile));
		
	}

	private static
	boolean isValidXmlReportFile(File reportFile)
	{
		// The file counts as a report only when XMLUtils finds a root element for the tag
		// itb-export-report.
		return XMLUtils.getXmlSourceRootElement(reportFile, "itb-export-report").isSome();
	}

	private static
	boolean isValidMainProtocolFile(File protocolFile)
	{
		return XMLUtils.getXmlSourceRootElement(protocolFile, "itb-import-report").isSome();
	}

	private static
	Option<File> getReferencedXmlReportFile(File protocolFile)
	{
		final Option<Element> rootElement = XMLUtils.getXmlSourceRootElement(protocolFile);
		if(rootElement.isNone())
			return Option.none();
		
		final NamedNodeMap attrs = rootElement.some().getAttributes();
		for(int i=0; i < attrs.getLength(); i++) {
			final Attr attr = (Attr) attrs.item(i);
			if(attr.getName().equals("source")) {
				// Only the first attribute named source is used, and the file's existence is not
				// checked here. For example, source "report.xml" next to a protocol in /data/run1
				// resolves to /data/run1/report.xml.
				File file = new File(attr.getValue());
				if(!file.isAbsolute()) {
					// a relative source is resolved against the protocol file's directory
					file = new File(protocolFile.getParent()+File.separator+file.getPath());
				}
				return Option.some(file);
			}
		}
		
		return Option.none();
	}

	
	//--------------------------------------------------------------------------------------------------------

	private static
	File createTempDirectory(String prefix)
	{
		// Temporary workspaces live under user.home/belsavoTestBench/tmp; mkdirs creates that
		// chain so createTempDirectory has a parent directory.
		File tempDir = new File(System.getProperty("user.home") + File.separator + "belsavoTestBench" + File.separator + "tmp");
		
		tempDir.mkdirs();
		return Files.createTempDirectory(prefix, tempDir);
	}

	private
	void initDirectories()
	{
		if(workSpaceDir == null) { // first load creates a new temporary workspace directory
			workSpaceDir = createTempDirectory("renvelia-workspace");
		} else { // reuse the existing workspace directory
			workSpaceDir.mkdirs();
		}

		// The subfolders are created on every init, and mkdirs deletes nothing, so files from an
		// earlier load in a reused workspace remain.
		attachmentsDir = new File(workSpaceDir, "attachments/");
		attachmentsDir.mkdirs();
		
		imagesDir = new File(workSpaceDir, "image/");
		imagesDir.mkdirs();
		
		protocolsDir = new File(workSpaceDir, "protocols/");
		protocolsDir.mkdirs();
	}

	public
	void saveZipFileAs(File newZipFile) throws IOException
	{
		// zipFile is assigned before zipping, so the display name changes even if zipping throws.
		zipFile = newZipFile;
		ZipUtils.zipDirectory(workSpaceDir.getPath(), zipFile.getPath());
	}

	public
	void reset() 
	{
		active = false;
	}

	public
	boolean resetAndDeleteFiles() 
	{
		// When no workspace was ever created, there is nothing to delete and the method reports
		// success.
		if(workSpaceDir == null)
			return true;
		reset();
		// workSpaceDir keeps its path, so a later init recreates the same directory through
		// mkdirs.
		return Files.deleteDirectory(workSpaceDir);
	}

	public
	boolean isActive()
	{
		return active;
	}

	public
	File zipFile()
	{
		// As with every accessor here, null is returned while the workspace is inactive.
		return active ? zipFile : null;
	}

	public
	File workSpaceDir()
	{
		return active ? workSpaceDir : null;
	}

	public
	File xmlReportFile()
	{
		return active ? xmlReportFile : null;
	}

	public
	File mainProtocolFile()
	{
		return active ? mainProtocolFile : null;
	}
	
	public
	File imagesDir()
	{
		return active ? imagesDir : null;
	}
	
	public
	File attachmentsDir()
	{
		return active ? attachmentsDir : null;
	}
	
	public
	File protocolsDir()
	{
		return active ? protocolsDir : null;
	}
	
	public
	String getDisplayName()
	{
		// Unlike the accessors, this ignores active, so it still returns a name after reset.
		return (zipFile != null) ? zipFile.getName() 
		     : (mainProtocolFile != null)? mainProtocolFile.getName() 
		     : (xmlReportFile != null) ? xmlReportFile.getName() 
		     : "";
	}
}
