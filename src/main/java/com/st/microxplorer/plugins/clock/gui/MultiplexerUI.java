/*
 * Shows a clock multiplexer as a column of radio buttons, one per model radio button, all in one
 * ButtonGroup. It keeps their selection, enabled state, tooltips and red error border in step with
 * the model. A user click goes through actionPerformed into the model and then fires RCC refresh
 * events. Model changes come back through propertyChange, which selects the matching button and
 * refreshes the clock tree through ClockTreeUI. A "clock set" command picks an input by index.
 * setClockUI must be called before a selection event or command arrives, and addRadioButtons
 * before a Constraint event walks the panel.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.InputConnection;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer.RadioButton;
import com.st.microxplorer.plugins.clock.utils.TooltipHelper;
import com.st.microxplorer.util.CommandLineListener;
import com.st.microxplorer.util.CommandLineManager;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolTip;
import javax.swing.SwingWorker;

/***********************************************************************************
* This class manage the multiplexers UI .
*
************************************************************************************/
public class MultiplexerUI implements PropertyChangeListener,ActionListener,GuiChangeEvents {
	/**
	 * Filled in the model's radio button order, so a command index is a position in this array.
	 */
	final LabeledRadioButtonUI labeledRadioButtonList[];
	private Multiplexer multiplexer;
	private ButtonGroup group;
	private JToolTip tooltip;
	private ClockTreeUI clockTreeUI;
	private JPanel panel;
	/**
	 * A single permit, taken by the command handler around each update it performs.
	 */
	Semaphore lock = new Semaphore(1);
	public MultiplexerUI(Multiplexer _multiplexer) {
		super();
		this.multiplexer = _multiplexer;
		multiplexer.addPropertyChangeListener(this);
		this.labeledRadioButtonList = new LabeledRadioButtonUI[this.multiplexer.getRadioButtonList().size()];

		tooltip = new JToolTip();
		Iterator<RadioButton> it = null;
		panel= new PanelForScale();
		GridLayout layout = null;
		
		// Rows and panel height follow the number of inputs of the multiplexer's type. Counts 2 to
		// 7 each get their own sizes, and any other count except 1 uses 8 rows and height 190.
		// With exactly one input, the panel bounds are not set here.
		if(multiplexer.getInputsForType().size()==1)
		{layout=new GridLayout(0, 1);}
		
		else if(multiplexer.getInputsForType().size()==2)
		
			{ layout=new GridLayout(2, 1);
			// Mac gets smaller vertical gaps in each branch, for example 16 instead of 24 for two
			// inputs.
			if (MultiplexerUI.isMac()) {	
				layout.setVgap(16);
				}	
			else 
			{layout.setVgap(24);}
			
			panel.setBounds((int)multiplexer.getPositionX()-190,(int)multiplexer.getPositionY()-135, 17, 50);
			}
		
		else if(multiplexer.getInputsForType().size()==3)
		{ layout=new GridLayout(3, 1);
		if (MultiplexerUI.isMac()) {	
			layout.setVgap(18);
			}
		else {layout.setVgap(20);}
		
		panel.setBounds((int)multiplexer.getPositionX()-189,(int)multiplexer.getPositionY()-138, 17, 90);
		}
		
		else if(multiplexer.getInputsForType().size()==4)
		{ layout=new GridLayout(4, 1);
		if (MultiplexerUI.isMac()) {	
			layout.setVgap(6);
		}
			else {layout.setVgap(12);}
			
		panel.setBounds((int)multiplexer.getPositionX()-192,(int)multiplexer.getPositionY()-138, 17, 90);
		}
		
		else if(multiplexer.getInputsForType().size()==5)
		{ layout=new GridLayout(5, 1);
		if (MultiplexerUI.isMac()) {	
			layout.setVgap(6);
		}
		else {layout.setVgap(12);}
		
		panel.setBounds((int)multiplexer.getPositionX()-192,(int)multiplexer.getPositionY()-137, 17, 120);
		}
		
		else if (multiplexer.getInputsForType().size()==6) 
		{ layout=new GridLayout(6, 1);
		if (MultiplexerUI.isMac()) {
			layout.setVgap(6);
		}
		else
			{layout.setVgap(10);}
		
		panel.setBounds((int)multiplexer.getPositionX()-192,(int)multiplexer.getPositionY()-138, 17, 140);
		}
		
		else if (multiplexer.getInputsForType().size()==7)
		{layout=new GridLayout(7, 1);
		if (MultiplexerUI.isMac()) {
			layout.setVgap(6);
			}

			else
			{layout.setVgap(10);}
		
		panel.setBounds((int)multiplexer.getPositionX()-192,(int)multiplexer.getPositionY()-137, 17, 170);
		}
		else
		{ layout=new GridLayout(8, 1);
			if (MultiplexerUI.isMac()) {
				layout.setVgap(6);
				}
			else
			{layout.setVgap(12);}
			
		panel.setBounds((int)multiplexer.getPositionX()-192,(int)multiplexer.getPositionY()-137, 17, 190);
		}
		
		panel.setLayout(layout);
		panel.setOpaque(false);
		// The tooltip is built into the shared JToolTip and its text copied onto the panel. The
		// same pattern repeats on every Enabled and Constraint change.
		TooltipHelper.configureTooltip(this.multiplexer, this.tooltip);
		panel.setToolTipText(tooltip.getToolTipText());
		group = new ButtonGroup();
		int counterRB = 0;
		for (it = this.multiplexer.getRadioButtonList().iterator(); it
				.hasNext();) {
			RadioButton lRadio = it.next();
			LabeledRadioButtonUI labeledRadioUI = new LabeledRadioButtonUI(lRadio, group);
			this.labeledRadioButtonList[counterRB] = labeledRadioUI;
			labeledRadioUI.radioButton.setOpaque(false);
			labeledRadioUI.radioButton.addActionListener(this);
			
			// Only the button whose data equals the selected input's signal id starts selected.
			// With no selected input, every button starts unselected.
			if ((this.multiplexer.getSelectedInput() != null)
					&& (lRadio.getData().equals(this.multiplexer.getSelectedInput().getSignal().getId()))) {
				labeledRadioUI.radioButton.setSelected(true);
			}
			counterRB++;
           // The buttons collected here reach the panel only when addRadioButtons is called.
           radioButtonsList.add(labeledRadioUI.radioButton);
			}
		         // Enabled states need the full array, so they are computed after the loop.
		         this.updateRadiosButtonState();
				 this.setMultiplexerDependencies();
				 
				// clock command "clock set multiplexor name and ID "
				 CommandLineManager.addCommand("clock set "+multiplexer.getMultName(),"clock set multiplexer",1,new CommandLineListener() {

						public boolean onCommandEntered(String[] args) {
                             				 
							 // The result starts as false and becomes true only after the whole
							 // update runs without an exception. Both are local to each call, so a
							 // command run on another thread neither reads this argument nor returns
							 // this result.
							 boolean ret=false;
							 String arg=args[0];
								
								// If waiting for the permit is interrupted, the exception is
								// ignored and the update still runs.
								try {lock.acquire();} catch (Exception e1) {}
								
							try {
								
								// The argument is a zero-based index, so "2" picks the third
								// button. A non-number or an out-of-range index is caught below.
								int selected=Integer.parseInt(arg);
								
								// Selecting a button in code fires no action event, so the model
								// is updated directly below.
								labeledRadioButtonList[selected].radioButton.setSelected(true); 
								// Selecting the button in code fires no action event, so the
								// button's input is selected in the model here directly.
								multiplexer.setSelectedInput(multiplexer.getInputConnBySignalId(labeledRadioButtonList[selected].radioButton.getActionCommand()));
								multiplexer.setOutputFrequency(multiplexer.getSelectedInput().getSignal().getSignalFrequency());
								
								// Refresh order: recompute element values, then states, then check
								// clock constraints, then button states, then redraw the GUI and
								// the label text.
								clockTreeUI.getClockTree().updateElements();
								clockTreeUI.getClockTree().updateElementsState();
								clockTreeUI.getClockTree().checkClockState();
	                            clockTreeUI.getClockTree().updateTButtonsState();
								clockTreeUI.updateGuiElements();
								clockTreeUI.updateLabelsText();
								
								ret=true;
							} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
								// With four buttons this prints "Invalid index range is 0 to 3".
								System.out.println("Invalid index range is 0 to "+(labeledRadioButtonList.length-1));
								ret=false;
							} catch (Exception e) {
								// Any other failure is the update's own, not the index's.
								e.printStackTrace();
								ret=false;
							}
							
							// Every exception is caught above, so this release is reached on every
							// path.
							lock.release();
							try {lock.acquire(); lock.release();} catch (Exception e1) {}
						
							return ret;
						}
					});
	}
	public static boolean isMac() {
		   // Matches case-insensitively on the os.name system property.
		   return System.getProperty("os.name").toLowerCase().contains("mac");
		}
	 ArrayList<JRadioButton> radioButtonsList=new ArrayList<>();
	public void addRadioButtons() {
		for(int i=0;i<radioButtonsList.size();i++) {
			// Each button is wrapped in a JXTransformer. propertyChange casts every panel
			// component back to JXTransformer, so the panel must hold only these wrappers.
			JXTransformer transformer=new JXTransformer(radioButtonsList.get(i));
			transformer.setOpaque(false);
			panel.add(transformer);
			
		}
	}
	public void updateRadiosButtonState(){
					
		// A disabled multiplexer disables every button. Otherwise each button's state comes from
		// whether its model radio button reports its input as active.
		if(this.multiplexer.isEnabledElement()){
			for (int i=0;i<this.labeledRadioButtonList.length;i++){
			  String signalId=	this.labeledRadioButtonList[i].radioButton.getActionCommand();
				// The lookup uses the button's action command, which LabeledRadioButtonUI sets to
				// the model button's data.
				InputConnection input=this.multiplexer.getInputConnBySignalId(signalId);
				if(!this.labeledRadioButtonList[i].getLabeledRadioButton().isActiveRadioButton(input)){
					this.labeledRadioButtonList[i].radioButton.setEnabled(false);
				}
				else{this.labeledRadioButtonList[i].radioButton.setEnabled(true);}
				
		}
			}
			else{this.disableAllRadiosButtonState();}
	}
	
	private void setMultiplexerDependencies() {
		// Only inputs with an empty reference value register this multiplexer as a dependency of
		// their source element. Inputs with a reference value, or without a source element, are
		// skipped.
		if (this.multiplexer.getInputsForType() != null ) {
			Iterator<InputConnection> it = this.multiplexer.getInputsForType()
					.iterator();
			while (it.hasNext()) {
				InputConnection inputConnection = it.next();

				if (inputConnection.getRefValue().isEmpty()) {
					Element fromElement = inputConnection.getFromElement();
					if (fromElement != null) {
						fromElement.addDependency(this.multiplexer);
					}
				}

			}
		}

	}
	private JRadioButton getErronousRadioButton() {
		// Maps the model's erroneous button to its Swing button. The result is null when the model
		// reports none or no wrapper matches.
		RadioButton erronousLabeledRD = this.multiplexer.getErronousLabeledRadioButton();
		if (erronousLabeledRD != null)
			return this.getRadioButton(erronousLabeledRD);
		return null;
	}
	
	private void disableAllRadiosButtonState(){
		for (int i=0;i<this.labeledRadioButtonList.length;i++){
			this.labeledRadioButtonList[i].radioButton.setEnabled(false);
		}
		
		
	}
	private JRadioButton getRadioButton(RadioButton lbldRadio) {
		for(LabeledRadioButtonUI labeledRadioButtonUI : this.labeledRadioButtonList)
		{	if(labeledRadioButtonUI.labeledRadioButton == lbldRadio)
			{return labeledRadioButtonUI.radioButton;}}
		return null;
	}

	 boolean isErronousMultiplexer()
	 {return this.multiplexer.isErronousMultiplexer();}
	
	public JPanel getPanel() {
		
		return this.panel;}
	

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof Multiplexer){
			Multiplexer mult=(Multiplexer) evt.getSource();
			if (mult.equals(this.multiplexer)){
				
				// Selects the button whose action command equals the new input's signal id. It
				// then writes the input into the parameter and output frequency, refreshes the
				// tree, and returns after the first match. A null input or no match leaves
				// everything as it was.
				if(evt.getPropertyName().equals("SelectedInput")){
				
					if(this.multiplexer.getSelectedInput()!=null){
						for(int i=0;i<labeledRadioButtonList.length;i++){
							
						if (this.labeledRadioButtonList[i].radioButton.getActionCommand().equals(this.multiplexer.getSelectedInput().getSignal().getId()))
							{
							
							this.labeledRadioButtonList[i].radioButton.setSelected(true); 
							this.multiplexer.setParameterValue(multiplexer.getSelectedInput());
							this.multiplexer.setOutputFrequency(this.multiplexer.getSelectedInput().getSignal().getSignalFrequency());
								
				       
				            this.clockTreeUI.getClockTree().updateElements();
							this.clockTreeUI.getClockTree().updateElementsState();
							this.clockTreeUI.getClockTree().updateTButtonsState();
							this.clockTreeUI.updateGuiElements();
							this.clockTreeUI.updateLabelsText();
							return;
						  }
						}
					}
				}
				
				else if (evt.getPropertyName().equals("Enabled")){
					
					if(this.multiplexer.isEnabledElement()){
						this.updateRadiosButtonState();
						TooltipHelper.configureTooltip(multiplexer, tooltip);
						panel.setToolTipText(tooltip.getToolTipText());
		
					}
					
				 else
					{this.disableAllRadiosButtonState();
					TooltipHelper.configureTooltip(multiplexer, tooltip);
					panel.setToolTipText(tooltip.getToolTipText());
					}
					
				}
				 else if (evt.getPropertyName().equals("Constraint")){
					  // true clears error marks: white backgrounds, no button tooltips and no
					  // border on any wrapper. Any other value puts a red 2-pixel border and the
					  // tooltip only on the erroneous button's wrapper.
					  if(evt.getNewValue().equals(true))
					   {
						 for (int i=0;i<this.labeledRadioButtonList.length;i++){
							  this.labeledRadioButtonList[i].radioButton.setBackground(Color.white); 
							  this.labeledRadioButtonList[i].radioButton.setToolTipText(null);
						  }
							  for (int j=0;j<panel.getComponentCount();j++)
							  {JXTransformer t=((JXTransformer)panel.getComponent(j));
							    t.setBorder(null);}
							  TooltipHelper.configureTooltip(multiplexer, tooltip);
							  panel.setToolTipText(tooltip.getToolTipText());
						  
					   }
					  else {
						  JRadioButton erronousRadio=getErronousRadioButton();
							 if (erronousRadio!=null){
								  for (int i=0;i<panel.getComponentCount();i++)
								  {JXTransformer t=((JXTransformer)panel.getComponent(i));
								  if(t.getView().equals(erronousRadio))
								  {t.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
								   TooltipHelper.configureTooltip(multiplexer, tooltip);
								   erronousRadio.setToolTipText(tooltip.getToolTipText());}
								  }				  
							  }
					  }
				 }
				
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The selection change and the clock check run between rccRefresh(true) and
		// rccRefresh(false).
		this.multiplexer.rccRefresh(true);
		// The group's selection is the button just clicked, and its action command is that
		// button's signal id.
		String newSelectedSignalId = this.group.getSelection().getActionCommand();
		InputConnection selectedInput=this.multiplexer.getInputConnBySignalId(newSelectedSignalId); 
		this.multiplexer.setSelectedInput(selectedInput);
		
		multiplexer.getClockTree().checkClockState();
		this.multiplexer.rccRefresh(false);
	
		// The frequency update event fires on a worker thread. done() runs on the event dispatch
		// thread after the update finishes, so the block diagram refresh always comes after it.
		SwingWorker<String, String> worker =
				new SwingWorker<String, String>() {
			        @Override
			        protected String doInBackground() throws Exception { Mcu.getMcu().getExternalBoundSupport().firePropertyChange("UpdateRccFrequencies", "RCC", "Never Mind"); return "";  } 
			     
			              @Override protected void done() {
			        	  Mcu.getMcu().getExternalBoundSupport().firePropertyChange("RefreshIPState", "BlockDiagram", "Never Mind");
			              super.done();
			         }};
			  worker.execute();
	}
	 
	
	
	/**
	 * Although it extends JRadioButton, only its inner radioButton field is shown and used
	 * throughout this class.
	 */
	class LabeledRadioButtonUI extends JRadioButton {
		private final JRadioButton radioButton =new JRadioButton();
		private final RadioButton labeledRadioButton;
		public LabeledRadioButtonUI(RadioButton labeledRD, ButtonGroup buttonGroup){
			this.labeledRadioButton = labeledRD;
			this.radioButton.setActionCommand(this.labeledRadioButton.getData());
			this.radioButton.setOpaque(false);
			// Sharing the group means selecting one button deselects the others.
			buttonGroup.add(this.radioButton);
			
		}
		
		Multiplexer.RadioButton getLabeledRadioButton(){
			return this.labeledRadioButton;
		}
	}


	public void setClockUI(ClockTreeUI clockTreeUI) {
		this.clockTreeUI=clockTreeUI;
		
	}
	public Multiplexer getMultiplexer() {
		return multiplexer;
	}
	
	

}
