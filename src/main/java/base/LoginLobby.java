/*
 * Builds a fixed table of twelve game worlds and draws it as a sortable, clickable lobby list.
 * Drawing any row triggers a rate-limited background HTTP fetch of player counts, and
 * updateWorldPings times TCP connects to each world. Both run on one four-thread pool that writes
 * into the same World objects the renderer reads. drawWorldLobby draws the header, whose arrows
 * change the static sort state, then displaySortedData sorts a copy of the list and draws each
 * row, and a row click copies that world's id, host and port into client fields. Each handled
 * click is consumed by resetting MouseHandler.clickMode3 to 0.
 */
package src.main.java.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import src.main.java.rasterizer.RSFont;
import src.main.java.rasterizer.Rasterizer;
import src.main.java.rasterizer.RsNewFont;
import src.main.java.rasterizer.Sprite;
import src.main.java.util.MouseHandler;
import src.main.java.world.World;

public class LoginLobby extends client {
	public static final int MemberColor = 0xc6bb73;
	public static final int NonMemberColor = 0xffed95;
	public static List<World> worlds = new ArrayList<>();

	static {
		worlds.add(new World(1, 43594, "Free", "General", "game-server.example", lobbyFlag, 0, NonMemberColor));
		worlds.add(new World(2, 43595, "Free", "Trade", "game-server.example", lobbyFlag, 0, NonMemberColor));

		worlds.add(new World(3, 43596, "Developer", "Open Development", "game-server.example", lobbyFlag, 0, NonMemberColor));
		worlds.add(new World(4, 43597, "Developer", "Closed Development", "127.0.0.1", lobbyFlag, 0, NonMemberColor));

		worlds.add(new World(5, 43598, "OFFLINE", "Questing", "127.0.0.1", lobbyFlag, 0, NonMemberColor));
		worlds.add(new World(6, 43599, "OFFLINE", "Info", "127.0.0.1", lobbyFlag, 0, NonMemberColor));
		worlds.add(new World(7, 43600, "OFFLINE", "Bossing", "127.0.0.1", lobbyFlag, 0, NonMemberColor));
		worlds.add(new World(8, 43601, "OFFLINE", "Exploration", "127.0.0.1", lobbyFlag, 0, NonMemberColor));
		worlds.add(new World(9, 43602, "OFFLINE", "Patreon", "127.0.0.1", lobbyFlag, 0, MemberColor));
		worlds.add(new World(10, 43603, "OFFLINE", "Testing - Beta", "127.0.0.1", lobbyFlag, 0, MemberColor));
		worlds.add(new World(11, 43604, "OFFLINE", "PMod - Player Mod", "127.0.0.1", lobbyFlag, 0, MemberColor));
		worlds.add(new World(12, 43605, "OFFLINE", "SlMod - Sloth Mod", "127.0.0.1", lobbyFlag, 0, MemberColor));
		// The array holds the same World objects as the list, so counts written through
		// World.WORLDS show up in rows drawn from worlds. Line n of the count response maps to
		// array slot n-1, which is world n here.
		World.WORLDS = worlds.toArray(new World[0]);
	}

	/**
	 * Starts at 0, so the first call always fires a fetch.
	 */
	private static long lastWorldUpdateTime = 0;
	private static final long UPDATE_INTERVAL_MS = 10_000;

