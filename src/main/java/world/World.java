package src.main.java.world;

import src.main.java.rasterizer.Sprite;

public class World {
	/**
	 * The lobby's worlds by position: slot i holds world id i + 1. LoginLobby fills it and writes
	 * the player counts here.
	 */
	public static World[] WORLDS = new World[0];

	public int id;
	public int port;
	public String type;
	public String activity;
	public String host;
	public Sprite flag;
	/**
	 * Volatile, so a count written on one thread is seen at the client loop's next read.
	 */
	public volatile int playerCount;
	public int textColor;
	/** The last TCP connect time in ms, -1 until measured or when it failed. */
	public volatile int ping = -1;

	public World(int id, int port, String type, String activity, String host, Sprite flag, int playerCount, int textColor) {
		this.id = id;
		this.port = port;
		this.type = type;
		this.activity = activity;
		this.host = host;
		this.flag = flag;
		this.playerCount = playerCount;
		this.textColor = textColor;
	}
}
