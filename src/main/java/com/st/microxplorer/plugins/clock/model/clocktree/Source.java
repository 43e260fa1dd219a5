package com.st.microxplorer.plugins.clock.model.clocktree;

import java.util.List;

/**
 * Base of the clock sources: elements without input whose frequency starts the tree.
 */
public abstract class Source extends Element {

	protected double sourceFrequency;

	public Source(String name, double posX, double posY, String refParamName, List refEnableParamList) {
		super(name, posX, posY, true, refParamName, refEnableParamList);
	}

	public void setSourceFrequency(double newFrequency) {
		sourceFrequency = newFrequency;
		// Stored first, so sourceFrequency matches the frequency passed on.
		setOutputFrequency(newFrequency);
	}

	/**
	 * Starts the frequency its parameter holds.
	 */
	@Override
	public void initOutPutFrequency() {
		// Double.parseDouble throws when the parameter value is null or not a number.
		setSourceFrequency(Double.parseDouble(getRcc().getParameterValue(getRefParameter())));
	}

	/**
	 * A source without oscillator state follows its enable parameters.
	 */
	public boolean isEnabledOscillator() {
		return isEnabledByParameters(refEnableParamList);
	}

	@Override
	public boolean isKey() {
		return true;
	}
}
