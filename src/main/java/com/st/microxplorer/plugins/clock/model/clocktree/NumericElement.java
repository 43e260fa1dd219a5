package com.st.microxplorer.plugins.clock.model.clocktree;

import java.util.List;

/**
 * An element set by choosing a number among its values: a divisor or a multiplicator.
 */
public interface NumericElement {

	/**
	 * The choices offered, held as doubles even when all are whole numbers.
	 */
	List<Double> getValues();

	/**
	 * Integer.class when every value is a whole number.
	 */
	Class getValuesType();

	void setValue(Number value);
}
