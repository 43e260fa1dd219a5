/*
 * Binds a TButton model to a toggle button. A click flips the model's selection and calls
 * selectButton or unselectButton. These write "true" or "false" to the RCC parameter named by the
 * model's refParameterName, refresh the clock-tree UI, and fire "Update_CSS" unless the call comes
 * from undo or redo. Model events "buttonEnabled" and "buttonSelected" drive the same paths.
 * setClockUI must be called before any selection change or disabling, because those paths use
 * clockTreeUI.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.model.clocktree.TButton;
import com.st.microxplorer.plugins.clock.utils.ImageLoader;
import com.st.microxplorer.plugins.clock.utils.TooltipHelper;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToggleButton;

public class TButtonUI implements PropertyChangeListener, GuiChangeEvents {

	TButton button;
	ImageLoader imageLoader = new ImageLoader();
	ClockTreeUI clockTreeUI;
	final JToggleButton toggleButton;
	
	
	public TButtonUI(TButton newButton) {
		button = newButton;
		button.addPropertyChangeListener(this);
		 
		toggleButton = new ButtonForScale("Enable "+button.getText()); //$NON-NLS-1$		
		// A model button at (500, 300) gets bounds (310, 163, 75, 20).
		toggleButton.setBounds((int)button.getPositionX()-190, (int)button.getPositionY()-137, 75, 20);			
		toggleButton.setMargin(new Insets(0, 0, 0, 0));
		
		toggleButton.setFont(new Font("Arial Narrow", Font.BOLD, 10)); //$NON-NLS-1$
		String tooltipText = button.getRefParameter().getComment();
		toggleButton.setToolTipText(
				"<html><img src=\"" + TooltipHelper.class.getResource("about.gif") //$NON-NLS-1$ //$NON-NLS-2$
				+ "\">&nbsp;&nbsp;" + tooltipText); 	 //$NON-NLS-1$
		
		// The initial selected look repeats selectButton's styling, but it writes no parameter and
		// refreshes nothing.
		if(button.isSelected()){
			toggleButton.setText(button.getText()+" Enabled"); //$NON-NLS-1$
			toggleButton.setContentAreaFilled(false);
			toggleButton.setOpaque(true);
			toggleButton.setBackground(Color.decode("#6DF05C")); //$NON-NLS-1$
			toggleButton.setForeground(Color.black);
		}
		if(!button.isEnabledButton()){
			toggleButton.setEnabled(false);
		}

		toggleButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Clicks do nothing while the model is not enabled. Otherwise the selection is
				// flipped with setSelectedNoFire and the UI is updated directly, passing false so
				// that Update_CSS is fired.
				if(button.isEnabledButton()) {
					if(!button.isSelected()) {
						button.setSelectedNoFire(true);
						selectButton(false);
					}else {
						unselectButton(false);
						button.setSelectedNoFire(false);
					}
				}
			}
		});
	}

	
	public void selectButton(boolean isUndoRedo) {
		// Refreshing is switched on around the parameter write and the two clock-tree refreshes,
		// and off again before the external event.
		Mcu.getMcu().getRCCService().refreshing(true);
		toggleButton.setText(button.getText()+" Enabled"); //$NON-NLS-1$
		toggleButton.setContentAreaFilled(false);
		toggleButton.setOpaque(true);
		toggleButton.setBackground(Color.decode("#6DF05C")); //$NON-NLS-1$
		toggleButton.setForeground(Color.black);
		button.getRcc().setParameterValue(button.getRefParameterName(), "true"); //$NON-NLS-1$
		clockTreeUI.updateGuiElements();
		clockTreeUI.updateLabelsText();
		Mcu.getMcu().getRCCService().refreshing(false);
		// Undo and redo pass true, so no Update_CSS event is fired for them.
		if (!isUndoRedo) {
			Mcu.getMcu().getExternalBoundSupport().firePropertyChange("Update_CSS","RCC","Never Mind"); //$NON-NLS-1$
		}

	}

	public void unselectButton(boolean isUndoRedo) {
		Mcu.getMcu().getRCCService().refreshing(true);
		toggleButton.setText("Enable "+button.getText()); //$NON-NLS-1$
		// Reverses the filled and opaque settings that selectButton changes; the background colour
		// itself is left as it is.
		toggleButton.setContentAreaFilled(true);
		toggleButton.setOpaque(false);	
		button.getRcc().setParameterValue(button.getRefParameterName(), "false"); //$NON-NLS-1$
		clockTreeUI.updateGuiElements();
		clockTreeUI.updateLabelsText();
		Mcu.getMcu().getRCCService().refreshing(false);
		if (!isUndoRedo) {
			Mcu.getMcu().getExternalBoundSupport().firePropertyChange("Update_CSS","RCC","Never Mind"); //$NON-NLS-1$
		}

	}
	
	public TButton getTButton() {
		return button;
	}
	
	public JToggleButton getToggleButton() {
		return toggleButton;
	}

	public void setClockUI( final ClockTreeUI _clockTreeUI) {
		this.clockTreeUI = _clockTreeUI;
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("buttonEnabled")) { //$NON-NLS-1$
			if(evt.getNewValue().equals(true)){
				// Re-enabling only makes the button clickable again; the selection look and the
				// parameter are not restored.
				toggleButton.setEnabled(true);
				toggleButton.setForeground(Color.BLACK);
			}else {
				// Disabling resets the look and writes "false" to the RCC parameter, then
				// refreshes the clock tree. It does not switch refreshing, does not fire
				// Update_CSS and does not change the model's selection.
				toggleButton.setContentAreaFilled(true);
				toggleButton.setOpaque(false);
				toggleButton.setEnabled(false);
				toggleButton.setSelected(false);
				toggleButton.setText("Enable "+button.getText()); //$NON-NLS-1$
				toggleButton.setForeground(Color.GRAY);
				button.getRcc().setParameterValue(button.getRefParameterName(), "false"); //$NON-NLS-1$
				clockTreeUI.updateGuiElements();
				clockTreeUI.updateLabelsText();
			}
		}
		if(evt.getPropertyName().equals("buttonSelected")) { //$NON-NLS-1$
			// The state is read from the model's isSelectedButton, not from the event's new value.
			// Both branches pass false, so Update_CSS is fired.
			if(button.isSelectedButton()){						
				selectButton(false);
			}else {
				unselectButton(false);
			}
		}

	}

}
