/*
 * Checks Viewport's positions in the fixed 765 by 503 layout and in the resizable one (clientSize
 * 1), where the tab area and the chat follow the window's width and height. Config's fields are
 * static, so fixed restores the fixed layout after the test.
 */
package src.test.java.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import src.main.java.base.Config;
import src.main.java.base.UI.Viewport;
import src.main.java.base.client;

class ViewportTest {

	@AfterEach
	void fixed() {
		Config.clientSize = 0;
		Config.clientWidth = 765;
		Config.clientHeight = 503;
	}

	@Test
	void fixedAndResizableLayouts() {
		client.instance = new client();
		assertEquals(547, Viewport.getTabContentX());
		assertEquals(205, Viewport.getTabContentY());
		assertEquals(338, Viewport.getChatY());

		Config.clientSize = 1;
		Config.clientWidth = 1000;
		Config.clientHeight = 700;
		assertEquals(396, Viewport.getTabContentY());
		assertEquals(1000 - 478, Viewport.getTabAreaX());
		assertEquals(700 - 37 - 336, Viewport.getInvenY());
		assertEquals(700 - 165, Viewport.getChatY());
		Config.clientWidth = 800;
		// At width 800 the tab area sits at width - 242 and height - 74, unlike the 1000-wide
		// window, so the layout depends on the width.
		assertEquals(800 - 242, Viewport.getTabAreaX());
		assertEquals(700 - 74, Viewport.getTabAreaY());
	}
}
