package src.main.java.rasterizer;

import java.awt.Font;

/**
 * Stand-in for the game's newer bitmap font, which comes from the game cache that isn't here: it
 * draws with an AWT font into the Rasterizer's buffer, as RSFont does.
 */
public class RsNewFont extends RSFont {

	public RsNewFont(Font font) {
		super(font);
	}

	/**
	 * True draws a black copy one pixel right and down beneath the text.
	 */
	public void drawStringCenter(String text, int x, int y, int rgb, boolean shadow) {
		drawCenteredString(text, x, y, rgb, shadow ? 1 : 0);
	}
}
