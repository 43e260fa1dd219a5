package com.st.microxplorer.plugins.clock.model;

import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.plugins.clock.db.ApiDbClock;
import com.st.microxplorer.plugins.clock.model.clocktree.ActiveOutput;
import com.st.microxplorer.plugins.clock.model.clocktree.BackGround;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.FixedSource;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;
import com.st.microxplorer.plugins.clock.model.clocktree.Output;
import com.st.microxplorer.plugins.clock.model.clocktree.Source;
import com.st.microxplorer.plugins.clock.model.clocktree.TButton;
import com.st.microxplorer.plugins.clock.model.clocktree.TLabel;
import com.st.microxplorer.plugins.clock.model.clocktree.Tree;
import com.st.microxplorer.util.GuiChangeEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ClockTree implements GuiChangeEvents{

	private Tree tree;

	/**
	 * The xml data base of the clock
	 */
	private ApiDbClock xmlDataBase =null;

	private List refParamsList;

	private Mcu mcu;

	private RCCService rcc;

	private boolean validClockState= true;

	/**
	 * table that contains all the clock tree's elements experiencing an error
	 */
	private HashSet<Element> erronousElementList = new HashSet<Element>();

	/**
	 * used to store labels from xml files
	 */
	private List<TLabel> labels = new ArrayList<TLabel>();
	/**
	 * used to store Buttons from xml files
	 */
	private List<TButton> buttons = new ArrayList<TButton>();

	/**
	 * used to store BackGround from xml files
	 */
	private List<BackGround> extBackGgroundList = new ArrayList<BackGround>();



	public ClockTree(){

		/*  
		 *         -if RCCService is not found, the clock tree is left empty
		 */
		rcc=Mcu.getMcu().getRCCService();
		mcu=Mcu.getMcu();
		// Without the RCC service, tree, xmlDataBase and refParamsList stay null, while labels,
		// buttons and backgrounds stay as empty lists.
		if (rcc==null) {
			return;
		}

		//Lock the modifications of the GUI.
		rcc.refreshing(true);   

		//initialize refParamsList  -needed for ApiDbClock constructor-
		refParamsList=rcc.getAllRefParameters();
		xmlDataBase = new 
				ApiDbClock(
						DbFinder.getFilePathLinkedToMcu(
								"plugins/clock/"+mcu.getclockTreeName()+".xml"), refParamsList);

		//get the labels and textButtons
		labels= xmlDataBase.getLabels();
		buttons = xmlDataBase.getTButtons();

		//get the generated tree and its elements
		tree = xmlDataBase.getTree();

		//list of backgrounds
		extBackGgroundList=xmlDataBase.getBackGroundList();

		//initialize each element of the list
		//we have the same list contained in the  tree.allElementsList
		List<Element> clockElementList = tree.getAllElements();
		// With no element list, frequencies, element states, buttons and labels are left
		// uninitialised.
		if (clockElementList!=null) {
			// Each element gets its back reference before its links are generated from the whole
			// tree.
			for (Element currentElement : clockElementList) {
				currentElement.setClockTree(this);

				//Create the connection list with outputs from all
				//possible outputs  -access to all fields of Clock Tree-
				currentElement.generateInputConnectionsLink(tree,currentElement);
				currentElement.generateOutputConnectionsLink(tree,currentElement);

			}

			//=========set frequency of elements that have no clock source-----
			tree.initOutPutFrequencies();

			//update their enabled state
			updateElementsState();

			//update graphical state of elements using a button
			updateTButtonsState();

			//update label's state
			updateLabelsState();

		}


		//Link the model (this class) to the buttons
		if (!buttons.isEmpty()) {
			for (TButton tButton : buttons) {
				tButton.setClockTree(this);
			}
		}

		// Releases the GUI lock taken before the database was read, once elements, buttons and
		// labels hold their initial state.
		rcc.refreshing(false);      

	}


	/**
	 * Returns the live set, which refreshErronousElementList clears and refills.
	 */
	public HashSet<Element> getErronousElement() {
		return erronousElementList;
	}

	public Tree getTree() {
		return tree;
	}

	public void setClockTree(Tree tree) {
		this.tree = tree;
	}

	/*
	 * accessor for extBackgroundList       
	 */
	public List<BackGround> getExtBackGroundList() {
		return extBackGgroundList;
	}


	public List<TLabel> getLabels(){
		return labels;
	}

	public List<TButton> getTButtons(){
		return buttons;
	}

	public List<Element> getElements() {
		return tree.getAllElements();
	}






	/**
	 * empty the table erronousElementList
	 * Refresh display
	 */
	public void resetClockTreeState(){

		for (Element element : erronousElementList) {
			element.setChekedConstraints(true);
		}
		erronousElementList.clear(); 
		validClockState = true;
		rcc.setRCCState(validClockState);

		return ;
	}

	/*
	 *  This method will refresh the list containing the erronous elements of ClockTree
	 *  it will be called when we need to refresh the clock state
	 */
	public void refreshErronousElementList(){

		// Clearing first means elements fixed since the last pass lose their error flag, and the
		// list is rebuilt from scratch.
		resetClockTreeState();
		rcc.getAllRequiredRefParameters();

		//check of active elements only
		List<Element> connectedElementList= getConnectedElements();
		for (Element element : connectedElementList) {
			/**
			 * multiplexers are checked through their own error state
			 */
			if(element instanceof Multiplexer){
				Multiplexer currentMult = (Multiplexer)element;
				if(currentMult.isErronousMultiplexer()){
					// validClockState is set to false here; resetClockTreeState, at the start of each
					// pass, turns it back to true.
					validClockState= false;
					rcc.setRCCState(validClockState);
					element.setChekedConstraints(false);
					erronousElementList.add(element);
				}
			}
			else{
				// FixedSource elements never enter the error list, whatever their frequency check
				// returns.
				if((element.checkOutputFreqConstraints()==false)&&!(element instanceof FixedSource)){
					validClockState= false;
					rcc.setRCCState(validClockState);
					element.setChekedConstraints(false);
					erronousElementList.add(element); 			 
				}
			}
		}     
	}

	/*
	 * notifies whether the clock tree currently has erronous elements
	 */
	public void checkClockState(){

		if (erronousElementList.isEmpty()) {

			// Old and new values always differ, so listeners are notified on every call; the new
			// value is true only when errors exist.
			Mcu.getMcu().getExternalBoundSupport().firePropertyChange("checkErrorsInRCC",true, false);

		}else {

			Mcu.getMcu().getExternalBoundSupport().firePropertyChange("checkErrorsInRCC",false, true);

		}

	}

	/*
	 * return a list of elements that are connected from elementList
	 */
	public List<Element> getConnectedElements(){
		// The HashSet drops duplicate entries, so the result follows hash order rather than tree
		// order.
		Set uniqueElements = new HashSet(getElements());
		/* return a list of elements from the hash set */
		List elementsList =new ArrayList(uniqueElements);
		List<Element> connectedElementsList = new ArrayList<Element>();
		for (Object currentElementObject : elementsList) {
			Element currentElement =(Element) currentElementObject;
			List<Element> nextElemsForCurrent = currentElement.getNextElements();
			// Disabled elements are never kept. An enabled element is kept if it feeds at least
			// one next element, or if it is an ActiveOutput, Output or Source with none.
			if((nextElemsForCurrent.size()>0)&& currentElement.isEnabledElement()){
				connectedElementsList.add(currentElement);
			} else if (nextElemsForCurrent.isEmpty()
					&& currentElement.isEnabledElement()&&
					((currentElement instanceof ActiveOutput) ||
							(currentElement instanceof Output) ||
							(currentElement instanceof Source)
							)){
				connectedElementsList.add(currentElement);	
			}

		}
		return connectedElementsList;
	}



	public boolean isValidClockState() {
		return validClockState;
	}


	public void setValidClockState(boolean validClockState) {
		this.validClockState = validClockState;
	}


	/**
	 *  Refreshes the enabled state of every element,
	 *  then the erronous element list and the labels
	 */
	public void updateElementsState(){	
		List <Element> clockTreeElements = tree.getAllElements();

		for (Element element : clockTreeElements) {

			// Each element's own enabled value is written back through setEnabled so overriding
			// setters run. ActiveOutput fires no event when the value is unchanged.
			if (element.isEnabled()==true) {
				element.setEnabled(true);
			}
			else {
				element.setEnabled(false);
			}

		}	    

		refreshErronousElementList();
		updateLabelsState();

	}

	/**
	 *  Updates every element of the tree
	 */
	public void updateElements(){	
		List <Element> clockTreeElements = tree.getAllElements();

		for (Element element : clockTreeElements) {
			element.updateElement();
		}	    


	}

	/*
	 * Refreshes the enabled state and the text of every label
	 */
	public void updateLabelsState(){
		List <TLabel> clockTreeLabels = getLabels();
		for (TLabel label : clockTreeLabels) {
			if (label.isEnabled()==true) {
				label.setEnabledLabel(true);
			}else {
				label.setEnabledLabel(false);
			}

			label.updateLabelText();
		}
	}

	/**
	 * Refreshes the enabled state and the state of every button
	 */

	public void updateTButtonsState(){
		List <TButton> clockTreeButtons = getTButtons();
		for( TButton button : clockTreeButtons ){
			if (button.isEnabled()==true) {
				button.setEnabled(true);
			}else {
				button.setEnabled(false);
			}

			button.updateState();

		}
	}




	/*
	 * accessor for rccservice  attribute
	 */
	public RCCService getRcc() {
		return rcc;
	}

	public boolean hasCorrectState() {

		// Unlike refreshErronousElementList, this applies the frequency check to multiplexers and
		// fixed sources too, and changes no state.
		List<Element> connectedElementList= getConnectedElements();
		for (Element element : connectedElementList) {
			if(element.checkOutputFreqConstraints()==false){            	
				return false;
			}
		}
		return true;    
	}

}
