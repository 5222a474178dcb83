package renvelia.gui.uidesigns.mainwindow;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPopupMenuUI;

/**
 * Popup menu UI that paints the background with a vertical gradient.
 */
public class RenveliaPopupMenuUI extends BasicPopupMenuUI {

	private final Color[] backgroundGradient;

	/**
	 * @param backgroundGradient the top and the bottom colour of the background
	 */
	public RenveliaPopupMenuUI(final Color[] backgroundGradient) {
		this.backgroundGradient = backgroundGradient;
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, this.backgroundGradient[0], 0, c.getHeight(), this.backgroundGradient[1]));
		g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		g2.dispose();
		super.paint(g, c);
	}
}
