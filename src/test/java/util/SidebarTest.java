/*
 * Builds a GameCanvas around a new client and drives its sidebarManager's Swing tree directly.
 * Buttons are found by text and controls by their row's label, then clicked or set. Each test
 * opens one plugin panel and checks that the change reaches Config's statics, and for some the
 * profile file or the panel's own controls. The canvas, its panels and Config persist across
 * tests, so several tests click a toggle only when it isn't already in the wanted state.
 */
package src.test.java.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import src.main.java.base.Config;
import src.main.java.base.GameCanvas;
import src.main.java.base.LoginLobby;
import src.main.java.base.client;
import src.main.java.sign.signlink;
import src.main.java.util.MouseHandler;
import src.main.java.util.PluginPanel;
import src.main.java.util.plugins.LootLookupPanel;

/** The plugin panels, opened from the sidebar as the client builds it. */
class SidebarTest {
	/**
	 * One canvas for the whole class; its sidebar is the root of every search.
	 */
	static GameCanvas canvas;

	@BeforeAll
	static void build() {
		client.instance = new client();
		canvas = new GameCanvas(client.instance);
	}

	static <T> List<T> all(Container root, Class<T> type) {
		// Depth-first, parents before children. Hidden components are included, so a missing match
		// means the component was removed.
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	static AbstractButton button(Container root, String text) {
		// The first button whose text contains text; list entries use HTML such as <b>Name</b>.
		// Throws if none matches.
		return all(root, AbstractButton.class).stream().filter(b -> b.getText() != null && b.getText().contains(text)).findFirst().orElseThrow();
	}

	/** The control of that type in the row labelled label. */
	static <T> T control(Container panel, String label, Class<T> type) {
		// Exact label match, then the first component of the type among the label's parent's
		// descendants, since a row's label and control share a parent.
		JLabel text = all(panel, JLabel.class).stream().filter(l -> label.equals(l.getText())).findFirst().orElseThrow();
		return all(text.getParent(), type).get(0);
	}

	static PluginPanel open(String name) {
		button(canvas.sidebarManager, "<b>" + name + "</b>").doClick();
		// Returns the first visible panel, so it relies on only the opened panel being visible.
		return all(canvas.sidebarManager, PluginPanel.class).stream().filter(Component::isVisible).findFirst().orElseThrow();
	}

	@Test
	void stretchedModeStretchesTheViewAndItsClicks() {
		PluginPanel panel = open("Stretched Mode");
		control(panel, "Stretched Mode", JToggleButton.class).doClick();
		assertTrue(Config.StretchedEnabled);
		JSpinner scale = control(panel, "Resizable scaling", JSpinner.class);
		scale.setValue(50);
		assertEquals(50, Config.StretchScale);
		Component view = canvas.getComponent(0);
		// StretchScale 50 gives a factor of 1.5, and 765 by 503 times 1.5 truncates to 1147 by
		// 754.
		assertEquals(new Dimension(1147, 754), view.getPreferredSize());

		// World 4's row is drawn 1.5 times lower and further right.
		LoginLobby.currentSortType = LoginLobby.SortType.WORLD_ID;
		LoginLobby.ascendingOrder = true;
		// The lobby click point for world 4 (x 382, y 205) times 1.5, so x is 573 and y 307 in the
		// stretched view.
		MouseEvent press = new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
				382 * 3 / 2, (251 - 101 + 60 - 5) * 3 / 2, 1, false, MouseEvent.BUTTON1);
		for (MouseListener listener : view.getMouseListeners()) listener.mousePressed(press);
		// The view's listeners map the press back to game coordinates, and this frame selects
		// world 4.
		client.instance.processFrame();
		assertEquals(4, client.world);

		button(panel, "Reset").doClick();
		// Reset changes both Config and the spinner on screen.
		assertEquals(0, scale.getValue());
		assertEquals(0, Config.StretchScale);
		control(panel, "Stretched Mode", JToggleButton.class).doClick();
		assertFalse(Config.StretchedEnabled);
	}

