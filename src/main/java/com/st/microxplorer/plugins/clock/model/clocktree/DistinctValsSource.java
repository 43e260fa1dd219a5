package com.st.microxplorer.plugins.clock.model.clocktree;

import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.utils.TextFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * A source whose frequency is one of the listed values of its RCC parameter (MSI); values are
 * chosen and shown in display units, "4000" for 4 MHz shown as "x/1000".
 */
public class DistinctValsSource extends Source {

	// The value last selected, in display units.
	private String selectedValue;

	public DistinctValsSource(String name, double posX, double posY, List<OutputConnection> outputConns,
			String refParamName, List refEnableParamList) {
		super(name, posX, posY, refParamName, refEnableParamList);
		outputs = new ArrayList<OutputConnection>(outputConns);
		// Starts from the display value the RCC holds now.
		selectedValue = getRcc().getParameterDisplayValue(getRefParameter());
	}

	private double getDisplayFactor() {
		String display = getRefParameter().getDisplay();
		// A display of "x/1000" gives 1000, and no display gives 1. A display without "/" throws
		// ArrayIndexOutOfBoundsException.
		return display == null ? 1 : Double.parseDouble(display.split("/")[1]);
	}

	/**
	 * The listed values in display units.
	 */
	public List<String> getListofVals() {
		List<String> values = new ArrayList<String>();
		double displayFactor = getDisplayFactor();
		for (RefParameter.ParamValue value : getRefParameter().getPossibleValues()) {
			// For example, a raw "4000" with factor 1000 is listed as "4".
			values.add(TextFormat.getFromattedText(Double.parseDouble(value.getValue()) / displayFactor));
		}
		return values;
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	/**
	 * Selects a listed value, given in display units, starts its frequency and refreshes the tree's
	 * list of elements in error.
	 */
	public void setSelectedValue(String displayValue) {
		String old = selectedValue;
		selectedValue = displayValue;
		// The parameter is written first, so the frequency below reads back the raw value it now
		// holds.
		setParameterValue(displayValue);
		setSourceFrequency(Double.parseDouble(getRcc().getParameterValue(getRefParameter())));
		propertySupport.firePropertyChange("SelectedValue", old, displayValue);
		if (getClockTree() != null) {
			getClockTree().refreshErronousElementList();
		}
	}

	public void setParameterValue(String displayValue) {
		getRcc().setParameterDisplayValue(refParameterName, displayValue);
	}

	/**
	 * The frequency must be one of the listed values.
	 */
	@Override
	public boolean checkConstraints(double frequency) {
		// 0 Hz, no clock, is always accepted.
		if (frequency == 0) {
			return true;
		}
		for (RefParameter.ParamValue value : getRefParameter().getPossibleValues()) {
			// Compared exactly with the raw, not the display, values.
			if (Double.parseDouble(value.getValue()) == frequency) {
				return true;
			}
		}
		return false;
	}
}
