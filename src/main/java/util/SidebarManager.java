/*
 * Holds one CardLayout card per plugin panel plus the plugin list, and switches between them by
 * card key. A key comes from the panel class's PluginDescriptor, or is GRAPHICS where there is
 * none. The same key links the list row, the bar button and showCard. Adding a second component
 * under an existing key makes the later one take that card. The bar reflects isPluginEnabled only
 * when refreshPluginButtons runs, which the constructor does once.
 */
package src.main.java.util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import src.main.java.base.GameCanvas;
import src.main.java.base.UI.Viewport;
import src.main.java.base.client;
import src.main.java.util.plugins.GraphicsConfigPanel;
import src.main.java.util.plugins.GroundMarkers;
import src.main.java.util.plugins.InteractHighlight;
import src.main.java.util.plugins.ItemPrices;
import src.main.java.util.plugins.LootLookupPanel;
import src.main.java.util.plugins.LootTrackerSettingsPanel;
import src.main.java.util.plugins.PluginDescriptor;
import src.main.java.util.plugins.StretchedModePanel;

/**
 * The sidebar: a bar of plugin buttons above either the plugin list or one plugin's panel. The
 * list has a row for each plugin whose descriptor isn't hidden; GraphicsConfigPanel, which has no
 * descriptor, is listed as "Graphics".
 */
public class SidebarManager extends JPanel {
	/**
	 * Public so panels can return to the list through showCard.
	 */
	public static final String PLUGIN_LIST = "PLUGIN_LIST";
	private static final String GRAPHICS = "GRAPHICS";
	private static final Color BACKGROUND = new Color(30, 30, 30);

	private final CardLayout cards = new CardLayout();
	private final JPanel cardPanel = new JPanel(cards);
	private final JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
	private final GameCanvas canvas;
	/**
	 * A fixed order that sets both the list's row order and the bar's button order.
	 */
	private final List<PluginPanel> plugins;

	public SidebarManager(GameCanvas canvas, client clientInstance) {
		super(new BorderLayout());
		this.canvas = canvas;
		// 240 px wide and as tall as the game view.
		setPreferredSize(new Dimension(240, Viewport.UI_HEIGHT));
		plugins = List.of(new StretchedModePanel(canvas, clientInstance), new GroundMarkers(canvas, clientInstance),
				new InteractHighlight(canvas, clientInstance), new ItemPrices(canvas, clientInstance),
				new LootTrackerSettingsPanel(canvas, clientInstance), new LootLookupPanel(canvas, clientInstance),
				new GraphicsConfigPanel(canvas, clientInstance));

		JPanel list = new JPanel();
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
		list.setBackground(BACKGROUND);
		// Added first, so CardLayout shows the list when the sidebar first appears.
		cardPanel.add(list, PLUGIN_LIST);
		for (PluginPanel plugin : plugins) {
			PluginDescriptor descriptor = plugin.getClass().getAnnotation(PluginDescriptor.class);
			String key = descriptor == null ? GRAPHICS : descriptor.cardKey();
			// Hidden plugins still get a card, so showCard can open them by key even though the
			// list has no row for them.
			cardPanel.add(plugin, key);
			if (descriptor == null) {
				// A null plugin gives this row no switch.
				list.add(createListRow("Graphics", "Client graphics settings.", key, null));
			} else if (!descriptor.hidden()) {
				list.add(createListRow(descriptor.name(), descriptor.description(), key, plugin));
			}
		}
		buttonBar.setBackground(BACKGROUND);
		add(buttonBar, BorderLayout.NORTH);
		add(cardPanel, BorderLayout.CENTER);
		refreshPluginButtons();
	}

	/** A list row: the name and description open the panel; the switch calls onToggle. */
	private JPanel createListRow(String name, String description, String key, PluginPanel plugin) {
		JPanel row = new JPanel(new BorderLayout(3, 0));
		row.setBackground(BACKGROUND);
		row.setBorder(new EmptyBorder(3, 3, 3, 3));
		// The fixed 120 px body width makes long descriptions wrap onto more lines instead of
		// widening the sidebar.
		JButton open = new JButton("<html><body style='width:120px'><b>" + name + "</b><br><small>" + description + "</small></body></html>");
		open.setHorizontalAlignment(JButton.LEFT);
		open.addActionListener(e -> showCard(key));
		row.add(open, BorderLayout.CENTER);
		if (plugin != null) {
			// The switch starts from isPluginEnabled and reports to onToggle. It doesn't call
			// refreshPluginButtons, so the bar stays as it was until that method is called.
			row.add(PluginPanel.createSwitch(plugin.isPluginEnabled(), plugin::onToggle), BorderLayout.EAST);
		}
		// Stops BoxLayout from stretching the row vertically.
		row.setMaximumSize(new Dimension(Integer.MAX_VALUE, row.getPreferredSize().height));
		return row;
	}

	public void showCard(String key) {
		// CardLayout ignores an unknown key and keeps the current card showing.
		cards.show(cardPanel, key);
	}

	/** The bar: a button back to the list, and one for each enabled plugin that has a button. */
	public void refreshPluginButtons() {
		// Rebuilt from scratch, so calling this again after a toggle doesn't duplicate buttons.
		buttonBar.removeAll();
		JButton home = new JButton("Plugins");
		home.addActionListener(e -> showCard(PLUGIN_LIST));
		buttonBar.add(home);
		for (PluginPanel plugin : plugins) {
			PluginDescriptor descriptor = plugin.getClass().getAnnotation(PluginDescriptor.class);
			// GraphicsConfigPanel has no descriptor, so it never gets a bar button.
			if (descriptor != null && descriptor.hasButton() && plugin.isPluginEnabled()) {
				// loadIcon gives null for a missing icon, which leaves a blank button with only
				// its tooltip.
				JButton button = new JButton(canvas.loadIcon(descriptor.iconPath()));
				button.setToolTipText(descriptor.name());
				button.addActionListener(e -> showCard(descriptor.cardKey()));
				buttonBar.add(button);
			}
		}
		buttonBar.revalidate();
		buttonBar.repaint();
	}
}
