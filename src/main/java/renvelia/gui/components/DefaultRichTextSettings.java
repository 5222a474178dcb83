package renvelia.gui.components;

/**
 * The default settings of the Renvelia rich-text editors (the editors use the standard HTML
 * editor kit and need no further options).
 */
public class DefaultRichTextSettings {
}
