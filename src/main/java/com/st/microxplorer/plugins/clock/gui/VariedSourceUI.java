/*
 * Builds the Swing widgets for one clock source in the clock tree and keeps them in step with its
 * VariedSource model. The widgets are an editable frequency field, a name label, a range label, an
 * optional read-only box for the state parameter, and a panel of pin images. The constructor
 * subscribes to the model and places every widget from the source's position, using a different
 * vertical offset when the MCU name contains F427, F437, F429 or F439. A value typed and confirmed
 * with Enter or focus loss, or carried by a property event from a NumericTextField, goes through
 * refreshVariedSource, which writes it to the RCC service and has the clock tree and ClockTreeUI
 * recompute and redraw. "Enabled" and "Constraint" events from the model redraw the pins and
 * switch colors, enabled state and tooltips. setClockUI must be called before the first edit,
 * because refreshVariedSource calls clockTreeUI.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.model.clocktree.VariedSource;
import com.st.microxplorer.plugins.clock.utils.ImageLoader;
import com.st.microxplorer.plugins.clock.utils.NumericTextField;
import com.st.microxplorer.plugins.clock.utils.TooltipHelper;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingWorker;

public class VariedSourceUI implements PropertyChangeListener, ActionListener, FocusListener, GuiChangeEvents {
	/**
	 * Holds only the pin images; drawPins empties and refills it on each mode change.
	 */
	private PanelForScale panel;
	private NumericTextField currentFrequencyText;
	private JLabel labelName = null;
	private JLabel labelConstraint = null;
	private JLabel labelinPinImage = null;
	private JLabel labeloutPinImage = null;

	/**
	 * Scratch tooltip: TooltipHelper writes its text here, and that text is then copied onto the
	 * frequency field.
	 */
	private JToolTip tooltip;
	/**
	 * Created only when the state ref parameter exists, and used only to build the text of
	 * srcBox's HTML tooltip.
	 */
	private JToolTip enableDisableTooltip;

	/**
	 * Static, so all instances share them, and each constructor loads them again.
	 */
	static ImageIcon pinInputImage;
	static ImageIcon pinOutputImage;

	/**
	 * Pixel size of the frequency field; the pin panel sits just right of it, at x + width, and is
	 * pinWidth wide and hight - 2 tall.
	 */
	private static final int width = 55;
	private static final int hight = 27;
	private static final int pinWidth = 28;

	/**
	 * Holds "variedSource" or "fixedSource", or stays null when there is no ref parameter; a
	 * source without one keeps its field disabled when it is enabled again.
	 */
	private String sourceSyleClass;

	/**
	 * Stays null when there is no state ref parameter; the uses below check for null or for
	 * refParameterState, except getComponents, which adds it as is.
	 */
	private JTextField srcBox;

	/* Resource and Paths */
	ImageLoader imageLoader = new ImageLoader();

	/* Varied Source Parameters */
	VariedSource variedSource;

	/* ClockTree GUI Reference */
	private ClockTreeUI clockTreeUI;

	/* Source RefParameter */
	final RefParameter refParameterState;

	/**
	 * Positions are the model coordinates shifted left by 190 and up by about 135. For example,
	 * with X=300 and Y=200 on a non-F42x/F43x part, the field is at (110, 65), 55x27, and the pin
	 * panel is at (165, 66), 28x25.
	 */
	public VariedSourceUI(VariedSource variedSource) {
		this.variedSource = variedSource;
		this.variedSource.addPropertyChangeListener(this);

		/* Panel */
		panel = new PanelForScale();
		panel.setLayout(new BorderLayout());
		panel.setOpaque(false);
		// The MCU name is read on each check; only these four substrings select the 139 offset
		// instead of 134/135.
		if (Mcu.getMcu().getName().contains("F427") || Mcu.getMcu().getName().contains("F437")
				|| Mcu.getMcu().getName().contains("F429") || Mcu.getMcu().getName().contains("F439")) {
			panel.setBounds((int) (variedSource.getPositionX() - 190) + width, (int) (variedSource.getPositionY() - 139),
					pinWidth, hight - 2);
		} else {
			panel.setBounds((int) (variedSource.getPositionX() - 190) + width, (int) (variedSource.getPositionY() - 134),
					pinWidth, hight - 2);
		}

		/* Current frequency Text */
		currentFrequencyText = new NumericTextField(this.variedSource.getParameterDisplayValue());
		currentFrequencyText.setFont(new Font("Tahoma", Font.PLAIN, 10));
		currentFrequencyText.setBackground(java.awt.Color.decode("#00bfff"));
		currentFrequencyText.setForeground(java.awt.Color.BLACK);
		currentFrequencyText.setDisabledTextColor(java.awt.Color.decode("#888888"));

		/* Frequency Name */
		labelName = new labelForScale(this.variedSource.getLabelNameText());
		if (Mcu.getMcu().getName().contains("F427") || Mcu.getMcu().getName().contains("F437")
				|| Mcu.getMcu().getName().contains("F429") || Mcu.getMcu().getName().contains("F439")) {
			labelName.setBounds((int) this.variedSource.getPositionX() - 190,
					(int) this.variedSource.getPositionY() - 19 - 139, 80, 25);
		} else {
			labelName.setBounds((int) this.variedSource.getPositionX() - 190,
					(int) this.variedSource.getPositionY() - 15 - 139, 80, 25);
		}
		/* Labels Constraint */
		String constraintText = "";

		// With no ref parameter, the range text stays empty, sourceSyleClass stays null and the
		// field keeps its default enabled state. With two finite and distinct bounds, the text
		// becomes "min-max" plus the unit with no space, and int casts truncate (4.9 and 26 give
		// "4-26"). Equal bounds give a fixed, disabled field. An infinite bound leaves only the
		// unit and an editable field.
		if (this.variedSource.getRefParameter() != null) {
			if (this.variedSource.getMinValue() > Double.NEGATIVE_INFINITY
					&& this.variedSource.getMaxValue() < Double.POSITIVE_INFINITY) {
				if (this.variedSource.getMinValue() != this.variedSource.getMaxValue()) {
					constraintText = (int) this.variedSource.getRefParameter().getNoRoundDisplayMin() + "-"
							+ (int) this.variedSource.getRefParameter().getNoRoundDisplayMax()
							+ this.variedSource.getRefParameter().getUnit();
					sourceSyleClass = "variedSource";

					currentFrequencyText.setEnabled(true);
				} else {
					sourceSyleClass = "fixedSource";
					currentFrequencyText.setEnabled(false);
				}
			} else {
				constraintText = variedSource.getRefParameter().getUnit();
				sourceSyleClass = "variedSource";
				currentFrequencyText.setEnabled(true);

			}
		}

		labelConstraint = new labelForScale(constraintText);
		if (Mcu.getMcu().getName().contains("F427") || Mcu.getMcu().getName().contains("F437")
				|| Mcu.getMcu().getName().contains("F429") || Mcu.getMcu().getName().contains("F439")) {
			labelConstraint.setBounds((int) this.variedSource.getPositionX() + 2 - 190,
					(int) this.variedSource.getPositionY() + 28 - 139, 60, 25);
		} else {
			labelConstraint.setBounds((int) this.variedSource.getPositionX() + 2 - 190,
					(int) this.variedSource.getPositionY() + 28 - 135, 60, 25);
		}
		labelConstraint.setForeground(java.awt.Color.decode("#1e90ff"));

		/* Frequency String ref */
		refParameterState = variedSource.getStateRefParameter();
		if (refParameterState != null) {
			srcBox = new textFieldForScale(variedSource.getRefParameter().getComment().split(" ")[0]);
			if (Mcu.getMcu().getName().contains("F427") || Mcu.getMcu().getName().contains("F437")
					|| Mcu.getMcu().getName().contains("F429") || Mcu.getMcu().getName().contains("F439")) {
				srcBox.setBounds((int) variedSource.getPositionX() + 95 - 190, (int) variedSource.getPositionY() - 139,
						50, 25);
			} else {
				srcBox.setBounds((int) variedSource.getPositionX() + 95 - 190, (int) variedSource.getPositionY() - 135,
						50, 25);
			}

			srcBox.setHorizontalAlignment(JTextField.CENTER);
			srcBox.setEditable(false);
			srcBox.setBackground(java.awt.Color.decode("#d3d3d3"));
			srcBox.setForeground(java.awt.Color.black);
			srcBox.setDisabledTextColor(java.awt.Color.decode("#888888"));

			srcBox.setEnabled(true);
			enableDisableTooltip = new JToolTip();
			enableDisableTooltip.setToolTipText(variedSource.getTooltipText());
			// The tooltip is HTML: an info icon, two spaces, then the enable/disable text, rebuilt
			// the same way whenever that text changes.
			srcBox.setToolTipText(
					"<html>" + "<img src=\"" + TooltipHelper.class.getResource("about.gif") + "\">&nbsp;&nbsp;"
							+ enableDisableTooltip.getToolTipText());
		}

		/* Current frequency Text */

		if (Mcu.getMcu().getName().contains("F427") || Mcu.getMcu().getName().contains("F437")
				|| Mcu.getMcu().getName().contains("F429") || Mcu.getMcu().getName().contains("F439")) {
			currentFrequencyText.setBounds((int) this.variedSource.getPositionX() - 190,
					(int) this.variedSource.getPositionY() - 139, width, hight);
		} else {
			currentFrequencyText.setBounds((int) this.variedSource.getPositionX() - 190,
					(int) this.variedSource.getPositionY() - 135, width, hight);
		}
		currentFrequencyText.setHorizontalAlignment(JTextField.CENTER);
		currentFrequencyText.addActionListener(this);
		currentFrequencyText.addFocusListener(this);

		tooltip = new JToolTip();

		/* Draw pins */
		pinInputImage = loadInputPinImage();
		pinOutputImage = loadOutputPinImage();
		drawPins();

		/* State Of Varied Updating */
		if (!variedSource.isEnabledElement()) {
			if (srcBox != null)
				srcBox.setEnabled(false);

			currentFrequencyText.setBackground(java.awt.Color.decode("#d3d3d3"));
			currentFrequencyText.setForeground(java.awt.Color.black);

			getCurrentFrequency().setEnabled(false);
			labelName.setEnabled(false);

			if (labelConstraint != null)
				labelConstraint.setEnabled(false);

			TooltipHelper.configureTooltip(variedSource, tooltip);
			getCurrentFrequency().setToolTipText(tooltip.getToolTipText());

			if (refParameterState != null) {
				enableDisableTooltip.setToolTipText(variedSource.getDisableMessage());
				srcBox.setToolTipText("<html>" + "<img src=\"" + TooltipHelper.class.getResource("about.gif")
						+ "\">&nbsp;&nbsp;" + enableDisableTooltip.getToolTipText());
			}
		}
	}

	/**
	 * This redraws the pins and refreshes the tooltip and name after a mode change.
	 * getPinoutMode first sets the source's pin mode from its state parameter.
	 */
	public void updateSourceMode() {
		// drawPins switches on variedSource.mode, so this call must come before it for the new
		// mode to be drawn.
		variedSource.getPinoutMode();
		drawPins();
		TooltipHelper.configureTooltip(variedSource, tooltip);
		getCurrentFrequency().setToolTipText(tooltip.getToolTipText());
		labelName.setText(variedSource.getLabelNameText());
	}

	/**
	 * Crystal modes put an input pin at NORTH and an output pin at SOUTH, bypass modes show only
	 * the input pin at NORTH, External centers the input pin, and None leaves the panel empty.
	 * Each image is wrapped in a JXTransformer and given the panel's current transform, so a
	 * redraw while zoomed keeps its scale; removeAll stops repeated calls from stacking pins.
	 */
	private void drawPins() {
		switch (variedSource.mode) {
		case HSE_ExternalCrystal: {
			// Draw input pin
			ImageIcon oscInPin = getInputPinImage();
			labelinPinImage = new JLabel(oscInPin);
			JXTransformer inImage = new JXTransformer(labelinPinImage);
			inImage.setOpaque(false);
			// Draw output pin
			ImageIcon oscOutPin = getOutputPinImage();
			labeloutPinImage = new JLabel(oscOutPin);
			JXTransformer outImage = new JXTransformer(labeloutPinImage);
			outImage.setOpaque(false);

			// Update PanelBlock Scalling
			if (panel.getAffineTransform() != null) {
				inImage.setTransform(panel.getAffineTransform());
				outImage.setTransform(panel.getAffineTransform());
			}

			// Add input & output pin
			panel.removeAll();
			panel.add(inImage, BorderLayout.NORTH);
			panel.add(outImage, BorderLayout.SOUTH);
			break;
		}
		case LSE_ExternalCrystal: {
			// Draw input pin
			ImageIcon oscInPin = getInputPinImage();
			labelinPinImage = new JLabel(oscInPin);
			JXTransformer inImage = new JXTransformer(labelinPinImage);
			inImage.setOpaque(false);
			// Draw output pin
			ImageIcon oscOutPin = getOutputPinImage();
			labeloutPinImage = new JLabel(oscOutPin);
			JXTransformer outImage = new JXTransformer(labeloutPinImage);
			outImage.setOpaque(false);

			// Update PanelBlock Scalling
			if (panel.getAffineTransform() != null) {
				inImage.setTransform(panel.getAffineTransform());
				outImage.setTransform(panel.getAffineTransform());
			}

			// Add input & output pin
			panel.removeAll();
			panel.add(inImage, BorderLayout.NORTH);
			panel.add(outImage, BorderLayout.SOUTH);
			break;
		}

		case HSE_Bypass: {
			// Draw input pin
			ImageIcon oscInPin = getInputPinImage();
			labelinPinImage = new JLabel(oscInPin);
			JXTransformer inImage = new JXTransformer(labelinPinImage);
			inImage.setOpaque(false);
			// Update PanelBlock Scalling
			if (panel.getAffineTransform() != null) {
				inImage.setTransform(panel.getAffineTransform());
			}

			// Add input pin
			panel.removeAll();
			panel.add(inImage, BorderLayout.NORTH);
			break;
		}
		case LSE_Bypass: {
			// Draw input pin
			ImageIcon oscInPin = getInputPinImage();
			labelinPinImage = new JLabel(oscInPin);
			JXTransformer inImage = new JXTransformer(labelinPinImage);
			inImage.setOpaque(false);

			// Update PanelBlock Scalling
			if (panel.getAffineTransform() != null) {
				inImage.setTransform(panel.getAffineTransform());
			}

			// Add input pin
			panel.removeAll();
			panel.add(inImage, BorderLayout.NORTH);
			break;
		}
		case External: {
			// Draw input pin
			ImageIcon oscInPin = getInputPinImage();
			labelinPinImage = new JLabel(oscInPin);
			JXTransformer inImage = new JXTransformer(labelinPinImage);
			inImage.setOpaque(false);
			// Update PanelBlock Scalling
			if (panel.getAffineTransform() != null) {
				inImage.setTransform(panel.getAffineTransform());
			}

			// Add input pin
			panel.removeAll();
			panel.add(inImage, BorderLayout.CENTER);
			break;
		}

		case None:
			panel.removeAll();
		}
	}

	/**
	 * Resolved relative to this class's location through ImageLoader.
	 */
	private static ImageIcon loadInputPinImage() {
		return ImageLoader.loadImage(VariedSourceUI.class, "inputPin.jpg");
	}

	private static ImageIcon loadOutputPinImage() {
		return ImageLoader.loadImage(VariedSourceUI.class, "outputPin.jpg");
	}

	/**
	 * Returns the shared static image, that is, the one most recently loaded by any instance.
	 */
	private static ImageIcon getInputPinImage() {
		return pinInputImage;
	}

	private static ImageIcon getOutputPinImage() {
		return pinOutputImage;
	}

	public VariedSource getVariedSource() {
		return variedSource;
	}

	/**
	 * Refreshes the field text from the model; the range label and fixed or varied state change
	 * only when both bounds are finite. A varied source is re-enabled here only if its element is
	 * enabled, and is never disabled by this method.
	 */
	public void updateVariedSourceUI() {
		// Update Parameter Value
		currentFrequencyText.setFromattedText(variedSource.getParameterDisplayValue());
		// Update constraint label and state
		if (variedSource.getMinValue() > Double.NEGATIVE_INFINITY && variedSource.getMaxValue() < Double.POSITIVE_INFINITY) {
			if (variedSource.getMinValue() != variedSource.getMaxValue()) {
				// Unlike the constructor, this uses the display bounds and a space before the
				// unit, for example "4-26 MHz".
				String constraintText = (int) variedSource.getDisplayMinValue() + "-"
						+ (int) variedSource.getDisplayMaxValue() + " " + variedSource.getUnit();
				sourceSyleClass = "variedSource";

				/* State Of Varied Updating */
				if (variedSource.isEnabledElement())
					currentFrequencyText.setEnabled(true);

				labelConstraint.setText(constraintText);

				if (variedSource.getCheckedConstraints()) {
					TooltipHelper.configureTooltip(variedSource, tooltip);
					getCurrentFrequency().setToolTipText(tooltip.getToolTipText());
				} else {
					TooltipHelper.configureTooltip(variedSource, tooltip);
					getCurrentFrequency().setToolTipText(tooltip.getToolTipText());
				}

			} else {
				// A fixed source is pinned to its single value: with min = max = 8, the field
				// shows 8, the RCC service receives "8.0", and the model frequency is reloaded
				// from the parameter.
				String constraintText = variedSource.getUnit();
				double paramValue = variedSource.getDisplayMaxValue();
				currentFrequencyText.setValue(paramValue);
				Mcu.getMcu().getRCCService()
						.setParameterDisplayValue(variedSource.getRefParameterName(), Double.toString(paramValue));
				variedSource.setSourceFrequency(variedSource.getParameterValue());

				labelConstraint.setText(constraintText);
				sourceSyleClass = "fixedSource";
				currentFrequencyText.setEnabled(false);
			}
		}
	}

	public NumericTextField getCurrentFrequency() {
		return currentFrequencyText;
	}

	/**
	 * This method sets the clockTreeUI object to the instantiated clockTreeUI
	 * 
	 * @param clockTreeUI
	 */
	public void setClockUI(ClockTreeUI clockTreeUI) {
		this.clockTreeUI = clockTreeUI;
	}

	/**
	 * Steps run in a fixed order between refreshing(true) and refreshing(false). The display value
	 * is written first, then copied into the source frequency; the model elements are updated
	 * before the GUI; errors and clock state are recomputed; and label state is updated before
	 * label text. Number.toString of a Double 8 sends "8.0".
	 */
	public void refreshVariedSource(Number newValue, boolean isUndoRedo) {

		Mcu.getMcu().getRCCService().refreshing(true);

		Mcu.getMcu().getRCCService().setParameterDisplayValue(variedSource.getRefParameterName(), newValue.toString());

		variedSource.setSourceFrequency(variedSource.getParameterValue());

		variedSource.getMainClockTree().updateElements();
		clockTreeUI.updateGuiElements();

		variedSource.getMainClockTree().refreshErronousElementList();
		variedSource.getMainClockTree().checkClockState();

		variedSource.getMainClockTree().updateLabelsState();
		clockTreeUI.updateLabelsText();

		Mcu.getMcu().getRCCService().refreshing(false);

		// Undo/redo skips the outside notifications. Otherwise "UpdateRccFrequencies" fires on a
		// background thread, and "RefreshIPState" fires afterward in done(), on the event dispatch
		// thread.
		if(!isUndoRedo){
            SwingWorker<String, String> worker = new SwingWorker<String, String>() {
                @Override
                protected String doInBackground() throws Exception {
                    Mcu.getMcu().getExternalBoundSupport().firePropertyChange("UpdateRccFrequencies", "RCC", "Never Mind");
                    return "";
                }

                @Override
                protected void done() {
                    Mcu.getMcu().getExternalBoundSupport().firePropertyChange("RefreshIPState", "BlockDiagram",
                            "Never Mind");
                    super.done();
                }
            };
            worker.execute();
        }
	}

	/**
	 * Returns a raw list in a fixed order: field, name, range, state box, pin panel. The state box
	 * entry is null for sources without a state parameter.
	 */
	public ArrayList getComponents() {
		ArrayList components = new ArrayList();

		components.add(getCurrentFrequency());
		components.add(labelName);
		components.add(labelConstraint);
		components.add(srcBox);
		components.add(panel);

		return components;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof VariedSource) {
			VariedSource source = (VariedSource) evt.getSource();
			if (source.equals(variedSource)) {
				if (evt.getPropertyName().equals("Enabled")) {

					updateSourceMode();
					if (evt.getNewValue().equals(true)) {
						if (srcBox != null) {
							srcBox.setEnabled(true);
						}
						// Only a source whose range allows editing gets its field back; fixed
						// sources, and sources with no ref parameter (style class null), stay
						// disabled.
						if ("variedSource".equals(sourceSyleClass))
							getCurrentFrequency().setEnabled(true);
						currentFrequencyText.setBackground(java.awt.Color.decode("#00bfff"));
						currentFrequencyText.setForeground(java.awt.Color.BLACK);

						labelName.setEnabled(true);
						if (labelConstraint != null) {
							labelConstraint.setEnabled(true);
						}
						/* tooltip */
						TooltipHelper.configureTooltip(variedSource, tooltip);
						getCurrentFrequency().setToolTipText(tooltip.getToolTipText());

						if (refParameterState != null) {
							enableDisableTooltip.setToolTipText(variedSource.getTooltipText());
							srcBox.setToolTipText("<html>" + "<img src=\""
									+ TooltipHelper.class.getResource("about.gif") + "\">&nbsp;&nbsp;"
									+ enableDisableTooltip.getToolTipText());
						}

					} else {
						if (srcBox != null)
							srcBox.setEnabled(false);

						currentFrequencyText.setBackground(java.awt.Color.decode("#d3d3d3"));
						currentFrequencyText.setForeground(java.awt.Color.black);
						getCurrentFrequency().setEnabled(false);

						labelName.setEnabled(false);

						if (labelConstraint != null)
							labelConstraint.setEnabled(false);

						if (refParameterState != null) {
							enableDisableTooltip.setToolTipText(variedSource.getDisableMessage());
							srcBox.setToolTipText("<html>" + "<img src=\""
									+ TooltipHelper.class.getResource("about.gif") + "\">&nbsp;&nbsp;"
									+ enableDisableTooltip.getToolTipText());
						}
						/* tooltip */
						TooltipHelper.configureTooltip(variedSource, tooltip);
						getCurrentFrequency().setToolTipText(tooltip.getToolTipText());
					}
				} else if (evt.getPropertyName().equals("Constraint")) {

					updateSourceMode();
					// A true value restores the normal blue field; false paints it red. In both
					// cases the tooltip is rebuilt so it shows the current constraint text.
					if (evt.getNewValue().equals(true)) {

						currentFrequencyText.setBackground(java.awt.Color.decode("#00bfff"));
						currentFrequencyText.setForeground(java.awt.Color.BLACK);

						if (srcBox != null) {
							// Restore default colors
							srcBox.setBackground(java.awt.Color.decode("#d3d3d3"));
							srcBox.setForeground(java.awt.Color.black);
						}
						/* tooltip */
						TooltipHelper.configureTooltip(variedSource, tooltip);
						getCurrentFrequency().setToolTipText(tooltip.getToolTipText());
					} else {
						getCurrentFrequency().setBackground(java.awt.Color.red);
						getCurrentFrequency().setForeground(java.awt.Color.BLACK);

						/* tooltip */
						TooltipHelper.configureTooltip(variedSource, tooltip);
						getCurrentFrequency().setToolTipText(tooltip.getToolTipText());
					}
				}
			}

		} else if (evt.getSource() instanceof NumericTextField) {
			// After the refresh, the model's resulting display value is recorded as the field's
			// last good value.
			refreshVariedSource((Number) evt.getNewValue(), false);
			currentFrequencyText.setLastGoodValue(variedSource.getParameterDisplayValue());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only currentFrequencyText has this listener, so the event source is that field. Its text
		// is parsed before its value is read.
		NumericTextField textField = (NumericTextField) e.getSource();
		currentFrequencyText.parseAndFormatInput();
		refreshVariedSource(textField.getValue(), false);
		currentFrequencyText.setLastGoodValue(variedSource.getParameterDisplayValue());
	}

	@Override
	public void focusGained(FocusEvent e) {
		/* Empty method */
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Leaving the field also applies the value, so pressing Enter and then moving focus away
		// refreshes the tree twice.
		NumericTextField textField = (NumericTextField) e.getSource();
		currentFrequencyText.parseAndFormatInput();
		refreshVariedSource(textField.getValue(), false);
		currentFrequencyText.setLastGoodValue(variedSource.getParameterDisplayValue());
	}

}
