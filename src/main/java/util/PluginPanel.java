/*
 * A sidebar settings page that a subclass fills by calling the add methods in display order. Each
 * call appends one full-width row to a vertical BoxLayout. A control starts from the value the
 * caller passes and reports changes only through its callback, so the panel itself stores no
 * settings and the caller decides where values go. SidebarManager reads isPluginEnabled and
 * onToggle for this panel's list switch, and closePanel returns to its list card.
 */
package src.main.java.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import src.main.java.base.GameCanvas;
import src.main.java.base.client;

/**
 * A plugin's settings panel in the sidebar, built row by row with the add methods. Every control
 * hands each change of its value, one made by code included, to its consumer.
 */
public abstract class PluginPanel extends JPanel {
	/**
	 * Dark background and near-white text shared by the rows this class builds.
	 */
	private static final Color BACKGROUND = new Color(40, 40, 40);
	private static final Color TEXT = new Color(240, 240, 240);

	protected final GameCanvas canvas;
	/**
	 * Kept only so subclasses can reach it; nothing in this class reads it.
	 */
	protected final client clientInstance;
	protected final Font rsPlain = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	protected final Font rsSmall = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

	public PluginPanel(GameCanvas canvas, client clientInstance) {
		this.canvas = canvas;
		this.clientInstance = clientInstance;
		// Vertical BoxLayout: each add call stacks one more row below the earlier ones, so call
		// order is display order.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(BACKGROUND);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/** Shows the panel's current values again. */
	public void rebuildPanel() {
		revalidate();
		repaint();
	}

	/**
	 * Defaults to enabled; SidebarManager uses it for the list switch's start state and to decide
	 * whether the plugin gets a bar button.
	 */
	public boolean isPluginEnabled() {
		return true;
	}

	/**
	 * Called by the list switch in SidebarManager with the new state; empty here, so that switch
	 * changes nothing unless a subclass overrides it.
	 */
	public void onToggle(boolean enabled) {
	}

	/** Adds a row of the label and the control, and returns the label. */
	private JLabel addRow(String label, JComponent control) {
		JPanel row = new JPanel(new BorderLayout(5, 0));
		row.setOpaque(false);
		row.setBorder(new EmptyBorder(3, 0, 3, 0));
		JLabel text = new JLabel(label);
		text.setForeground(TEXT);
		text.setFont(rsPlain);
		row.add(text, BorderLayout.CENTER);
		row.add(control, BorderLayout.EAST);
		// Caps the height at the preferred height so BoxLayout stretches the row only sideways;
		// without it, rows would grow to fill spare vertical space.
		row.setMaximumSize(new Dimension(Integer.MAX_VALUE, row.getPreferredSize().height));
		add(row);
		return text;
	}

	/**
	 * Package-private so SidebarManager can reuse it for its list rows. The ItemListener also
	 * fires on setSelected, so the label and onChange follow code-made changes. The start state
	 * given to the constructor fires nothing, because the listener is added afterwards.
	 */
	static JToggleButton createSwitch(boolean on, Consumer<Boolean> onChange) {
		JToggleButton toggle = new JToggleButton(on ? "ON" : "OFF", on);
		toggle.addItemListener(e -> {
			toggle.setText(toggle.isSelected() ? "ON" : "OFF");
			onChange.accept(toggle.isSelected());
		});
		return toggle;
	}

	public void addHeader(boolean enabled, String title, ActionListener onClose, Consumer<Boolean> onToggle) {
		JPanel controls = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 0));
		controls.setOpaque(false);
		controls.add(createSwitch(enabled, onToggle));
		JButton close = new JButton("x");
		close.setToolTipText("Close");
		close.addActionListener(onClose);
		controls.add(close);
		// The title is the row's label, enlarged to bold 14 pt.
		addRow(title, controls).setFont(rsPlain.deriveFont(Font.BOLD, 14f));
	}

	/** A section row that shows whether it is expanded; a click runs onClick. */
	public void addSubHeader(boolean expanded, String title, ActionListener onClick, Consumer<Boolean> onToggle) {
		// The icon is picked once from expanded, so showing the other state means building the row
		// again.
		JButton button = new JButton(title, canvas.loadIcon(expanded ? "/icons/expanded.png" : "/icons/collapsed.png"));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setAlignmentX(CENTER_ALIGNMENT);
		button.addActionListener(onClick);
		if (onToggle != null) {
			// Reports the opposite of the state the row was built with: a row built expanded
			// passes false.
			button.addActionListener(e -> onToggle.accept(!expanded));
		}
		button.setMaximumSize(new Dimension(Integer.MAX_VALUE, button.getPreferredSize().height));
		add(button);
	}

	public void addToggle(String label, boolean value, Consumer<Boolean> onChange) {
		addRow(label, createSwitch(value, onChange));
	}

	public void addCheckBox(String label, boolean value, Consumer<Boolean> onChange) {
		JCheckBox box = new JCheckBox("", value);
		box.setOpaque(false);
		box.addItemListener(e -> onChange.accept(box.isSelected()));
		addRow(label, box);
	}

	private JSpinner addSpinner(String label, SpinnerNumberModel model, Consumer<Number> onChange) {
		JSpinner spinner = new JSpinner(model);
		// A fixed size, so the spinner doesn't resize to fit its value.
		spinner.setPreferredSize(new Dimension(70, 24));
		// Fires on every model change, from the arrows, from typing or from setValue in code.
		spinner.addChangeListener(e -> onChange.accept((Number) spinner.getValue()));
		addRow(label, spinner);
		return spinner;
	}

	/** A whole-number spinner; a start value outside min..max is shown at the nearest end. */
	public JSpinner addScaler(String label, int value, int min, int max, Consumer<Integer> onChange) {
		// The clamp is needed because SpinnerNumberModel rejects a value outside min..max. For
		// example, 150 with 0..100 starts at 100, but onChange isn't called for the clamp, so the
		// caller's value stays 150 until the user changes it.
		SpinnerNumberModel model = new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, 1);
		return addSpinner(label, model, number -> onChange.accept(number.intValue()));
	}

	public JSpinner addPercentageScaler(String label, int value, int min, int max, Consumer<Integer> onChange) {
		JSpinner spinner = addScaler(label, value, min, max, onChange);
		// Only the display changes: 50 shows as 50%, and the model still holds 50. The quotes make
		// % literal; unquoted, DecimalFormat would multiply the value by 100.
		spinner.setEditor(new JSpinner.NumberEditor(spinner, "0'%'"));
		return spinner;
	}

	public JSpinner addDoubleScaler(String label, double value, double min, double max, Consumer<Double> onChange) {
		// Clamped as in addScaler; the arrows step by 1.0.
		SpinnerNumberModel model = new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, 1d);
		return addSpinner(label, model, number -> onChange.accept(number.doubleValue()));
	}

	public void addColorPicker(String label, Color value, Consumer<Color> onChange) {
		JButton swatch = new JButton();
		swatch.setPreferredSize(new Dimension(40, 20));
		swatch.setBackground(value);
		swatch.addActionListener(e -> {
			// A modal dialog that starts from the swatch's current colour; a cancel returns null
			// and leaves both the swatch and the setting unchanged.
			Color chosen = JColorChooser.showDialog(this, label, swatch.getBackground());
			if (chosen != null) {
				swatch.setBackground(chosen);
				onChange.accept(chosen);
			}
		});
		addRow(label, swatch);
	}

	public void addActionButton(String label, ActionListener onClick) {
		JButton button = new JButton(label);
		button.addActionListener(onClick);
		button.setAlignmentX(CENTER_ALIGNMENT);
		button.setMaximumSize(new Dimension(Integer.MAX_VALUE, button.getPreferredSize().height));
		add(button);
	}

	public void addDropdown(String label, String[] options, String selected, Dimension size, Consumer<String> onChange) {
		JComboBox<String> box = new JComboBox<>(options);
		// Set before the listener is attached, so the start selection isn't reported. A selected
		// value that isn't among the options leaves the box on its default item.
		box.setSelectedItem(selected);
		box.setPreferredSize(size);
		box.addItemListener(e -> {
			// A change fires DESELECTED for the old item and SELECTED for the new one; only
			// SELECTED is passed on, so each change is reported once.
			if (e.getStateChange() == ItemEvent.SELECTED) onChange.accept((String) e.getItem());
		});
		addRow(label, box);
	}

	/** Back to the sidebar's plugin list. */
	public void closePanel() {
		// canvas.sidebarManager is still null while the panels are being constructed, because
		// SidebarManager builds them inside its own constructor. Call this only later, for example
		// from a click.
		canvas.sidebarManager.showCard(SidebarManager.PLUGIN_LIST);
	}

	/** Replaces the container's content with a centred title and message (which may hold <br>). */
	public void showEmptyScreen(JPanel container, String title, String message) {
		// Clearing first means a second call replaces the screen rather than appending to it. The
		// message goes into HTML, so any markup in it is rendered.
		container.removeAll();
		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(rsPlain.deriveFont(Font.BOLD, 14f));
		titleLabel.setForeground(TEXT);
		JLabel messageLabel = new JLabel("<html><div style='text-align:center'>" + message + "</div></html>");
		messageLabel.setFont(rsSmall);
		messageLabel.setForeground(Color.GRAY);
		titleLabel.setAlignmentX(CENTER_ALIGNMENT);
		messageLabel.setAlignmentX(CENTER_ALIGNMENT);
		// A 20 px top gap. The centre alignment set above takes effect only where the container
		// uses a vertical BoxLayout.
		container.add(Box.createVerticalStrut(20));
		container.add(titleLabel);
		container.add(messageLabel);
		container.revalidate();
		container.repaint();
	}
}
