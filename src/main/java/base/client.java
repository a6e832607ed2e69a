package src.main.java.base;

import java.awt.Font;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import src.main.java.base.UI.Viewport;
import src.main.java.rasterizer.RSFont;
import src.main.java.rasterizer.Rasterizer;
import src.main.java.rasterizer.RsNewFont;
import src.main.java.rasterizer.Sprite;
import src.main.java.util.MouseHandler;
import src.main.java.util.ProfileManager;

/**
 * The client: its start, its loop (about 50 frames a second) and the state the lobby and the
 * plugins share. The sprites are blank placeholders: the game's art comes from the game cache,
 * which isn't here.
 */
public class client {
	public static client instance;

	/** The world picked in the lobby. */
	public static int world;
	public static String server;
	public static int sPort;

	public static Sprite lobbyFlag = new Sprite(16, 11);

	/** Index 5 is the lobby background. */
	public Sprite[] loginlobby = { null, null, null, null, null, new Sprite(618, 300) };
	/** [0] at rest, [1] hovered. */
	public Sprite[] arrowDown = { new Sprite(10, 10), new Sprite(10, 10) };
	public Sprite[] arrowUp = { new Sprite(10, 10), new Sprite(10, 10) };
	public boolean drawFlames;

	public RSFont font = new RSFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
	public RsNewFont newFont = new RsNewFont(new Font(Font.SERIF, Font.BOLD, 13));
	/**
	 * Concurrent, since queue may be called from any thread while the loop thread polls.
	 */
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private GameCanvas canvas;

	public int getMouseX() {
		return MouseHandler.mouseX;
	}

	public int getMouseY() {
		return MouseHandler.mouseY;
	}

	/** 0 for the fixed layout, else resizable. */
	public int checkClientSize() {
		return Config.clientSize;
	}

	/** Runs the task on the client's loop thread at its next frame. */
	public void queue(Runnable task) {
		tasks.add(task);
	}

	/** One frame: the queued tasks, the world pings, then the lobby; a click is handled once. */
	public void processFrame() {
		// Runs until empty, so tasks queued during the drain run in this same frame.
		for (Runnable task; (task = tasks.poll()) != null;) {
			task.run();
		}
		LoginLobby.updateWorldPings();
		// Clears the buffer to black before the lobby draws the whole frame again.
		Arrays.fill(Rasterizer.pixels, 0);
		LoginLobby.drawWorldLobby(this, font, newFont, Viewport.UI_WIDTH / 2, Viewport.UI_HEIGHT / 2, lobbyFlag);
		// Cleared after the lobby has seen the click, so a press acts in one frame only.
		MouseHandler.clickMode3 = 0;
		// Null until Swing has built the window, which can happen after the loop has started.
		if (canvas != null) canvas.repaint();
	}

	public static void main(String[] args) {
		instance = new client();
		// Runs before the window and the loop exist.
		ProfileManager.attemptAutoLogin();
		VersionCheck.startBackgroundCheck();
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Game Client");
			instance.canvas = new GameCanvas(instance);
			frame.setContentPane(instance.canvas);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
		new Thread(() -> {
			while (true) {
				instance.processFrame();
				try {
					// A 20 ms pause after each frame caps the loop at 50 frames a second, fewer
					// when a frame takes time.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interrupt ends the loop.
					return;
				}
			}
		}, "ClientLoop").start();
	}
}
