/*
 * Builds the Loot tracker settings panel. Its controls read their starting values from static
 * Config fields and write changes straight back, most of them followed by
 * Config.saveAutomatedSettings. rebuildPanel clears the panel and re-adds every control from the
 * current Config state. It is the one path used at construction, when the ignored-entries section
 * is collapsed or expanded, after Reset and after onToggle. The two text fields come from a local
 * helper that passes each document edit to a callback, while the other controls come from
 * PluginPanel helpers.
 */
package src.main.java.util.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import src.main.java.base.Config;
import src.main.java.base.GameCanvas;
import src.main.java.base.client;
import src.main.java.util.PluginPanel;

@PluginDescriptor(
        name = "Loot tracker",
        cardKey = "LOOT_TRACKER",
        description = "Tracks loot from monsters and minigames.",
        hasButton = false
)
public class LootTrackerSettingsPanel extends PluginPanel {
    /**
     * Collapse state of the ignored-entries section. It starts expanded and lives on the instance,
     * so it survives every rebuildPanel call.
     */
    private boolean isExpanded = true;

    // Styling constants
    private static final Color BG_COLOR = new Color(40, 40, 40);
    private static final Color INPUT_BG = new Color(25, 25, 25);
    private static final Color TEXT_COLOR = new Color(240, 240, 240);

    /**
     * Layout and background are set before rebuildPanel adds children, so BoxLayout stacks them
     * top to bottom in the order they are added.
     */
    public LootTrackerSettingsPanel(GameCanvas canvas, client client) {
        super(canvas, client);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(BG_COLOR);
        rebuildPanel();
    }

    @Override
    public void rebuildPanel() {
        // Clearing all children first stops repeated rebuilds from stacking duplicate controls,
        // and each control is recreated from the current Config value.
        removeAll();

        // Header with toggle
        addHeader(Config.LootTrackerEnabled, "Loot Tracker", e -> closePanel(), isEnabled -> {
            // The sidebar refreshes its plugin buttons after the flag changes; this step is
            // skipped when no canvas or sidebar manager is attached.
            Config.LootTrackerEnabled = isEnabled;
            if (canvas != null && canvas.sidebarManager != null) {
                canvas.sidebarManager.refreshPluginButtons();
            }
        });

        // Collapsible section: ignored entries (uses PluginPanel's sub-header)
        addSubHeader(isExpanded, "Ignored entries", e -> {
            // The section collapses by flipping the flag and rebuilding, since expandedContent is
            // only added while isExpanded is true.
            isExpanded = !isExpanded;
            rebuildPanel();
        }, null);

        if (isExpanded) {
            JPanel expandedContent = new JPanel();
            expandedContent.setLayout(new BoxLayout(expandedContent, BoxLayout.Y_AXIS));
            expandedContent.setBackground(BG_COLOR);
            expandedContent.setBorder(new EmptyBorder(0, 5, 10, 5)); // Indent slightly

            // Text inputs
            addTextField(expandedContent, "Ignored items", Config.LootTrackerIgnoredItems, text -> {
                // Runs on every document edit, so the setting is saved once per keystroke rather
                // than when the field loses focus.
                Config.LootTrackerIgnoredItems = text;
                Config.saveAutomatedSettings();
            });

            addTextField(expandedContent, "Ignored loot sources", Config.LootTrackerIgnoredSources, text -> {
                Config.LootTrackerIgnoredSources = text;
                Config.saveAutomatedSettings();
            });

            this.add(expandedContent);
        }

        // Main settings
        String[] options = {"Grand Exchange", "High Alchemy"};
        addDropdown("Price type", options, Config.LootTrackerPriceType, new Dimension(107, 22), selection -> {
            Config.LootTrackerPriceType = selection;
            Config.saveAutomatedSettings();
        });

        addToggle("Remember loot", Config.LootTrackerRemember, isEnabled -> {
            Config.LootTrackerRemember = isEnabled;
            Config.saveAutomatedSettings();
        });

        addToggle("Show chat message for NPC kills", Config.LootTrackerChatNPC, isEnabled -> {
            Config.LootTrackerChatNPC = isEnabled;
            Config.saveAutomatedSettings();
        });

        addToggle("Show chat message for PvP kills", Config.LootTrackerChatPvP, isEnabled -> {
            Config.LootTrackerChatPvP = isEnabled;
            Config.saveAutomatedSettings();
        });

        addToggle("Show chat message for raids loot", Config.LootTrackerChatRaids, isEnabled -> {
            Config.LootTrackerChatRaids = isEnabled;
            Config.saveAutomatedSettings();
        });

        addToggle("Show price type", Config.LootTrackerShowPrice, isEnabled -> {
            Config.LootTrackerShowPrice = isEnabled;
            Config.saveAutomatedSettings();
        });

        add(Box.createVerticalStrut(5));

        // Action buttons
        addActionButton("Reset", e -> {
            // Writes the default values and saves them, then rebuilds, because the existing
            // controls were built from the old values and would keep showing them.
            Config.LootTrackerIgnoredItems = "";
            Config.LootTrackerIgnoredSources = "";
            Config.LootTrackerPriceType = "Grand Exchange";
            Config.LootTrackerRemember = true;
            Config.LootTrackerChatNPC = true;
            Config.LootTrackerChatPvP = true;
            Config.LootTrackerChatRaids = true;
            Config.LootTrackerShowPrice = true;
            Config.saveAutomatedSettings();
            rebuildPanel();
        });
        addActionButton("Back", e -> closePanel());

        // Components were removed and re-added, so revalidate lays them out again and repaint
        // clears whatever the removed ones drew.
        revalidate();
        repaint();
    }

