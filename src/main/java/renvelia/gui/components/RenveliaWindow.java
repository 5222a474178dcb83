package renvelia.gui.components;

/**
 * Marks the top-level windows of Renvelia (the main window and the detail windows). The global menu
 * hotkeys work only in such windows.
 */
public interface RenveliaWindow {
}
