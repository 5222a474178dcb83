package renvelia.datamodel;

import java.awt.Component;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;

import org.apache.log4j.Logger;

/**
 * Connects components to the pages of the Renvelia help set (JavaHelp) and shows them.
 */
public final
class JavahelpHelper
{
	private static final Logger LOGGER = Logger.getLogger(JavahelpHelper.class);

	/** The help set on the class path */
	private static final String HELPSET_RESOURCE = "renvelia/help/renvelia.hs";

	/** Help id of the start page (the help set's home id) */
	private static final String DEFAULT_HELP_ID = "index.htm";

	private static
	HelpSet helpSet = null;

	private static
	HelpBroker helpBroker = null;

	private
	JavahelpHelper()
	{
	}

	/**
	 * Attaches a help page to the component (and to its children that have none of their own).
	 */
	public static
	void setHelpIDString(Component component, String helpId)
	{
		CSH.setHelpIDString(component, helpId);
	}

	/**
	 * Attaches the start page of the help to the component.
	 */
	public static
	void setDefaultHelpIDString(Component component)
	{
		setHelpIDString(component, DEFAULT_HELP_ID);
	}

	/**
	 * Shows the help window with the page of the given component (the help id found on it or its parents),
	 * or with the start page if it has none.
	 * 
	 * @param source a component, or anything else for the start page
	 * @return false if the help set cannot be loaded
	 */
	public static
	boolean showHelpFor(Object source)
	{
		final HelpBroker broker = getHelpBroker();
		if(broker == null)
			return false;

		String helpId = (source instanceof Component) ? CSH.getHelpIDString((Component) source) : null;
		if(helpId == null || !helpSet.getCombinedMap().isValidID(helpId, helpSet))
			helpId = DEFAULT_HELP_ID;
		broker.setCurrentID(helpId);
		broker.setDisplayed(true);
		return true;
	}

	/**
	 * Context help: the user clicks on a component, then its help page is shown.
	 * 
	 * @return false if the help set cannot be loaded
	 */
	public static
	boolean startContextHelp()
	{
		if(getHelpBroker() == null)
			return false;

		final Object target = CSH.trackCSEvents();
		return target == null || showHelpFor(target);
	}

	private static synchronized
	HelpBroker getHelpBroker()
	{
		if(helpBroker == null) {
			final ClassLoader loader = JavahelpHelper.class.getClassLoader();
			final URL url = HelpSet.findHelpSet(loader, HELPSET_RESOURCE);
			if(url == null) {
				LOGGER.error("Help set not found: " + HELPSET_RESOURCE);
				return null;
			}
			try {
				helpSet = new HelpSet(loader, url);
				helpBroker = helpSet.createHelpBroker();
			} catch (HelpSetException e) {
				LOGGER.error("Cannot load the help set " + url, e);
				return null;
			}
		}
		return helpBroker;
	}
}
