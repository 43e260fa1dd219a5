/*
 * A list cell renderer that draws each combo entry as a centred label and picks selection colours
 * by mode. In Windows mode a selected cell shows white text on red. Otherwise, the three colours
 * passed in give the selected cell's background and foreground and the list's selection
 * background.
 */
package com.st.microxplorer.plugins.clock.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class ErronousCellRender extends JLabel implements ListCellRenderer{

	private final Color colorBackground;
	private final Color colorForeground;
	private final Color colorListBackground;
	private final boolean isWindows;
	
	/**
	 * At least three colours must be passed, in the order cell background, cell foreground, list
	 * selection background; fewer throws ArrayIndexOutOfBoundsException.
	 */
	public ErronousCellRender (boolean isWindows, Color ...color){
		this.colorBackground=color[0];
		this.colorForeground =color[1];
		this.colorListBackground =color[2];
		this.isWindows=isWindows;
		setOpaque(true);
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,	int index, boolean isSelected, boolean cellHasFocus) {
		if (value!=null){
			setText(value.toString());
		}		
		setHorizontalAlignment(SwingConstants.CENTER);
		if(this.isWindows){
			setBackground(isSelected?Color.red:Color.white);
			setForeground(isSelected?Color.white: Color.black);
		}
		else if (isSelected) {
			setBackground(this.colorBackground);
			setForeground(this.colorForeground);
			list.setSelectionBackground(this.colorListBackground);
			list.setSelectionForeground(Color.BLACK);
		}
		else {
			setBackground(Color.WHITE);
			setForeground(Color.BLACK);
			list.setSelectionBackground(this.colorListBackground);
		}
		return this;
	}

}
