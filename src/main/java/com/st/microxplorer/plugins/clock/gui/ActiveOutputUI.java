/*
 * Controls the text field that shows one ActiveOutput frequency in the clock view and turns a
 * typed value into a search for clock settings that produce it. Pressing Enter, or leaving or
 * right-clicking the field with a changed value, runs updateFrequencyValues through
 * searchFrequency. That method builds a Round from the target and the shared lock map, tries the
 * current path, then other sources, then offers near solutions. A right-click on an unchanged
 * value opens a lock menu instead; locked displays are kept in a static map and in the RCC
 * service's list of names, and both feed later searches. Model events restyle the field and push
 * new values into it, and a command registered by the HCLK output runs the same search with its
 * dialogs replaced by console output or skipped.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.ClockConfigurationView;
import com.st.microxplorer.plugins.clock.model.clocktree.ActiveOutput;
import com.st.microxplorer.plugins.clock.model.reversePath.Round;
import com.st.microxplorer.plugins.clock.model.reversePath.Solution;
import com.st.microxplorer.plugins.clock.utils.NumericTextField;
import com.st.microxplorer.plugins.clock.utils.TooltipHelper;
import com.st.microxplorer.util.CommandLineListener;
import com.st.microxplorer.util.CommandLineManager;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * Listens to the text field (keys, mouse, focus), to the lock menu (actions) and to the model
 * (property changes). setClockConfig must be called before an outputFreq event arrives while locks
 * exist, and before a near solution can leave erroneous elements, as both paths read clockConfig.
 */
public class ActiveOutputUI implements PropertyChangeListener, ActionListener,KeyListener, MouseListener, FocusListener, GuiChangeEvents {
	/**
	 * Dialog title and messages; the search messages are printed to the console instead whenever
	 * forceReverse is set.
	 */
	private final static String rp_windowTitle = " Clock Wizard  ";
	private final static String rp_FreqOutOfRange = "Frequency searched for is out of range";
	private final static String rp_NoSolutionWithCurrentSource = "No solution found using the current selected sources.\n Do you want to use other sources?";
	private final static String rp_NoSolutionExact = "No solution found using your Frequency";
	private final static String rp_NoSolutionExactafter = "MHz to find a solution?";
	private final static String rp_NoSolution = "No solution found for the configuration chosen";
		
	private JPanel panel;
	private JCheckBoxMenuItem subMenuLock = new JCheckBoxMenuItem("lock");
	private JCheckBoxMenuItem subMenuUnlock = new JCheckBoxMenuItem("Unlock");
	/**
	 * Used only as a holder: TooltipHelper fills it from the model, and its text is copied onto
	 * the field each time the state changes.
	 */
	private JToolTip tooltip;
	/**
	 * True only while the command-line set runs; it makes updateFrequencyValues print instead of
	 * showing dialogs, and go on to the other-source search without asking.
	 */
	private boolean forceReverse = false;
	/**
	 * Cleared while keyPressed or mouseClicked runs a search, so focus moving away during that
	 * search, such as to the modal progress dialog, does not start a second search in focusLost.
	 */
	private boolean isRefresh = true;
	
	//'reverse path' to indicate if the current modification' origin is the reverse path or the KeyEnterd action
	private static boolean isReversePath = false;
	
	/**
	 * Null until setClockConfig is called; read only in updateFrequencyValues and propertyChange.
	 */
	private ClockConfigurationView clockConfig;
	
	/**
	 * Per-display semaphore with one permit, so command-line sets on this display run one at a
	 * time.
	 */
	Semaphore lock = new Semaphore(1);
		
	/**
	 * NumericTextField to display the active output frequency.
	 */
	protected NumericTextField outPutFreqDisplay;

	/**
	 * Active Output to display in the Clock Configuration View.
	 */
	public ActiveOutput activeOutput;
	/**
	 * Map used to check the lock values
	 */
	public static HashMap<ActiveOutputUI,Double> listLockElement = new HashMap<ActiveOutputUI,Double>();
	
	/**
	 * To Show the mode in where the display is locked, or unlocked
	 */
	JPopupMenu popup = new JPopupMenu();
	
	/**
	 * Lock Variable
	 */
	boolean isLocked = false;
	
