/*
 * Shows a source limited to a fixed list of values as a combo box and keeps it in step with the
 * model both ways. A model "SelectedValue" property change moves the combo selection. A user
 * selection writes to the model and refreshes the sibling UIs through the owning ClockTreeUI under
 * the RCC refreshing flag. It then checks the clock state and notifies other views through a
 * SwingWorker. setClockUI must be called before the first user selection.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.model.clocktree.DistinctValsSource;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class  DistinctValsSourceUI implements ItemListener, PropertyChangeListener, GuiChangeEvents{
	final DistinctValsSource distinctValsSource;
	JComboBox srcFreqDisplay = new ComboBoxForScale();
	private ClockTreeUI clockTreeUI;
	private String osName = System.getProperty("os.name").toLowerCase(); 

	public DistinctValsSourceUI(DistinctValsSource distinctValsSource) {
		this.distinctValsSource = distinctValsSource;
		this.distinctValsSource.addPropertyChangeListener(this);
		for (int i=0; i<this.distinctValsSource.getListofVals().size(); i++){
			srcFreqDisplay.addItem(this.distinctValsSource.getListofVals().get(i));
		}				
		// The initial selection is made before the item listener is added, so it does not go
		// through itemStateChanged, which needs clockTreeUI to be set.
		srcFreqDisplay.setSelectedItem(distinctValsSource.getSelectedValue());
		((JLabel) srcFreqDisplay.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);			
		if (! osName.contains("win")){
			srcFreqDisplay.setFont(new Font("Tahoma",Font.BOLD,10));
			srcFreqDisplay.setRenderer(new ErronousCellRender(false,Color.decode("#0099ff"),Color.BLACK,Color.WHITE));
		}
		srcFreqDisplay.addItemListener(this);

		// Placement is an offset from the model position, with a different vertical offset for MCU
		// names containing these four substrings. For example, a position of (400, 300) gives
		// (210, 160) for those MCUs and (210, 164) otherwise, always 70 by 25.
		if((Mcu.getMcu().getName().contains("F427"))||(Mcu.getMcu().getName().contains("F437"))||(Mcu.getMcu().getName().contains("F429"))||(Mcu.getMcu().getName().contains("F439")))
			srcFreqDisplay.setBounds((int)distinctValsSource.getPositionX()-190,(int)distinctValsSource.getPositionY()-140,70,25);
		else		 
			srcFreqDisplay.setBounds((int)distinctValsSource.getPositionX()-190,(int)distinctValsSource.getPositionY()-136,70,25);

	}

	public DistinctValsSource getDistinctValsSource() {
		return distinctValsSource;
	}

	public void setClockUI(ClockTreeUI _clockTreeUI) {
		clockTreeUI = _clockTreeUI;
	}

	public JComboBox getSrcFreqDisplay() {
		return srcFreqDisplay;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getSource() instanceof DistinctValsSource){
			DistinctValsSource source = (DistinctValsSource) evt.getSource();
			if(source.equals(distinctValsSource) && evt.getPropertyName().equals("SelectedValue")){
				// The combo fires an ItemEvent only when the shown selection actually changes, and
				// in a non-editable combo a value not in the list leaves the selection as it is.
				srcFreqDisplay.setSelectedItem(evt.getNewValue());
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {		
		// Each change fires a DESELECTED and a SELECTED event; only the latter is handled, so the
		// work runs once per change.
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			Object item = evt.getItem();
			// we use this flag to stop the automatic refresh of the clock, we'll set it at false when appropriate
			Mcu.getMcu().getRCCService().refreshing(true);
			distinctValsSource.setSelectedValue(item.toString());
			// The model is updated first so that the wrappers and labels redrawn next read the new
			// value, and the clock state is checked before the flag drops.
			clockTreeUI.updateGuiElements();
			clockTreeUI.updateLabelsText();
			distinctValsSource.getClockTree().checkClockState();
			Mcu.getMcu().getRCCService().refreshing(false);		
			
			// doInBackground fires the frequency update off the event thread; done then runs on
			// the event thread and fires the IP state refresh only after that update has returned.
			final SwingWorker<String, String> worker = new SwingWorker<String, String>(){

				@Override
				protected String doInBackground() throws Exception {
					Mcu.getMcu().getExternalBoundSupport().firePropertyChange("UpdateRccFrequencies","RCC","Never Mind"); 
					return "";
				}

				@Override
				protected void done() {
					Mcu.getMcu().getExternalBoundSupport().firePropertyChange("RefreshIPState","BlockDiagram","Never Mind");
					super.done();
				}
				
			};
			worker.execute();
			
	    } 		
	}
}
