/*
 * Gives scroll bars a dark look: it sets the colours through BasicScrollBarUI's colour hook and
 * swaps both arrow buttons for zero-size ones, so the track runs the whole length.
 */
package src.main.java.util.plugins.helpers;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * A slim dark scroll bar with no arrow buttons.
 */
public class ScrollBarUI extends BasicScrollBarUI {

	@Override
	protected void configureScrollBarColors() {
		thumbColor = new Color(70, 70, 70);
		trackColor = new Color(30, 30, 30);
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		// Both ends get the same empty zero-size button.
		return createIncreaseButton(orientation);
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		JButton button = new JButton();
		button.setPreferredSize(new Dimension(0, 0));
		return button;
	}
}
