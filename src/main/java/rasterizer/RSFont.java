package src.main.java.rasterizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Stand-in for the game's bitmap font, which comes from the game cache that isn't here: it draws
 * with an AWT font straight into the Rasterizer's buffer.
 */
public class RSFont {
	/**
	 * Each font has its own Graphics2D on the shared image, so setFont here leaves other fonts
	 * alone.
	 */
	private final Graphics2D graphics = Rasterizer.image.createGraphics();

	public RSFont(Font font) {
		graphics.setFont(font);
	}

	/** Draws the text centred on x with its baseline at y; a non-zero shadow adds a black one. */
	public void drawCenteredString(String text, int x, int y, int rgb, int shadow) {
		// Text 100 pixels wide, centred on x 382, starts at 332.
		int left = x - graphics.getFontMetrics().stringWidth(text) / 2;
		if (shadow != 0) {
			graphics.setColor(Color.BLACK);
			graphics.drawString(text, left + 1, y + 1);
		}
		graphics.setColor(new Color(rgb));
		graphics.drawString(text, left, y);
	}
}
