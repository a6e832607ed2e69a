/*
 * Searches Loot Lookup against a StandIns server that serves the wiki pages in stubs/wiki. It
 * reads back the visible JLabel texts of the results container in depth-first order. Results
 * arrive after searchFor returns, so search polls on the Swing event thread until the first text
 * matches. Each test sets the LL flags, which choose the columns shown and the price type used.
 */
package src.test.java.util.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import src.main.java.base.Config;
import src.main.java.base.GameCanvas;
import src.main.java.base.client;
import src.main.java.util.plugins.LootLookupPanel;
import stubs.StandIns;

/** Loot Lookup against the wiki stand-in's pages in stubs/wiki. */
class LootLookupTest {
	static StandIns server;
	static Container results;

	@BeforeAll
	static void start() throws Exception {
		server = new StandIns(18080, Path.of("stubs"));
		client.instance = new client();
		new GameCanvas(client.instance);
		// Depends on the panel's child order: child 1 is the scroll pane, and its view's first
		// child holds the results.
		JScrollPane scroll = (JScrollPane) ((Container) LootLookupPanel.instance.getComponent(1));
		results = (Container) ((Container) scroll.getViewport().getView()).getComponent(0);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	static void texts(Container root, List<String> into) {
		for (Component child : root.getComponents()) {
			// A hidden component is skipped together with everything inside it.
			if (!child.isVisible()) continue;
			String text = child instanceof JLabel ? ((JLabel) child).getText() : null;
			// Only non-empty label texts are collected.
			if (text != null && !text.isEmpty()) into.add(text);
			if (child instanceof Container) texts((Container) child, into);
		}
	}

	/** Searches as the panel does and waits for the results that start with first. */
	static List<String> search(String name, String first) throws Exception {
		LootLookupPanel.instance.searchFor(name);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			shown.clear();
			// Read on the event thread, because the results are built there.
			SwingUtilities.invokeAndWait(() -> texts(results, shown));
			if (!shown.isEmpty() && shown.get(0).equals(first)) break;
		}
		// After about five seconds without a match, the last texts read are returned, so the
		// assertion shows what was on screen.
		return shown;
	}

	@Test
	void dropTablesByCategoryWithItemIds() throws Exception {
		Config.LLDefaultView = 0;
		Config.LLRarity = Config.LLQuantity = Config.LLShowPrice = true;
		Config.LLPriceType = 0;
		// Each category header is followed by its items' name, rarity, quantity and price. Coins
		// show a range for quantity and price.
		assertEquals(List.of("100% Drops", "Bones", "Always", "x1", "120gp",
				"Weapons and armour", "Iron dagger", "1/64", "x1", "35gp", "Iron scimitar", "1/128", "x1", "112gp",
				"Coins", "Coins", "1/8", "x10-45", "10-45gp",
				"Gems", "Uncut diamond", "1/512", "x1", "N/A", "Uncut sapphire", "1/256", "x1", "1,250gp",
				"Troll tooth", "1/32", "x2", "8gp"), search("cave troll", "100% Drops"));

		// The icons are rendered on the client's loop for the items the definitions know.
		Set<Integer> known = Set.of(526, 1203, 1323, 995, 1617, 1623);
		// Icons are made during client frames, so frames run until the cache holds exactly these
		// six ids or 100 tries pass.
		for (int i = 0; i < 100 && !LootLookupPanel.iconCache.keySet().equals(known); i++) {
			client.instance.processFrame();
			Thread.sleep(20);
		}
		assertEquals(known, LootLookupPanel.iconCache.keySet());
	}

	@Test
	void rarityToggleKeepsTheResultsAndHighAlchemyPrices() throws Exception {
		Config.LLDefaultView = 0;
		Config.LLRarity = Config.LLQuantity = Config.LLShowPrice = true;
		Config.LLPriceType = 1;
		// Items with a high-alchemy value show their own; the others keep the wiki price.
		List<String> withRates = search("cave troll", "100% Drops");
		// Compared with price type 0, the dagger, scimitar and sapphire prices change; bones,
		// coins and the tooth don't.
		assertEquals(List.of("100% Drops", "Bones", "Always", "x1", "120gp",
				"Weapons and armour", "Iron dagger", "1/64", "x1", "21gp", "Iron scimitar", "1/128", "x1", "67gp",
				"Coins", "Coins", "1/8", "x10-45", "10-45gp",
				"Gems", "Uncut diamond", "1/512", "x1", "N/A", "Uncut sapphire", "1/256", "x1", "1.5Kgp",
				"Troll tooth", "1/32", "x2", "8gp"), withRates);

		// The rarity toggle hides the rates of the results shown.
		List<String> shown = new ArrayList<>();
		// Finding the rarity label (child 2 of the toolbar), clicking it and reading the results
		// all happen in one event-thread task, so the change shows without a new search.
		SwingUtilities.invokeAndWait(() -> {
			Container toolBar = (Container) ((Container) LootLookupPanel.instance.getComponent(0)).getComponent(1);
			JLabel rarity = (JLabel) toolBar.getComponent(2);
			MouseEvent click = new MouseEvent(rarity, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK, 1, 1, 1, false, MouseEvent.BUTTON1);
			for (MouseListener listener : rarity.getMouseListeners()) listener.mouseClicked(click);
			texts(results, shown);
		});
		// The expected list is the earlier one minus Always and the 1/N rates, in the same order.
		withRates.removeIf(text -> text.matches("Always|1/\\d+"));
		assertEquals(withRates, shown);
	}

	@Test
	void emptyNotFoundAndErrorScreens() throws Exception {
		assertEquals("Not Found", search("cave", "Not Found").get(0));
		assertEquals("Error", search("no such monster", "Error").get(0));
		// The empty query shows the start screen, whose second text holds the prompt.
		assertTrue(search("", "Loot Lookup").get(1).contains("Enter a monster name"));
	}
}
