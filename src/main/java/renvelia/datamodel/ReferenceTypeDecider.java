package renvelia.datamodel;

import java.util.regex.Pattern;

/**
 * Classifies a reference string that comes without an explicit type (older files): a URL is a hyperlink, an
 * absolute file path is a file reference, anything else is an attachment (a path relative to the workspace).
 */
public final
class ReferenceTypeDecider
{
	/** a URL scheme followed by "://", or mailto:, or a host starting with www. */
	private static final
	Pattern HYPERLINK = Pattern.compile("(?i)^\\s*([a-z][a-z0-9+.-]+://|mailto:|www\\.).*", Pattern.DOTALL);

	/** a Unix or UNC path, or a path with a drive letter */
	private static final
	Pattern FILE_PATH = Pattern.compile("^\\s*(/|\\\\\\\\|[a-zA-Z]:[\\\\/]).*", Pattern.DOTALL);

	private
	ReferenceTypeDecider()
	{
	}

	/**
	 * @param reference the reference, may be null
	 * @return HYPERLINK for a URL, REFERENCE for an absolute file path, ATTACHMENT otherwise
	 */
	public static
	ReferencesWithType.ReferencesType guessTypeOf(String reference)
	{
		if (isHyperlink(reference)) {
			return ReferencesWithType.ReferencesType.HYPERLINK;
		} else if (isFileReference(reference)) {
			return ReferencesWithType.ReferencesType.REFERENCE;
		}
		return ReferencesWithType.ReferencesType.ATTACHMENT;
	}

	/**
	 * @param reference the reference, may be null
	 * @return whether it is a URL
	 */
	public static
	boolean isHyperlink(String reference)
	{
		return reference != null && HYPERLINK.matcher(reference).matches();
	}

	/**
	 * @param reference the reference, may be null
	 * @return whether it is an absolute file path (not a URL)
	 */
	public static
	boolean isFileReference(String reference)
	{
		return reference != null && !isHyperlink(reference) && FILE_PATH.matcher(reference).matches();
	}
}
