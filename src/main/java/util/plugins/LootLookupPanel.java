/*
 * Shows a monster's drop table, scraped from the wiki, in a plugin side panel. A search, typed or
 * pushed in through searchFor, shows a loading label; a background thread then fetches the
 * monster's page, groups drop-table rows under the nearest preceding heading, and hands the map to
 * the Swing thread. The Swing thread stores the map in currentSearchResults and renders it as
 * collapsible categories in list or grid form. Toolbar buttons change Config view settings and
 * re-render from the stored map without fetching again. Item names are matched to client item ids
 * through a name-to-id cache built on first search, and icons come from a shared cache that the
 * client thread fills on request.
 */
package src.main.java.util.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import src.main.java.Definitions.ItemDef;
import src.main.java.base.Config;
import src.main.java.base.GameCanvas;
import src.main.java.base.client;
import src.main.java.rasterizer.Sprite;
import src.main.java.util.PluginPanel;
import src.main.java.util.plugins.helpers.ScrollBarUI;

@PluginDescriptor(cardKey = "LOOT_LOOKUP", name = "Loot Lookup view", description = "Look up monsters drops.", iconPath = "/icons/lookup icon.png",hidden = true, hasButton = true)
public class LootLookupPanel extends PluginPanel {
	/**
	 * Created once in the constructor and kept across rebuilds; rebuildPanel recreates everything
	 * around it.
	 */
	private final JPanel resultsContainer;
	private JLabel clearButton;
	private JPanel topToolBar;
	private static final Color COLOR_PANEL_BG = new Color(30, 30, 30);
	private static final Color COLOR_HEADER_BG = new Color(28, 28, 28);
	private static final Color COLOR_ROW_BG = new Color(36, 36, 36);
	private static final Color COLOR_HOVER = new Color(45, 45, 45);
	private static final Color COLOR_TEXT_DIM = new Color(165, 165, 165);
	private static final Color COLOR_SEPARATOR = new Color(22, 22, 22);
	/**
	 * Maps a lower-cased item name to the lowest id carrying that name, because ids are scanned
	 * upward with putIfAbsent. It is static and filled once for every panel instance.
	 * buildItemCache writes it on the Swing thread, and findItemId reads it on the fetch thread.
	 */
	private static final Map<String, Integer> clientItemCache = new HashMap<>();
	/**
	 * Maps an item id to a 32x32 ARGB icon. Tasks queued on the client write it, while polling
	 * threads and the Swing thread read it.
	 */
	public static Map<Integer, BufferedImage> iconCache = new ConcurrentHashMap<>();
	/**
	 * One parsed drop-table row. Rate, price and quantity keep the wiki's cell text, and id is 0
	 * when no client item matched the name.
	 */
	public class DropEntry {
		public String name;
		public String rate;
		public String price;
		public String quantity;
		public int id;
		public DropEntry(String name, String rate, String price, int id, String quantity) {
			this.name = name;
			this.rate = rate;
			this.price = price;
			this.id = id;
			this.quantity = quantity;
		}
	}
	/**
	 * Maps each category heading to its rows in page order, kept by LinkedHashMap. The whole map
	 * is replaced on the Swing thread after each successful fetch and is rendered again when view
	 * settings change.
	 */
	private Map<String, List<DropEntry>> currentSearchResults = new LinkedHashMap<>();

	/**
	 * Holds the most recently constructed panel; each construction overwrites it.
	 */
	public static LootLookupPanel instance;
	private JTextField searchField;

	public LootLookupPanel(GameCanvas canvas, client client) {
		super(canvas, client);
		instance = this;
		resultsContainer = new JPanel();
		resultsContainer.setLayout(new BoxLayout(resultsContainer, BoxLayout.Y_AXIS));
		resultsContainer.setBackground(COLOR_PANEL_BG);
		resultsContainer.setAlignmentX(LEFT_ALIGNMENT);
		resultsContainer.setBorder(null);
		// Must run after resultsContainer is set up, since it places that container in the scroll
		// pane and showIdleState writes into it.
		rebuildPanel();
	}

	@Override public boolean isPluginEnabled() { return Config.LootLookupEnabled; }
	/**
	 * Persists the switch and rebuilds, which also returns the panel to its idle screen.
	 */
	@Override public void onToggle(boolean enabled) {
		Config.LootLookupEnabled = enabled;
		Config.saveAutomatedSettings();
		rebuildPanel();
	}

