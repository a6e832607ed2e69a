/*
 * Computes screen positions for the game interface's panels: tabs, inventory, chat, minimap, orbs,
 * compass and the centred interface. The methods without parameters ask
 * client.instance.checkClientSize() and return fixed constants when it is 0. Otherwise they derive
 * positions from Config.clientWidth and Config.clientHeight, anchoring the side column to the
 * right edge and chat to the bottom. The methods taking a boolean leave that choice to the caller.
 * Nothing is cached, so each call reflects the current client size.
 */
package src.main.java.base.UI;

import src.main.java.base.Config;
import src.main.java.base.client;

public class Viewport {
	
	public static final int UI_WIDTH = 765;
    public static final int UI_HEIGHT = 503;
    /**
     * INVEN_W and CHAT_H are subtracted from the client width and height below to anchor the
     * inventory column to the right edge and the chat box to the bottom.
     */
    public static final int INVEN_W = 242; 

    public static final int CHAT_W = 519;
    public static final int CHAT_H = 165; 
    
    /**
     * Tabs fit in one strip of icons at widths of 900 or more and use two rows below that, which
     * is why height offsets elsewhere are 37 for one row and 74 for two.
     */
    public static boolean isSingleRowTabs() {
        return Config.clientWidth >= 900;
    }
    
    public static int getTabContentX() {
        return client.instance.checkClientSize() == 0 ? 547 : Config.clientWidth - 197;
    }
    public static int getTabContentY() {
        if (client.instance.checkClientSize() == 0) return 205;
        int iconStripHeight = isSingleRowTabs() ? 37 : 74;
        // Example: at 1000x800 one row applies, so 37 + 165 + 102 = 304 and tab content starts at
        // y 496.
        int heightBelowContent = iconStripHeight + CHAT_H + 102;
        return Config.clientHeight - heightBelowContent;
    }
    public static int getTabAreaX() {
        if (client.instance.checkClientSize() == 0) return 516;
        return isSingleRowTabs() ? Config.clientWidth - 478 : Config.clientWidth - INVEN_W;
    }
    public static int getTabAreaY() {
        if (client.instance.checkClientSize() == 0) return 168;
        return Config.clientHeight - (isSingleRowTabs() ? 37 : 74);
    }
    public static int getInterfaceX() {
        if (client.instance.checkClientSize() == 0) return 0;
        // Example: width 1000 gives (1000 - 512) / 2 = 244, and the min with 1000 - 242 = 758
        // keeps 244.
        int x = (Config.clientWidth - 512) / 2;
        return Math.min(x, Config.clientWidth - INVEN_W);
    }
    public static int getInterfaceY() {
        if (client.instance.checkClientSize() == 0) return 4;
        // Example: height 800 gives 400 - 334 = 66, below the chat limit of 800 - 165 = 635.
        int y = (Config.clientHeight / 2) - 334;
        return Math.min(y, Config.clientHeight - CHAT_H);
    }
    public static int getInvenX() {
        return client.instance.checkClientSize() == 0 ? 516 : Config.clientWidth - INVEN_W;
    }
    public static int getInvenY() {
        if (client.instance.checkClientSize() == 0) return 168;
        // This uses the same 900 threshold as isSingleRowTabs; at 1000x800 it gives 800 - 37 - 336
        // = 427.
        int offset = Config.clientWidth >= 900 ? 37 : 74;
        return Config.clientHeight - offset - 336;
    }
    public static int getChatX() { 
    	return 0; 
    }
    public static int getChatY() { 
    	return client.instance.checkClientSize() == 0 ? 338 : Config.clientHeight - CHAT_H; 
    }
    public static int getMapX() { 
    	return client.instance.checkClientSize() == 0 ? 516 : Config.clientWidth - INVEN_W - 5;
    }
    
	/**
	 * The index selects one of four orbs, 0 to 3, and any other index gives 0. Example: index 2 at
	 * width 1000 in the resizable layout is 1000 - 206 = 794.
	 */
	public static int getOrbX(boolean fixed, int index) {
		return switch (index) {
			case 0 -> fixed ? 176 : Config.clientWidth - 211;
			case 1 -> fixed ? 188 : Config.clientWidth - 215;
			case 2 -> fixed ? 188 : Config.clientWidth - 206;
			case 3 -> fixed ? 176 : Config.clientWidth - 186;
			default -> 0;
		};
	}

	public static int getOrbY(boolean fixed, int index) {
		return switch (index) {
			case 0 -> fixed ? 20 : 38;
			case 1 -> fixed ? 54 : 72;
			case 2 -> fixed ? 90 : 106;
			case 3 -> fixed ? 124 : 135;
			default -> 0;
		};
	}

	public static int getXPCounterX(boolean fixed) {
		return fixed ? 2 : Config.clientWidth - 210;
	}

	public static int getXPCounterY(boolean fixed) {
		return fixed ? 48 : 4;
	}

	public static int getWorldMapDrawX(boolean fixed) {
		return fixed ? 7 : Config.clientWidth - 41;
	}

	public static int getWorldMapDrawY(boolean fixed) {
		return fixed ? 123 : 133;
	}

	public static int getWorldMapHoverX(boolean fixed) {
		return fixed ? 522 : Config.clientWidth - 41;
	}

	public static int getWorldMapHoverY(boolean fixed) {
		return fixed ? 124 : 133;
	}

	public static int getMapY() {
		return 0;
	}

	public static int getMapCenterX(boolean fixed) {
		return fixed ? 32 : Config.clientWidth - 159;
	}

	public static int getMapCenterY(boolean fixed) {
		return fixed ? 10 : 5;
	}

	public static int getCompassX(boolean fixed) {
		return fixed ? 8 : Config.clientWidth - 167;
	}

	public static int getCompassY(boolean fixed) {
		return fixed ? 8 : 5;
	}

	public static int getMapRightEdge(boolean fixed) {
		return fixed ? 225 : Config.clientWidth - 21;
	}
}
