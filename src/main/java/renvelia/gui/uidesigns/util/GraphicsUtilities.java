/*
 * Static helpers for Swing code: loading icons from classpath resources, reading a stream into a
 * string, exchanging plain text with the system clipboard, placing windows on screens, and
 * wrapping long lines into HTML. The window helpers build on each other: centering and the
 * screen-overlap test are the base, setLocationIfAvailable falls back to centering on the default
 * screen, and the fitting and owner-centering methods get their target screen from DockUtilities.
 * No state is shared beyond the logger and the fixed wrap width.
 */
package renvelia.gui.uidesigns.util;

import docking.util.DockUtilities;

import renvelia.controller.WindowManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

import org.apache.log4j.Logger;

/**
 * Class defines static methods to simplify graphics-related operations such as:
 * most common image operations and operations with clipboard
 */
public class GraphicsUtilities {
    private static final Logger logger = Logger.getLogger(GraphicsUtilities.class);

    /**
     * Longest run of characters transferHtmlString emits before inserting a break inside one input
     * line.
     */
    private static final int MAX_WIDTH = 80;

    /**
     * Returns the color with the same RGB values as 'color',
     * but with an opacity of 'alpha' (0: transparent, 255: opaque)
     */
    public static Color setOpacity(Color color, int alpha) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        // Alpha, like the other components, must lie in 0 to 255, or the Color constructor throws
        // IllegalArgumentException.
        return new Color(r, g, b, alpha);
    }


    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    public static ImageIcon createImageIcon(String path) {
        // A leading slash marks an absolute classpath path; any other path is resolved under the
        // GUI resources folder, so "main/x.png" becomes "/renvelia/gui/resources/main/x.png".
        String fullPath = path.startsWith("/") ? path : "/renvelia/gui/resources/" + path;
        URL imgURL = GraphicsUtilities.class.getResource(fullPath);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            logger.error("Couldn't find file: " + fullPath);
            return null;
        }
    }


    /**
     * Returns an ImageIcon, or null if the path was invalid.
     * This an extended method for loading resources from folder "main/" or "detail/"
     *
     * @param isMain is true for images from main resources, false for detail resources
     */
    public static ImageIcon createImageIcon(String path, boolean isMain) {
        // The prefix keeps the path relative, so the one-argument overload always adds the
        // resources folder to it.
        String fullPath = (isMain ? "main/" : "detail/") + path;
        return createImageIcon(fullPath);
    }


    /**
     * Reads in 4096-byte blocks until read returns -1; the stream is not closed here, so the
     * caller keeps ownership of it.
     */
    public static String getAsString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        // Bytes are decoded with the platform default charset.
        return out.toString();
    }


    public static String getTextFromClipboard() {
        // Stays empty when the clipboard is empty, holds no text, or reading fails, so callers
        // never get null.
        String result = "";
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (hasTransferableText) {
            try {
                result = (String) contents.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException ex) {
                //highly unlikely since we are using a standard DataFlavor
                logger.error(ex.getMessage(), ex);
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
        return result;
    }


    public static void copyToClipboard(String content) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means no one is told when other content replaces this text.
        clipboard.setContents(new StringSelection(content), null);
    }


    /**
     * Centers the window on the given device, or on the default screen if the device is null.
     */
    public static void centerWindowOnOutput(Window window, GraphicsDevice device) {
        GraphicsDevice deviceToUse;
        if (device == null) {
            deviceToUse = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        } else {
            deviceToUse = device;
        }
        Rectangle screenBounds = deviceToUse.getDefaultConfiguration().getBounds();
        Dimension windowSize = window.getSize();
        // Integer halves are used; a 800x600 window on a screen at x=1920, y=0 sized 1920x1080
        // lands at (1920+960-400, 0+540-300) = (2480, 240).
        window.setLocation(screenBounds.x + (screenBounds.width / 2) - (windowSize.width / 2),
                screenBounds.y + (screenBounds.height / 2) - (windowSize.height / 2));
    }


    public static void centerWindowOnOutput(Window window) {
        centerWindowOnOutput(window, null);
    }


    /**
     * Returns true once any screen overlaps the bounds with positive width and height; with no
     * screens, false.
     */
    public static boolean isOutputAvailable(Rectangle bounds, boolean checkForWindow) {
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (GraphicsDevice currentScreen : devices) {
            Rectangle screenBounds = currentScreen.getDefaultConfiguration().getBounds();
            Rectangle intersection = screenBounds.intersection(bounds);
            if ((intersection.width > 0) && (intersection.height > 0)) {
                if (!checkForWindow) {
                    return true;
                } else if ((bounds.x >= screenBounds.x) && ((bounds.x + bounds.width) <= (screenBounds.x + screenBounds.width))) {
                    return true;
                }
            }
        }

        return false;
    }


    public static void setLocationIfAvailable(Window window, Point pos) {
        // Tests the window's current size placed at pos, not just the point itself.
        Rectangle bounds = window.getBounds();
        bounds.setLocation(pos);
        if (isOutputAvailable(bounds, true)) {
            window.setLocation(pos);
        } else {
            centerWindowOnOutput(window, null);
        }
    }


    public static void setToFittingLocationAt(Window window, Point pos) {
        Rectangle potentialBounds = window.getBounds();
        potentialBounds.setLocation(pos);
        // The target screen is the one DockUtilities picks for the proposed bounds.
        Rectangle screenBounds = DockUtilities.getOutputDeviceFor(potentialBounds).getDefaultConfiguration().getBounds();
        int x = pos.x;
        int y = pos.y;
        // Right and bottom edges are clamped before left and top, so a window larger than the
        // screen ends up aligned to the top-left corner; for a 400x300 window at (1800, -50) on a
        // 1920x1080 screen at the origin, x becomes 1520 and y becomes 0.
        if ((x + window.getWidth()) > (screenBounds.x + screenBounds.width)) {
            x = (screenBounds.x + screenBounds.width) - window.getWidth();
        }
        if ((y + window.getHeight()) > (screenBounds.y + screenBounds.height)) {
            y = (screenBounds.y + screenBounds.height) - window.getHeight();
        }
        if (x < screenBounds.x) {
            x = screenBounds.x;
        }
        if (y < screenBounds.y) {
            y = screenBounds.y;
        }
        // Moves the window only when the clamped position differs from where it already is.
        if ((x != window.getLocation().x) || (y != window.getLocation().y)) {
            window.setLocation(x, y);
        }
    }


    public static void setToFittingLocation(Window window) {
        setToFittingLocationAt(window, window.getLocation());
    }


    public static void centerOnMainWindowOutput(Window window) {
        centerWindowOnOutput(window, DockUtilities.getOutputDeviceFor(WindowManager.mainWindow()));
    }


    public static void centerOnParentWindowOutput(JDialog dialog) {
        // Dialogs without an owner are centered on the main window's screen instead.
        if (dialog.getOwner() != null) {
            centerWindowOnOutput(dialog, DockUtilities.getOutputDeviceFor(dialog.getOwner()));
        } else {
            centerOnMainWindowOutput(dialog);
        }
    }


    /**
     * Adds break lines to html string with <br> tag by the support of notation \f
     *
     * @param string input string
     * @return formatted string
     */
    public static String transferHtmlString(String string) {
        String result = "";
        // Each newline-separated line is handled alone and always followed by a break; trailing
        // empty lines vanish because split drops them.
        String[] strings = string.split("\n");
        String lineBreak = "<br>";
        for (String s : strings) {
            String temp = "";
            int index = 0;
            if (s.length() > MAX_WIDTH) {
                // i tracks how many characters of s remain from index onward.
                int i = s.length();
                while (true) {
                    if (i < MAX_WIDTH) {
                        temp = temp + s.substring(index, index + i);
                        break;
                    }
                    // A form feed at the last position of the chunk gives a plain 80-character
                    // chunk, which keeps the form feed in the output.
                    if (s.charAt(index + MAX_WIDTH - 1) != '\f') {
                        int k = 0;
                        // Scans back from position 79 to 70 at most; a form feed found there ends
                        // the chunk just before it and is dropped, so with a form feed at 75 in a
                        // 100-character line the output is 75 characters, a break, then the last
                        // 24.
                        for (int j = MAX_WIDTH - 1; j > 0; j--) {
                            k++;
                            if (s.charAt(index + j) == '\f') {
                                temp = temp + s.substring(index, index + j); //page break
                                temp = temp + lineBreak;
                                index += j + 1;
                                break;
                            } else if (k >= 10) {
                                temp = temp + s.substring(index, index + MAX_WIDTH);
                                temp = temp + lineBreak;
                                // Undoes the nine increments of i from the scan so that, after the
                                // later subtraction, i falls by exactly the 80 characters
                                // consumed; after a form-feed cut the leftover increments likewise
                                // make i fall by j+1.
                                i -= 9;
                                index += MAX_WIDTH;
                                break;
                            }
                            i++;
                        }
                    } else {
                        temp = temp + s.substring(index, index + MAX_WIDTH);
                        temp = temp + lineBreak;
                        index += MAX_WIDTH;
                    }
                    // Every branch that does not exit the loop moves index forward by the amount
                    // this leaves subtracted from i.
                    i -= MAX_WIDTH;
                }
            } else {
                temp = s;
            }
            result = result + temp;
            result = result + lineBreak;
        }

        return result;
    }


}
