package com.st.microxplorer.plugins.clock.model.clocktree;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;
import com.st.microxplorer.plugins.clock.model.reversePath.Round;
import com.st.microxplorer.plugins.clock.model.reversePath.Solution;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*
 *  Clock tree element whose output frequency follows its single input
 */
public class ActiveOutput extends Element implements PropertyChangeListener{

	private InputConnection input;
	public RCCService rccService; 
	private double maxValue,minValue;
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	public boolean islocked = false ;//determine if activeOutputs is locked

	/**
	 * Filled by saveUserElementValue with an ArithmeticOperator's value, a multiplexer's selected
	 * input reference, or an output frequency; read back by resotreUserElementValues.
	 */
	public final HashMap<Element, String> userValues = new HashMap<Element, String>();

	RefParameter refParam; 	

	/**
	 * input must be non-null, because its signal is subscribed to during construction.
	 */
	public ActiveOutput(String name, double posX, double posY, InputConnection input,
			String refParamName, List refEnableParamList) {

		super(name, posX, posY,true, refParamName, refEnableParamList);
		isActiveField = true;
		this.input = input ;

		//register input's properties changes
		this.input.getSignal().addPropertyChangeListener(this);
		//register output's properties changes
		this.addPropertyChangeListener(this);


		rccService = Mcu.getMcu().getRCCService();
		this.refParam=rccService.getParameter(this.refParameterName);
		if (refParam != null) {
			maxValue= this.refParam.getMax();
			minValue= this.refParam.getMin();
		}

	}

	public ActiveOutput(String name, double posX, double posY, InputConnection input, 
			List<OutputConnection> outLst, String refParamName, List refEnableParamList) {

		this(name,posX, posY, input, refParamName, refEnableParamList);

		if(outLst != null){
			// The list is copied, and a null list keeps the inherited outputs.
			outputs = new ArrayList<OutputConnection>(outLst);
		}
	}


	/**
	 * @param input the input to set
	 */
	public void setInput(InputConnection input) {
		// The frequency follows the new input's signal, no longer the old one's.
		this.input.getSignal().removePropertyChangeListener(this);
		this.input = input;
		this.input.getSignal().addPropertyChangeListener(this);
	}

	/**
	 * @return the input
	 */
	public InputConnection getInput() {
		return input;
	}


	/**
	 * Initializes the output frequency from the input signal
	 */
	@Override
	public void initOutPutFrequency(){
		setOutputFrequency(this.input.getSignal().getSignalFrequency());
	}

	/*
	 * accessor for outputFrequency field
	 */
	@Override
	public double getOutputFrequency() {
		return this.outputFrequency;
	}


	/**
	 * mutator for output frequency and fire the output frequency change
	 * @param newValue the frequency to set
	 */
	@Override
	public void setOutputFrequency(double newValue) {
		// notify this object's listeners
		changeSupport.firePropertyChange
		("outputFreq", this.outputFrequency, newValue);
		// The field is written after listeners run, so during the event getOutputFrequency still
		// returns the old value. An equal old and new value fires nothing.
		this.outputFrequency = newValue;

	}

	/**
	 * @return the input
	 */
	@Override
	public List<InputConnection> getInputsForType() {   
		List<InputConnection> inputsForType = new ArrayList<InputConnection>();

		inputsForType.add(input);

		return inputsForType;
	}



	/**
	 * This method allows for updating the maxValue and minValue attributes
	 */
	@Override
	public void updateElement() {

		if (!refParameterName.isEmpty()) {
			RefParameter refParam = rccService.getRefParameter(refParameterName);


			if (refParam != null) {			

				maxValue= refParam.getMax();
				minValue= refParam.getMin();

			}

		}



	}

	/**
	* change and register the parameter value associated to this element
	* @param newValue
	*/
	public void setParameterValue(String newValue) {

		if (!refParameterName.isEmpty()) {
			RefParameter refParam = rccService.getParameter(this.refParameterName);

			if (refParam!=null) {

				if (rccService.getParameterValue(refParam)!=null) {
					double oldParameterValue =  Double.parseDouble(rccService.getParameterValue(refParam));


					// An exact double comparison; an identical value skips both the write and the
					// dependency check. newValue must parse as a number or NumberFormatException
					// is thrown. A value the service does not store is reported, and its
					// dependencies are not checked.
					if (oldParameterValue!=Double.parseDouble(newValue)) {

						try {             

							rccService.setParameterValue(this.refParameterName,newValue);

						} catch (Exception e1) {
							e1.printStackTrace();
							return;
						}
						checkDependencies(refParameterName);
					}

				}
				else{ //it is the first time to set parameter (null value for the element)
					rccService.setParameterValue(this.refParameterName,newValue);
					checkDependencies(refParameterName);
				}

			}

		}    
		return ;
	}


