/*
 * Builds a read-only text field that shows a fixed clock source's formatted frequency and places
 * it on the clock diagram relative to the source's position. The text is read once, at
 * construction, from the RCC parameter that the source refers to. No code here changes it
 * afterwards.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.model.clocktree.FixedSource;
import com.st.microxplorer.plugins.clock.utils.TextFormat;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class FixedSourceUI  {
	JTextField srcFreqDisplay;
	FixedSource fixedSource;
	TextFormat textFormat;
	public FixedSourceUI(FixedSource fixedSource) {
		super();
		this.fixedSource = fixedSource;
		textFormat=new TextFormat();
		
	
		srcFreqDisplay= new textFieldForScale(textFormat.getFromattedText(fixedSource.getRcc().getParameterDisplayValue(fixedSource.getRefParameter())));
		srcFreqDisplay.setHorizontalAlignment(javax.swing.JTextField.CENTER);
		if(Mcu.getMcu().getName().contains("F427")||Mcu.getMcu().getName().contains("F437")
				||Mcu.getMcu().getName().contains("F429")||Mcu.getMcu().getName().contains("F439"))
		{
		// MCUs whose name contains any of the four listed variants get the field 4 pixels higher
		// (y offset 140 instead of 136). For example, a source at (300, 400) lands at (110, 260)
		// rather than (110, 264).
		srcFreqDisplay.setBounds((int)fixedSource.getPositionX()-190,(int)fixedSource.getPositionY()-140, 55, 25);
		} 
		else
		{srcFreqDisplay.setBounds((int)fixedSource.getPositionX()-190,(int)fixedSource.getPositionY()-136, 55, 25);}
		// Not editable and not focusable, so the field only displays the value.
		srcFreqDisplay.setEditable(false);
		srcFreqDisplay.setFocusable(false);
		srcFreqDisplay.setBackground(Color.decode("#24B3FF"));
		srcFreqDisplay.setFont(new Font("Serif", Font.BOLD, 10));
		srcFreqDisplay.setForeground(Color.BLACK);
		srcFreqDisplay.setBorder(BorderFactory.createLineBorder(Color.black, 1, false));
				
	}

	public FixedSource getFixedSource() {
		return fixedSource;
	}

	public JTextField getSrcFreqDisplay() {
		return srcFreqDisplay;
	}
	
}