	@Test
	void stretchRule() {
		Config.StretchScale = 50;
		// Without StretchedEnabled the factor is 1.0 at any scale.
		assertEquals(1.0, GameCanvas.getStretchFactor());
		Config.StretchedEnabled = true;
		assertEquals(1.5, GameCanvas.getStretchFactor());
		Config.IntegerScaling = true;
		// Integer scaling turns 1.5 into 1.0, while scale 100 keeps a whole factor of 2.0.
		assertEquals(1.0, GameCanvas.getStretchFactor());
		Config.StretchScale = 100;
		assertEquals(2.0, GameCanvas.getStretchFactor());
		new MouseHandler().mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 301, 101, 0, false));
		assertEquals(150, MouseHandler.mouseX);
		// 301 / 2 and 101 / 2 truncate to 150 and 50.
		assertEquals(50, MouseHandler.mouseY);
		// Restores the static flags the other tests expect off.
		Config.StretchedEnabled = Config.IntegerScaling = false;
		Config.StretchScale = 0;
	}

	@Test
	void groundMarkersResetShowsTheDefaults() {
		PluginPanel panel = open("Ground Markers");
		control(panel, "Fill opacity", JSpinner.class).setValue(99);
		control(panel, "Border width", JSpinner.class).setValue(7.0);
		assertEquals(99, Config.groundMarkerFillOpacity);
		assertEquals(7.0, Config.groundMarkerBorderWidth);
		button(panel, "Reset").doClick();
		assertEquals(50, Config.groundMarkerFillOpacity);
		assertEquals(2.0, Config.groundMarkerBorderWidth);
		// Reset updates the spinners as well as Config, to 50 and 2.0.
		assertEquals(50, control(panel, "Fill opacity", JSpinner.class).getValue());
		assertEquals(2.0, control(panel, "Border width", JSpinner.class).getValue());
	}

	@Test
	void interactHighlightSectionsExpandAndCollapse() {
		PluginPanel panel = open("Interact Highlight");
		// The NPCs section starts collapsed. Its rows are absent, not just hidden, because all
		// also finds hidden components.
		assertTrue(all(panel, JLabel.class).stream().noneMatch(l -> "Show on hover".equals(l.getText())));
		button(panel, "NPCs").doClick();
		JToggleButton hull = control(panel, "Show on hover", JToggleButton.class);
		hull.doClick();
		// Compared with the toggle's state, because its starting value depends on earlier runs.
		assertEquals(hull.isSelected(), Config.npcShowHull);
		control(panel, "Border width", JSpinner.class).setValue(5);
		assertEquals(5, Config.highlightBorderWidth);
		button(panel, "NPCs").doClick();
		// A second click on NPCs collapses the section and removes its rows again.
		assertTrue(all(panel, JLabel.class).stream().noneMatch(l -> "Show on hover".equals(l.getText())));
	}

	@Test
	void itemPricesResetShowsTheDefaults() {
		PluginPanel panel = open("Item Prices");
		JToggleButton profit = control(panel, "Show high alchemy profit", JToggleButton.class);
		// Clicked only when off, so the test works whatever the saved state is.
		if (!profit.isSelected()) profit.doClick();
		assertTrue(Config.HAProfit);
		button(panel, "Reset").doClick();
		assertFalse(Config.HAProfit);
		// After Reset the toggle reads OFF as well as Config.
		assertEquals("OFF", control(panel, "Show high alchemy profit", JToggleButton.class).getText());
	}

	@Test
	void lootTrackerSavesItsFields() throws Exception {
		PluginPanel panel = open("Loot tracker");
		control(panel, "Ignored items", JTextField.class).setText("Bones");
		// Typing is enough: Config and the profile file are updated without a save button.
		assertEquals("Bones", Config.LootTrackerIgnoredItems);
		Path profile = Path.of(signlink.findcachedir(), "profiles", Config.currentProfileName + ".properties");
		assertTrue(Files.readString(profile).contains("LootTrackerIgnoredItems=Bones"));
		JComboBox<?> priceType = control(panel, "Price type", JComboBox.class);
		// 1 - index swaps between options 0 and 1.
		priceType.setSelectedIndex(1 - priceType.getSelectedIndex());
		assertEquals(priceType.getSelectedItem(), Config.LootTrackerPriceType);
		JToggleButton remember = control(panel, "Remember loot", JToggleButton.class);
		if (remember.isSelected()) remember.doClick();
		assertFalse(Config.LootTrackerRemember);

		button(panel, "Reset").doClick();
		assertEquals("", Config.LootTrackerIgnoredItems);
		// Reset gives an empty ignore list, Grand Exchange and remember on, and writes them to the
		// profile.
		assertEquals("Grand Exchange", Config.LootTrackerPriceType);
		assertTrue(Config.LootTrackerRemember);
		assertEquals("ON", control(panel, "Remember loot", JToggleButton.class).getText());
		assertTrue(Files.readString(profile).contains("LootTrackerRemember=true"));
		button(panel, "Ignored entries").doClick();
		// Afterwards the panel holds no text field at all, hidden or shown.
		assertTrue(all(panel, JTextField.class).isEmpty());
	}

	@Test
	void graphicsPanelIsListedWithoutADescriptor() {
		PluginPanel panel = open("Graphics");
		JCheckBox flames = control(panel, "Draw Flames", JCheckBox.class);
		flames.doClick();
		assertEquals(flames.isSelected(), client.instance.drawFlames);
		// This panel's Resizable scaling spinner shows 100, while the stretched-mode spinner was
		// reset to 0.
		assertEquals(100, control(panel, "Resizable scaling", JSpinner.class).getValue());
		button(panel, "Back").doClick();
		// Back hides the panel.
		assertFalse(panel.isVisible());
	}

	@Test
	void listSwitchesAndPluginButtons() {
		AbstractButton groundMarkers = button(canvas.sidebarManager, "<b>Ground Markers</b>");
		// The entry's on/off switch is the first toggle under the entry button's parent. Two
		// clicks flip the plugin state and restore it.
		JToggleButton onOff = all(groundMarkers.getParent(), JToggleButton.class).get(0);
		PluginPanel panel = open("Ground Markers");
		boolean enabled = panel.isPluginEnabled();
		onOff.doClick();
		assertEquals(!enabled, panel.isPluginEnabled());
		onOff.doClick();
		assertEquals(enabled, panel.isPluginEnabled());

		// Loot Lookup has no list button carrying its name. It appears only as a button with the
		// tooltip "Loot Lookup view".
		assertTrue(all(canvas.sidebarManager, AbstractButton.class).stream().noneMatch(b -> String.valueOf(b.getText()).contains("Loot Lookup")));
		Config.LootLookupEnabled = false;
		// Buttons are rebuilt from the flag after each change.
		canvas.sidebarManager.refreshPluginButtons();
		assertTrue(all(canvas.sidebarManager, AbstractButton.class).stream().noneMatch(b -> "Loot Lookup view".equals(b.getToolTipText())));
		Config.LootLookupEnabled = true;
		canvas.sidebarManager.refreshPluginButtons();
		all(canvas.sidebarManager, AbstractButton.class).stream().filter(b -> "Loot Lookup view".equals(b.getToolTipText())).findFirst().orElseThrow().doClick();
		assertTrue(LootLookupPanel.instance.isVisible());
	}
}
