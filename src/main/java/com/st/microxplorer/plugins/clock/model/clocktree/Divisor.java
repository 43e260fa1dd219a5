/*
 * Divides the input frequency by the value chosen from its RCC parameter.
 */
package com.st.microxplorer.plugins.clock.model.clocktree;

import java.util.List;

/**
 * Divides its input frequency by its value.
 */
public class Divisor extends ArithmeticOperator {

	public Divisor(String name, double posX, double posY, InputConnection input, List<OutputConnection> outputConns,
			String refParamName, List refEnableParamList) {
		super(name, posX, posY, input, outputConns, refParamName, refEnableParamList);
	}

	@Override
	public String getOperatorSign() {
		return "/";
	}

	@Override
	protected double apply(double inputFrequency) {
		// For example, an 8 MHz input with value 2 gives 4 MHz; a value of 0 gives infinity.
		return inputFrequency / value;
	}
}