	/**
	 * Constructor.
	 * @param activeOutput Active Output shown in this display.
	 */
	public ActiveOutputUI(ActiveOutput activeOutput) {
		super();
		
		//Store data
		this.activeOutput = activeOutput;
		// Registers for the model's EnabledProperty, checkedConstraints and outputFreq events,
		// which are handled in propertyChange.
		this.activeOutput.addPropertyChangeListener(this);
		
		//Create widget
		this.outPutFreqDisplay = new NumericTextField(activeOutput.getParameterDisplayValue());
		this.outPutFreqDisplay.setFont(new Font("Tahoma", Font.PLAIN, 10));
		
		//Menu Lock&Unlock
		popup.add(subMenuLock);	
		// The two check items act as a pair: lock and unlock each select one and clear the other,
		// and a new display starts with Unlock selected.
		popup.add(subMenuUnlock);
		subMenuLock.addActionListener(this);
		subMenuUnlock.addActionListener(this);
		subMenuUnlock.setSelected(true);
		
		//AddListener
		outPutFreqDisplay.addKeyListener(this);
		outPutFreqDisplay.addMouseListener(this);
		outPutFreqDisplay.addFocusListener(this);
		
        //Set box bounds
		if(Mcu.getMcu().getName().contains("F427") || Mcu.getMcu().getName().contains("F437")  
				 ||Mcu.getMcu().getName().contains("F429")|| Mcu.getMcu().getName().contains("F439")	
				 ) {
			// The listed name patterns place the field 4 pixels higher, with a y offset of -140
			// instead of -136; both cases place it 190 pixels left of the model position and size
			// it 60 by 24.
			outPutFreqDisplay.setBounds((int)activeOutput.getPositionX()-190, (int)activeOutput.getPositionY()-140, 60, 24);

		}else
		{
			outPutFreqDisplay.setBounds((int)activeOutput.getPositionX()-190, (int)activeOutput.getPositionY()-136, 60, 24);

		}
		
		//Align
		outPutFreqDisplay.setHorizontalAlignment(JTextField.CENTER);
		
		//Tooltips
		tooltip = new JToolTip();
		TooltipHelper.configureTooltip(activeOutput, tooltip);
		this.outPutFreqDisplay.setToolTipText(tooltip.getToolTipText());
		
		//Visibility
		if(!this.activeOutput.isEnabledElement()) {
			// A model that is not an enabled element starts with the field disabled;
			// propertyChange enables it again on an EnabledProperty value of true.
			this.outPutFreqDisplay.setEnabled(false);
		}
		
		//Editability
		if(this.activeOutput.isEnabled()) {	
			// A name already in the RCC service's locked list is locked again here, with
			// lock(false) re-entering this display in the static map at its current text times 1E6
			// and firing lockRccOutputs. The text at this point comes from the NumericTextField
			// constructor.
			if(isLockedElement(this.activeOutput.rccService.lockedElement) ) {
					
					lock(false);}
			
		     else {		
			// Unlocked enabled outputs get the same blue editable border that propertyChange and
			// unlock use.
			this.outPutFreqDisplay.setBorder(BorderFactory.createLineBorder(Color.decode("#1e90ff"), 2, false));
            this.outPutFreqDisplay.setEditable(true);
		     }
                 //Command line: set the HCLK output frequency through the reverse path. Only the HCLK
                 //output registers the command, which each registration would take over.
                 if(activeOutput.getRefParameterName().equalsIgnoreCase("HCLKFreq_Value"))
                 CommandLineManager.addCommand("clock set hclk", "clock set hclk", 1,
			        	                                 	   new CommandLineListener() {
			    			@Override
			    			public boolean onCommandEntered( String[] args) {
				                   // Local to each call, so a command run on another thread neither reads this
				                   // argument nor returns this result.
				                   String arg=args[0];
				                   boolean ret;
				                   
				                   // Each command waits for the previous one on this display to
				                   // finish before it touches the field or the model.
				                   try { lock.acquire(); } catch (Exception e) {}
				                   
				                   try {
				                   // The argument is in the field's display unit, and
				                   // updateFrequencyValues applies the display factor. Text that
				                   // does not parse goes to the catch below, and the command
				                   // returns false.
				                   Double new_val=Double.valueOf(arg);
				       		  RCCService rcc = Mcu.getMcu().getRCCService();
				       		  rcc.refreshing(true);

				           // The text is set first because updateFrequencyValues returns false at
				           // once when the field is empty.
				           ActiveOutputUI.this.outPutFreqDisplay.setText(arg);
				                  ActiveOutputUI.this.outPutFreqDisplay.setValue(new_val);
				                   // Set before the search so that every message goes to the
				                   // console and no dialog blocks the command.
				                   forceReverse = true;
				                 setReversePath(true);
				                 // Runs on the calling thread, without the progress dialog that
				                 // searchFrequency shows.
				                 ret=updateFrequencyValues(new_val,false);
				                 activeOutput.getMainClockTree().checkClockState();
				                 setReversePath(false);
				             		 // Every lock is dropped after a command-line set, each display unlocked, so later
				             		 // searches run with no locked outputs.
				             		 for(ActiveOutputUI locked : new ArrayList<ActiveOutputUI>(listLockElement.keySet())) locked.unlock(false);
				             		 listLockElement.clear();
				                  forceReverse = false;
				       		  rcc.refreshing(false); 
				            		  
				          } catch (Exception e) {
				          	// Any exception in the block, not only a number that fails to parse,
				          	// is reported this way and returns false.
				          	System.out.println("Invalid frequency");
				          	ret=false;
				          }
				                   lock.release();
				                   
				                   
				                   try {  lock.acquire(); lock.release();}catch(Exception e) {}
				                   
				                   return ret;
				                  						
			    			}
			    		}
			        	  );
		
			
		}else {	
			// Outputs that are not enabled are shown read-only in black on white and register no
			// command.
			this.outPutFreqDisplay.setEditable(false);
			this.outPutFreqDisplay.setBackground(Color.white);
			this.outPutFreqDisplay.setForeground(Color.black);
		}
		
		//Get output freq in  Display
		this.setActiveOutPutFreq(activeOutput.getParameterDisplayValue());
	}
		
