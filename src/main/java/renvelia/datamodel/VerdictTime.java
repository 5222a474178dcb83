package renvelia.datamodel;

import org.apache.log4j.Logger;

/**
 * The time stamp of a verdict. In the protocol (<code>&lt;verdict time="..."&gt;</code>) it is written as the
 * epoch milliseconds in decimal; "" means no time.
 */
public
class VerdictTime
{
	private static final Logger LOGGER = Logger.getLogger(VerdictTime.class);

	private final
	String text;

	private final
	long timeMillis;

	private final
	boolean newVerdictTime;

	/**
	 * A time stamp of now, created in this session.
	 */
	public
	VerdictTime()
	{
		this.timeMillis = System.currentTimeMillis();
		this.text = Long.toString(timeMillis);
		this.newVerdictTime = true;
	}

	/**
	 * A time stamp read from a protocol.
	 * @param protocolTime the epoch milliseconds as a decimal string, "" (or null) for no time
	 */
	public
	VerdictTime(String protocolTime)
	{
		this.text = protocolTime == null ? "" : protocolTime.trim();
		long millis = 0;
		if (text.length() > 0) {
			try {
				millis = Long.parseLong(text);
			} catch (NumberFormatException e) {
				LOGGER.warn("Invalid verdict time \"" + text + "\"");
			}
		}
		this.timeMillis = millis;
		this.newVerdictTime = false;
	}

	/**
	 * @return the epoch milliseconds, 0 if there is no time
	 */
	public
	long getTimeMillis()
	{
		return timeMillis;
	}

	/**
	 * @return true if the time was created in this session rather than loaded from a protocol
	 */
	public
	boolean isNewVerdictTime()
	{
		return newVerdictTime;
	}

	/**
	 * @return the protocol form: the epoch milliseconds, or "" for no time
	 */
	@Override
	public
	String toString()
	{
		return text;
	}
}
