/*
 * Shows one clock-tree Output as a read-only text field and keeps it in step with that Output. The
 * constructor registers this object as a property-change listener on the Output. It builds the
 * field from the Output's formatted display value and position, then sets the field's enabled
 * state. Afterwards propertyChange handles the "Enabled", "Constraint" and "outputFreq" events by
 * changing the field's state, colours, text and tooltip.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.model.clocktree.Output;
import com.st.microxplorer.plugins.clock.utils.TextFormat;
import com.st.microxplorer.plugins.clock.utils.TooltipHelper;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

public class OutputUI implements PropertyChangeListener {

	Output output;
	protected JTextField outPutFreqDisplay;
	/**
	 * Holds the tooltip text that TooltipHelper produces; the field keeps only a copy of that
	 * string, so the copy is taken again after each configureTooltip call.
	 */
	JToolTip tooltip;


	public OutputUI(Output output) {
		this.output = output;

		this.output.addPropertyChangeListener(this);

		tooltip = new JToolTip();
		TooltipHelper.configureTooltip(output, tooltip);
		
		outPutFreqDisplay = new textFieldForScale(
				TextFormat.getFromattedText(output.getParameterDisplayValue()));
		outPutFreqDisplay.setFont(new Font("Tahoma", Font.PLAIN, 10));
		// F427/F437/F429/F439 clock trees use a different vertical offset
		if (Mcu.getMcu().getName().contains("F427") || Mcu.getMcu().getName().contains("F437")
				|| Mcu.getMcu().getName().contains("F429") || Mcu.getMcu().getName().contains("F439")) {
			// The field sits 190 px left of the Output's X and 140 px above its Y. An Output at
			// (500, 300) gets bounds (310, 160, 60, 24), or (310, 164, 60, 24) in the else branch.
			outPutFreqDisplay.setBounds((int) output.getPositionX() - 190, (int) output.getPositionY() - 140, 60, 24);
		} else {
			outPutFreqDisplay.setBounds((int) output.getPositionX() - 190, (int) output.getPositionY() - 136, 60, 24);
		}
		outPutFreqDisplay.setToolTipText((tooltip.getToolTipText()));
		outPutFreqDisplay.setHorizontalAlignment(SwingConstants.CENTER);
		outPutFreqDisplay.setBackground(Color.white);
		outPutFreqDisplay.setForeground(Color.black);
		outPutFreqDisplay.setEditable(false);

		if(!output.isEnabledElement()) {
			outPutFreqDisplay.setEnabled(false);
		}else{
			outPutFreqDisplay.setEnabled(true);
		}
	}
	
	/**
	 * Writes the raw double after a space, so 48.0 becomes " 48.0", without the TextFormat
	 * formatting used by the constructor and by propertyChange.
	 */
	public void setOutPutFreq(double outPutFreqVal) {
		outPutFreqDisplay.setText(" "+outPutFreqVal);
	}

	public JTextField getOutputFreq() {
		return outPutFreqDisplay;
	}
	
	public Output getOutput() {
		return output;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events from any other Output are ignored; equals decides whether the source is the
		// Output bound here.
		if(evt.getSource() instanceof Output){
			Output out = (Output)evt.getSource();
			
			if(out.equals(output)){ 
				if (evt.getPropertyName().equals("Enabled")){
					// The new value is compared with Boolean true, so any other value, including
					// the string "true", takes the disabled branch.
					if (evt.getNewValue().equals(true)){
						outPutFreqDisplay.setEnabled(true);
						TooltipHelper.configureTooltip(output, tooltip);
						outPutFreqDisplay.setToolTipText((tooltip.getToolTipText()));
					}else{ 
						outPutFreqDisplay.setEnabled(false);	
						TooltipHelper.configureTooltip(output, tooltip);
						outPutFreqDisplay.setToolTipText((tooltip.getToolTipText()));
					}					
				}else if (evt.getPropertyName().equals("Constraint")){
					if (evt.getNewValue().equals(true)){
						outPutFreqDisplay.setBackground(Color.white);
						outPutFreqDisplay.setForeground(Color.black);
						TooltipHelper.configureTooltip(output, tooltip);
						outPutFreqDisplay.setToolTipText((tooltip.getToolTipText()));
						if(!output.isEnabledElement()) {
							TooltipHelper.configureTooltip(output, tooltip);
							outPutFreqDisplay.setToolTipText((tooltip.getToolTipText()));
						}
					}else{ 
						// A broken constraint turns the field red. The tooltip is rebuilt in both
						// branches so that it follows the Output's current state.
						outPutFreqDisplay.setBackground(Color.red);
						outPutFreqDisplay.setForeground(Color.black);
						TooltipHelper.configureTooltip(output, tooltip);
						outPutFreqDisplay.setToolTipText((tooltip.getToolTipText()));
					}					
				}else if (evt.getPropertyName().equals("outputFreq")){
					// The new frequency is first stored in the Output as a string, so the field
					// shows the Output's own formatted value rather than the raw event value.
					output.setParameterValue(evt.getNewValue().toString());
					outPutFreqDisplay.setText(TextFormat.getFromattedText(output.getParameterDisplayValue()));						
				}
			}
		}
	}
}
