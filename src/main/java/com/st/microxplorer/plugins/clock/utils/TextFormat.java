package com.st.microxplorer.plugins.clock.utils;

import java.math.BigDecimal;

public class TextFormat {
	
	// Format double to string and display 6 digits maximum after the decimal point
	public static String getFromattedText(double value) {
		// Rounds to six decimals first, so 1.23456789 gives "1.234568" and 47.9999999999 gives
		// "48". Multiplying by 1e6 can overflow the long range of Math.round for very large inputs.
		double doubleValue = (double) Math.round(value * 1000000) / 1000000;
		// Same whole-number rule as NumericTextField: 5.0 gives "5".
		if (Double.toString(doubleValue).endsWith(".0")) {
			return BigDecimal.valueOf((int) doubleValue).toPlainString();
		} else {
			return BigDecimal.valueOf(doubleValue).toPlainString();
		}
	}

	// Parse string to double and format it back to string without a trailing ".0"
	public String getFromattedText(String textInputString) {
		// Throws NumberFormatException on non-numeric input; unlike the static overload, no
		// rounding is applied.
		double value = Double.parseDouble(textInputString);
		if (Double.toString(value).endsWith(".0")) {
			return BigDecimal.valueOf((int) value).toPlainString();
		} else {
			return BigDecimal.valueOf(value).toPlainString();
		}
	}

}
