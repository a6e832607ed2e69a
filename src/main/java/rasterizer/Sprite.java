package src.main.java.rasterizer;

import java.awt.image.BufferedImage;

/**
 * An RGB sprite; pixel value 0 is transparent. The game's art comes from the game cache, which
 * isn't here, so the client's sprites are blank placeholders of the right size.
 */
public class Sprite {
	public int[] myPixels;
	public int myWidth;
	public int myHeight;

	public Sprite(int width, int height) {
		myWidth = width;
		myHeight = height;
		// All pixels start at 0, so a new sprite is wholly transparent.
		myPixels = new int[width * height];
	}

	public void drawSprite(int x, int y) {
		for (int sy = 0; sy < myHeight; sy++) {
			for (int sx = 0; sx < myWidth; sx++) {
				int rgb = myPixels[sx + sy * myWidth];
				int px = x + sx, py = y + sy;
				// Transparent pixels, and those off the buffer, are skipped and leave what is
				// beneath.
				if (rgb != 0 && px >= 0 && py >= 0 && px < Rasterizer.width && py < Rasterizer.height) {
					Rasterizer.pixels[px + py * Rasterizer.width] = rgb;
				}
			}
		}
	}

	public BufferedImage toBufferedImage() {
		BufferedImage img = new BufferedImage(myWidth, myHeight, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < myPixels.length; i++) {
			// 0 becomes fully transparent; any other pixel gets full alpha: 0x123456 becomes
			// 0xff123456.
			img.setRGB(i % myWidth, i / myWidth, myPixels[i] == 0 ? 0 : 0xff000000 | myPixels[i]);
		}
		return img;
	}
}
