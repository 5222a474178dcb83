package de.belsavo.itbmta.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The static, synchronous event bus of ITB-MTA. Events are delivered on the caller's thread to the listeners in
 * the order of their registration; a listener that consumes an event stops its delivery to the later ones.
 */
public final class MtaEventHandler {

	/** Calls one callback of a listener. */
	private interface Callback {
		void call(MtaAdapter listener, MtaEvent e);
	}

	private static final List<MtaAdapter> listeners = new ArrayList<MtaAdapter>();

	private MtaEventHandler() {
	}

	public static synchronized void addListener(MtaAdapter listener) {
		listeners.add(listener);
	}

	private static void fire(MtaEvent e, Callback callback) {
		final MtaAdapter[] current;
		synchronized (MtaEventHandler.class) {
			current = listeners.toArray(new MtaAdapter[listeners.size()]);
		}
		for (MtaAdapter listener : current) {
			if (e.isConsumed()) {
				return;
			}
			callback.call(listener, e);
		}
	}

	public static void fireItemSelected(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.itemSelected(ev);
			}
		});
	}

	public static void fireItemReSelect(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.itemReSelect(ev);
			}
		});
	}

	public static void fireItemModified(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.itemModified(ev);
			}
		});
	}

	/**
	 * Asks the listeners to load a file; the source must be the {@link java.io.File}.
	 */
	public static void fireNewFileLoaded(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.newFileLoaded(ev);
			}
		});
	}

	public static void fireNoFileLoaded(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.noFileLoaded(ev);
			}
		});
	}

	/**
	 * A display setting changed; the source is a String (e.g. "WrapLines") and must not be null.
	 */
	public static void fireRedisplay(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.redisplay(ev);
			}
		});
	}

	/**
	 * The node labels changed; delivered to {@link MtaAdapter#labelChanged(MtaEvent)}, which relabels the tree
	 * through showLabelChanged unless overridden.
	 */
	public static void fireLabelChanged(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.labelChanged(ev);
			}
		});
	}

	public static void fireShowLabelChanged(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.showLabelChanged(ev);
			}
		});
	}

	public static void fireGenerateReport(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.generateReport(ev);
			}
		});
	}

	public static void fireSetFocusOnErrorId(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.setFocusOnErrorId(ev);
			}
		});
	}

	public static void fireSelectNext(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.selectNext(ev);
			}
		});
	}

	public static void fireSelectNextOnLevel(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.selectNextOnLevel(ev);
			}
		});
	}

	public static void fireSelectNextTestCaseSet(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.selectNextTestCaseSet(ev);
			}
		});
	}

	public static void fireSelectNextTestCase(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.selectNextTestCase(ev);
			}
		});
	}

	public static void fireOnChangedPreconditionValue(MtaEvent e) {
		fire(e, new Callback() {
			public void call(MtaAdapter l, MtaEvent ev) {
				l.onChangedPreconditionValue(ev);
			}
		});
	}
}