	/**
	 * returns the displayed parameter value in graphic interface
	 * @return
	 */
	public double getParameterDisplayValue() {
		String displayValue="";


		if (!refParameterName.isEmpty()) {


			RefParameter refParam = rccService.getRefParameter(this.refParameterName);            
			displayValue = rccService.getParameterDisplayValue(refParam);
		}
		if (displayValue!= null && !displayValue.equals("")) {
			double doubleValue =Double.parseDouble(displayValue);
			// Rounds to six decimals; 12.3456789 becomes 12.345679. An empty parameter name or
			// display value yields 0.
			return Math.round(doubleValue* 1.e6) / 1.e6;
		}else {
			return 0;
		}

	}

	public boolean getCheckedConstraints() {
		return this.chekedConstraints;
	}

	/*
	 * defines  the enabled state of the element
	 */
	@Override
	public void setEnabled(boolean enabled) {

		boolean isEnabledOld=this.isEnabled;
		this.isEnabled = enabled;

		changeSupport.firePropertyChange ("EnabledProperty", isEnabledOld, enabled);		
	}


	/*
	 * defines  wether constraints of the element are checked 
	 * if constraints are not satisfied,the element is located in 
	 * the list erronousElement
	 */
	@Override
	public void setChekedConstraints(boolean checkedConstraints) {
		boolean oldCheckedConstraints=this.chekedConstraints;
		this.chekedConstraints = checkedConstraints;

		changeSupport.firePropertyChange
		("checkedConstraints",oldCheckedConstraints,checkedConstraints);

	}



	/*
	 * Result of receiving events:
	 * 1-  The input frequency and output frequency are updated (and are equal)
	 * 2- the output signals are notified of the modification of frequency
	 */

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// Two events arrive here: the input signal's "Signal" change and this object's own
		// "outputFreq" change, because the constructor registers this element on both.
		if(evt.getSource() instanceof Signal ) {

			Signal signal=(Signal) evt.getSource();
			if (this.input.getSignal().equals(signal)) {
				if ((evt.getPropertyName().equals("Signal")))
				{

					//value of received frequency
					double receivedFrequency=(Double) evt.getNewValue();

					/**
					 * input frequency and output frequency are equals
					 * so we update them at the same time
					 */
					setOutputFrequency(receivedFrequency);

					//fixes the parameter value and checks its dependencies
					setParameterValue(evt.getNewValue().toString());

				}
			}
		}

