package com.st.microxplorer.plugins.clock.model.clocktree;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Class modeling the varied Sources for the Clock Tree (HSE , LSE)
 *
 */
public class VariedSource extends Source implements PropertyChangeListener{

	private double defaultFrq;
	// Instantiation of the MCU service and enable message for source
	private RCCService rcc = Mcu.getMcu().getRCCService();
	private final String refParamName;
	private RefParameter refParameter;
	private static String enabledMessageForSource = "Source enabled";
	private double maxValue;
	private double minValue;
	private PropertyChangeSupport changeSupport;

	/**
	 * Type of Source in the Clock Tree
	 */
	public enum SourceType{
		Varied,
		Fixed
	}

	/**
	 * Modes for the pins in the given sources
	 */
	public enum PinoutMode{
		HSE_Bypass,
		LSE_Bypass,
		HSE_ExternalCrystal,
		LSE_ExternalCrystal,
		External,
		None
	}

	//clock source mode setting

	public PinoutMode mode = PinoutMode.None;

	/**
	 * Constructor of the elements
	 *
	 * @param String
	 *            srcName, int posX, int posY
	 */
	public VariedSource(String srcName, int posX, int posY, List<OutputConnection> outputConns, String refParamName,
			List refEnableParamList){
		// The super call runs before this class's fields are assigned, so rcc and changeSupport
		// are only ready after it returns.
		super(srcName, posX, posY, refParamName, refEnableParamList);
		this.refParamName = refParamName;
		// Must exist before setSourceFrequency and setEnabled below, since both fire change events
		// through it.
		changeSupport = new PropertyChangeSupport(this);
		this.refParameter = rcc.getRefParameter(refParamName);
		// With no parameter found, defaultFrq, maxValue and minValue stay 0 and
		// initOutPutFrequency will push 0 to every output signal.
		if (refParameter != null) {
			String parameterValue = rcc.getParameterValue(refParameter);
			String freqValue = rcc.getFormatParameterValue(parameterValue);
			// Throws NumberFormatException if the formatted value is not numeric, so construction
			// fails for such a parameter.
			defaultFrq = Double.parseDouble(freqValue);
			setSourceFrequency(defaultFrq);
			maxValue = refParameter.getMax();
			minValue = refParameter.getMin();
		}
		// Fires "Enabled" before this instance is registered as its own listener below, so the
		// event reaches no one here.
		setEnabled(false);
		isActiveField = true;

		if (outputConns != null)
		outputs = new ArrayList<>(outputConns);
		// Registering itself is what forwards every "outputFreq" change to the output signals in
		// propertyChange.
		addPropertyChangeListener(this);
	}

	/**
	 * Modifier for the source frequency
	 *
	 *                The value to set
	 */
	@Override
	public void setSourceFrequency(double newFrequency) {

		double oldFrequency = sourceFrequency;
		sourceFrequency = newFrequency;
		// PropertyChangeSupport fires nothing when old and new are equal, so setting the same
		// frequency also sends no "outputFreq" update.
		changeSupport.firePropertyChange("SourceFrequency", oldFrequency, newFrequency);

		// set the new source frequency to the output
		setOutputFrequency( newFrequency );
	}

	/**
	 * Getter for the output frequency
	 *
	 */
	@Override
	public double getOutputFrequency() {
		return outputFrequency;
	}

	/**
	 * Modifier for the output frequency
	 *
	 *                The value to set
	 */
	@Override
	public void setOutputFrequency(double newValue) {

		double oldFrequency = outputFrequency;
		outputFrequency = newValue;
		// This event drives propertyChange, which copies the new value into every output signal.
		changeSupport.firePropertyChange("outputFreq", oldFrequency, newValue);
	}

