package com.st.microxplorer.plugins.clock.model.clocktree;

import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.utils.TextFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * An element that turns its input frequency into its output with the value chosen among those of
 * its RCC parameter: the listed ones, or every whole number from its min to its max. A list value
 * stands for the number in its comment.
 */
public abstract class ArithmeticOperator extends Element implements NumericElement {

	protected InputConnection input;
	protected double value;

	public ArithmeticOperator(String name, double posX, double posY, InputConnection input,
			List<OutputConnection> outputConns, String refParamName, List refEnableParamList) {
		// Operators start enabled.
		super(name, posX, posY, true, refParamName, refEnableParamList);
		this.input = input;
		inputs.add(input);
		outputs = new ArrayList<OutputConnection>(outputConns);
		// Listening to the input signal lets propertyChange recompute the output when it changes.
		input.getSignal().addPropertyChangeListener(this);
		// Read at construction, so the MCU's RCC service and this parameter must already exist.
		value = readParameterValue();
	}

	/**
	 * "/" for a divisor, "X" for a multiplicator.
	 */
	public abstract String getOperatorSign();

	protected abstract double apply(double inputFrequency);

	@Override
	protected double computeOutputFrequency() {
		return apply(input.getSignal().getSignalFrequency());
	}

	private double readParameterValue() {
		RefParameter parameter = getRefParameter();
		String parameterValue = getRcc().getParameterValue(parameter);
		for (RefParameter.ParamValue possibleValue : parameter.getPossibleValues()) {
			if (possibleValue.getValue().equals(parameterValue)) {
				// The comment must parse as a number. A listed value stands for the number in its
				// comment.
				return Double.parseDouble(possibleValue.getComment());
			}
		}
		// A value that is not listed is read as the number itself.
		return Double.parseDouble(parameterValue);
	}

	private String toParameterValue(double number) {
		for (RefParameter.ParamValue possibleValue : getRefParameter().getPossibleValues()) {
			// An exact double comparison; the first listed value with that number wins.
			if (Double.parseDouble(possibleValue.getComment()) == number) {
				return possibleValue.getValue();
			}
		}
		// With no listed match, the number is written as formatted text.
		return TextFormat.getFromattedText(number);
	}

	public InputConnection getInput() {
		return input;
	}

	/**
	 * The values allowed now, within the parameter's min and max.
	 */
	@Override
	public List<Double> getValues() {
		RefParameter parameter = getRefParameter();
		List<Double> values = new ArrayList<Double>();
		if (parameter.getPossibleValues().isEmpty()) {
			// Only when there is no list; for example, min 1.5 and max 4 give 2, 3 and 4.
			for (double number = Math.ceil(parameter.getMin()); number <= parameter.getMax(); number++) {
				values.add(number);
			}
		}
		for (RefParameter.ParamValue possibleValue : parameter.getPossibleValues()) {
			double number = Double.parseDouble(possibleValue.getComment());
			// Listed values outside min and max are left out.
			if (number >= parameter.getMin() && number <= parameter.getMax()) {
				values.add(number);
			}
		}
		return values;
	}

	public List<Double> getListofValues() {
		return getValues();
	}

	@Override
	public Class getValuesType() {
		for (double number : getValues()) {
			// One fractional value makes the whole list Double.
			if (number != Math.floor(number)) {
				return Double.class;
			}
		}
		return Integer.class;
	}

	/**
	 * The value as a number string, "2.0".
	 */
	public String getValue() {
		return String.valueOf(value);
	}

	/**
	 * The value as the chooser shows it, "/ 2".
	 */
	public String getSelectedValue() {
		String valueText = String.valueOf(value);
		// "2.0" becomes "/ 2", while "2.5" stays "/ 2.5".
		if (valueText.endsWith(".0")) {
			valueText = valueText.substring(0, valueText.length() - 2);
		}
		return getOperatorSign() + " " + valueText;
	}

	public String getText() {
		return getSelectedValue();
	}

	/**
	 * Takes the value, writes it to the parameter, passes on the new output frequency, refreshes
	 * the elements depending on the parameter and the tree's list of elements in error.
	 */
	@Override
	public void setValue(Number newValue) {
		String old = getSelectedValue();
		value = newValue.doubleValue();
		// The parameter is written before the output moves, so dependants read the new value in
		// checkDependencies.
		getRcc().setParameterValue(refParameterName, toParameterValue(value));
		setOutputFrequency(computeOutputFrequency());
		propertySupport.firePropertyChange("SelectedValue", old, getSelectedValue());
		checkDependencies(refParameterName);
		if (getClockTree() != null) {
			getClockTree().refreshErronousElementList();
		}
	}

	/**
	 * Takes the number of a shown value such as "/ 2".
	 */
	public void setSelectedValue(String selectedValue) {
		// Keeps only digits and dots: "X 1.5" gives 1.5. A minus sign is dropped.
		setValue(Double.parseDouble(selectedValue.replaceAll("[^0-9.]", "")));
	}

	public void setSelectedValue(double selectedValue) {
		setValue(selectedValue);
	}

	/**
	 * A value no longer allowed is replaced by the first allowed one.
	 */
	@Override
	public void updateElement() {
		List<Double> values = getValues();
		// An empty list leaves the value as it is.
		if (!values.isEmpty() && !values.contains(value)) {
			setValue(values.get(0));
		}
	}

	/**
	 * Only the frequencies of its output signals limit it; its own parameter is its value.
	 */
	@Override
	protected List<RefParameter> getConstraintParameters() {
		return getOutputSignalParameters();
	}

	@Override
	public void setEnabled(boolean enabled) {
		boolean old = isEnabled;
		isEnabled = enabled;
		// The event name here is "EnabledProperty", not the "Enabled" that Element fires.
		propertySupport.firePropertyChange("EnabledProperty", old, enabled);
	}

	@Override
	public void setChekedConstraints(boolean checked) {
		boolean old = chekedConstraints;
		chekedConstraints = checked;
		propertySupport.firePropertyChange("checkedConstraints", old, checked);
	}
}
