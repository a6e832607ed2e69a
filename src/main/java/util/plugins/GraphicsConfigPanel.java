/*
 * Builds the stretched-mode panel: a percentage scaler from 100 to 200 writes Config.StretchScale
 * and makes the canvas resize, a checkbox toggles the client's drawFlames flag, and Reset returns
 * the scale to 100 and resizes again.
 */
package src.main.java.util.plugins;

import src.main.java.base.Config;
import src.main.java.base.GameCanvas;
import src.main.java.base.client;
import src.main.java.util.PluginPanel;

public class GraphicsConfigPanel extends PluginPanel {

    public GraphicsConfigPanel(GameCanvas canvas, client clientInstance) {
        super(canvas, clientInstance);

        addHeader(true, "Stretched Mode", e -> closePanel(), state -> {});

        addPercentageScaler("Resizable scaling", Config.StretchScale, 100, 200, newVal -> {
            Config.StretchScale = newVal;
            canvas.updateFrameSize();
        });

        addCheckBox("Draw Flames", clientInstance.drawFlames, val -> clientInstance.drawFlames = val);

        addActionButton("Reset", e -> {
            Config.StretchScale = 100;
            canvas.updateFrameSize();
        });
		addActionButton("Back", e -> closePanel());
    }
}
