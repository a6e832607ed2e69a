/*
 * Builds the settings panel for entity outlines, which rebuildPanel recreates from scratch
 * whenever its layout or state changes. NPC and object options sit under two collapsible
 * sub-headers. Their expanded flags live in this instance rather than Config, so they survive
 * rebuilds but not a new panel. Every control writes its Config field directly when changed.
 */
package src.main.java.util.plugins;

import javax.swing.JSpinner;

import src.main.java.base.Config;
import src.main.java.base.GameCanvas;
import src.main.java.base.client;
import src.main.java.util.PluginPanel;

@PluginDescriptor(
    name = "Interact Highlight", 
    cardKey = "INTERACT_HIGHLIGHT", 
    description = "Outlines entities you interact with or hover over.",
    hasButton = false
)
public class InteractHighlight extends PluginPanel {

	private JSpinner borderScaler;
	private JSpinner featherScaler;
    /**
     * Both sections start collapsed; only the sub-header callbacks flip them.
     */
    private boolean npcsExpanded = false; 
	private boolean objectsExpanded = false; 

    public InteractHighlight(GameCanvas canvas, client clientInstance) {
        super(canvas, clientInstance);
        rebuildPanel();
    }

    @Override
    public void rebuildPanel() {
        removeAll();

        addHeader(Config.interactHighlight, "Interact Highlight", e -> closePanel(), isEnabled -> {
            Config.interactHighlight = isEnabled;
        });

        // A click flips the section and rebuilds the whole panel, because the section's controls
        // are added only while it is expanded; the second callback does nothing.
        addSubHeader(npcsExpanded, "NPCs", e -> {
            npcsExpanded = !npcsExpanded;
            rebuildPanel();
        }, isEnabled -> {});

        if (npcsExpanded) {
            addToggle("Show on hover", Config.npcShowHull, isEnabled -> Config.npcShowHull = isEnabled);
            addToggle("Show on interact", Config.npcShowInteract, isEnabled -> Config.npcShowInteract = isEnabled);
	        addColorPicker("NPC hover", Config.npcHoverColor, newColor -> Config.npcHoverColor = newColor);
			addColorPicker("NPC attack hover", Config.npcAttackHoverColor, newColor -> Config.npcAttackHoverColor = newColor);
            addColorPicker("NPC interact", Config.npcInteractColor, newColor -> Config.npcInteractColor = newColor);
            addColorPicker("NPC attack", Config.npcAttackColor, newColor -> Config.npcAttackColor = newColor);
        }

		addSubHeader(objectsExpanded, "Objects", e -> {
			objectsExpanded = !objectsExpanded;
			rebuildPanel();
		}, isEnabled -> {});

		if (objectsExpanded) {
			addToggle("Show on hover", Config.objShowHover, isEnabled -> Config.objShowHover = isEnabled);
			addToggle("Show on interact", Config.objShowInteract, isEnabled -> Config.objShowInteract = isEnabled);
			addColorPicker("Object hover", Config.objHoverColor, newColor -> Config.objHoverColor = newColor);
			addColorPicker("Object interact", Config.objInteractColor, newColor -> Config.objInteractColor = newColor);
		}

		// The same percentage scaler limits border width to 0 to 10 and feather to 0 to 100.
		borderScaler = addPercentageScaler("Border width", Config.highlightBorderWidth, 0, 10, newVal -> {
			Config.highlightBorderWidth = newVal;
		});

		featherScaler = addPercentageScaler("Outline feather", Config.highlightFeather, 0, 100, newVal -> {
			Config.highlightFeather = newVal;
		});

        revalidate();
        repaint();
    }

    @Override
    public boolean isPluginEnabled() { return Config.interactHighlight; }
    
    @Override
    public void onToggle(boolean enabled) {
        Config.interactHighlight = enabled;
        Config.saveAutomatedSettings();
        rebuildPanel();
    }
}
