package com.st.microxplorer.plugins.clock.utils;

import java.math.BigDecimal;

public class TextFormat {
	
	// Format double to string and display 6 digits maximum after the decimal point
	public static String getFromattedText(double textInput) {
		// Rounds to six decimals first, so 1.23456789 gives "1.234568" and 47.9999999999 gives
		// "48". Multiplying by 1e6 can overflow the long range of Math.round for very large inputs.
		double doubleValue = (double) Math.round(textInput * 1000000) / 1000000;
		// Same whole-number rule as NumericTextField: 5.0 gives "5".
		if (Double.toString(doubleValue).endsWith(".0")) {
			int intText = (int) doubleValue;
			return BigDecimal.valueOf(intText).toPlainString();
		} else {
			return BigDecimal.valueOf(doubleValue).toPlainString();
		}
	}

	// Parse string to double and format it back to string without a trailing ".0"
	public String getFromattedText(String textInputString) {
		// Throws NumberFormatException on non-numeric input; unlike the static overload, no
		// rounding is applied.
		double textInput = Double.parseDouble(textInputString);
		if (Double.toString(textInput).endsWith(".0")) {
			int intText = (int) textInput;
			return BigDecimal.valueOf(intText).toPlainString();
		} else {
			return BigDecimal.valueOf(textInput).toPlainString();
		}
	}

}
