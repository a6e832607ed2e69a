package src.main.java.base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import src.main.java.rasterizer.Rasterizer;
import src.main.java.util.MouseHandler;
import src.main.java.util.SidebarManager;

/**
 * The window's content: the game view, which shows the Rasterizer's buffer at the stretch factor
 * and hands the mouse to MouseHandler, and the sidebar beside it.
 */
public class GameCanvas extends JPanel {
	public final SidebarManager sidebarManager;

	private final JPanel gameView = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			double factor = getStretchFactor();
			// The image shares its data with Rasterizer.pixels, so each paint shows the last frame
			// drawn.
			g.drawImage(Rasterizer.image, 0, 0, (int) (Rasterizer.width * factor), (int) (Rasterizer.height * factor), null);
		}
	};

	public GameCanvas(client clientInstance) {
		super(new BorderLayout());
		gameView.setBackground(Color.BLACK);
		MouseHandler mouse = new MouseHandler();
		gameView.addMouseListener(mouse);
		gameView.addMouseMotionListener(mouse);
		add(gameView, BorderLayout.CENTER);
		// Config.clientSize 0 means the fixed layout.
		updateWrapperLayout(Config.clientSize == 0);
		sidebarManager = new SidebarManager(this, clientInstance);
		add(sidebarManager, BorderLayout.EAST);
	}

	/**
	 * With Stretched Mode the view is drawn at 1 + StretchScale / 100 of its size, rounded down to
	 * a whole factor with Integer scaling; without it, at its own size.
	 */
	public static double getStretchFactor() {
		if (!Config.StretchedEnabled) return 1;
		// StretchScale 150 gives 2.5, which Integer scaling floors to 2.
		double factor = 1 + Config.StretchScale / 100.0;
		return Config.IntegerScaling ? Math.floor(factor) : factor;
	}

	/** Sizes the game view: the fixed 765x503 layout or the configured client size, stretched. */
	public void updateWrapperLayout(boolean fixed) {
		double factor = getStretchFactor();
		int width = fixed ? Rasterizer.width : Config.clientWidth;
		int height = fixed ? Rasterizer.height : Config.clientHeight;
		// At factor 1.5 the fixed 765x503 view becomes 1147x754, the products cut down to whole
		// pixels.
		gameView.setPreferredSize(new Dimension((int) (width * factor), (int) (height * factor)));
		revalidate();
	}

	/** Lays the game view out for the current stretch and fits the window around it. */
	public void updateFrameSize() {
		updateWrapperLayout(Config.clientSize == 0);
		Window window = SwingUtilities.getWindowAncestor(this);
		// No window before the panel is in a frame; then only the layout is updated.
		if (window != null) window.pack();
	}

	/** A classpath icon, such as /icons/search_icon.png, or null where there is none. */
	public ImageIcon loadIcon(String path) {
		URL url = GameCanvas.class.getResource(path);
		return url == null ? null : new ImageIcon(url);
	}
}
