/*
 * Builds the settings panel for item price tooltips: a header enables the feature and six toggles
 * each write one Config flag directly. rebuildPanel recreates all controls from Config, so Reset
 * writes the defaults and then rebuilds to show them. onToggle also saves settings to file before
 * rebuilding.
 */
package src.main.java.util.plugins;

import javax.swing.JSpinner;

import src.main.java.base.Config;
import src.main.java.base.GameCanvas;
import src.main.java.base.client;
import src.main.java.util.PluginPanel;

@PluginDescriptor(
    name = "Item Prices",
    cardKey = "ITEM_PRICES",
    description = "Show prices on items on hover in your inventory or bank.",
    hasButton = false
)
public class ItemPrices extends PluginPanel {

	private JSpinner borderWidthScaler;
	private JSpinner opacityScaler;

	public ItemPrices(GameCanvas canvas, client clientInstance) {
		super(canvas, clientInstance);
		rebuildPanel();
	}

	@Override
	public void rebuildPanel() {
		removeAll();

		// The header changes only the in-memory flag; saving happens in onToggle.
		addHeader(Config.itemPrices, "Item Prices", e -> closePanel(), isEnabled -> {
			Config.itemPrices = isEnabled;
		});

		addToggle("Show Grand Exchange prices",Config.GEPrices, isEnabled -> Config.GEPrices = isEnabled);
		addToggle("Show High Alchemy values", Config.HAValues, isEnabled -> Config.HAValues = isEnabled);
		addToggle("Show price each on stacks", Config.PriceEAStacks, isEnabled -> Config.PriceEAStacks = isEnabled);
		addToggle("Hide tooltips on inventory items", Config.HideOnInventoryItems, isEnabled -> Config.HideOnInventoryItems = isEnabled);
		addToggle("Show high alchemy profit", Config.HAProfit, isEnabled -> Config.HAProfit = isEnabled);
		addToggle("Show prices while alching", Config.ShowOnAlch, isEnabled -> Config.ShowOnAlch = isEnabled);

		// Defaults turn every option on except high alchemy profit, and the feature's own enabled
		// flag is left as it is.
		addActionButton("Reset", e -> {
			Config.GEPrices = true;
			Config.HAValues = true;
			Config.PriceEAStacks = true;
			Config.HideOnInventoryItems = true;
			Config.HAProfit = false;
			Config.ShowOnAlch = true;
			rebuildPanel();
		});
		addActionButton("Back", e -> closePanel());

		revalidate();
		repaint();
	}

	@Override
	public boolean isPluginEnabled() { return Config.itemPrices; }

	@Override
	public void onToggle(boolean enabled) {
		Config.itemPrices = enabled;
		Config.saveAutomatedSettings();
		rebuildPanel();
	}
}