	@Override
	public void rebuildPanel() {
		// Clearing first lets this run repeatedly without stacking duplicate search bars, toolbars
		// and scroll panes.
		removeAll();
		setLayout(new BorderLayout());
		JPanel northContainer = new JPanel();
		northContainer.setLayout(new BoxLayout(northContainer, BoxLayout.Y_AXIS));
		northContainer.setOpaque(true);
		northContainer.setBackground(COLOR_PANEL_BG);

		Component[] components = getComponents();
		for (Component c : components) {
			remove(c);
			northContainer.add(c);
		}
		northContainer.setBorder(new EmptyBorder(5, 5, 0, 5));
		// Creates a new searchField each time, so text typed before a rebuild is not carried over.
		addSearchBar(northContainer);
		topToolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
		topToolBar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 33));
		topToolBar.setBackground(COLOR_PANEL_BG);
		topToolBar.setBorder(new EmptyBorder(2, 2, 2, 2));
		// isSelected is fixed when the button is built. The view handlers only re-render results,
		// so the highlight follows Config as it stood at the last rebuild.
		topToolBar.add(createIconButton("list.png", "List View",Config.LLDefaultView == 0, this::listLayout));
		topToolBar.add(createIconButton("grid.png", "Grid View",Config.LLDefaultView == 1, this::gridLayout));
		topToolBar.add(createIconButton("percentage.png", "Toggle Rarity",Config.LLRarity, () -> {
			Config.LLRarity = !Config.LLRarity;
			Config.saveAutomatedSettings();
			renderResults();
		}));
		topToolBar.add(createIconButton("Wiki.png", "Open Wiki",false, this::wiki));
		northContainer.add(topToolBar);
		northContainer.add(Box.createVerticalStrut(2));
		add(northContainer, BorderLayout.NORTH);
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBackground(COLOR_PANEL_BG);
		// Putting the results in the NORTH slot keeps them at their preferred height at the top
		// instead of stretching them to fill the viewport.
		wrapper.add(resultsContainer, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(wrapper);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUI(new ScrollBarUI());
		// A 7px-wide vertical bar. With horizontal scrolling off, rows must fit the panel width.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(7, 0));
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.setBorder(null);
		scrollPane.setViewportBorder(null);
		scrollPane.setOpaque(true);
		scrollPane.setBackground(COLOR_PANEL_BG);
		add(scrollPane, BorderLayout.CENTER);
		// Every rebuild returns to the idle screen and hides the toolbar. The results currently
		// shown are dropped from view until the next search.
		showIdleState();
		revalidate();
		repaint();
	}
	/**
	 * Persists the view choice and re-renders from the stored results without fetching again.
	 */
	private void gridLayout() {
		Config.LLDefaultView = 1;
		Config.saveAutomatedSettings();
		renderResults();
	}
	private void listLayout() {
		Config.LLDefaultView = 0;
		Config.saveAutomatedSettings();
		renderResults();
	}
	/**
	 * Capitalizes only the first character and turns spaces into underscores, so "giant mole"
	 * becomes "Giant_mole". Empty text opens nothing.
	 */
	private void wiki() {
		String query = searchField.getText();
		if (!query.isEmpty()) {
			String urlName = query.substring(0, 1).toUpperCase() + query.substring(1).replace(" ", "_");
			openUrl("https://oldschool.runescape.wiki/w/" + urlName);
		}
	}


	/**
	 * Rebuilds every category from currentSearchResults; an empty map leaves the container blank.
	 */
	private void renderResults() {
		resultsContainer.removeAll();
		for (Map.Entry<String, List<DropEntry>> entry : currentSearchResults.entrySet()) {
			displayCategory(entry.getKey(), entry.getValue());
		}
		resultsContainer.revalidate();
		resultsContainer.repaint();
	}

	/**
	 * The header goes into resultsContainer just before this category's item container, so the two
	 * stack in that order, and clicking the header toggles this container's visibility.
	 */
	private void displayCategory(String categoryName, List<DropEntry> items) {
		JPanel itemContainer = new JPanel();
		itemContainer.setOpaque(false);
		itemContainer.setAlignmentX(LEFT_ALIGNMENT);
		itemContainer.setVisible(true);

		boolean isGrid = Config.LLDefaultView == 1;

		addLootHeader(categoryName, itemContainer);

		if (isGrid) {
			// LLItemsPerRow 0 gives 3 columns, 1 gives 4, and any other value gives 5. Zero rows
			// lets GridLayout add as many rows as needed, so 7 items in 3 columns fill 3 rows.
			int cols = (Config.LLItemsPerRow == 0) ? 3 : (Config.LLItemsPerRow == 1) ? 4 : 5;
			itemContainer.setLayout(new GridLayout(0, cols, 2, 2));
			for (DropEntry d : items) {
				addGridItem(itemContainer, d.name, d.rate, d.price, d.quantity, d.id);
			}
		} else {
			itemContainer.setLayout(new BoxLayout(itemContainer, BoxLayout.Y_AXIS));
			for (int i = 0; i < items.size(); i++) {
				DropEntry d = items.get(i);
				// The last flag leaves out the separator after the final row.
				addItemRow(itemContainer, d.name, d.rate, d.price, d.quantity, d.id, i == items.size() - 1);
			}
		}
		resultsContainer.add(itemContainer);
	}

	private void addGridItem(JPanel container, String name, String rate, String price, String quantity, int id) {
		JPanel gridBox = new JPanel(new BorderLayout());
		gridBox.setBackground(COLOR_ROW_BG);
		// Width 0 leaves the width to GridLayout, which sizes every cell the same; only the 53px
		// height has effect.
		gridBox.setPreferredSize(new Dimension(0, 53));
		gridBox.setBorder(BorderFactory.createLineBorder(COLOR_PANEL_BG));
		// An empty quantity becomes a single space so the label keeps a text line's height and
		// icons line up across cells.
		String qtyText = (quantity.isEmpty()) ? " " : "x" + quantity;
		JLabel qtyLbl = new JLabel(qtyText);
		qtyLbl.setFont(rsSmall);
		qtyLbl.setForeground(COLOR_TEXT_DIM);
		qtyLbl.setHorizontalAlignment(SwingConstants.RIGHT);
		qtyLbl.setBorder(new EmptyBorder(0, 0, 0, 3));
		qtyLbl.setVisible(Config.LLQuantity);
		JLabel icon = new JLabel();
		icon.setHorizontalAlignment(SwingConstants.CENTER);
		icon.setBorder(new EmptyBorder(2, 0, 0, 3));
		fetchIcon(id, icon);
		JLabel rateLbl = new JLabel(rate);
		rateLbl.setFont(rsSmall);
		rateLbl.setForeground(getRarityColor(rate));
		rateLbl.setHorizontalAlignment(SwingConstants.CENTER);
		rateLbl.setBorder(new EmptyBorder(0, 0, 0, 0));
		rateLbl.setVisible(Config.LLRarity);
		gridBox.add(qtyLbl, BorderLayout.NORTH);
		gridBox.add(icon, BorderLayout.CENTER);
		gridBox.add(rateLbl, BorderLayout.SOUTH);
		// In grid view the name and price appear only in this HTML tooltip. The name takes the
		// rarity colour, and each extra line follows the same Config switch as the matching label.
		StringBuilder tooltip = new StringBuilder("<html><body style='margin:0;padding:2px;color:white;'>");
		tooltip.append("<span style='color:").append(colorToHex(getRarityColor(rate))).append("'>").append(name).append("</span><br>");
		if (Config.LLQuantity) tooltip.append("<span style='color:#a5a5a5;'>Quantity: ").append(quantity).append("</span><br>");
		if (Config.LLRarity) tooltip.append("<span style='color:#a5a5a5;'>Rate: ").append(rate).append("</span><br>");
		if (Config.LLShowPrice) tooltip.append("<span style='color:").append(colorToHex(Config.LLPriceColor)).append("'>Price: ").append(getFinalPrice(id, price)).append("</span>");
		tooltip.append("</body></html>");
		gridBox.setToolTipText(tooltip.toString());
		setupRightClickMenu(gridBox, name);
		container.add(gridBox);
	}

	private void addItemRow(JPanel container, String name, String rate, String price, String quantity, int id, boolean isLast) {
		JPanel row = new JPanel(new BorderLayout());
		row.setOpaque(true);
		row.setBackground(COLOR_ROW_BG);
		row.setAlignmentX(LEFT_ALIGNMENT);
		// The maximum size lets BoxLayout stretch the row to the full width while holding its
		// height at 42px.
		row.setPreferredSize(new Dimension(223, 42));
		row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 42));
		row.setBorder(new EmptyBorder(2, 5, 2, 5));
		JLabel icon = new JLabel();
		icon.setPreferredSize(new Dimension(36, 36));
		icon.setHorizontalAlignment(SwingConstants.CENTER);
		fetchIcon(id, icon);
		JPanel centerPanel = new JPanel(new GridLayout(2, 1, 0, 2));
		centerPanel.setOpaque(false);
		centerPanel.setBorder(new EmptyBorder(0, 8, 0, 0));
		JLabel nameLbl = new JLabel(name);
		nameLbl.setFont(rsSmall);
		nameLbl.setForeground(Color.WHITE);
		JLabel rateLbl = new JLabel(rate);
		rateLbl.setFont(rsSmall);
		rateLbl.setForeground(getRarityColor(rate));
		rateLbl.setVisible(Config.LLRarity);
		centerPanel.add(nameLbl);
		centerPanel.add(rateLbl);
		JPanel eastPanel = new JPanel(new GridLayout(2, 1, 0, 2));
		eastPanel.setOpaque(false);
		// Unlike the grid, an empty quantity shows here as a bare "x".
		JLabel qtyLbl = new JLabel("x" + quantity);
		qtyLbl.setFont(rsSmall);
		qtyLbl.setForeground(COLOR_TEXT_DIM);
		qtyLbl.setHorizontalAlignment(SwingConstants.RIGHT);
		qtyLbl.setVisible(Config.LLQuantity);
		JLabel priceLbl = new JLabel(getFinalPrice(id, price));
		priceLbl.setFont(rsSmall);
		priceLbl.setForeground(Config.LLPriceColor);
		priceLbl.setHorizontalAlignment(SwingConstants.RIGHT);
		priceLbl.setVisible(Config.LLShowPrice);
		eastPanel.add(qtyLbl);
		eastPanel.add(priceLbl);
		row.add(icon, BorderLayout.WEST);
		row.add(centerPanel, BorderLayout.CENTER);
		row.add(eastPanel, BorderLayout.EAST);
		setupRightClickMenu(row, name);
		container.add(row);
		// A 1px dark panel between rows serves as a divider.
		if (!isLast) {
			JPanel sep = new JPanel();
			sep.setOpaque(true);
			sep.setBackground(COLOR_SEPARATOR);
			sep.setAlignmentX(LEFT_ALIGNMENT);
			sep.setPreferredSize(new Dimension(223, 1));
			sep.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
			container.add(sep);
		}
	}

	/**
	 * Reads the number after "1/" in the rate text. "1/512" gives the super-rare colour, "1/64"
	 * the rare colour and "1/20" white. Any rate containing "always" is checked first,
	 * case-insensitively, and null or empty text gets the dim colour.
	 */
	private Color getRarityColor(String rateStr) {
		if (rateStr == null || rateStr.isEmpty()) return COLOR_TEXT_DIM;
		String lower = rateStr.toLowerCase();
		if (lower.contains("always")) return new Color(136, 136, 255);
		try {
			if (rateStr.contains("1/")) {
				String[] parts = rateStr.split("1/");
				if (parts.length > 1) {
					// Keeps only digits and dots, so "1/1,000" parses as 1000. An empty remainder
					// makes parseDouble throw, which is caught and gives white.
					String numStr = parts[1].replaceAll("[^0-9.]", "");
					double chance = Double.parseDouble(numStr);
					// 256 and above is super rare, and 50 up to below 256 is rare.
					if (chance >= 256.0) return Config.LLSuperRareColor;
					if (chance >= 50.0) return Config.LLRareColor;
				}
			}
		} catch (Exception ignored) {}
		return Color.WHITE;
	}

	/**
	 * For price type 1 with a matched id and a positive high-alch value, that value is formatted,
	 * e.g. 15300 becomes "15.3Kgp". Otherwise every "gp" is stripped from the wiki text and one is
	 * appended, so "1,200gp" and "1,200" both give "1,200gp".
	 */
	private String getFinalPrice(int id, String wikiPrice) {
		// Both "Not sold" rows and the "N/A" default for tables without a price column show as
		// "N/A".
		if (wikiPrice.contains("Not sold") || wikiPrice.equals("N/A")) return "N/A";
		// With price type 1 and a known item id, the item's own high-alch value replaces the wiki
		// price.
		if (Config.LLPriceType == 1 && id > 0) {
			ItemDef def = ItemDef.forID(id);
			if (def != null && def.highAlchVal > 0) return formatValue(def.highAlchVal) + "gp";
		}
		return wikiPrice.replace("gp", "") + "gp";
	}

	/**
	 * A left click opens the item's wiki page directly unless links are disabled. A right click
	 * shows a one-entry popup unless that is disabled. Hovering swaps the background, and leaving
	 * always restores the row colour.
	 */
	private void setupRightClickMenu(JPanel component, String name) {
		component.addMouseListener(new MouseAdapter() {
			@Override public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && !Config.LLDisableItemLinks) {
					openUrl("https://oldschool.runescape.wiki/w/" + name.replace(" ", "_"));
				} else if (SwingUtilities.isRightMouseButton(e) && !Config.LLDisableRightClick) {
					JPopupMenu menu = new JPopupMenu();
					menu.setBackground(new Color(30, 30, 30));
					menu.setBorder(BorderFactory.createLineBorder(new Color(30, 30, 30)));
					JMenuItem wikiItem = new JMenuItem("Open Wiki Page");
					wikiItem.setForeground(Color.WHITE);
					wikiItem.setBackground(new Color(30, 30, 30));
					wikiItem.setBorder(BorderFactory.createLineBorder(new Color(30, 30, 30)));
					wikiItem.addActionListener(ev -> openUrl("https://oldschool.runescape.wiki/w/" + name.replace(" ", "_")));
					menu.add(wikiItem);
					menu.show(component, e.getX(), e.getY());
				}
			}
			@Override public void mouseEntered(MouseEvent e) { component.setBackground(COLOR_HOVER); }
			@Override public void mouseExited(MouseEvent e) { component.setBackground(COLOR_ROW_BG); }
		});
	}

	/**
	 * Shows the toolbar, then fills the item-name cache on the Swing thread if it is still empty,
	 * so findItemId on the fetch thread sees a filled map. An empty query goes back to idle, which
	 * hides the toolbar again.
	 */
	private void performSearch(String query) {
		if (topToolBar != null) topToolBar.setVisible(true);
		if (clientItemCache.isEmpty()) buildItemCache();
		if (query.isEmpty()) { showIdleState(); return; }

		// This loading label is replaced later by the rendered results or by an empty screen.
		resultsContainer.removeAll();
		JLabel loading = new JLabel("Searching Wiki...", SwingConstants.CENTER);
		loading.setForeground(Color.GRAY);
		resultsContainer.add(loading);
		resultsContainer.revalidate();
		resultsContainer.repaint();
		fetchWikiDrops(query);
	}

	/**
	 * Network and parsing run on a new thread per call, and every Swing change is sent through
	 * invokeLater.
	 */
	private void fetchWikiDrops(String monsterName) {
		new Thread(() -> {
			try {
				String formattedName = monsterName.substring(0, 1).toUpperCase() + monsterName.substring(1).replace(" ", "_");
				// The wiki.url system property can override the base address. The name is
				// formatted the same way as in wiki().
				String url = System.getProperty("wiki.url", "https://oldschool.runescape.wiki") + "/w/" + formattedName;
				Document doc = Jsoup.connect(url)
						.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 OSRS-Plugin-Client")
						.referrer("https://oldschool.runescape.wiki/")
						.timeout(10000)
						.get();
				// Selecting headings and tables in one query returns them in document order, so
				// each table takes the most recent heading as its category.
				Elements elements = doc.select("h2, h3, h4, table.drop-table, table.item-drops");
				if (elements.isEmpty()) {
					SwingUtilities.invokeLater(() -> showEmptyScreen(resultsContainer, "Not Found", "No drop data found for: " + monsterName));
					return;
				}
				// The results are gathered in this search's own map and handed to the Swing thread,
				// which alone replaces the shown results and renders them.
				Map<String, List<DropEntry>> results = new LinkedHashMap<>();
				// Used for any table that comes before the first heading.
				String currentCategory = "100% Drops";
				for (Element el : elements) {
					if (el.tagName().matches("h[2-4]")) {
						// Removes "[edit…]" link text from the heading.
						currentCategory = el.text().replaceAll("\\[edit.*?\\]", "").trim();
					} else if (el.tagName().equals("table")) {
						Elements rows = el.select("tbody tr");
						List<DropEntry> items = new ArrayList<>();
						for (Element row : rows) {
							Elements cols = row.select("td");
							// Rows with fewer than four td cells are skipped. Cell 0 is not read;
							// cells 1 to 3 hold the name, quantity and rarity, and cell 4 holds
							// the price when present.
							if (cols.size() >= 4) {
								String name = cols.get(1).text().trim();
								// En and em dashes become "-", so a range such as "1–3" reads
								// "1-3".
								String quantity = cols.get(2).text().replaceAll("[\\u2013\\u2014]", "-").trim();
								// Removes bracketed text, such as footnote markers, from the
								// rarity.
								String rarity = cols.get(3).text().replaceAll("\\[.*?\\]", "").trim();
								String price = (cols.size() >= 5) ? cols.get(4).text().replaceAll("[\\u2013\\u2014]", "-").trim() : "N/A";
								int itemId = findItemId(name);
								items.add(new DropEntry(name, rarity, price, itemId, quantity));
							}
						}
						if (!items.isEmpty()) {
							// Several tables under the same heading are merged into one list in
							// page order.
							List<DropEntry> existing = results.getOrDefault(currentCategory, new ArrayList<>());
							existing.addAll(items);
							results.put(currentCategory, existing);
						}
					}
				}
				SwingUtilities.invokeLater(() -> {
					currentSearchResults = results;
					renderResults();
				});
			} catch (Exception e) {
				SwingUtilities.invokeLater(() -> showEmptyScreen(resultsContainer, "Error", "Failed to connect to Wiki."));
			}
		}).start();
	}

	/**
	 * Lower-cases the name and removes bracketed and parenthesised text and non-breaking spaces.
	 * It then tries an exact match, and for a trailing "s" the name without it, so "Rune arrows
	 * (5)" becomes "rune arrows" and falls back to "rune arrow". 0 means no match and gives no
	 * icon and no high-alch price.
	 */
	private int findItemId(String wikiName) {
		if (wikiName == null) return 0;
		String cleanName = wikiName.toLowerCase()
				.replaceAll("\\[.*?\\]", "")
				.replaceAll("\\(.*?\\)", "")
				.replace('\u00a0', ' ')
				.trim();
		if (cleanName.equals("nothing") || cleanName.equals("null")) return 0;
		if (clientItemCache.containsKey(cleanName)) {
			return clientItemCache.get(cleanName);
		}
		if (cleanName.endsWith("s")) {
			String singular = cleanName.substring(0, cleanName.length() - 1);
			if (clientItemCache.containsKey(singular)) {
				return clientItemCache.get(singular);
			}
		}
		return 0;
	}

	/**
	 * Returns at once if the cache is already filled; otherwise it scans ids 1 to 25999. Names
	 * equal to "null" are skipped, and an exception for one id skips only that id.
	 */
	public static void buildItemCache() {
		if (!clientItemCache.isEmpty()) return;
		for (int i = 1; i < 26000; i++) {
			try {
				ItemDef def = ItemDef.forID(i);
				if (def != null && def.name != null && !def.name.equalsIgnoreCase("null")) {
					clientItemCache.putIfAbsent(def.name.toLowerCase(), i);
				}
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Can be called from any thread, because the work is queued onto the Swing thread. It fills
	 * the search field and runs the same search as pressing Enter.
	 */
	public void searchFor(String npcName) {
		SwingUtilities.invokeLater(() -> {
			searchField.setText(npcName);
			setVisible(true);
			repaint();
			performSearch(npcName);
		});
	}

	/**
	 * An id of 0 or less leaves the label blank, and a cached icon is set at once. Otherwise a
	 * thread polls up to 20 times at 100ms, about 2 seconds, and queues a sprite render on the
	 * client each round while clientInstance is set. After 20 misses the label stays blank.
	 */
	private void fetchIcon(int itemId, JLabel label) {
		if (itemId <= 0) return;
		if (iconCache.containsKey(itemId)) {
			label.setIcon(new ImageIcon(iconCache.get(itemId)));
			return;
		}
		// Polls until the client thread has rendered and cached the sprite
		new Thread(() -> {
			try {
				for (int attempt = 0; attempt < 20; attempt++) {
					if (iconCache.containsKey(itemId)) {
						BufferedImage img = iconCache.get(itemId);
						SwingUtilities.invokeLater(() -> label.setIcon(new ImageIcon(img)));
						return;
					}
					if (clientInstance != null) {
						clientInstance.queue(() -> {
							try {
								Sprite s = ItemDef.getSprite(itemId, 1, 0);
								if (s != null && s.myPixels != null) {
									BufferedImage img = s.toBufferedImage();
									if (img != null) {
										// getScaledInstance returns a plain Image, so it is drawn
										// into a 32x32 ARGB BufferedImage, which is the type the
										// cache holds.
										Image scaled = img.getScaledInstance(32, 32, Image.SCALE_SMOOTH);
										BufferedImage bImg = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
										Graphics2D g = bImg.createGraphics();
										g.drawImage(scaled, 0, 0, null);
										g.dispose();
										iconCache.put(itemId, bImg);
									}
								}
							} catch (Exception ignored) {}
						});
					}
					Thread.sleep(100);
				}
			} catch (Exception ignored) {}
		}).start();
	}
	/**
	 * Hides the toolbar and replaces the results with a prompt. currentSearchResults is not
	 * cleared.
	 */
	private void showIdleState() {
		if (topToolBar != null) topToolBar.setVisible(false);
		showEmptyScreen(resultsContainer, "Loot Lookup", "Enter a monster name or select the<br>in-game option.");
	}

	/**
	 * The header is added to resultsContainer, not to itemContainer, so it must be called before
	 * the item container is added. Revalidating after a click lets the layout close or reopen the
	 * gap.
	 */
	public void addLootHeader(String title, JPanel itemContainer) {
		JPanel headerRow = new JPanel(new BorderLayout());
		headerRow.setBackground(COLOR_HEADER_BG);
		headerRow.setOpaque(true);
		headerRow.setAlignmentX(LEFT_ALIGNMENT);
		headerRow.setPreferredSize(new Dimension(223, 32));
		headerRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, 32));
		headerRow.setBorder(new EmptyBorder(0, 5, 0, 5));
		ImageIcon downArrow = canvas.loadIcon("/icons/expanded.png");
		ImageIcon rightArrow = canvas.loadIcon("/icons/collapsed.png");
		JLabel arrowLbl = new JLabel(downArrow);
		JLabel titleLabel = new JLabel(title);
		titleLabel.setForeground(Config.LLPriceColor);
		titleLabel.setFont(new Font("Inter", Font.BOLD, 14));
		headerRow.addMouseListener(new MouseAdapter() {
			@Override public void mousePressed(MouseEvent e) {
				// itemContainer starts visible, so the first click collapses it.
				boolean expanded = !itemContainer.isVisible();
				itemContainer.setVisible(expanded);
				arrowLbl.setIcon(expanded ? downArrow : rightArrow);
				resultsContainer.revalidate();
			}
			@Override public void mouseEntered(MouseEvent e) { headerRow.setBackground(new Color(40, 40, 40)); }
			@Override public void mouseExited(MouseEvent e) { headerRow.setBackground(COLOR_HEADER_BG); }
		});
		JPanel leftSide = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 8));
		leftSide.setOpaque(false);
		leftSide.add(arrowLbl);
		leftSide.add(titleLabel);
		headerRow.add(leftSide, BorderLayout.WEST);
		resultsContainer.add(headerRow);
	}

	/**
	 * A missing icon file leaves the button without an image, but it still responds to clicks.
	 * Hovering adds a background and border, and leaving restores the selected or unselected look.
	 */
	private JLabel createIconButton(String filename, String tooltip, boolean isSelected, Runnable action) {
		JLabel btn = new JLabel();
		btn.setPreferredSize(new Dimension(24, 24));
		btn.setHorizontalAlignment(SwingConstants.CENTER);
		btn.setToolTipText(tooltip);
		btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btn.setOpaque(isSelected);
		Color activeColor = new Color(50, 50, 50);
		Color hoverColor = new Color(65, 65, 65);
		Color borderColor = new Color(80, 80, 80);
		if (isSelected) {
			btn.setBackground(activeColor);
			btn.setBorder(BorderFactory.createLineBorder(borderColor));
		}
		try {
			// Resolved against the working directory, so the icon shows only when the client runs
			// from a directory where this path exists.
			File f = new File(System.getProperty("user.dir") + "/source/src/main/resources/icons/" + filename);
			if (f.exists()) btn.setIcon(new ImageIcon(ImageIO.read(f)));
		} catch (Exception ignored) {}
		btn.addMouseListener(new MouseAdapter() {
			@Override public void mouseClicked(MouseEvent e) { if (SwingUtilities.isLeftMouseButton(e)) action.run(); }
			@Override public void mouseEntered(MouseEvent e) {
				btn.setOpaque(true);
				btn.setBackground(isSelected ? activeColor : hoverColor);
				if (!isSelected) btn.setBorder(BorderFactory.createLineBorder(borderColor));
			}
			@Override public void mouseExited(MouseEvent e) {
				btn.setOpaque(isSelected);
				btn.setBackground(isSelected ? activeColor : COLOR_PANEL_BG);
				if (!isSelected) btn.setBorder(null);
			}
		});
		return btn;
	}

	/**
	 * Enter runs a search, and the clear button shows only while the field has text. Clearing
	 * returns to idle but keeps the stored results.
	 */
	private void addSearchBar(JPanel parent) {
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBackground(new Color(22, 22, 22));
		wrapper.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(new Color(38, 38, 38)),
				BorderFactory.createEmptyBorder(6, 6, 6, 6)
		));
		wrapper.setMaximumSize(new Dimension(Integer.MAX_VALUE, 36));
		wrapper.add(new JLabel(canvas.loadIcon("/icons/search_icon.png")), BorderLayout.WEST);
		searchField = new JTextField();
		searchField.setOpaque(false);
		searchField.setBorder(new EmptyBorder(0, 8, 0, 0));
		searchField.setForeground(Color.WHITE);
		searchField.setCaretColor(Color.WHITE);
		searchField.addActionListener(e -> performSearch(searchField.getText()));
		wrapper.add(searchField, BorderLayout.CENTER);
		clearButton = new JLabel("x");
		clearButton.setForeground(new Color(180, 50, 50));
		clearButton.setFont(new Font("Arial", Font.BOLD, 14));
		clearButton.setVisible(false);
		clearButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		clearButton.addMouseListener(new MouseAdapter() {
			@Override public void mousePressed(MouseEvent e) { searchField.setText(""); showIdleState(); }
			@Override public void mouseEntered(MouseEvent e) { clearButton.setForeground(Color.RED); }
			@Override public void mouseExited(MouseEvent e) { clearButton.setForeground(new Color(180, 50, 50)); }
		});
		wrapper.add(clearButton, BorderLayout.EAST);
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			@Override public void insertUpdate(DocumentEvent e) { clearButton.setVisible(searchField.getText().length() > 0); }
			@Override public void removeUpdate(DocumentEvent e) { clearButton.setVisible(searchField.getText().length() > 0); }
			@Override public void changedUpdate(DocumentEvent e) { clearButton.setVisible(searchField.getText().length() > 0); }
		});
		parent.add(wrapper);
	}

	/**
	 * 1234567 gives "1.23M", 15300 gives "15.3K", and 999 gives "999".
	 */
	private String formatValue(long value) {
		if (value >= 1_000_000) return String.format("%.2fM", value / 1_000_000.0);
		if (value >= 1_000) return String.format("%.1fK", value / 1_000.0);
		return String.valueOf(value);
	}

	/**
	 * (165,165,165) gives "#a5a5a5", the same value the tooltip writes out for the dim colour.
	 */
	private String colorToHex(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	/**
	 * Does nothing when desktop browsing is unsupported, and errors from the browse call are
	 * ignored.
	 */
	private void openUrl(String url) {
		try { if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(new URI(url)); } catch (Exception ignored) {}
	}
}
