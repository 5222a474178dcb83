/*
 * A small stand-in for the docking framework's DockUtilities (the framework is not served by any
 * package registry). Written from its callers (renvelia.gui.uidesigns.util.GraphicsUtilities); it
 * holds only the members they use.
 */
package docking.util;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Finds the screen on which a rectangle or window is shown.
 */
public final class DockUtilities {

    private DockUtilities() {
    }

    /**
     * @return the screen device whose bounds hold the largest part of the rectangle, or the default
     *         screen device if none does; never null
     */
    public static GraphicsDevice getOutputDeviceFor(Rectangle bounds) {
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice best = null;
        long bestArea = 0;
        if (bounds != null) {
            for (GraphicsDevice device : environment.getScreenDevices()) {
                Rectangle common = device.getDefaultConfiguration().getBounds().intersection(bounds);
                long area = common.isEmpty() ? 0 : (long) common.width * common.height;
                if (area > bestArea) {
                    bestArea = area;
                    best = device;
                }
            }
        }
        return best != null ? best : environment.getDefaultScreenDevice();
    }

    /**
     * @return the screen device that shows the largest part of the window, or the default screen
     *         device (also for a null window); never null
     */
    public static GraphicsDevice getOutputDeviceFor(Window window) {
        return getOutputDeviceFor(window == null ? null : window.getBounds());
    }
}
