package src.main.java.rasterizer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import src.main.java.base.UI.Viewport;

/**
 * The game view's pixel buffer: 765x503 RGB pixels, drawn on by the client loop and shown by
 * GameCanvas. The image and the pixel array share their data.
 */
public class Rasterizer {
	public static final int width = Viewport.UI_WIDTH;
	public static final int height = Viewport.UI_HEIGHT;
	public static final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	/**
	 * Writes to this array change the image directly, with no copy before painting.
	 */
	public static final int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

	/**
	 * Blends rgb over the rectangle, clipped to the buffer; alpha runs from 0 (unchanged) to 256
	 * (opaque).
	 */
	public static void drawAlphaFilledPixels(int x, int y, int w, int h, int rgb, int alpha) {
		// The rectangle is clipped to the buffer; one wholly outside it draws nothing.
		int x1 = Math.max(x, 0), y1 = Math.max(y, 0);
		int x2 = Math.min(x + w, width), y2 = Math.min(y + h, height);
		int inverse = 256 - alpha;
		// Red and blue are blended together in one int, green on its own; each channel's sum stays
		// within 16 bits, so the channels don't overlap.
		int rb = (rgb & 0xff00ff) * alpha, g = (rgb & 0xff00) * alpha;
		for (int py = y1; py < y2; py++) {
			for (int px = x1; px < x2; px++) {
				int i = px + py * width, dst = pixels[i];
				// Alpha 128, white over black: each channel becomes 255 * 128 >> 8 = 127.
				pixels[i] = ((rb + (dst & 0xff00ff) * inverse) & 0xff00ff00 | (g + (dst & 0xff00) * inverse) & 0xff0000) >>> 8;
			}
		}
	}
}
