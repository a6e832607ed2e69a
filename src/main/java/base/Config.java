package src.main.java.base;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

import src.main.java.base.UI.Viewport;
import src.main.java.sign.signlink;
import src.main.java.util.ProfileManager;

/**
 * The client's settings. Every public static field that is neither final nor transient is a
 * setting kept in the profile's file, under the field's name.
 */
public class Config {

	public static final double JAR_VERS = 1.0;
	/**
	 * Transient, so it is not a setting and never goes to the profile file.
	 */
	public static transient boolean outOfDate = false;

	/**
	 * The account file in the cache folder: lastProfileName=NAME, and token.NAME=TOKEN for each
	 * saved profile-server token. The user writes it; the client only reads it.
	 */
	private static final String ACCOUNTS_FILE = "accounts.properties";
	/**
	 * Read once, when the class loads; a missing account file or key leaves it null.
	 */
	public static transient String lastProfileName = readProperties(new File(signlink.findcachedir() + ACCOUNTS_FILE)).getProperty("lastProfileName");
	/**
	 * Picks the file profiles/NAME.properties in the cache folder, so change it before loading or
	 * saving.
	 */
	public static transient String currentProfileName = "default";

	// Stretched Mode and the client layout
	public static boolean StretchedEnabled = false;
	public static boolean IntegerScaling = false;
	/**
	 * The stretch in percent over 1x: 50 gives a factor of 1.5 (see GameCanvas.getStretchFactor).
	 */
	public static int StretchScale = 0;
	public static int clientSize = 0;
	/**
	 * Used only when clientSize isn't 0; the fixed layout always takes the buffer's size.
	 */
	public static int clientWidth = Viewport.UI_WIDTH;
	public static int clientHeight = Viewport.UI_HEIGHT;

	// Ground Markers
	public static boolean groundMarkers = false;
	public static boolean drawGroundMarkersOnMinimap = false;
	public static boolean drawGroundMarkersImportExport = false;
	public static double groundMarkerBorderWidth = 2;
	public static int groundMarkerFillOpacity = 50;
	public static Color markedTileColor = new Color(255, 0, 0);
	public static Color markedTileFill = new Color(255, 0, 0);

	// Interact Highlight
	public static boolean interactHighlight = false;
	public static boolean npcShowHull = true;
	public static boolean npcShowInteract = true;
	public static boolean objShowHover = true;
	public static boolean objShowInteract = true;
	public static int highlightBorderWidth = 2;
	public static int highlightFeather = 0;
	public static Color npcHoverColor = new Color(0, 255, 255);
	public static Color npcAttackHoverColor = new Color(255, 255, 0);
	public static Color npcInteractColor = new Color(255, 0, 255);
	public static Color npcAttackColor = new Color(255, 0, 0);
	public static Color objHoverColor = new Color(0, 255, 255);
	public static Color objInteractColor = new Color(255, 0, 255);

	// Item Prices
	public static boolean itemPrices = false;
	public static boolean GEPrices = true;
	public static boolean HAValues = true;
	public static boolean PriceEAStacks = true;
	public static boolean HideOnInventoryItems = true;
	public static boolean HAProfit = false;
	public static boolean ShowOnAlch = true;

	// Loot tracker
	public static boolean LootTrackerEnabled = false;
	public static boolean LootTrackerRemember = true;
	public static boolean LootTrackerChatNPC = true;
	public static boolean LootTrackerChatPvP = true;
	public static boolean LootTrackerChatRaids = true;
	public static boolean LootTrackerShowPrice = true;
	public static String LootTrackerIgnoredItems = "";
	public static String LootTrackerIgnoredSources = "";
	public static String LootTrackerPriceType = "Grand Exchange";

	// Loot Lookup
	public static boolean LootLookupEnabled = true;
	public static boolean LLRarity = true;
	public static boolean LLQuantity = true;
	public static boolean LLShowPrice = true;
	public static boolean LLDisableItemLinks = false;
	public static boolean LLDisableRightClick = false;
	public static int LLDefaultView = 0;
	public static int LLItemsPerRow = 1;
	public static int LLPriceType = 0;
	public static Color LLPriceColor = new Color(255, 152, 31);
	public static Color LLSuperRareColor = new Color(255, 64, 64);
	public static Color LLRareColor = new Color(80, 200, 80);

	private static File profileFile() {
		return new File(signlink.findcachedir() + "profiles/" + currentProfileName + ".properties");
	}

	private static Properties readProperties(File file) {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException ignored) {
			// A missing file reads as empty.
		}
		return props;
	}

	private static boolean isSetting(Field field) {
		// getFields returns only public fields, so a setting must also be public.
		return (field.getModifiers() & (Modifier.FINAL | Modifier.TRANSIENT)) == 0;
	}

	/**
	 * Writes the settings to the profile's file, keeping the keys it holds that are not settings
	 * here (such as external_plugins), then hands the file on to the profile server.
	 */
	public static void saveAutomatedSettings() {
		File file = profileFile();
		// Starting from the file's current content keeps the keys that no field writes.
		Properties props = readProperties(file);
		try {
			for (Field field : Config.class.getFields()) {
				Object value = field.get(null);
				// A null field is skipped, so the file keeps the value it had for that field.
				if (isSetting(field) && value != null) {
					// A Color is stored as its ARGB int from getRGB, alpha included: opaque red is
					// -65536.
					props.setProperty(field.getName(), value instanceof Color ? String.valueOf(((Color) value).getRGB()) : String.valueOf(value));
				}
			}
			// Creates the profiles folder on the first save.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				props.store(out, "Settings of profile " + currentProfileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the write above failed.
		ProfileManager.pushSettingsToCloud();
	}

	/**
	 * Reads the settings back from the profile's file; a missing file or key, or a value that does
	 * not parse, keeps the current one.
	 */
	public static void loadAutomatedSettings() {
		Properties props = readProperties(profileFile());
		for (Field field : Config.class.getFields()) {
			String value = props.getProperty(field.getName());
			// Keys with no matching field are ignored, and final or transient fields are never
			// overwritten.
			if (value == null || !isSetting(field)) continue;
			try {
				Class<?> type = field.getType();
				// parseBoolean never throws: any text but "true", in any case, gives false. Types
				// with no branch of their own, here the Strings, take the raw text.
				if (type == boolean.class) field.setBoolean(null, Boolean.parseBoolean(value));
				else if (type == int.class) field.setInt(null, Integer.parseInt(value));
				else if (type == double.class) field.setDouble(null, Double.parseDouble(value));
				else if (type == Color.class) field.set(null, new Color(Integer.parseInt(value), true));
				else field.set(null, value);
			} catch (Exception ignored) {
			}
		}
	}

	/** The profile-server token saved for this user in the account file, or null. */
	public static String getSavedTokenForUser(String user) {
		// Reads the file again on every call.
		return readProperties(new File(signlink.findcachedir() + ACCOUNTS_FILE)).getProperty("token." + user);
	}
}
