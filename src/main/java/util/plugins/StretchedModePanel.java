/*
 * Builds the Stretched Mode panel once, in the constructor, wiring a header switch, an
 * integer-scaling toggle, a percentage spinner and two buttons to static Config fields. Each
 * change then asks the canvas to resize or repaint. The scaler field keeps the spinner so that
 * Reset can move it back to zero.
 */
package src.main.java.util.plugins;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import src.main.java.base.Config;
import src.main.java.base.GameCanvas;
import src.main.java.base.client;
import src.main.java.util.PluginPanel;

@PluginDescriptor(
        name = "Stretched Mode",
        cardKey = "STRETCHED_MODE",
        description = "Stretches the game in fixed and resizable modes."
)
public class StretchedModePanel extends PluginPanel {
    private JSpinner scaler;

    public StretchedModePanel(GameCanvas canvas, client client) {
        super(canvas, client);
        addHeader(Config.StretchedEnabled, "Stretched Mode", e -> closePanel(), isEnabled -> {
            Config.StretchedEnabled = isEnabled;
            // Disabling also sets StretchScale to 0, so turning the mode back on starts from no
            // resizable scaling. The wrapper layout is then updated with whether clientSize is 0.
            if (!isEnabled) {
                Config.StretchScale = 0;
            }
            canvas.updateWrapperLayout(Config.clientSize == 0);
            canvas.updateFrameSize();
            canvas.repaint();
        });

        addToggle("Integer scaling", Config.IntegerScaling, isEnabled -> {
            Config.IntegerScaling = isEnabled;
            canvas.repaint();
        });

        // Each new spinner value, from 0 to 100, is stored in StretchScale before updateFrameSize
        // runs, so the resize sees the new value.
        scaler = addPercentageScaler("Resizable scaling", Config.StretchScale, 0, 100, newVal -> {
            Config.StretchScale = newVal;
            canvas.updateFrameSize();
            canvas.repaint();
        });
        addActionButton("Reset", e -> {
            Config.StretchScale = 0;
            try {
                // SpinnerNumberModel throws IllegalArgumentException for a value outside its
                // bounds. If 0 is below the minimum, the spinner is set to that minimum instead.
                scaler.setValue(0);
            } catch (IllegalArgumentException ex) {
                // Fall back to the model's minimum when 0 is rejected
                if (scaler.getModel() instanceof SpinnerNumberModel) {
                    scaler.setValue(((SpinnerNumberModel) scaler.getModel()).getMinimum());
                }
            }
            canvas.updateFrameSize();
            canvas.repaint();
        });

        addActionButton("Back", e -> closePanel());
    }

    @Override
    public boolean isPluginEnabled() {
        return Config.StretchedEnabled;
    }

    @Override
    public void onToggle(boolean enabled) {
        // Only the flag is changed and saved here; StretchScale and canvas sizing are left
        // unchanged.
        Config.StretchedEnabled = enabled;
        Config.saveAutomatedSettings();
        rebuildPanel();
    }
}
