package com.st.microxplorer.plugins.clock.model.clocktree;

import com.st.microxplorer.mcu.RefParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes on the frequency of its selected input; its RCC parameter holds the value of that input.
 */
public class Multiplexer extends Element {

	/**
	 * The model of the radio button of one input.
	 */
	public class RadioButton {
		private final InputConnection input;

		RadioButton(InputConnection input) {
			this.input = input;
		}

		/**
		 * The id of the input's signal.
		 */
		public String getData() {
			return input.getSignal().getId();
		}

		/**
		 * An input can be chosen when its element is enabled and its value is a possible one.
		 */
		public boolean isActiveRadioButton(InputConnection inputConnection) {
			// An input not yet linked to an element is never active.
			return inputConnection != null && inputConnection.getFromElement() != null
					&& inputConnection.getFromElement().isEnabled() && isPossibleValue(inputConnection.getRefValue());
		}
	}

	private InputConnection selectedInput;
	private final List<RadioButton> radioButtonList = new ArrayList<RadioButton>();

	/**
	 * The input selected at first is the one whose value the parameter holds, else the first.
	 */
	public Multiplexer(String name, double posX, double posY, List<InputConnection> inputConns,
			List<OutputConnection> outputConns, String refParamName, List refEnableParamList) {
		super(name, posX, posY, true, refParamName, refEnableParamList);
		inputs = new ArrayList<InputConnection>(inputConns);
		outputs = new ArrayList<OutputConnection>(outputConns);
		// Read once before the loop. If several inputs hold this value, the last one wins.
		String value = getRcc().getParameterValue(getRefParameter());
		for (InputConnection input : inputs) {
			radioButtonList.add(new RadioButton(input));
			// Every input's signal reports its changes to this multiplexer, selected or not.
			input.getSignal().addPropertyChangeListener(this);
			if (input.getRefValue().equals(value)) {
				selectedInput = input;
			}
		}
		// When no value matches, or the parameter has no value, the first input is selected. With
		// no inputs the selection stays null and the output frequency is 0.
		if (selectedInput == null && !inputs.isEmpty()) {
			selectedInput = inputs.get(0);
		}
	}

	private boolean isPossibleValue(String value) {
		RefParameter parameter = getRefParameter();
		// Only a parameter of type "list" limits the values. A missing parameter or any other type
		// accepts every value.
		if (parameter == null || !"list".equals(parameter.getType())) {
			return true;
		}
		for (RefParameter.ParamValue possibleValue : parameter.getPossibleValues()) {
			if (possibleValue.getValue().equals(value)) {
				return true;
			}
		}
		return false;
	}

	public String getMultName() {
		return elementName;
	}

	public List<RadioButton> getRadioButtonList() {
		return radioButtonList;
	}

	public InputConnection getSelectedInput() {
		return selectedInput;
	}

	/**
	 * Selects the input, writes its value to the parameter and passes on its frequency.
	 */
	public void setSelectedInput(InputConnection input) {
		// A null input is ignored and the current selection is kept.
		if (input == null) {
			return;
		}
		InputConnection old = selectedInput;
		selectedInput = input;
		// The parameter is written and the frequency passed on before listeners hear of the
		// change, so they see the new state.
		setParameterValue(input);
		setOutputFrequency(computeOutputFrequency());
		propertySupport.firePropertyChange("SelectedInput", old, input);
	}

	public void setParameterValue(InputConnection input) {
		// An element without a parameter name writes nothing.
		if (!refParameterName.isEmpty()) {
			getRcc().setParameterValue(refParameterName, input.getRefValue());
		}
	}

	/**
	 * Writes the value that selects the input from that element, without selecting it.
	 */
	public void setParameterValueNoFire(Element previous) {
		// Selection and frequency stay unchanged. Nothing is written when no input comes from that
		// element.
		InputConnection input = getInputConnByFromElem(previous);
		if (input != null) {
			getRcc().setParameterValueNoFire(refParameterName, input.getRefValue());
		}
	}

	public InputConnection getInputConnBySignalId(String signalId) {
		for (InputConnection input : inputs) {
			if (input.getSignal().getId().equals(signalId)) {
				return input;
			}
		}
		return null;
	}

	public InputConnection getInputConnByFromElem(Element element) {
		for (InputConnection input : inputs) {
			// Compared by identity, and the first match is returned. A null element matches the
			// first unlinked input.
			if (input.getFromElement() == element) {
				return input;
			}
		}
		return null;
	}

	@Override
	public Element getPreviousSelectedElement() {
		return selectedInput == null ? null : selectedInput.getFromElement();
	}

	@Override
	protected double computeOutputFrequency() {
		return selectedInput == null ? 0 : selectedInput.getSignal().getSignalFrequency();
	}

	/**
	 * In error when the selected input comes from a disabled element or its value is not possible.
	 */
	public boolean isErronousMultiplexer() {
		return isErronousInput(selectedInput);
	}

	/**
	 * Whether selecting the input from that element would be an error.
	 */
	public boolean isErronousMultiplexer(Element previous) {
		return isErronousInput(getInputConnByFromElem(previous));
	}

	private boolean isErronousInput(InputConnection input) {
		// Null is no error. radioButtonList holds one button per input in the same order, so the
		// input's index finds its button.
		return input != null && !radioButtonList.get(inputs.indexOf(input)).isActiveRadioButton(input);
	}

	public RadioButton getErronousLabeledRadioButton() {
		// Null when the multiplexer is not in error.
		return isErronousMultiplexer() ? radioButtonList.get(inputs.indexOf(selectedInput)) : null;
	}

	public String getErronousMessageForDisabledRadios() {
		if (!isErronousMultiplexer()) {
			// With no error, the message is only the element's name.
			return elementName;
		}
		Element from = selectedInput.getFromElement();
		// Falls back to the signal id when the input is not linked.
		return "The selected input " + (from == null ? selectedInput.getSignal().getId() : from.getElementName())
				+ " cannot be used: select an enabled input";
	}

	public void rccRefresh(boolean refreshing) {
		getRcc().refreshing(refreshing);
	}
}
