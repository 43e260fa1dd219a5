/*
 * Builds and coordinates the Swing-side wrappers for one clock tree model, and can snapshot and
 * reapply the user-settable state of that model. The constructor walks the model elements once and
 * wraps each recognised type in its matching UI class. It then wraps the tree's labels and toggle
 * buttons and syncs modes, radio buttons and label text, all while the RCC service's refreshing
 * flag is raised. Child UIs get a back-reference through setClockUI and call updateGuiElements,
 * updateGuiElementState and updateLabelsText after edits. StoreConfig captures values into
 * ElementSave records, and restoreClock matches them back to elements by name and to buttons by
 * id, for most element types applying a value only when it differs from the current one.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.ClockConfigurationView;
import com.st.microxplorer.plugins.clock.model.ClockTree;
import com.st.microxplorer.plugins.clock.model.clocktree.ActiveOutput;
import com.st.microxplorer.plugins.clock.model.clocktree.DistinctValsSource;
import com.st.microxplorer.plugins.clock.model.clocktree.Divisor;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.FixedSource;
import com.st.microxplorer.plugins.clock.model.clocktree.InputConnection;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplicator;
import com.st.microxplorer.plugins.clock.model.clocktree.Output;
import com.st.microxplorer.plugins.clock.model.clocktree.Tree;
import com.st.microxplorer.plugins.clock.model.clocktree.VariedSource;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;

public class ClockTreeUI {
	private ClockTree clockTree;
	private Tree tree;
	/**
	 * Raw list mixing every wrapper type built in the constructor, in the tree's element order;
	 * readers tell them apart with instanceof, so a new wrapper type has to be added to each
	 * dispatch loop that should handle it.
	 */
	private ArrayList allGuiElements=new ArrayList();
	private List<TButtonUI> buttonsUI = new ArrayList<TButtonUI>();
	private List<LabelUI> labelsUI = new ArrayList<LabelUI>();
	private ClockConfigurationView clockConfig;
	/**
	 * Only stored and exposed through clockTreeUpdateOnGoing and isUpdateOnGoing; nothing in this
	 * class reads it.
	 */
	private boolean updateOnGoing;


	public ClockTreeUI(ClockTree _clockTree, ClockConfigurationView _clockConfig ) {
		clockTree = _clockTree;
		clockConfig = _clockConfig;
		tree = clockTree.getTree();
		// The flag is lowered again only after the initial sync at the end of the constructor, so
		// an exception in between leaves it raised.
		Mcu.getMcu().getRCCService().refreshing(true);		
		List<Element> clockElementList =tree.getAllElements();
		// A null element list is tolerated: no element wrappers are built, but labels and buttons
		// still are.
		if(clockElementList!=null){
			Iterator<Element> it = clockElementList.iterator();
			while(it.hasNext()){
				Element currentElement =it.next();
				// The instanceof chain is first-match, so an element is wrapped once by the
				// earliest type it matches, and an element matching none of these types gets no UI
				// object.
				if(currentElement instanceof FixedSource){
					FixedSourceUI fixedSourceUI = new FixedSourceUI((FixedSource)currentElement);
					allGuiElements.add(fixedSourceUI);
				}
				else if(currentElement instanceof VariedSource){
					VariedSourceUI variedSourceUI = new VariedSourceUI((VariedSource)currentElement);
					variedSourceUI.setClockUI(this);
					allGuiElements.add(variedSourceUI);
				}
				else if(currentElement instanceof DistinctValsSource){
					DistinctValsSourceUI distinctValsSourceUI = new DistinctValsSourceUI((DistinctValsSource)currentElement);
					distinctValsSourceUI.setClockUI(this);
					allGuiElements.add(distinctValsSourceUI);
				}
				else if(currentElement instanceof Divisor){
					ArithmeticOperatorUI divisorUI = new ArithmeticOperatorUI((Divisor)currentElement);
					divisorUI.setClockUI(this);
					allGuiElements.add(divisorUI);
				}
				else if (currentElement instanceof Multiplicator){
					ArithmeticOperatorUI multiplicatorUI = new ArithmeticOperatorUI((Multiplicator)currentElement);
					multiplicatorUI.setClockUI(this);
					allGuiElements.add(multiplicatorUI);
				}
				else if(currentElement instanceof ActiveOutput){
					// FixedSourceUI and OutputUI get no back-reference, and ActiveOutputUI
					// receives the configuration view instead of this object.
					ActiveOutputUI activeOutputUI = new ActiveOutputUI((ActiveOutput)currentElement);
					activeOutputUI.setClockConfig(clockConfig);
					allGuiElements.add(activeOutputUI);
				}
				else if (currentElement instanceof Multiplexer){
					MultiplexerUI multiplexerui = new MultiplexerUI((Multiplexer)currentElement);
					multiplexerui.setClockUI(this);
					allGuiElements.add(multiplexerui);
				}
				else if(currentElement instanceof Output){
					OutputUI outputUI = new OutputUI((Output)currentElement);
					allGuiElements.add(outputUI);
				}
			}
		}
		for (int i = 0; i < clockTree.getLabels().size(); i++){
			LabelUI labelUI = new LabelUI(clockTree.getLabels().get(i));
			labelsUI.add(labelUI);	
		}
		for (int i = 0; i < clockTree.getTButtons().size(); i++){
			TButtonUI buttonUI = new TButtonUI(clockTree.getTButtons().get(i));
			buttonsUI.add(buttonUI);
			buttonUI.setClockUI(this);
		}
		// Runs only after every wrapper, label and button exists, because both passes walk the
		// lists filled above.
		updateGuiElementState();
		updateLabelsText();				
		Mcu.getMcu().getRCCService().refreshing(false);
	}

	public List<LabelUI> getLabelsUI() {
		return labelsUI;
	}

	public List<TButtonUI> getButtonsUI() {
		return buttonsUI;
	}

	public ClockTree getClockTree() {
		return clockTree;
	}

	public ArrayList getAllGuiElements() {
		return allGuiElements;
	}


	public void updateLabelsText(){
		for (Iterator<LabelUI> it=labelsUI.iterator();it.hasNext();){
			LabelUI label = it.next();
			label.updateLabelText();
		}
	}
	/**
	 * Refreshes only VariedSourceUI and ArithmeticOperatorUI wrappers; every other wrapper type in
	 * allGuiElements is left untouched.
	 */
	public void updateGuiElements(){
		for (int i=0;i<allGuiElements.size();i++){
			if (allGuiElements.get(i) instanceof VariedSourceUI){
				VariedSourceUI source = (VariedSourceUI)allGuiElements.get(i);
				source.updateVariedSourceUI();
			}			
			else if (allGuiElements.get(i) instanceof ArithmeticOperatorUI){
				ArithmeticOperatorUI operator=( ArithmeticOperatorUI)allGuiElements.get(i);
				operator.updateArithmeticOperatorUI();
			}																
		}
	}
	/**
	 * Syncs the source mode of each VariedSourceUI and the radio-button state of each
	 * MultiplexerUI; other wrappers are skipped.
	 */
	public void updateGuiElementState(){
		for (int i=0;i<allGuiElements.size();i++){
			if (allGuiElements.get(i) instanceof VariedSourceUI){
				VariedSourceUI variedSource = (VariedSourceUI)allGuiElements.get(i);
				variedSource.updateSourceMode();
			}
			else if (allGuiElements.get(i) instanceof MultiplexerUI){
				MultiplexerUI currentMult = (MultiplexerUI)allGuiElements.get(i);
				currentMult.updateRadiosButtonState();
			}
		}
	}
	public void clockTreeUpdateOnGoing(boolean _updateOnGoing){
		updateOnGoing = _updateOnGoing;
	}public boolean isUpdateOnGoing(){
		return updateOnGoing;
	}
	/**
	 * Snapshot of one element's or toggle button's user-settable state, keyed by name. Only the
	 * fields for the captured type are filled, so for other types the Double and the strings stay
	 * null, selectdValue stays 0.0 and the booleans stay false. As a non-static inner class, each
	 * instance also holds its enclosing ClockTreeUI.
	 */
	public class ElementSave{
		/**save Mutiplexer Parameters**/
		String name;
		InputConnection selectedInput;

		/**save VariedSource parameters**/
		Double diplayValue;

		/**SaveParameters ArithmeticOperators**/
		double selectdValue;

		/** Save Distinct values source **/
		String value;

		/**save tbuttons **/
		boolean Selected;

		/**save ActiveOutut constraints**/
		boolean isLocked;


		/**
		 * For a toggle button the id serves as the name, which is what restoreClock matches
		 * against button ids.
		 */
		public ElementSave (TButtonUI buttonUI){
			name = buttonUI.getTButton().getId();
			Selected =buttonUI.getTButton().isSelected();
		}

		/**
		 * An element type outside these six branches leaves every field, name included, at its
		 * default; ClockConfig only passes the handled types.
		 */
		public ElementSave(Element elt){
			if (elt instanceof Multiplexer){
				Multiplexer mux =(Multiplexer) elt;
				name = mux.getElementName();
				selectedInput = mux.getSelectedInput();
			}
			else if (elt instanceof VariedSource){
				VariedSource variedSource = (VariedSource) elt;
				name =variedSource.getElementName();
				diplayValue = variedSource.getParameterDisplayValue();

			}

			else if (elt instanceof Divisor){
				Divisor divisor = (Divisor) elt;
				name =divisor.getElementName();
				// getValue() returns text, so it is parsed here: "4" becomes 4.0, and non-numeric
				// text throws NumberFormatException.
				selectdValue = Double.valueOf(divisor.getValue());
			}
			else if (elt instanceof Multiplicator){
				Multiplicator multiplicator =(Multiplicator) elt;
				name = multiplicator.getElementName();
				selectdValue = Double.valueOf(multiplicator.getValue());
			}
			else if (elt instanceof ActiveOutput){
				ActiveOutput activeOutput = (ActiveOutput) elt;
				name =activeOutput.getElementName();
				diplayValue=activeOutput.getParameterDisplayValue();
				// The lock flag is read straight from the public field so restoreClock can tell
				// whether the lock state changed.
				isLocked=activeOutput.islocked;
			}
			else if(elt instanceof DistinctValsSource){
				DistinctValsSource source = (DistinctValsSource)elt;
				name = source.getElementName();
				value = source.getSelectedValue();
			}
		}
		public String getElementName(){
			return name;
		}
		public double getSelectValue(){
			return selectdValue;
		}
		public InputConnection getSelectInput(){
			return selectedInput;
		}
		public Double getDisplayValue(){
			return diplayValue;
		}
		public boolean isSelected(){
			return Selected;
		}
		public boolean isLocked(){
			return isLocked;
		}
		public String getValue(){
			return value;
		}
	}
	/**
	 * Ordered snapshot of the tree: element records first, then one record per toggle button.
	 * Element types other than the six checked ones are not recorded.
	 */
	public class ClockConfig{
		List<ElementSave> listOfElementsInConfig;
		public ClockConfig(){
			listOfElementsInConfig = new CopyOnWriteArrayList<ElementSave>();
			for(int i = 0;i<cloneAllElements().size();i++){
				if(cloneAllElements().get(i) instanceof Multiplexer){
					listOfElementsInConfig.add(new ElementSave( cloneAllElements().get(i)));
				}else if(cloneAllElements().get(i) instanceof VariedSource){
					listOfElementsInConfig.add(new ElementSave(cloneAllElements().get(i)));
				}else if(cloneAllElements().get(i) instanceof Divisor){
					listOfElementsInConfig.add(new ElementSave(cloneAllElements().get(i)));
				}else if(cloneAllElements().get(i) instanceof Multiplicator){
					listOfElementsInConfig.add(new ElementSave(cloneAllElements().get(i)));
				}else if(cloneAllElements().get(i) instanceof ActiveOutput){
					listOfElementsInConfig.add(new ElementSave( cloneAllElements().get(i)));
				}else if(cloneAllElements().get(i) instanceof DistinctValsSource){
					listOfElementsInConfig.add(new ElementSave( cloneAllElements().get(i)));
				}
			}
			for (int j = 0; j < getButtonsUI().size(); j++){
				listOfElementsInConfig.add(new ElementSave(getButtonsUI().get(j)));
			}
		}
		public List<ElementSave> getAllElementsInConfig(){
			return listOfElementsInConfig;
		}
	}

	/*** Return a copy of current clock Config**/
	public Object StoreConfig(){
		return new ClockConfig();
	}
	/***load the config passed as parameters;
	 * when a parameter has changed ,update the config and the elementGui***/
	public void restoreClock(Object storedConfig ){
		// Any other object, null included, is ignored without error.
		if(storedConfig instanceof ClockConfig){
			ClockConfig storedClockConfig = (ClockConfig)storedConfig;
			// Copy-on-write lists give their iterators a fixed snapshot, so the loops below are
			// unaffected if a list changes while setters run.
			List<ElementSave> cloneClockConfig = new CopyOnWriteArrayList<ElementSave>( storedClockConfig.getAllElementsInConfig());
			for(ElementSave item :storedClockConfig.getAllElementsInConfig()){
				cloneClockConfig.add(item);
			}
			for(Iterator<ElementSave>i = cloneClockConfig.iterator(); i.hasNext();){
				ElementSave newElement = i.next();
				for(Iterator<Element> j = cloneAllElements().iterator(); j.hasNext();){
					Element oldElement = j.next();
					// Matching is purely by name string; the element's type then decides which
					// saved fields are read.
					if(oldElement.getElementName().equals(newElement.getElementName())){
						if(oldElement instanceof VariedSource){
							VariedSource variedSource = (VariedSource) oldElement;
							// The saved Double is unboxed, so values are compared.
							if(variedSource.getParameterDisplayValue()!=newElement.getDisplayValue()){								
								// A fresh VariedSourceUI linked to this object applies the saved
								// value through refreshVariedSource; the wrapper already held in
								// allGuiElements for this element is not the one used.
								VariedSourceUI variedSourceUI =new VariedSourceUI(variedSource);
								variedSourceUI.setClockUI(this);
								variedSourceUI.refreshVariedSource(newElement.getDisplayValue(),true);
							}
						}	
						else if (oldElement instanceof ActiveOutput){
							ActiveOutput activeOutput =(ActiveOutput)oldElement;
							// The UI changes only when the saved lock state differs, and the
							// wrapper is found by equals on its activeOutput field. Unlocking
							// needs the output enabled with its constraints satisfied. If it is
							// enabled with unmet constraints, the frequency field gets a red
							// background and a 2-pixel red border instead, and if it is disabled
							// it is left as it is.
							if(activeOutput.islocked !=newElement.isLocked()){
								for (int k=0;k<getAllGuiElements().size();k++){
									if(getAllGuiElements().get(k) instanceof ActiveOutputUI){
										ActiveOutputUI activeOutputUI = (ActiveOutputUI)getAllGuiElements().get(k);
										if (activeOutputUI.activeOutput.equals(activeOutput)){
											if(newElement.isLocked()){
												activeOutputUI.lock(true);	
											}else if (activeOutput.isEnabledElement()&&activeOutput.getCheckedConstraints()){
												activeOutputUI.unlock(true);																			
											}else if (activeOutput.isEnabledElement()&&!(activeOutput.getCheckedConstraints())){
												activeOutputUI.getOutputFreqDisplay().setBackground(Color.red);
												activeOutputUI.getOutputFreqDisplay().setBorder(BorderFactory.createLineBorder(Color.red, 2, false));
											}else if (activeOutput.isEnabledElement()){
												activeOutputUI.getOutputFreqDisplay().setEnabled(false);
											}
										}
									}
								}
							}
							// Unlike the other types, the new value is written to the RCC service
							// under the output's reference parameter name instead of being set on
							// the element itself.
							if(activeOutput.getParameterDisplayValue()!=newElement.getDisplayValue()){
								// The saved value is a display value, "48" for 48 MHz shown as "x/1000000".
								activeOutput.rccService.setParameterDisplayValue(activeOutput.getRefParameterName(), String.valueOf(newElement.getDisplayValue()));
							}

						}						
						else if(oldElement instanceof Multiplicator){
							Multiplicator multiplicator = (Multiplicator) oldElement;
							// Comparison is on text: String.valueOf turns a saved 8.0 into "8.0",
							// and the setter runs only when getValue() differs from that string.
							if(!(multiplicator.getValue().equals(String.valueOf(newElement.getSelectValue())))){
								multiplicator.setSelectedValue(newElement.getSelectValue());
							}
						}else if(oldElement instanceof Divisor){
							Divisor divisor = (Divisor)oldElement;
							if(!(divisor.getValue().equals(String.valueOf(newElement.getSelectValue())))){
								divisor.setSelectedValue(newElement.getSelectValue());
							}

						}else if(oldElement instanceof Multiplexer){
							Multiplexer multiplexer = (Multiplexer)oldElement;
							// Multiplexer inputs are reapplied unconditionally, with no comparison
							// against the current selection.
							multiplexer.setSelectedInput(newElement.selectedInput);

						}else if (oldElement instanceof DistinctValsSource){
							DistinctValsSource source = (DistinctValsSource)oldElement;
							// The saved selected value is compared as it was saved, a display string.
							if(!source.getSelectedValue().equals(newElement.getValue())){
								source.setSelectedValue(newElement.getValue());
							}
						}
					}
				}for(Iterator<TButtonUI> k=cloneAllButtonsUI().iterator();k.hasNext();){
					TButtonUI oldButton =k.next();
					if(oldButton.getTButton().getId().equals(newElement.getElementName())){
						TButtonUI button = oldButton;
						if(newElement.isSelected()){
							button.getToggleButton().setSelected(true);
							button.selectButton(true);
						}else{
							button.getToggleButton().setSelected(false);
							button.unselectButton(true);
						}
					}
				}
			}
		}			
	}
	/**
	 * Returns a new copy-on-write list seeded with every element of the tree, so callers can
	 * iterate it while elements are updated without a ConcurrentModificationException.
	 */
	public List<Element> cloneAllElements(){
		List<Element> cloneList = new CopyOnWriteArrayList<Element>( getClockTree().getTree().getAllElements());
		for(Element item :getClockTree().getTree().getAllElements()){
			if (item.isEnabled()){
				cloneList.add(item);
			}
		}return cloneList;
	}
	/**
	 * Gives restoreClock a copy-on-write list of the button wrappers, seeded with getButtonsUI(),
	 * to iterate while buttons are being toggled.
	 */
	public List<TButtonUI> cloneAllButtonsUI(){
		List<TButtonUI> cloneButtons = new CopyOnWriteArrayList<TButtonUI>( getButtonsUI());
		for(TButtonUI item :getButtonsUI()){
			cloneButtons.add(item);
		}
		return cloneButtons;
	}


}
