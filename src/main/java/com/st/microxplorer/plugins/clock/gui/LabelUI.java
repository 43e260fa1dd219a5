/*
 * Wraps a model label in a Swing JLabel and sizes, places, colors and styles it by the label's
 * type. It keeps the JLabel's enabled state in step with the model through property-change events.
 * The constructor registers the instance as a listener on its own model label. The listener reacts
 * only to "labelEnabled". Text changes reach the JLabel only when a caller invokes
 * updateLabelText, and then only for signal and dynamiConstraint labels.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.model.clocktree.TLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/***********************************************************************************
* This  class manage the labelUI  
* and allow to set the size ,position and other behaviors of each label.
*
************************************************************************************/
public class LabelUI implements PropertyChangeListener{
	private TLabel tLabel;
	private JLabel label;
	public LabelUI(TLabel newTLabel) {
		super();
		this.tLabel = newTLabel;
		this.label= new labelForScale(tLabel.getText());
		FontMetrics metrics = label.getFontMetrics(label.getFont());
		// The width is measured with the default font, before the size-9 font below is applied.
		int width = SwingUtilities.computeStringWidth(metrics,
				this.label.getText());
		// Any text wider than 60 pixels gets a fixed width of 198, so its bounds are 218 wide. For
		// example, a 45-pixel text gets bounds 65 wide and a 61-pixel text 218.
		if (width > 60)
			width = 198;
		

		tLabel.addPropertyChangeListener(this);
		if(Mcu.getMcu().getName().contains("F427")||Mcu.getMcu().getName().contains("F437")
				||Mcu.getMcu().getName().contains("F429")||Mcu.getMcu().getName().contains("F439"))
		{
			// MCUs matching the same four name variants place labels 4 pixels higher (y offset 144
			// instead of 140). Height is always 20.
			this.label.setBounds((int)tLabel.getPositionX()-188,(int)tLabel.getPositionY()-144, width + 20, 20);
		}
		else {
			this.label.setBounds((int)tLabel.getPositionX()-188,(int)tLabel.getPositionY()-140, width + 20, 20);
		}
		
		Font baseFont,currentFont;
		baseFont=label.getFont();
		// Keeps the default font's face and style and changes only the size to 9. The branches
		// below that bold a label derive their font from this 9-point font.
		this.label.setFont(new Font(baseFont.getFontName(),baseFont.getStyle(),9));
		
		// Set label Color According label Type
	if(tLabel.getType().equalsIgnoreCase("Signal")){
		this.label.setForeground(Color.decode("#0000B8")); //Signal Label
		}
		else if(tLabel.getType().equalsIgnoreCase("constraint")) {
			this.label.setForeground(Color.decode("#1e90ff"));
		} // Constraint text color 
		else if (tLabel.getType().equalsIgnoreCase("SpecialInfo")) {
			if (tLabel.getText().contains("AHB bus, core, memory and DMA (MHz)")) {
				
				// Splitting on commas removes them, so they are put back by hand. The first two
				// parts stay on one line, and the third moves to a second line through the HTML
				// break.
				String[] textParts=tLabel.getText().split(",");			
				label.setText("<html>"+ textParts[0]+","+textParts[1]+",<br>"+textParts[2] + "</html>");
			}
		currentFont=label.getFont();
		this.label.setFont(new Font(currentFont.getFontName(), Font.BOLD, currentFont.getSize()));	
			
		}
		else if(tLabel.getType().equalsIgnoreCase("muxLabel")) {
			currentFont=label.getFont();
			this.label.setFont(new Font(currentFont.getFontName(), Font.BOLD, currentFont.getSize()));
		}
		else if(tLabel.getType().equalsIgnoreCase("dynamiConstraint")) {
			this.label.setForeground(Color.decode("#1e90ff"));
			// A dynamiConstraint label shows the comment of its referenced parameter. Without a
			// reference it keeps the text given at construction.
			if(tLabel.getRefParameter()!=null)
			this.label.setText(tLabel.getRefParameter().getComment());
			}
		
		// This line only disables. An enabled model label leaves the JLabel in Swing's default
		// enabled state.
		if(!tLabel.isEnabledLabel()) {this.label.setEnabled(false);}
		
	}
	public TLabel getTlabel() {
		return tLabel;
	}
	public JLabel getLabel() {
		return label;
	}
	
	
	public void updateLabelText(){
		// Type checks ignore case, so "Signal" and "signal" both match.
		if(this.tLabel.getType().equalsIgnoreCase("dynamiConstraint")||this.tLabel.getType().equalsIgnoreCase("signal"))
		{
			this.label.setText(tLabel.getText());
		}
		
	}
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if (evt.getSource() instanceof TLabel) {
			TLabel lab = (TLabel) evt.getSource();
			
			if (lab.equals(this.tLabel))
			{
				
				if(evt.getPropertyName().equals("labelEnabled"))
				{
					// The new value is compared with Boolean true, and any other value disables
					// the label.
					if (evt.getNewValue().equals(true))
					{
						this.label.setEnabled(true);
					}
					else {this.label.setEnabled(false);}
					
				}
					
			}
			
		}
	}
	
}
