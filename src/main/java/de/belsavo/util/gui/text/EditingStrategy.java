package de.belsavo.util.gui.text;

/**
 * Decides how the edits made in a {@link TextEditorPanel} are stored back.
 */
public interface EditingStrategy {
}
