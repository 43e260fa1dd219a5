/*
 * Multiplies the incoming frequency by the operator's current value; the base class holds the
 * connections and parameter, and this class supplies only the sign and the product.
 */
package com.st.microxplorer.plugins.clock.model.clocktree;

import java.util.List;

/**
 * Multiplies its input frequency by its value.
 */
public class Multiplicator extends ArithmeticOperator {

	public Multiplicator(String name, double posX, double posY, InputConnection input,
			List<OutputConnection> outputConns, String refParamName, List refEnableParamList) {
		super(name, posX, posY, input, outputConns, refParamName, refEnableParamList);
	}

	@Override
	public String getOperatorSign() {
		return "X";
	}

	@Override
	protected double apply(double inputFrequency) {
		// An 8 MHz input with value 20 gives 160 MHz.
		return inputFrequency * value;
	}
}