	/**
	 * Set textfield value containing ActiveOutput value.
	 * @param activeOutPutFreqVal 
	 * 		New value to be displayed in the NumericTextField
	 */
	public void setActiveOutPutFreq(Double activeOutPutFreqVal) {
		outPutFreqDisplay.setValue(activeOutPutFreqVal);
	}
	/**
	 * @return TextFiled containing Active Output value
	 */
	public NumericTextField getOutputFreqDisplay() {
		return outPutFreqDisplay;
	}
	
	/**
	 * Return reverse path state
	 * @return boolean
	 */
	public boolean isReversePath() {
		return isReversePath;
	}
	
	/**
	 * Set reverse path state
	 * @param reversePath
	 */
	public void setReversePath(boolean reversePath) {
		isReversePath = reversePath;
	}
	/**
	 * @param _clcokConfig the current clock configuration view
	 */
	public void setClockConfig(ClockConfigurationView _clcokConfig) {
		this.clockConfig  = _clcokConfig;
	}
	
	
	/**
	 * Restore current value in the EditText
	 */
	public void restoreOldValue() {
		// Shows the model's current display value, discarding whatever was typed; used after
		// failed or cancelled searches.
		this.setActiveOutPutFreq(activeOutput.getParameterDisplayValue());
	}
	
	 /*
	  * Restore value to value given in parameter in the EditText
	  */
	public void restoreOldValue(double value) {
		this.setActiveOutPutFreq(value);
	}
	