    /**
     * Helper to create the Text Field + Label component.
     */
    private void addTextField(JPanel parent, String labelText, String currentValue, Consumer<String> onChange) {
        JPanel container = new JPanel(new BorderLayout());
        container.setBackground(BG_COLOR);
        container.setBorder(new EmptyBorder(5, 0, 5, 0));
        // BoxLayout lets a child grow up to its maximum size, so this cap keeps each
        // label-and-field block at most 215 by 50 pixels.
        container.setMaximumSize(new Dimension(215, 50));

        JLabel label = new JLabel(labelText);
        label.setForeground(TEXT_COLOR);
        label.setFont(rsPlain);
        label.setBorder(new EmptyBorder(0, 0, 4, 0));

        // A null Config value shows as an empty field instead of being passed to JTextField.
        JTextField field = new JTextField(currentValue != null ? currentValue : "");
        field.setBackground(INPUT_BG);
        field.setForeground(TEXT_COLOR);
        field.setCaretColor(Color.WHITE);
        field.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(20, 20, 20)),
                new EmptyBorder(4, 4, 4, 4)
        ));

        // Every callback reports the field's whole current text, not just the change. Replacing a
        // selection fires removeUpdate and then insertUpdate, so onChange can run twice for one
        // edit.
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { onChange.accept(field.getText()); }
            public void removeUpdate(DocumentEvent e) { onChange.accept(field.getText()); }
            public void changedUpdate(DocumentEvent e) { onChange.accept(field.getText()); }
        });

        container.add(label, BorderLayout.NORTH);
        container.add(field, BorderLayout.CENTER);
        parent.add(container);
    }

    @Override
    public boolean isPluginEnabled() {
        return Config.LootTrackerEnabled;
    }

    @Override
    public void onToggle(boolean enabled) {
        // Saves the new flag and rebuilds so the header is recreated from it, then refreshes the
        // sidebar buttons when a canvas with a sidebar manager is present.
        Config.LootTrackerEnabled = enabled;
        Config.saveAutomatedSettings();
        rebuildPanel();
        if (canvas != null && canvas.sidebarManager != null) {
            canvas.sidebarManager.refreshPluginButtons();
        }
    }
}
