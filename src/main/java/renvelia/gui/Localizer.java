package renvelia.gui;

import java.awt.event.KeyEvent;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Looks up the localized texts of Renvelia, one resource bundle per {@link Scope}, for the default locale.
 * The bundles are loaded at first use. A menu key's mnemonic is stored as <code>&lt;key&gt;.mnemonic=&lt;letter&gt;</code>.
 */
public final
class Localizer
{
	private static final Logger LOGGER = Logger.getLogger(Localizer.class);

	private static final String MNEMONIC_SUFFIX = ".mnemonic";

	/**
	 * The text areas, each with its own bundle.
	 */
	public
	enum Scope
	{
		/** The legacy ITB-MTA texts */
		OLD("de.belsavo.itbmta.app.Bundle"),
		/** The main window */
		MAIN("renvelia.gui.Main"),
		/** The detail windows */
		DETAILS("renvelia.gui.Details"),
		/** Names of data items */
		DATA("renvelia.gui.Data");

		private final String bundleName;

		private
		Scope(String bundleName)
		{
			this.bundleName = bundleName;
		}
	}

	private static final
	Map<Scope, ResourceBundle> bundles = new EnumMap<Scope, ResourceBundle>(Scope.class);

	private
	Localizer()
	{
	}

	/**
	 * @return the bundle of the scope, null if it cannot be loaded
	 */
	private static synchronized
	ResourceBundle bundle(Scope scope)
	{
		if (!bundles.containsKey(scope)) {
			ResourceBundle bundle = null;
			try {
				bundle = ResourceBundle.getBundle(scope.bundleName, Locale.getDefault());
			} catch (MissingResourceException e) {
				LOGGER.error("Resource bundle " + scope.bundleName + " not found", e);
			}
			bundles.put(scope, bundle);
		}
		return bundles.get(scope);
	}

	/**
	 * @return the localized text of the key, or the key itself if the scope has no such key
	 */
	public static
	String i18n(Scope scope, String key)
	{
		if (!containsKey(scope, key)) {
			LOGGER.warn("Missing text " + scope + ": " + key);
			return key;
		}
		return bundle(scope).getString(key);
	}

	public static
	boolean containsKey(Scope scope, String key)
	{
		final ResourceBundle bundle = bundle(scope);
		return bundle != null && key != null && bundle.containsKey(key);
	}

	/**
	 * @return true if the scope holds a mnemonic for the key (entry <code>&lt;key&gt;.mnemonic</code>)
	 */
	public static
	boolean containsMnemonic(Scope scope, String key)
	{
		return containsKey(scope, key + MNEMONIC_SUFFIX)
				&& bundle(scope).getString(key + MNEMONIC_SUFFIX).trim().length() > 0;
	}

	/**
	 * @return the key code (a KeyEvent VK_ constant) of the key's mnemonic letter, KeyEvent.VK_UNDEFINED if none
	 */
	public static
	int getMnemonic(Scope scope, String key)
	{
		if (!containsMnemonic(scope, key)) {
			return KeyEvent.VK_UNDEFINED;
		}
		final char letter = Character.toUpperCase(bundle(scope).getString(key + MNEMONIC_SUFFIX).trim().charAt(0));
		return KeyEvent.getExtendedKeyCodeForChar(letter);
	}
}
