/*
 * Builds the settings panel for tile markers, whose controls write straight into Config fields as
 * they change. rebuildPanel clears the panel and recreates every control from the current Config
 * values. Calling it after changing Config outside a control, as Reset and onToggle do, therefore
 * makes the panel show the new state.
 */
package src.main.java.util.plugins;

import java.awt.Color;

import javax.swing.JSpinner;

import src.main.java.base.Config;
import src.main.java.base.GameCanvas;
import src.main.java.base.client;
import src.main.java.util.PluginPanel;

@PluginDescriptor(
    name = "Ground Markers", 
    cardKey = "GROUND_MARKERS", 
    description = "Enable marking of tiles while holding the shift key.",
    hasButton = false
)
public class GroundMarkers extends PluginPanel {

    private JSpinner borderWidthScaler;
    private JSpinner opacityScaler;

    public GroundMarkers(GameCanvas canvas, client clientInstance) {
        super(canvas, clientInstance);
        rebuildPanel();
    }

    @Override
    public void rebuildPanel() {
        removeAll();
        
        // The header switch only sets the in-memory flag; onToggle also saves settings and
        // rebuilds.
        addHeader(Config.groundMarkers, "Ground Markers", e -> closePanel(), isEnabled -> {
            Config.groundMarkers = isEnabled;
        });

        borderWidthScaler = addDoubleScaler("Border width", Config.groundMarkerBorderWidth, 1d, 100d, newVal -> {
            Config.groundMarkerBorderWidth = newVal;
        });

        addToggle("Draw tiles on minimap", Config.drawGroundMarkersOnMinimap, isEnabled -> {
            Config.drawGroundMarkersOnMinimap = isEnabled;
        });

        opacityScaler = addScaler("Fill opacity", Config.groundMarkerFillOpacity, 1, 255, newVal -> {
            Config.groundMarkerFillOpacity = newVal;
        });

        addToggle("Show import/export/clear options", Config.drawGroundMarkersImportExport, isEnabled -> {
            Config.drawGroundMarkersImportExport = isEnabled;
        });

		// One picker drives both the outline color and the fill color.
		addColorPicker("Tile color", Config.markedTileColor, newColor -> {
			Config.markedTileColor = newColor;
			Config.markedTileFill = newColor;
		});

        // Values are written first and the panel is rebuilt afterwards so the recreated controls
        // pick up the defaults.
        addActionButton("Reset", e -> {
            Config.groundMarkerBorderWidth = 2;
            // Opacity is reset through the spinner, whose change callback updates Config, while
            // the other fields are written directly.
            opacityScaler.setValue(50);
            Config.drawGroundMarkersOnMinimap = false;
            Config.drawGroundMarkersImportExport = false;
            Config.markedTileColor = new Color(255, 0, 0);
            rebuildPanel();
        });

		addActionButton("Back", e -> closePanel());

        revalidate();
        repaint();
    }

    @Override
    public boolean isPluginEnabled() { return Config.groundMarkers; }

    @Override
    public void onToggle(boolean enabled) {
        Config.groundMarkers = enabled;
        Config.saveAutomatedSettings();
        rebuildPanel();
    }
}