	/**
	 * Modifier for the state of the Source
	 *
	 *                Boolean to set
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		boolean isEnabledOld = this.isEnabled;
		this.isEnabled = isEnabled;
		changeSupport.firePropertyChange("Enabled", isEnabledOld, isEnabled);
	}

	@Override
	public void setChekedConstraints(boolean chekedConstraints) {
		boolean oldCheckedConstraints = this.chekedConstraints;
		this.chekedConstraints = chekedConstraints;
		changeSupport.firePropertyChange("Constraint", oldCheckedConstraints, chekedConstraints);
	}

	/**
	 * Method to get the Reference Parameter
	 *
	 * @return RefParameter refParameter
	 */
	@Override
	public RefParameter getRefParameter() {
		return refParameter;
	}

	/**
	 * Method that looks up the Reference Parameter by its name
	 *
	 * @return RefParameter of refParamName
	 */
	public RefParameter getRefParameterID() {
		return rcc.getRefParameter(refParamName);
	}

	public boolean getCheckedConstraints()
	{
		return chekedConstraints;
	}

	public double getParameterDisplayValue()
	{
		String displayValue ="";

		// An empty parameter name, or a null or empty display value, yields 0 rather than an
		// error.
		if (!refParameterName.isEmpty())
		{
			RefParameter refParam = rcc.getParameter(refParameterName);
			displayValue = rcc.getParameterDisplayValue(refParam);

		}

		//Need to return the value as a double
		if (displayValue != null && !displayValue.isEmpty())
			return Double.parseDouble(displayValue);
		else
			return 0;

	}

