package src.main.java.Definitions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import src.main.java.rasterizer.Sprite;

/**
 * Item definitions. Stand-in for the game cache, which isn't here: the names and high-alchemy
 * values come from the data file items.properties in the main resources (id=name and
 * id.highAlch=value), and item models are not rendered, so every item sprite is a blank
 * placeholder.
 */
public class ItemDef {
	/**
	 * Empty when the resource can't be read, and then every forID returns null.
	 */
	private static final Properties NAMES = new Properties();

	static {
		// A missing resource gives a null stream, and load then throws the NullPointerException
		// caught below.
		try (InputStream in = ItemDef.class.getResourceAsStream("/items.properties")) {
			NAMES.load(in);
		} catch (IOException | NullPointerException e) {
			System.err.println("Item data not found: " + e);
		}
	}

	public String name;
	/** The coins a high-alchemy cast gives for the item, 0 where it has none. */
	public long highAlchVal;

	/** The item with this id, or null where there is none. */
	public static ItemDef forID(int id) {
		String name = NAMES.getProperty(String.valueOf(id));
		if (name == null) return null;
		ItemDef def = new ItemDef();
		def.name = name;
		// A missing highAlch key reads as 0; a value that isn't a whole number throws
		// NumberFormatException.
		def.highAlchVal = Long.parseLong(NAMES.getProperty(id + ".highAlch", "0"));
		return def;
	}

	public static Sprite getSprite(int id, int amount, int outline) {
		// The id, amount and outline don't change the result: each call gives a new blank 32x32
		// sprite.
		return new Sprite(32, 32);
	}
}
