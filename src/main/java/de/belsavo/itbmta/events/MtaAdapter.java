package de.belsavo.itbmta.events;

/**
 * The listener base class of the ITB-MTA event bus. Every callback does nothing; listeners override the ones
 * they need and register with {@link MtaEventHandler#addListener(MtaAdapter)}.
 */
public class MtaAdapter {

	/** A tree item was selected; the source is the selected node. */
	public void itemSelected(MtaEvent e) {
	}

	/** The selected item changed (e.g. its verdict) and has to be shown again; the source is the node. */
	public void itemReSelect(MtaEvent e) {
	}

	/** A tree node was modified; the source is the node. */
	public void itemModified(MtaEvent e) {
	}

	/** A file is to be loaded; the source is the {@link java.io.File}. */
	public void newFileLoaded(MtaEvent e) {
	}

	/** No file is loaded (closed, or loading failed). */
	public void noFileLoaded(MtaEvent e) {
	}

	/** A display setting changed; the source is a String naming the change. */
	public void redisplay(MtaEvent e) {
	}

	/**
	 * The node labels have changed (e.g. after the protocols were loaded). By default this is handled like
	 * {@link #showLabelChanged(MtaEvent)}, which relabels the tree.
	 */
	public void labelChanged(MtaEvent e) {
		showLabelChanged(e);
	}

	/** The way labels are shown changed; the tree relabels its nodes. */
	public void showLabelChanged(MtaEvent e) {
	}

	/** The report is to be regenerated; the source is the changed node. */
	public void generateReport(MtaEvent e) {
	}

	/** The focus is to be put on the error-ID (defect) input, after a FAIL verdict. */
	public void setFocusOnErrorId(MtaEvent e) {
	}

	public void setFocusOnTree(MtaEvent e) {
	}

	public void selectFirst(MtaEvent e) {
	}

	public void selectLast(MtaEvent e) {
	}

	public void selectNext(MtaEvent e) {
	}

	public void selectNextOnLevel(MtaEvent e) {
	}

	public void selectPrevious(MtaEvent e) {
	}

	public void selectPreviousTheme(MtaEvent e) {
	}

	public void selectNextTheme(MtaEvent e) {
	}

	public void selectPreviousTestCaseSet(MtaEvent e) {
	}

	public void selectNextTestCaseSet(MtaEvent e) {
	}

	public void selectPreviousTestCase(MtaEvent e) {
	}

	public void selectNextTestCase(MtaEvent e) {
	}

	/** The value of a precondition changed; the source is the node whose precondition changed. */
	public void onChangedPreconditionValue(MtaEvent e) {
	}
}
