/*
 * Drives the world lobby through client.processFrame against a StandIns server on port 18080 that
 * serves files from a temporary directory. A font override records every string centred on the
 * World column's x, so each frame returns the world ids in the order the rows are drawn. Clicks
 * are simulated by setting MouseHandler's static fields, and the next frame acts on them. All
 * tests share the client, LoginLobby's sort fields, World.WORLDS and the counts file, so idOrder
 * resets the sort and the mouse before each test.
 */
package src.test.java.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import src.main.java.base.Config;
import src.main.java.base.LoginLobby;
import src.main.java.base.LoginLobby.SortType;
import src.main.java.base.VersionCheck;
import src.main.java.base.client;
import src.main.java.rasterizer.RSFont;
import src.main.java.rasterizer.Rasterizer;
import src.main.java.rasterizer.Sprite;
import src.main.java.util.MouseHandler;
import src.main.java.world.World;
import stubs.StandIns;

/** The world lobby through the client's frame, against the game server stand-in. */
class LobbyTest {
	/**
	 * With integer division these are 382 and 251, the centre of the 765 by 503 fixed frame; every
	 * coordinate below is an offset from them.
	 */
	static final int CENTER_X = 765 / 2, CENTER_Y = 503 / 2;
	@TempDir
	static Path dir;
	/**
	 * Not final, because playerCountsFromTheServer closes this server and starts a new one.
	 */
	static StandIns server;
	static final client game = new client();
	/**
	 * Filled by the font override during a frame and emptied by frame before each run.
	 */
	static final List<Integer> rowIds = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		client.instance = game;
		// Records the World column in the order the rows are drawn.
		game.font = new RSFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12)) {
			@Override
			public void drawCenteredString(String text, int x, int y, int rgb, int shadow) {
				// Only text centred at this x is kept, and it must parse as an int. super is not
				// called, so nothing is drawn.
				if (x == CENTER_X - 262) rowIds.add(Integer.parseInt(text));
			}
		};
		// Written first, so that a count fetch a frame starts never reads a missing file.
		Files.writeString(dir.resolve("world-counts.txt"), "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n");
		// Besides HTTP on 18080, the StandIns server listens on loopback ports 43594 to 43605.
		server = new StandIns(18080, dir);
	}

	@AfterAll
	static void stop() throws Exception {
		// Frees the HTTP port and the world ports so the other test classes can bind them.
		server.close();
	}

	@BeforeEach
	void idOrder() {
		LoginLobby.currentSortType = SortType.WORLD_ID;
		LoginLobby.ascendingOrder = true;
		// -1 puts the mouse off the frame, so no row stays hovered or clicked from an earlier
		// test.
		MouseHandler.mouseX = MouseHandler.mouseY = -1;
	}

	static List<Integer> frame() {
		rowIds.clear();
		game.processFrame();
		// The result is copied, so the next frame's clear leaves it unchanged.
		return new ArrayList<>(rowIds);
	}

	static void click(int x, int y) {
		MouseHandler.mouseX = x;
		MouseHandler.mouseY = y;
		// A pending click, consumed by the next processFrame, which resets it to 0.
		MouseHandler.clickMode3 = 1;
	}

	@Test
	void rowsInOrderClickSelectsWorldAndArrowReverses() {
		// The counts file has 13 lines, but only twelve rows are drawn, one for each world.
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), frame());

		// Row 2 (world 3) has its baseline at centerY - 101 + 40.
		click(CENTER_X, CENTER_Y - 101 + 40 - 5);
		// Rows are 20 pixels apart, so row r has its baseline at centerY - 101 + 20r. The click
		// frame stores the world's id, host and port in client's statics and clears clickMode3.
		frame();
		assertEquals(3, client.world);
		assertEquals("game-server.example", client.server);
		assertEquals(43596, client.sPort);
		assertEquals(0, MouseHandler.clickMode3);
		click(CENTER_X, CENTER_Y - 101 + 60 - 5);
		frame();
		assertEquals(4, client.world);
		// World 3 maps to port 43596 and world 4 to 43597.
		assertEquals(43597, client.sPort);

		click(CENTER_X - 209 + 5, CENTER_Y - 130 + 5);
		frame();
		// The frame that handles the click is not checked. The reversed order is read from the
		// frame after it.
		assertEquals(List.of(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), frame());
		// The control 15 pixels left of the one above brings back ascending order, so world 1
		// leads again.
		click(CENTER_X - 224 + 5, CENTER_Y - 130 + 5);
		frame();
		assertEquals(1, frame().get(0));
	}

	static int[] counts() {
		int[] counts = new int[World.WORLDS.length];
		// A snapshot in World.WORLDS order, so later fetches can't change the array already
		// returned.
		for (int i = 0; i < counts.length; i++) counts[i] = World.WORLDS[i].playerCount;
		return counts;
	}

	@Test
	void playerCountsFromTheServer() throws Exception {
		LoginLobby.updateAllWorldPlayerCounts();
		assertEquals(12, World.WORLDS.length);
		assertEquals(List.of(World.WORLDS), LoginLobby.worlds);
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]", Arrays.toString(counts()));

		// A bad line keeps that world's count; the worlds past the last line are offline.
		Files.writeString(dir.resolve("world-counts.txt"), "20\nbusy\n30\n");
		LoginLobby.updateAllWorldPlayerCounts();
		assertEquals("[20, 2, 30, -1, -1, -1, -1, -1, -1, -1, -1, -1]", Arrays.toString(counts()));

		server.close();
		try {
			LoginLobby.updateAllWorldPlayerCounts();
			assertEquals("[-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1]", Arrays.toString(counts()));
			assertTrue(VersionCheck.isUpToDate(), "no server counts as up to date");
		} finally {
			// Restarted in finally so the later tests and stop have a live server even when an
			// assertion fails.
			server = new StandIns(18080, dir);
		}
	}

	@Test
	void sortByPlayersAndPing() throws Exception {
		Files.writeString(dir.resolve("world-counts.txt"), "5\n40\n7\n0\n12\n");
		LoginLobby.updateAllWorldPlayerCounts();
		// Worlds 1 to 5 get 5, 40, 7, 0 and 12; the rest get -1. Ascending puts the -1 worlds
		// first in id order, then 0, 5, 7, 12, 40.
		LoginLobby.setSortType(SortType.PLAYERS);
		assertEquals(List.of(6, 7, 8, 9, 10, 11, 12, 4, 1, 3, 5, 2), frame());
		LoginLobby.setSortType(SortType.PLAYERS);
		// Setting the same type again reverses the counts, but the -1 worlds stay last and keep
		// their ascending id order.
		assertEquals(List.of(2, 5, 3, 1, 4, 6, 7, 8, 9, 10, 11, 12), frame());

		// Worlds 4 to 12 are on this machine, where the stand-in listens; 1 to 3 can't be reached.
		long end = System.currentTimeMillis() + 10_000;
		// Pings are requested every 100 ms until entries 3 to 11 all have a ping of zero or more,
		// or ten seconds pass; the assertion after the loop fails on timeout.
		while (LoginLobby.worlds.subList(3, 12).stream().anyMatch(w -> w.ping < 0) && System.currentTimeMillis() < end) {
			LoginLobby.updateWorldPings();
			Thread.sleep(100);
		}
		assertTrue(LoginLobby.worlds.subList(3, 12).stream().allMatch(w -> w.ping >= 0));
		assertEquals(-1, LoginLobby.worlds.get(0).ping);
		LoginLobby.setSortType(SortType.PING);
		// Unlike the -1 player counts, unreached worlds with ping -1 sort last when ascending and
		// first once reversed.
		assertEquals(List.of(1, 2, 3), frame().subList(9, 12));
		LoginLobby.setSortType(SortType.PING);
		assertEquals(List.of(1, 2, 3), frame().subList(0, 3));
	}

	@Test
	void favoriteHeartsFollowTheOrder() {
		// Each sprite is a single pixel of its own colour, so one pixel read back tells which
		// heart was drawn. Worlds 2 and 5 expect hearts[2].
		Sprite[] hearts = { new Sprite(1, 1), null, new Sprite(1, 1) };
		hearts[0].myPixels[0] = 0x111111;
		hearts[2].myPixels[0] = 0x222222;
		for (boolean lowToHigh : new boolean[] { true, false }) {
			for (int row = 0; row < 12; row++) {
				LoginLobby.drawFavoriteHeart(CENTER_X, CENTER_Y, row, 2, 5, hearts, lowToHigh);
				// Descending, row 0 holds world 12 and row 11 holds world 1.
				int world = lowToHigh ? row + 1 : 12 - row;
				// Row 0's heart pixel is at x 79 and y 139, and each row is 20 lower; the index is
				// y * width + x.
				int pixel = Rasterizer.pixels[CENTER_X - 303 + (CENTER_Y - 112 + row * 20) * Rasterizer.width];
				assertEquals(world == 2 || world == 5 ? 0x222222 : 0x111111, pixel, "world " + world);
			}
		}
	}

	@Test
	void versionCheck() throws Exception {
		// A server version 0.1 above JAR_VERS reports out of date, and the same version reports up
		// to date.
		Files.writeString(dir.resolve("version.txt"), (Config.JAR_VERS + 0.1) + "\n");
		assertFalse(VersionCheck.isUpToDate());
		Files.writeString(dir.resolve("version.txt"), Config.JAR_VERS + "\n");
		assertTrue(VersionCheck.isUpToDate());
	}
}
