/*
 * Runs ProfileManager's login, auto-login and save against a StandIns server whose users come from
 * stubs/users.json. The demo profile file lives in signlink's cache directory. Each test gets a
 * fresh server, which forgets issued tokens and saved settings, and a profile file reset to
 * GEPrices=true with the Grand Exchange price type. stop logs out and deletes the saved accounts
 * file, so no test starts with a session or token.
 */
package src.test.java.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import src.main.java.base.Config;
import src.main.java.sign.signlink;
import src.main.java.util.ProfileManager;
import stubs.StandIns;

/** Profiles against the profile server stand-in, whose user demo (password demo) is in stubs/users.json. */
class ProfileTest {
	/**
	 * The file for Config.currentProfileName "demo", which start sets.
	 */
	static final Path PROFILE = Path.of(signlink.findcachedir(), "profiles", "demo.properties");
	static final Path ACCOUNTS = Path.of(signlink.findcachedir(), "accounts.properties");
	StandIns server;

	@BeforeEach
	void start() throws Exception {
		// A new server for each test reloads users.json, so a save in one test can't leak into the
		// next.
		server = new StandIns(18080, Path.of("stubs"));
		Config.currentProfileName = "demo";
		Files.createDirectories(PROFILE.getParent());
		Files.writeString(PROFILE, "GEPrices=true\nLootTrackerPriceType=Grand Exchange\n");
	}

	@AfterEach
	void stop() throws Exception {
		ProfileManager.currentUser = ProfileManager.currentToken = null;
		Files.deleteIfExists(ACCOUNTS);
		server.close();
	}

	static Properties profile() throws Exception {
		Properties props = new Properties();
		// Read again on each call, so an assertion sees the file as last written.
		try (FileInputStream in = new FileInputStream(PROFILE.toFile())) {
			props.load(in);
		}
		return props;
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart (about five seconds), then asserts once more so a
		// timeout fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void loginPullsTheServersSettings() throws Exception {
		assertFalse(ProfileManager.loginAndPull("demo", "wrong"));
		// A wrong password leaves the local file untouched and sets no token.
		assertEquals("GEPrices=true\nLootTrackerPriceType=Grand Exchange\n", Files.readString(PROFILE));
		assertNull(ProfileManager.currentToken);

		assertTrue(ProfileManager.loginAndPull("demo", "demo"));
		// A successful pull writes the server's settings to the file and into Config, and adds
		// keys the local file lacked.
		assertEquals("false", profile().getProperty("GEPrices"));
		assertEquals("example-plugin", profile().getProperty("external_plugins"));
		assertFalse(Config.GEPrices);
		assertEquals("High Alchemy", Config.LootTrackerPriceType);
	}

	@Test
	void autoLoginWithSavedAndUnknownToken() throws Exception {
		assertTrue(ProfileManager.loginAndPull("demo", "demo"));
		String token = ProfileManager.currentToken;
		// The session is cleared, but the token is kept to seed the accounts file, as if left from
		// an earlier run.
		ProfileManager.currentUser = ProfileManager.currentToken = null;
		Files.writeString(PROFILE, "GEPrices=true\n");
		Config.lastProfileName = "demo";

		// Stored under the key token.demo. The same server still holds this token, so validation
		// succeeds.
		Files.writeString(ACCOUNTS, "token.demo=" + token + "\n");
		Config.GEPrices = true;
		ProfileManager.attemptAutoLogin();
		// attemptAutoLogin finishes in the background, so the test waits for the user and the
		// pulled GEPrices=false.
		await(() -> "demo".equals(ProfileManager.currentUser) && !Config.GEPrices);
		assertEquals(token, ProfileManager.currentToken);

		ProfileManager.currentUser = ProfileManager.currentToken = null;
		Files.writeString(PROFILE, "GEPrices=true\n");
		Files.writeString(ACCOUNTS, "token.demo=unknown\n");
		ProfileManager.attemptAutoLogin();
		// With an unknown token the user stays unset, but GEPrices is still loaded as true from
		// the local profile written above.
		await(() -> Config.GEPrices);
		assertNull(ProfileManager.currentUser);
	}

	@Test
	void saveReachesTheServer() throws Exception {
		Config.saveAutomatedSettings(); // no session: nothing is sent
		assertTrue(ProfileManager.loginAndPull("demo", "demo"));
		// In properties syntax, a backslash before a space keeps the leading space, so the value
		// read is " a, ,b".
		Files.writeString(PROFILE, Files.readString(PROFILE).replace("external_plugins=example-plugin", "external_plugins=\\ a, ,b"));
		Config.HAProfit = true;
		Config.saveAutomatedSettings();

		// Cleared locally, so only the server's saved copy can turn it back on.
		Config.HAProfit = false;
		assertTrue(ProfileManager.loginAndPull("demo", "demo"));
		assertTrue(Config.HAProfit);
		// Across the save and the next pull, entries are trimmed and empty ones dropped.
		assertEquals("a,b", profile().getProperty("external_plugins"));
	}

	@Test
	void settingsRoundTripThroughTheProfileFile() throws Exception {
		// One value of each kind the profile stores: boolean, int, double, Color, and a string
		// with a comma.
		Config.LLRarity = false;
		Config.StretchScale = 42;
		Config.groundMarkerBorderWidth = 3.5;
		Config.markedTileColor = new Color(1, 2, 3);
		Config.LootTrackerIgnoredItems = "Bones, Coins";
		Config.saveAutomatedSettings();
		assertEquals("42", profile().getProperty("StretchScale"));
		// The profile name itself is not written into the profile.
		assertNull(profile().getProperty("currentProfileName"));

		Config.LLRarity = true;
		Config.StretchScale = 0;
		Config.groundMarkerBorderWidth = 2;
		Config.markedTileColor = Color.RED;
		Config.LootTrackerIgnoredItems = "";
		Config.loadAutomatedSettings();
		assertFalse(Config.LLRarity);
		assertEquals(42, Config.StretchScale);
		assertEquals(3.5, Config.groundMarkerBorderWidth);
		assertEquals(new Color(1, 2, 3), Config.markedTileColor);
		assertEquals("Bones, Coins", Config.LootTrackerIgnoredItems);

		// A missing key or file keeps the value.
		Files.writeString(PROFILE, "StretchScale=7\n");
		Config.loadAutomatedSettings();
		assertEquals(7, Config.StretchScale);
		assertFalse(Config.LLRarity);
		// With the file gone, loading keeps the current 7.
		Files.delete(PROFILE);
		Config.loadAutomatedSettings();
		assertEquals(7, Config.StretchScale);
		// Config is static and shared with other test classes.
		Config.StretchScale = 0;
	}
}
