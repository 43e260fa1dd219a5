package com.st.microxplorer.plugins.clock.model.clocktree;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the frequency of its input and writes it to its RCC parameter.
 */
public class Output extends Element {

	public Output(String name, double posX, double posY, InputConnection input, List<OutputConnection> outputConns,
			String refParamName, List refEnableParamList) {
		super(name, posX, posY, true, refParamName, refEnableParamList);
		inputs.add(input);
		outputs = new ArrayList<OutputConnection>(outputConns);
		// Changes on the input signal reach this output.
		input.getSignal().addPropertyChangeListener(this);
	}

	@Override
	public void setOutputFrequency(double newValue) {
		// Written first, so the parameter already holds the new frequency when the base class
		// handles it.
		setParameterValue(Double.toString(newValue));
		super.setOutputFrequency(newValue);
	}

	public void setParameterValue(String newValue) {
		if (!refParameterName.isEmpty()) {
			getRcc().setParameterValue(refParameterName, newValue);
		}
	}

	/**
	 * The parameter's display value rounded to six decimals, 0 without one.
	 */
	public double getParameterDisplayValue() {
		String displayValue = getRcc().getParameterDisplayValue(getRefParameter());
		if (displayValue == null || displayValue.isEmpty()) {
			return 0;
		}
		// Rounds to six decimals: 1.23456789 becomes 1.234568. A value that is not a number makes
		// parseDouble throw.
		return Math.round(Double.parseDouble(displayValue) * 1.e6) / 1.e6;
	}

	/**
	 * Whether the current frequency meets the limits now.
	 */
	public boolean getCheckedConstraints() {
		return checkOutputFreqConstraints();
	}
}
