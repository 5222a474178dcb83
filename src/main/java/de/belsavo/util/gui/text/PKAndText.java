package de.belsavo.util.gui.text;

/**
 * Pairs a primary key (the object whose text is edited) with its text; the element type that a
 * {@link TextEditorPanel} edits.
 *
 * @param <PK> the type of the primary key
 * @param <T> the type of the text
 */
public interface PKAndText<PK, T> {
}
