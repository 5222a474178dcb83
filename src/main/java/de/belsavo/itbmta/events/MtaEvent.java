package de.belsavo.itbmta.events;

import java.util.EventObject;

/**
 * An event of the ITB-MTA event bus ({@link MtaEventHandler}). It carries a source object (a tree node, a file,
 * a String, or "" when there is none) and can be consumed, which stops its delivery to further listeners.
 */
public class MtaEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private boolean consumed = false;

	/**
	 * An event without a source (the source is "").
	 */
	public MtaEvent() {
		this("");
	}

	public MtaEvent(Object source) {
		super(source);
	}

	/**
	 * Marks the event as handled: the listeners registered after the current one do not receive it.
	 */
	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}