	/**
	 * Update GUI.
	 * @param newFreqValue Value to assign to outputCLK.
	 * @param isUndoRedo true if the update comes from an undo/redo action.
	 * @return true if value was updated in GUI.
	 */
	private boolean updateFrequencyValues(Number newFreqValue,boolean isUndoRedo) {
	
		// Returns true when a solution, exact or near, has been applied, and false when the edit
		// is rejected or cancelled, with the field showing the model value again. An empty field
		// is rejected at once.
		if(outPutFreqDisplay.getText()!= null && !outPutFreqDisplay.getText().isEmpty()) {
			boolean refparamcondition = false;
			RefParameter refParam = activeOutput.getRefParameter();
			if(refParam !=  null && refParam.getCondition() != null) {
				// Marks outputs whose RefParameter condition mentions SYSCLKFreq_VALUE; for these
				// an out-of-range target restores only the field, not the saved user element
				// values.
				refparamcondition = refParam.getCondition().contains("SYSCLKFreq_VALUE");
			}
			

			double targetFrequency = newFreqValue.doubleValue();
			
			// With no RefParameter the typed value is taken as it is.
			if(refParam != null && refParam.getDisplay() != null ) {
				// The display text is split on "/" and the second part is taken as the factor. For
				// example, a display of "v/1000000" turns a typed 72 into a target of 72000000.
				// Text with no slash throws ArrayIndexOutOfBoundsException, and a non-numeric
				// factor throws NumberFormatException.
				String displayFactorText =  refParam.getDisplay().split("/")[1];
				double displayFactor = Double.parseDouble(displayFactorText);
				targetFrequency = newFreqValue.doubleValue() * displayFactor; 
			}

			// Snapshot taken before any check or search, so that resotreUserElementValues can
			// return the model to it on the failure paths below.
			activeOutput.saveUserElementValue();
			/*'checkConstraint': check only the frequency interval feasability,
			 done once here rather than at each Round*/
	        if(!activeOutput.checkConstraints(targetFrequency))
	        {	  
	        	if(refparamcondition) {
        			if(forceReverse) {
		        		System.out.println(rp_FreqOutOfRange);			
		        	}else {
		        		JOptionPane.showMessageDialog(null,rp_FreqOutOfRange, rp_windowTitle,JOptionPane.ERROR_MESSAGE);
		        	}
		        	this.restoreOldValue();
		        	return false;
		        }
	        	else {
		        	if(forceReverse) {

		        		System.out.println(rp_FreqOutOfRange);			
		        	}else {
		        		JOptionPane.showMessageDialog(null,rp_FreqOutOfRange,rp_windowTitle,JOptionPane.ERROR_MESSAGE);
		        		activeOutput.resotreUserElementValues();		//restore user values context
		        	}
		        	this.restoreOldValue(); 
		        	return false;
				
	        	}
	        }
			
			// The search receives the static lock map, so its result depends on which displays are
			// locked at this moment.
			Round round = new Round(activeOutput,targetFrequency,activeOutput.getClockTree(),listLockElement);
			
			// The true argument is the same-path attempt; launchRound(false) below is the
			// other-sources attempt that the confirm dialog asks about.
			Solution retainedSol = round.launchRound(true);
			if(retainedSol == null) {
					int answer = 0;
					// When forceReverse is set, answer stays 0, which equals YES_OPTION, so the
					// search goes straight on to other sources without asking.
					if (!forceReverse) {
						//PopUp to display the Existing solution if we change the config
						answer =JOptionPane.showConfirmDialog(null,	rp_NoSolutionWithCurrentSource, rp_windowTitle,JOptionPane.OK_CANCEL_OPTION);
					}
					activeOutput.resotreUserElementValues();		//restore user values context
					if (answer!= JOptionPane.YES_OPTION ) {
						activeOutput.resotreUserElementValues();//restore user values context
						this.restoreOldValue();
						activeOutput.getMainClockTree().refreshErronousElementList();
						return false;
						
					}else {
					
					// The model was restored to its snapshot just above, so this second attempt
					// starts from the user's values and not from what the first attempt left.
					retainedSol = round.launchRound(false);
					if(retainedSol == null) {	
						//No solution at all
						activeOutput.resotreUserElementValues();
						// Either null or a list whose first one or two entries are offered to the
						// user, each carrying its result in Hz from getcalcResult.
						List<Solution> retainNearSolutionList = round.getBestSolution();
						
				
						Object[] dialogMessage = new Object[3];
						// For example, a target of 48000000 shows as "48 MHz" in this message,
						// through getResultString.
						String message =rp_NoSolutionExact+" "+getResultString(targetFrequency)+", \n do you want to use : ";

						JRadioButton secondSolutionRadio = null ;
						JRadioButton firstSolutionRadio= null ;
						// A forced (command-line) search offers no near solution, so it asks nothing.
						if(retainNearSolutionList == null || forceReverse) {
							if(forceReverse) {
								System.out.println(rp_NoSolution);
							}else {
								JOptionPane.showMessageDialog(null, rp_NoSolution , rp_windowTitle,JOptionPane.ERROR_MESSAGE);	
							}
							activeOutput.resotreUserElementValues(); //restore user values context			
							this.restoreOldValue();
							activeOutput.getMainClockTree().refreshErronousElementList();
							return false;
						}
						// Two candidates become radio buttons, with the second listed above the
						// first and neither one selected. Pressing OK with no button selected
						// takes index 1, since only a selected first button picks index 0.
						if (retainNearSolutionList.size()==2) {
							//Display message to choose  between near solutions	
							String firstSolution  =getResultString(retainNearSolutionList.get(0).getcalcResult());
							String SecondSolution =getResultString(retainNearSolutionList.get(1).getcalcResult());

							firstSolutionRadio = new JRadioButton(" "+ firstSolution);
							secondSolutionRadio = new JRadioButton (" "+ SecondSolution);
							ButtonGroup solutionGroup = new ButtonGroup();
							solutionGroup.add(secondSolutionRadio);
							solutionGroup.add(firstSolutionRadio);
							
						
							dialogMessage[0] =message;
							dialogMessage[1] =secondSolutionRadio;
							dialogMessage[2] =firstSolutionRadio;
						
						}else {
							// Any other size offers only the first candidate, appended to the
							// message text, and dialogMessage[2] stays null.
							dialogMessage[0] =message+" "+getResultString(retainNearSolutionList.get(0).getcalcResult());
							dialogMessage[1] =" ";
						}
						Solution retainNearSolution = null;
						answer =JOptionPane.showConfirmDialog(null,dialogMessage, rp_windowTitle,JOptionPane.OK_CANCEL_OPTION);
						if (answer != JOptionPane.YES_OPTION){
							activeOutput.resotreUserElementValues(); //restore user values context
							this.restoreOldValue();
							activeOutput.getMainClockTree().refreshErronousElementList();
							return false;
						}
							if(firstSolutionRadio != null) {
								
								if (firstSolutionRadio.isSelected()) {
									retainNearSolution = retainNearSolutionList.get(0);
									retainNearSolution.restoreSolution();
								}else { 
									retainNearSolution = retainNearSolutionList.get(1);
								}
							}
							else {
								retainNearSolution = retainNearSolutionList.get(0);
							}
							retainNearSolution.restoreSolution();
							activeOutput.getMainClockTree().refreshErronousElementList();
							// If elements are still flagged as erroneous after the near solution,
							// the clock tree view is asked to resolve them, which needs
							// clockConfig to be set. This path reaches return true without firing
							// the update events that the exact-solution paths send.
							if(!activeOutput.getMainClockTree().getErronousElement().isEmpty()) {
								clockConfig.getClockTreView().resolveClockIssues();
								
							}
						} else {
							// Solution with other sources has been found
							activeOutput.getMainClockTree().refreshErronousElementList();
							// Every call in this class passes false, so the worker runs here. It
							// fires UpdateRccFrequencies on a background thread, then
							// RefreshIPState from done() on the event thread, in that order.
							if (!isUndoRedo) {
								SwingWorker<String,String> worker = new SwingWorker<String,String>(){
									@Override
									protected String doInBackground() throws Exception {
										Mcu.getMcu().getExternalBoundSupport().firePropertyChange("UpdateRccFrequencies", "RCC",
												"Never Mind");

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
							
					}
			} else {
				// Solution with same path has been found
				activeOutput.getMainClockTree().refreshErronousElementList();
				// The same two events, in the same order, as on the other-source success path.
				if (!isUndoRedo) {
						SwingWorker<String,String> worker = new SwingWorker<String,String>(){
						@Override
						protected String doInBackground() throws Exception {
							Mcu.getMcu().getExternalBoundSupport().firePropertyChange("UpdateRccFrequencies", "RCC",
									"Never Mind");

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
			
			return true;
		}else {
			// An empty field counts as a rejected edit.
			restoreOldValue();
			return false;
		}
	}
	
	

	/**
	 * Reacts to three model properties; any other property, or a source that is not an
	 * ActiveOutput, is ignored. A locked display keeps its gray locked look through enable and
	 * constraint events, except that disabling unlocks it first.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getSource() instanceof ActiveOutput) {
			if(evt.getPropertyName().equals("EnabledProperty")) {
				if(evt.getNewValue().equals(true)) { //if enable
					if(!isLocked) {
					this.outPutFreqDisplay.setEnabled(true);
					this.outPutFreqDisplay.setBorder(BorderFactory.createLineBorder(Color.decode("#1e90ff")	, 2, false));
					this.outPutFreqDisplay.setEditable(true);
					TooltipHelper.configureTooltip(activeOutput, tooltip);
					this.outPutFreqDisplay.setToolTipText(tooltip.getToolTipText());
					}

				} else { //if disable
					// Disabling removes the output from the static lock map and from the RCC
					// locked list before the field goes gray.
					if(isLocked) unlock(false);
					this.outPutFreqDisplay.setBorder(UIManager.getBorder("TextField.border"));
					this.outPutFreqDisplay.setBackground(Color.white);
					this.outPutFreqDisplay.setEnabled(false);
					TooltipHelper.configureTooltip(activeOutput, tooltip);
					this.outPutFreqDisplay.setToolTipText(tooltip.getToolTipText());
					
				}

			} 
			else if(evt.getPropertyName().equals("checkedConstraints")) {
				// A passed constraint check restores the normal look: a blue border if the field
				// is enabled, the default border otherwise.
				if(evt.getNewValue().equals(true)) {
  			        
					if(!isLocked) {
                         if(this.outPutFreqDisplay.isEnabled()==true)
                          {
					this.outPutFreqDisplay.setBorder(BorderFactory.createLineBorder(Color.decode("#1e90ff")	, 2, false));
                          }
                         else this.outPutFreqDisplay.setBorder(UIManager.getBorder("TextField.border"));
                        	 this.outPutFreqDisplay.setBackground(Color.white);
					TooltipHelper.configureTooltip(activeOutput, tooltip);
					this.outPutFreqDisplay.setToolTipText(tooltip.getToolTipText());
					if(!activeOutput.isEnabledElement()) {
						TooltipHelper.configureTooltip(activeOutput, tooltip);
						this.outPutFreqDisplay.setToolTipText(tooltip.getToolTipText());
									
					}
				}
					
				} else { //not checked
					// A failed constraint check paints the field red, unless the display is
					// locked.
					if(!isLocked) {
					
				this.outPutFreqDisplay.setBackground(Color.red);
				this.outPutFreqDisplay.setBorder(BorderFactory.createLineBorder(Color.red, 2, false));
				TooltipHelper.configureTooltip(activeOutput, tooltip);
				this.outPutFreqDisplay.setToolTipText(tooltip.getToolTipText());
					}
				}


			}
			else if(evt.getPropertyName().equals("outputFreq")) {
				// Changing a locked output from outside the reverse path or undo/redo drops every
				// lock. The dialog has a single OK button, so answer is 0, or -1 when the dialog
				// is closed.
				if(!listLockElement.isEmpty() && !isReversePath() && !clockConfig.isUndoRedo() && isLocked){
					Object[] options = {"     OK     "};

					int answer =JOptionPane.showOptionDialog(
							null,
							"This modification will disable lock feature (all locked fields will be unlocked)",
							"Information",
							JOptionPane.YES_NO_OPTION, 

							JOptionPane.INFORMATION_MESSAGE,null,
							options, options[0]);

					if(answer == 0 || answer==JOptionPane.CLOSED_OPTION) {


						// Each locked display is reset field by field and removed through the
						// iterator, which is how an entry can be removed while iterating. Unlike
						// unlock(), this loop fires no lockRccOutputs event for each display.
						Iterator<Map.Entry<ActiveOutputUI,Double>> iterator = listLockElement.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<ActiveOutputUI,Double> lockedEntry = iterator.next();
							lockedEntry.getKey().outPutFreqDisplay.setBorder(BorderFactory.createLineBorder(Color.decode("#1e90ff"),2, false));
							lockedEntry.getKey().outPutFreqDisplay.setBackground(Color.white);
							lockedEntry.getKey().outPutFreqDisplay.setEditable(true); 
							lockedEntry.getKey().outPutFreqDisplay.setFocusable(true); 
							lockedEntry.getKey().isLocked = false;
							lockedEntry.getKey().activeOutput.islocked = false; 
							lockedEntry.getKey().subMenuUnlock.setSelected(true);
							lockedEntry.getKey().subMenuLock.setSelected(false);

							iterator.remove();			//clear list element to reserve the value of activeOutput
						}
						activeOutput.clearListOfLockedElement();  
						// setParameterValue takes the new value as text, and the field then shows
						// the model's display value, so any display factor applies.
						activeOutput.setParameterValue(evt.getNewValue().toString());
						this.setActiveOutPutFreq(activeOutput.getParameterDisplayValue());
					}
				}else {
					// Covers unlocked displays, an empty lock map, reverse-path searches and
					// undo/redo.
					activeOutput.setParameterValue(evt.getNewValue().toString());
					this.setActiveOutPutFreq(activeOutput.getParameterDisplayValue());
				}


			}
		}


	}

	/**
	 * Menu choices pass false, so they also fire lockRccOutputs.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == subMenuLock) {
			lock(false);
		} else if (evt.getSource() == subMenuUnlock) {
			unlock(false);
		}
	}

	/**
	 * Stores the field's text times 1E6 as the locked value in the static map, keyed by this
	 * display; "72", for example, is stored as 7.2E7. The output's name is added once to the RCC
	 * locked list. chek is called before the put, so it sees the map without this new entry. The
	 * text must parse as a double, or NumberFormatException is thrown before any state changes.
	 * The field becomes read-only and unfocusable.
	 */
	public void lock(boolean isUndoRedo) {
		Double lockedValue = Double.parseDouble(outPutFreqDisplay.getText())*1E6;
		activeOutput.chek(lockedValue, listLockElement);
		listLockElement.put(this,lockedValue);
		if(!existLockedElement(activeOutput.getElementName(), activeOutput.rccService.lockedElement)) activeOutput.rccService.lockedElement.add(activeOutput.getElementName());
		outPutFreqDisplay.setBorder(BorderFactory.createLineBorder(Color.decode("#AAAAAA"), 2, false));
		outPutFreqDisplay.setBackground(Color.lightGray);
		outPutFreqDisplay.setEditable(false);
		outPutFreqDisplay.setFocusable(false);
		isLocked = true;
		activeOutput.islocked = true;
		subMenuLock.setSelected(true);
		subMenuUnlock.setSelected(false);

		 // The lockRccOutputs event is fired from a background thread, and not at all for
		 // undo/redo.
		 SwingWorker worker = new SwingWorker(){
                @Override
                protected Integer doInBackground() throws Exception {

                    if(!isUndoRedo){
                        Mcu.getMcu().getExternalBoundSupport().firePropertyChange("lockRccOutputs",
                                "RCC", "Never Mind");
                    }
                    return 1;
                }


            };

            worker.execute(); 
		
	}

	/**
	 * Reverses lock: restores the blue editable look, then removes this display from the static
	 * map and its name from the RCC locked list. Both removals do nothing when the display was not
	 * locked. Fires lockRccOutputs unless isUndoRedo is set.
	 */
	public void unlock(boolean isUndoRedo) {
		
		outPutFreqDisplay.setBorder(BorderFactory.createLineBorder(Color.decode("#1e90ff")	, 2, false));
		outPutFreqDisplay.setBackground(Color.white);
		outPutFreqDisplay.setEditable(true);
		outPutFreqDisplay.setFocusable(true);					
		isLocked = false;
		activeOutput.islocked = false;
		subMenuUnlock.setSelected(true);
		subMenuLock.setSelected(false);
		listLockElement.remove(this);
		activeOutput.rccService.lockedElement.remove(activeOutput.getElementName());
		
		 SwingWorker worker = new SwingWorker(){
	                @Override
	                protected Integer doInBackground() throws Exception {

	                    if(!isUndoRedo){
	                        Mcu.getMcu().getExternalBoundSupport().firePropertyChange("lockRccOutputs",
	                                "RCC", "Never Mind");
	                    }
	                    return 1;
	                }


	            };

	            worker.execute(); 

	}
	/**
	 * A null panel leaves the stored one unchanged.
	 */
	public void setPanel(JPanel panel){
		if(panel != null){
			this.panel = panel;
		}
	}
	@Override
	public void focusGained(FocusEvent e) { }
	/**
	 * Searches only when the parsed text differs from the model's display value and the display is
	 * unlocked. An empty field, or text that does not parse, shows the model value again. Does
	 * nothing while isRefresh is false.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		if(this.isRefresh) {
		if(outPutFreqDisplay.getText()!= null && !outPutFreqDisplay.getText().isEmpty()) {
			//check that the new  value set is different than the current one
			try {			
			double outputFreq = Double.parseDouble(outPutFreqDisplay.getText());
			// An exact double comparison, so typing "72.0" over a shown 72 starts no search.
			if(outputFreq != activeOutput.getParameterDisplayValue() && !isLocked) {	

				// refreshing stays true through the whole search, because searchFrequency returns
				// only after its modal progress dialog has closed.
				Mcu.getMcu().getRCCService().refreshing(true);

				this.setReversePath(true);
				this.searchFrequency(outputFreq);
				activeOutput.getMainClockTree().checkClockState();
				this.setReversePath(false);
				Mcu.getMcu().getRCCService().refreshing(false);
					
			}
			}
			catch(NumberFormatException exception) {
				this.restoreOldValue();
			}
			
		}else {
			this.restoreOldValue();
		}
	}
		
	}

	/**
	 * Only the right button acts. With unchanged text it offers the lock menu, and only for an
	 * enabled field whose constraints are met. With changed text on an unlocked display it
	 * searches as focusLost does, with isRefresh cleared so the focus change does not start
	 * another search.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {

		if(e.getButton()==MouseEvent.BUTTON3) {

			if(outPutFreqDisplay.getText()!= null && !outPutFreqDisplay.getText().isEmpty()) {
				//check that the new  value set is different than the current one
				try {			
				double outputFreq = Double.parseDouble(outPutFreqDisplay.getText());
				double currentvalue = activeOutput.getParameterDisplayValue();
				if(outputFreq == currentvalue)
				{
					//show the popup to lock the display
					if(this.getOutputFreqDisplay().isEnabled() && activeOutput.getCheckedConstraints())
					    popup.show(outPutFreqDisplay, e.getX(), e.getY());
				}
				else if (!isLocked){
					isRefresh = false;

					Mcu.getMcu().getRCCService().refreshing(true);

					this.setReversePath(true);
					this.searchFrequency(outputFreq);
					activeOutput.getMainClockTree().checkClockState();
					this.setReversePath(false);
					Mcu.getMcu().getRCCService().refreshing(false);
					isRefresh = true;
				} 
				
						}
				catch(NumberFormatException exception) {
					this.restoreOldValue();
				}
				
			}else {
				this.restoreOldValue();
			}
			
			
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
	/**
	 * Enter on an unlocked display searches whenever the text parses, even when the value is
	 * unchanged. refreshing and isRefresh are reset after the try, so text that fails to parse
	 * resets them too.
	 */
	@Override
	public void keyPressed(KeyEvent e) { 

		//search for new value of 'outputFreq' if 'ENTER' is pressed
		if(e.getKeyCode() == KeyEvent.VK_ENTER) { 
			if(!isLocked) {
				this.isRefresh = false;
				Mcu.getMcu().getRCCService().refreshing(true);
				try {
					double outputFreq = Double.parseDouble(outPutFreqDisplay.getText());
					this.setReversePath(true);
					this.searchFrequency(outputFreq);
					activeOutput.getMainClockTree().checkClockState();
					this.setReversePath(false);
				}
				catch(NumberFormatException exception) {
					this.restoreOldValue();

				}
				Mcu.getMcu().getRCCService().refreshing(false);
				this.isRefresh = true;
			}
	}}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * True when the model's element name appears in the given list; the constructor uses it to
	 * decide whether to lock at once.
	 */
	private boolean isLockedElement(List<String> lockedElement) {

		for(int i=0;i<lockedElement.size();i++) {
			if(activeOutput.getElementName().equals(lockedElement.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * Linear check that keeps lock() from adding a name to the list twice.
	 */
	private boolean existLockedElement(String elementName,List<String> lockedElement) {
		for(String currentElementName : lockedElement) {
			if(currentElementName.equals(elementName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks the largest unit whose value is at least 1. For example, 48000000 gives "48.0" in MHz,
	 * which becomes "48 MHz"; 500000 gives "0.5" in MHz, which is skipped, and then "500 KHz".
	 */
	private String getResultString(double calcResult) {
		
		String text ="";
		String unit = "";
		// Building BigDecimal from the Double.toString text and printing it with toPlainString
		// avoids scientific notation, so the leading-"0" test works on plain digits.
		String strMHz =  new BigDecimal(Double.toString(calcResult/1000000)).toPlainString();
		String strKHz =  new BigDecimal(Double.toString(calcResult/1000)).toPlainString();
		String strHz =  new BigDecimal(Double.toString(calcResult)).toPlainString();

		if(!strMHz.startsWith("0")) {
			text= strMHz;
			unit = " MHz";
		}else if(!strKHz.startsWith("0")) {
			text= strKHz;
			unit = " KHz";
		}
		else { 
			text= strHz;
			unit = " Hz";
		}
		// A trailing ".0" is dropped, so whole values show no decimal part.
		if(text.endsWith(".0")) text=text.replace(".0", "");
		text += unit;
		return text;
	}
	
	/**
	 * The search is started by a SwingWorker while the progress dialog is shown. Calling
	 * setVisible after execute blocks here, as the dialog is modal, and done() disposes of it.
	 * The search changes the widgets and may ask the user, so the worker hands it to the event
	 * thread, which runs it inside the dialog's modal loop. Its return value is discarded; a
	 * failure is reported and the field shows the model's value again.
	 */
	private void searchFrequency(double outputFreq) {
   	 // The progress dialog is owned by the main frame's root frame.
   	 processingBarDialog dialogProgress = new processingBarDialog(STM32CubeMX.getIMainFrame().getRootFrame());
   	 SwingWorker<Void,Void> sw = new SwingWorker<Void,Void>() {

					@Override
					protected Void doInBackground() throws Exception {
						SwingUtilities.invokeAndWait(() -> updateFrequencyValues(outputFreq,false));
						return null;
					}

					@Override
					protected void done() {
						// Disposing ends the modal loop, so setVisible returns, and the caller
						// goes on to checkClockState and clears the reverse-path flag only after
						// the search is done.
						dialogProgress.dispose();
						try {
							get();
						} catch (Exception e) {
							e.printStackTrace();
							restoreOldValue();
						}
					}
   	 };
   	 sw.execute();
   	 // Every caller is an event-thread listener, so neither the search nor done() can run before
   	 // this call starts the modal loop, and dispose never comes before the dialog is shown.
   	 dialogProgress.setVisible(true);
	}
	
	/**
	 * Applies the same target scaling, range check and two-step search as updateFrequencyValues,
	 * with no dialog, no near-solution offer and no update event, and reports only on the console.
	 * Returns true when either the current path or other sources give a solution. Returns false,
	 * with the field restored, on an empty field, an out-of-range target or no solution.
	 */
	public boolean searchFrequencyImport(Number newFreqValue) {
			
				
		if(outPutFreqDisplay.getText() != null && !outPutFreqDisplay.getText().isEmpty()) {
			
			
			
			boolean refparamcondition = false;
			RefParameter refParam = activeOutput.getRefParameter();
			if(refParam != null && refParam.getCondition() != null) {
				refparamcondition = refParam.getCondition().contains("SYSCLKFreq_VALUE");
			}
			

			double targetFrequency = newFreqValue.doubleValue();
			
			// Same "<something>/<divisor>" scaling as in updateFrequencyValues, with the same
			// refParam null check.
			if(refParam != null && refParam.getDisplay() != null ) {
				String displayFactorText =  refParam.getDisplay().split("/")[1];
				double displayFactor = Double.parseDouble(displayFactorText);
				targetFrequency = newFreqValue.doubleValue() * displayFactor; 
			}

			activeOutput.saveUserElementValue();
			/*'checkConstraint': check only the frequency interval feasability,
			 done once here rather than at each Round*/
	        if(!activeOutput.checkConstraints(targetFrequency))
	        {	  
	        	// Both console branches print the same message. The only difference is that a
	        	// non-SYSCLK target also restores the saved user values when forceReverse is
	        	// false.
	        	if(refparamcondition) {
        			if(forceReverse) {
        				System.out.println(rp_FreqOutOfRange);
		        	}else {
		        		System.out.println(rp_FreqOutOfRange);
		        	}
		        	this.restoreOldValue();
		        	return false;
		        }
	        	else {
		        	if(forceReverse) {
		        		System.out.println(rp_FreqOutOfRange);
		        	}else {
		        		System.out.println(rp_FreqOutOfRange);
		        		activeOutput.resotreUserElementValues();		//restore user values context
		        	}
		        	this.restoreOldValue(); 
		        	return false;
				
	        	}
	        }
			Round round = new Round(activeOutput,targetFrequency,activeOutput.getClockTree(),listLockElement);
			
			Solution retainedSol = round.launchRound(true);
			if(retainedSol == null) {
			
					System.out.println("change path");
		        	// Unlike the dialog path, the model is not restored to its snapshot between
		        	// the two attempts.
		        	retainedSol = round.launchRound(false);
		        	if(retainedSol!=null) {
		        		System.out.println("solution exist");	
		        		activeOutput.getMainClockTree().refreshErronousElementList();
		        		return true;
		        	}
		        	else{
		        		// Only the case with no solution from either attempt restores the saved
		        		// user values here.
		        		activeOutput.resotreUserElementValues();		//restore user values context
		        		System.out.println("no solution");
		        		   this.restoreOldValue();
		        		   return false;
		        		
		        	}
			

			} else {
        		System.out.println("solution exist with same path");	
        		activeOutput.getMainClockTree().refreshErronousElementList();
        		return true;
        	}
			

		}else {
		restoreOldValue();
		return false;
	}

	}

}
