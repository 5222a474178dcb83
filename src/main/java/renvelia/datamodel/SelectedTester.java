package renvelia.datamodel;

import de.belsavo.itbmta.mtaconvert.MtaUserObject;

/**
 * The tester currently working with Renvelia. It is recorded on a node when a verdict gets a new time.
 */
public final
class SelectedTester
{
	private static
	MtaUserObject tester;

	private
	SelectedTester()
	{
	}

	/**
	 * @return the selected tester; without one, a tester made from the operating system's user name
	 */
	public static synchronized
	MtaUserObject get()
	{
		if (tester == null) {
			final String user = System.getProperty("user.name", "");
			tester = new MtaUserObject(-1L, user, user);
		}
		return tester;
	}
}