		else //ActiveOutput's propertyChange
			if (evt.getSource() instanceof ActiveOutput ) {
				ActiveOutput activeOutput=(ActiveOutput) evt.getSource();

				if (this.equals(activeOutput)) {

					if ((evt.getPropertyName().equals("outputFreq")))
					{

						// Reached on every setOutputFrequency, so after an input "Signal" event
						// setParameterValue runs twice; the second call matches the stored value
						// and does nothing.
						this.setParameterValue(evt.getNewValue().toString());

						// Pushes the new frequency to every output signal, whose own listeners
						// carry it further down the tree.
						for(int i=0;i<this.getOutputSignals().size();i++){

							this.getOutputSignals().get(i).setSignalFrequency((Double) evt.getNewValue());

						}

					}
				}

			}

	}

	//----------------------------------------------------------------------------------------------------------------------

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void chek(Double d,HashMap<ActiveOutputUI,Double>listLockElement) {

		if(!listLockElement.isEmpty()){

			this.getPreviousSelectedElement();
			Iterator i = listLockElement.keySet().iterator();
			while (i.hasNext()) {
				ActiveOutputUI lockedOutputUI = (ActiveOutputUI)i.next();
				Element lockedElement = lockedOutputUI.activeOutput;
				lockedElement.getPreviousSelectedElement();
			}
		}

	}




	public void clearListOfLockedElement() {
		// The list belongs to the RCC service, so clearing it affects every element sharing that
		// service.
		this.rccService.lockedElement.clear();
	}


	/**
	 * save user's  manually choosing and values of parameters on clock tree before a new resolution
	 */

	public void saveUserElementValue() {
		List<Element> clockElements =getClockTree().getElements();

		for (Element element : clockElements) {

			if (element !=null) {

				RefParameter refparam = element.getRefParameter();

				Mcu.getMcu().getRCCService().getParameterValue(refparam);

				if (element instanceof ArithmeticOperator) {
					ArithmeticOperator arithmeticOperator = (ArithmeticOperator)element;

					userValues.put(element, arithmeticOperator.getValue());

				}
				else if (element instanceof Multiplexer) {
					Multiplexer multiplexer = (Multiplexer) element;

					userValues.put(element, multiplexer.getSelectedInput().getRefValue());
				} 
				else if(element instanceof ActiveOutput |element instanceof Output) 
				{
					userValues.put(element, new Double(element.getOutputFrequency()).toString());
				}
			}
		}

	}


	/**
	 * restore the values saved by saveUserElementValue
	 */
	public void resotreUserElementValues() {

		List<Element> elements =getClockTree().getElements();
		for (Element element : elements) {

			if (element !=null) {

				// Every NumericElement, ActiveOutput and Output needs an entry here, because
				// parseDouble is applied to it directly.
				String currentParameterValue = userValues.get(element);

				// restore numeric element value
				if(element instanceof NumericElement){
					NumericElement currentNumElement = (NumericElement) element;
					Double currentNumValue = Double.parseDouble(currentParameterValue);

					if (currentNumElement.getValuesType().equals(Integer.class)) {

						// Integer-typed elements get the truncated value; 3.9 is restored as 3.
						currentNumElement.setValue(new Integer(currentNumValue.intValue()));

					}else {  
						currentNumElement.setValue(currentNumValue);
					}
				}

				//restore multiplexers previous Input 
				if (element instanceof Multiplexer) {

					Multiplexer multiplexer = (Multiplexer) element;

					InputConnection selectedInput = null;

					//find multiplexer previous input
					List<InputConnection> multiplexerInputs = multiplexer.getInputsForType();

					for (int i = 0; i < multiplexerInputs.size(); i++) {

						// If several inputs share the saved reference value, the last one wins.
						if (multiplexerInputs.get(i).getRefValue().equals(currentParameterValue)) {

							selectedInput  = multiplexerInputs.get(i);

						}
					}


					//restore multiplexer previous selected input
					if(selectedInput !=null) {

						multiplexer.setSelectedInput(selectedInput);
						multiplexer.setParameterValue(selectedInput);
					}
				}


				if(element instanceof ActiveOutput){

					ActiveOutput currentAvtive = (ActiveOutput) element;
					Double currentNumValue = Double.parseDouble(currentParameterValue);
					currentAvtive.setOutputFrequency(currentNumValue);

					//restore active output value
					currentAvtive.setParameterValue((currentNumValue.toString()));

				}

				if(element instanceof Output){
					Output currentOutput = (Output) element;
					Double currentNumValue = Double.parseDouble(currentParameterValue);

					currentOutput.setOutputFrequency(currentNumValue);

					//restore output value
					currentOutput.setParameterValue((currentNumValue.toString()));

				}

			}
		}


		List<TButton> clockTreeButtons = getClockTree().getTButtons();
		for( TButton button : clockTreeButtons ){

			// Buttons are refreshed only after every element has been restored.
			button.updateStateSelected();
		}
	}


	public boolean findClockSolution(Number newFreqValue) {

		/**
		 * Receive target frequency from the plugin interface and search
		 * a clock configuration reaching it
		 */

		double targetFrequency = newFreqValue.doubleValue();
		//==============cast value if necessary============
		if (getRefParameter().getDisplay() !=null) {
			// The display holds a factor after the first '/'. With a factor of 1000, a request of
			// 48 becomes 48000. A display without '/' throws ArrayIndexOutOfBoundsException.
			String displayFactorText=getRefParameter().getDisplay().split("/")[1];
			double displayFactor = Double.parseDouble(displayFactorText);
			targetFrequency = newFreqValue.doubleValue()*displayFactor;

		}
		//================finsih cast newValue===========

		saveUserElementValue();

		//before each round(findClockSolution) verify that the clock is valid
		if (!checkConstraints(targetFrequency))	{
			return false;
		}

		else{
			// User values were saved before the constraint check, so a search that fails can be
			// rolled back.
			Round round=new Round(this,targetFrequency,getClockTree(),ActiveOutputUI.listLockElement);
			// An optimised round runs first, then a non-optimised one. Saved values are restored
			// and false returned only when both yield null.
			Solution retainedSol = round.launchRound(true);
			if (retainedSol==null ) {
				retainedSol=	round.launchRound(false); 
				if (retainedSol==null ) {
					//restore element state
					resotreUserElementValues();

					// The error list is refreshed in every outcome, so the display matches the
					// final values.
					getMainClockTree().refreshErronousElementList();
					return false;
				}
				//a non-optimised solution found
				getMainClockTree().refreshErronousElementList();

			}else {
				//an optimised solution found
				getMainClockTree().refreshErronousElementList();
			}
			return true;

		}

	}

}
