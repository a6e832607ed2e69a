package src.main.java.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import src.main.java.base.GameCanvas;

/**
 * The mouse on the game view, in game-view coordinates: the view's pixels divided by the stretch
 * factor.
 */
public class MouseHandler extends MouseAdapter {
	/** 1 after a left press on the game view, until the client loop has handled the click. */
	public static int clickMode3 = 0;
	public static int mouseX = -1;
	public static int mouseY = -1;

	@Override
	public void mousePressed(MouseEvent e) {
		// Updates the position first, so the click is handled at the press point.
		mouseMoved(e);
		if (SwingUtilities.isLeftMouseButton(e)) {
			clickMode3 = 1;
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		double factor = GameCanvas.getStretchFactor();
		// At factor 1.5, view pixel 300 maps to game pixel 200.
		mouseX = (int) (e.getX() / factor);
		mouseY = (int) (e.getY() / factor);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// -1 marks the mouse as off the view.
		mouseX = -1;
		mouseY = -1;
	}
}