	@Override
	public void updateElement(){

		if (!refParameterName.isEmpty())

		{

			RefParameter  refParam = rcc.getRefParameter(refParameterName);

			if (refParam != null){
			maxValue=refParam.getMax();
			minValue=refParam.getMin();
			}
		}
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public String getUnit(){
		if (!refParameterName.isEmpty())

		{

			RefParameter  refParam = rcc.getRefParameter(refParameterName);

			if (refParam != null)

			return refParam.getUnit();
			}
		return "None";

	}

	public double getDisplayMinValue() {

		if (!refParameterName.isEmpty())

		{
			RefParameter  refParam = rcc.getRefParameter(refParameterName);
			RefParameter  refParamCSS = rcc.getRefParameter("EnbaleCSS");
			// The CSS parameter value is fetched and discarded; the result does not depend on it.
			rcc.getParameterValue(refParamCSS);
			if (refParam != null)

				//Need to return the value as a double
			return refParam.getNoRoundDisplayMin();
		}

		return 0;
	}

	public double getDisplayMaxValue() {

		if (!refParameterName.isEmpty())

		{

			RefParameter  refParam = rcc.getRefParameter(refParameterName);

			if (refParam != null)

				//Need to return the value as a double
			return refParam.getNoRoundDisplayMax();
		}

		return 0;

	}

	@Override
	public void initOutPutFrequency() {
		// set the default source frequency to the output
		setOutputFrequency( defaultFrq );

		// Sets the signals directly as well, because when outputFrequency already equals
		// defaultFrq no change event fires.
		for( int i = 0; i < getOutputSignals().size(); i++ )
		{
			getOutputSignals().get(i).setSignalFrequency( defaultFrq );
		}
	}

	/**
	 * Method to get the name of the frequency type
	 *
	 *
	 * @return name of the frequency type
	 */
	public String getLabelNameText() {
		// Every branch except External with a known parameter falls back to the same label.
		if(mode.equals(PinoutMode.HSE_Bypass) || mode.equals(PinoutMode.LSE_Bypass))
			return "Input frequency";
		else if(mode.equals(PinoutMode.External)) {
			RefParameter refParameter = rcc.getParameter(refParameterName);
			if(refParameter!=null)
				return refParameter.getComment();
		}
		return "Input frequency";
	}

	public void setParameterValue(String newValue)
	{
		if (!refParameterName.isEmpty())
		{
			rcc.setParameterDisplayValue(refParameterName,newValue);
			checkDependencies(refParameterName);
		}

	}

	public double getParameterValue()
	{
		String parameterValue ="";

		if (!refParameterName.isEmpty())
		{
			RefParameter refParam = rcc.getParameter(refParameterName);
			parameterValue = rcc.getParameterValue(refParam);

		}

		//Need to return the value as a double
		if (parameterValue != null && !parameterValue.isEmpty())
			return Double.parseDouble(parameterValue);
		else
			return 0;

	}

	/**
	 * Method to get the State Reference Parameter of the chosen Oscillator
	 *
	 * @return RefParameter refParameter
	 */
	public RefParameter getStateRefParameter() {

		String stateParameterName = "";

		if (!refParameterName.isEmpty())
		{

			RefParameter refParam = rcc.getParameter(refParameterName);

			if(refParam != null)
				stateParameterName = refParam.getComment().split(" ")[0] + "State";

			if(!stateParameterName.isEmpty())

				return rcc.getParameter(stateParameterName);

		}

		return null;

	}


	@Override
	public boolean isEnabledOscillator(){

		RefParameter refParameterState = getStateRefParameter();

		// An oscillator whose state ends in "OFF" is disabled regardless of the enable parameters.
		if(refParameterState!=null){
			String oscillatorState = rcc.getParameterValue(refParameterState);
			if(oscillatorState.endsWith("OFF"))
				return false;
			}

		// An empty enable list means always enabled; otherwise at least one listed parameter must
		// read "true".
		if(!refEnableParamList.isEmpty()){
			for(String paramName : refEnableParamList) {
				RefParameter enableParam = rcc.getParameter(paramName);
				boolean enableParamValue = Boolean.parseBoolean(rcc.getParameterValue(enableParam));
				if(enableParamValue)
					return true;
			}
		}
		else{
		return true;
		}

		return false;

	}

	@Override
	public boolean isEnabled() {
		// Reports the derived oscillator state, not the isEnabled field set by setEnabled.
		return isEnabledOscillator();
	}

	public PinoutMode getSourceMode() {
		return mode;
	}

	/**
	 * Method to get the current mode for the Oscillator pins (HSE , LSE)
	 */
	public void getPinoutMode() {
		// Reads the isEnabled field, not isEnabled(); a source with no state parameter is treated
		// as External.
		if (isEnabled) {
			RefParameter refParameterState = getStateRefParameter();

			if (refParameterState != null) {
				String oscillatorState = rcc.getParameterValue(refParameterState);

				if (oscillatorState.endsWith("HSE_ON"))
					mode = PinoutMode.HSE_ExternalCrystal;
				else if (oscillatorState.endsWith("HSE_BYPASS"))
					mode = PinoutMode.HSE_Bypass;
				else if (oscillatorState.endsWith("LSE_ON"))
					mode = PinoutMode.LSE_ExternalCrystal;
				else if (oscillatorState.endsWith("LSE_BYPASS"))
					mode = PinoutMode.LSE_Bypass;
				else
					mode = PinoutMode.None;
			} else
				mode = PinoutMode.External;
		}else
			mode = PinoutMode.None;
	}

	/**
	 * Method to return the tool tip description according to the source mode (
	 * HSE or LSE )
	 *
	 * @return the tool tip text
	 */
	public String getTooltipText() {
		// Uses the first word of the parameter comment, for example "HSE Source enabled"; with no
		// parameter, "Source enabled".
		RefParameter refParam = rcc.getRefParameter(refParamName);
		return (refParam == null ? "" : refParam.getComment().split(" ")[0] + " ")
				+ enabledMessageForSource;
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof VariedSource) {
			VariedSource source = (VariedSource) evt.getSource();
			// Only events from this same source update its output signals; events from other
			// sources are ignored.
			if (equals(source) && evt.getPropertyName().equals("outputFreq"))

				for (int i = 0; i < getOutputSignals().size(); i++)
					getOutputSignals().get(i).setSignalFrequency((Double) evt.getNewValue());
		}

	}

	public void addPropertyChangeListener(
			PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(
			PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