	public static void updateAllWorldPlayerCountsIfNeeded() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastWorldUpdateTime >= UPDATE_INTERVAL_MS) {
			// The timestamp is set before the task runs, so a failed or slow fetch still waits the
			// full 10 seconds before the next attempt.
			lastWorldUpdateTime = currentTime;
			PING_POOL.submit(() -> updateAllWorldPlayerCounts());
		}
	}

	public static void updateAllWorldPlayerCounts() {
		try {
			URL url = new URL(System.getProperty("game.url", "https://game-server.example") + "/api/game/bridge/world-counts");

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setRequestMethod("GET");

			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
					String line;
					int index = 0;

					// Reads at most one line per world. A non-numeric line leaves that world's old
					// count but still advances index, so later lines keep their positions.
					while ((line = reader.readLine()) != null && index < World.WORLDS.length) {
						try {
							int count = Integer.parseInt(line.trim());
							if (World.WORLDS[index] != null) {
								World.WORLDS[index].playerCount = count;
							}
						} catch (NumberFormatException e) {
							System.err.println("Invalid number on line " + (index + 1) + ": " + line);
						}
						index++;
					}

					// If fewer lines received, mark remaining worlds as offline
					while (index < World.WORLDS.length) {
						if (World.WORLDS[index] != null) {
							World.WORLDS[index].playerCount = -1;
						}
						index++;
					}
				}

			} else {
				System.err.println("Failed to fetch world counts. HTTP Code: " + responseCode);
				// A non-200 status or any exception, including a timeout after 3 seconds, marks
				// every world as -1.
				markAllWorldsOffline();
			}

		} catch (Exception e) {
			System.err.println("Failed to fetch world player counts: " + e.getMessage());
			markAllWorldsOffline();
		}
	}

	private static void markAllWorldsOffline() {
		for (World w : World.WORLDS) {
			if (w != null) {
				w.playerCount = -1;
			}
		}
	}

	public static void drawWorld(RSFont font, int centerX, int centerY, int index, World world, Sprite flag) {
		int rowHeight = 19;
		// Rows are 20 px apart: index 0 sits at centerY-101 and index 2 at centerY-61. Text is
		// drawn on baseY.
		int baseY = centerY - 101 + (20 * index);
		int hoverX = centerX - 307;
		int hoverWidth = 423;
		// Call every time a row is drawn
		updateAllWorldPlayerCountsIfNeeded();

		// Highlight on hover
		if (client.instance.getMouseX() >= hoverX &&
			client.instance.getMouseX() <= hoverX + hoverWidth &&
			client.instance.getMouseY() >= baseY - 15 + 1 &&
			client.instance.getMouseY() < baseY - 15 + 1 + rowHeight) {

			Rasterizer.drawAlphaFilledPixels(hoverX, baseY - 15, hoverWidth, rowHeight, 0x808080, 0xa0);
		}

		// Handle click
		if (MouseHandler.clickMode3 == 1 &&
			client.instance.getMouseX() >= hoverX + 25 &&
			client.instance.getMouseX() <= hoverX + hoverWidth &&
			client.instance.getMouseY() >= baseY - 15 + 1 &&
			client.instance.getMouseY() < baseY - 15 + 1 + rowHeight) {

			client.world = world.id;
			client.server = world.host;
			client.sPort = world.port;
			System.out.println("Connecting to world: " + client.world);
			System.out.println("Server: " + client.server);
			System.out.println("Server: " + client.sPort);
			// Clearing the click stops later rows and header checks in the same frame from
			// reacting to it.
			MouseHandler.clickMode3 = 0;
		}

		// Draw world data
		font.drawCenteredString(world.id + "", centerX - 262, baseY, world.textColor, 1);
		String playerDisplay = (world.playerCount == -1) ? "OFF" : String.valueOf(world.playerCount);
		font.drawCenteredString(playerDisplay, centerX - 212, baseY, world.textColor, 1);
		font.drawCenteredString(world.activity, centerX - 120, baseY, world.textColor, 1);
		font.drawCenteredString(world.type, centerX - 27, baseY, world.textColor, 1);
		// A failed ping (-1) is shown as "0ms".
		font.drawCenteredString(world.ping >= 0 ? world.ping + " ms" : "0ms", centerX + 41, baseY, world.textColor, 1);
		flag.drawSprite(centerX + 83, baseY - 11);
	}

	public static void drawWorldLobby(client c, RSFont font, RsNewFont newFont, int centerX, int centerY, Sprite flag) {
		drawLobbyHeader(c, newFont, centerX, centerY);
		// The header is drawn first, so a sort change clicked this frame already applies to the
		// rows below.
		displaySortedData(font, centerX, centerY, flag);
	}

	private static boolean isHovering(int mouseX, int mouseY, int x, int y, int width, int height) {
		return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
	}

	public static void drawFavoriteHeart(int centerX, int centerY, int index, int worldFavorite1, int worldFavorite2,
			Sprite[] favWorldSprite, boolean LowToHigh) {
		final int baseX = centerX - 303;
		final int baseY = centerY - 112;
		final int slotHeight = 20;
		int[] lowToHigh = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
		int[] highToLow = { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 };

		// Maps a row index to a world id by position alone: in ascending order index 0 is world 1;
		// otherwise index 0 is world 12. An index outside 0–11 throws
		// ArrayIndexOutOfBoundsException.
		int checkFav = LowToHigh ? lowToHigh[index] : highToLow[index];
		int yPos = baseY + (index * slotHeight);

		if (worldFavorite1 == checkFav || worldFavorite2 == checkFav) {
			// Sprite 2 marks a favourite; sprite 0 is the plain heart.
			favWorldSprite[2].drawSprite(baseX, yPos);
		} else {
			favWorldSprite[0].drawSprite(baseX, yPos);
		}
	}

	public static void drawLobbyHeader(client c, RsNewFont blackoakReg, int centerX, int centerY) {

		c.loginlobby[5].drawSprite(centerX - 309, centerY - 150); // Background

		blackoakReg.drawStringCenter("World", centerX - 262, centerY - 136, 0xFFEACF, false);
		blackoakReg.drawStringCenter("Players", centerX - 211, centerY - 136, 0xFFEACF, false);
		blackoakReg.drawStringCenter("Location/Activity", centerX - 120, centerY - 136, 0xFFEACF, false);
		blackoakReg.drawStringCenter("XP Rate", centerX - 27, centerY - 136, 0xFFEACF, false);
		blackoakReg.drawStringCenter("Ping", centerX + 41, centerY - 136, 0xFFEACF, false);
		blackoakReg.drawStringCenter("Region", centerX + 93, centerY - 136, 0xFFEACF, false);

		int mX = c.getMouseX(), mY = c.getMouseY();

		// Both the up and down arrows call setSortType(WORLD_ID). Because the type is already
		// WORLD_ID, each click flips the direction.
		if (isHovering(mX, mY, centerX - 209, centerY - 130, 10, 10)) {
			c.arrowDown[1].drawSprite(centerX - 209, centerY - 130);
			if (MouseHandler.clickMode3 == 1) {
				setSortType(SortType.WORLD_ID);
				MouseHandler.clickMode3 = 0;
			}
		} else {
			c.arrowDown[0].drawSprite(centerX - 209, centerY - 130);
		}

		if (isHovering(mX, mY, centerX - 224, centerY - 130, 10, 10)) {
			c.arrowUp[1].drawSprite(centerX - 224, centerY - 130);
			if (MouseHandler.clickMode3 == 1) {
				setSortType(SortType.WORLD_ID);
				MouseHandler.clickMode3 = 0;
			}
		} else {
			c.arrowUp[0].drawSprite(centerX - 224, centerY - 130);
		}
	}

	public enum SortType {
		WORLD_ID, PLAYERS, PING
	}

	public static SortType currentSortType = SortType.WORLD_ID;
	public static boolean ascendingOrder = true;

	/**
	 * Picking the active type flips the direction. Picking a new type always starts ascending.
	 */
	public static void setSortType(SortType type) {
		if (currentSortType == type) {
			ascendingOrder = !ascendingOrder;
		} else {
			currentSortType = type;
			ascendingOrder = true;
		}
	}

	private static final ExecutorService PING_POOL = Executors.newFixedThreadPool(4);
	private static long lastPingTime = 0;

	/**
	 * Times only the TCP connect, with a 1-second timeout. The result is milliseconds from
	 * currentTimeMillis, or -1 on any IOException.
	 */
	public static int getTcpPing(String host, int port) {
		try {
			long start = System.currentTimeMillis();
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 1000); // 1-second timeout
			socket.close();
			long end = System.currentTimeMillis();
			return (int) (end - start);
		} catch (IOException e) {
			return -1; // Connection failed
		}
	}

	public static void updateWorldPings() {
		// The cooldown is checked before tasks are submitted, so a call within 5 seconds does
		// nothing even if earlier pings are still pending.
		if (System.currentTimeMillis() - lastPingTime < 5000)
			return; // 5-second cooldown
		lastPingTime = System.currentTimeMillis();

		for (World w : worlds) {
			// With four threads, up to four pings run at once and the rest queue. Each task writes
			// its own world's ping field.
			PING_POOL.submit(() -> {
				w.ping = getTcpPing(w.host, w.port);
			});
		}
	}

	public static void displaySortedData(RSFont font, int centerX, int centerY, Sprite flag) {

		Comparator<World> comparator;
		// Sorting a copy keeps worlds in id order for other readers, such as updateWorldPings.
		List<World> sortedWorlds = new ArrayList<>(worlds); // Clone to avoid mutating shared list

		switch (currentSortType) {
			case WORLD_ID:
				comparator = Comparator.comparingInt(w -> w.id);
				break;
			case PLAYERS:
				// Offline worlds (-1) sort first when ascending and last when descending.
				comparator = Comparator.comparingInt(w -> w.playerCount);
				break;
			case PING:
				// Treating -1 as 9999 sorts unreachable worlds last in ascending order.
				comparator = Comparator.comparingInt(w -> w.ping == -1 ? 9999 : w.ping);
				break;
			default:
				throw new IllegalStateException("Unknown sort type: " + currentSortType);
		}

		if (!ascendingOrder) {
			comparator = comparator.reversed();
		}

		sortedWorlds.sort(comparator);

		for (int i = 0; i < sortedWorlds.size(); i++) {

			World w = sortedWorlds.get(i);

			// The sorted position i, not the world id, sets the row's screen height.
			drawWorld(font, centerX, centerY, i, w, flag);
		}
	}
}
