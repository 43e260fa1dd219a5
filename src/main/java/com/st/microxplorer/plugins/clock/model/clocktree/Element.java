package com.st.microxplorer.plugins.clock.model.clocktree;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.model.ClockTree;
import com.st.microxplorer.plugins.clock.model.reversePath.Path;
import com.st.microxplorer.plugins.clock.utils.TextFormat;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Base of every clock tree element: a name and position, an RCC parameter, the parameters that
 * enable it, its output frequency carried by output signals, and its links to the previous and
 * next elements of the tree.
 */
public abstract class Element implements PropertyChangeListener {

	protected String elementName;
	protected double positionX;
	protected double positionY;
	protected boolean isEnabled;
	/**
	 * Starts as met, until a check says otherwise.
	 */
	protected boolean chekedConstraints = true;
	protected boolean isActiveField;
	protected double outputFrequency;
	protected String refParameterName;
	protected List<String> refEnableParamList;
	protected List<InputConnection> inputs = new ArrayList<InputConnection>();
	protected List<OutputConnection> outputs = new ArrayList<OutputConnection>();
	protected final PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	private final List<Element> previousElements = new ArrayList<Element>();
	private final List<Element> nextElements = new ArrayList<Element>();
	private final HashSet<Multiplexer> dependencies = new HashSet<Multiplexer>();
	private ClockTree clockTree;

	/**
	 * Only stores its arguments: subclasses create their own change support after this returns.
	 */
	public Element(String name, double posX, double posY, boolean enabled, String refParamName,
			List refEnableParamList) {
		elementName = name;
		positionX = posX;
		positionY = posY;
		isEnabled = enabled;
		// Null becomes "", so the name is never null.
		refParameterName = refParamName == null ? "" : refParamName;
		// Copied, so later changes to the caller's list do not reach the element. The list must
		// hold Strings.
		this.refEnableParamList = new ArrayList<String>();
		if (refEnableParamList != null) {
			this.refEnableParamList.addAll(refEnableParamList);
		}
	}

	/**
	 * True when the list is empty or one of its parameters is "true".
	 */
	static boolean isEnabledByParameters(List<String> enableParameters) {
		// An element with no enable parameters is always enabled.
		if (enableParameters.isEmpty()) {
			return true;
		}
		RCCService rcc = Mcu.getMcu().getRCCService();
		for (String parameterName : enableParameters) {
			// One parameter reading "true", in any letter case, is enough. Any other value counts
			// as false.
			if (Boolean.parseBoolean(rcc.getParameterValue(rcc.getParameter(parameterName)))) {
				return true;
			}
		}
		return false;
	}

	public RCCService getRcc() {
		return Mcu.getMcu().getRCCService();
	}

	public String getElementName() {
		return elementName;
	}

	public double getPositionX() {
		return positionX;
	}

	public double getPositionY() {
		return positionY;
	}

	public String getRefParameterName() {
		return refParameterName;
	}

	public RefParameter getRefParameter() {
		return getRcc().getRefParameter(refParameterName);
	}

	public ClockTree getClockTree() {
		return clockTree;
	}

	public ClockTree getMainClockTree() {
		return clockTree;
	}

	public void setClockTree(ClockTree clockTree) {
		this.clockTree = clockTree;
	}

	// ---------------------------------------------------------------- enabled state

	/**
	 * The state its enable parameters give now.
	 */
	public boolean isEnabled() {
		// Reads the parameters at each call, not the flag stored by setEnabled.
		return isEnabledByParameters(refEnableParamList);
	}

	/**
	 * The state last set with setEnabled.
	 */
	public boolean isEnabledElement() {
		return isEnabled;
	}

	public void setEnabled(boolean enabled) {
		boolean old = isEnabled;
		isEnabled = enabled;
		propertySupport.firePropertyChange("Enabled", old, enabled);
	}

	public String getDisableMessage() {
		if (refEnableParamList.isEmpty()) {
			return elementName + " is disabled";
		}
		return elementName + " is disabled: it needs " + String.join(" or ", refEnableParamList);
	}

	// ---------------------------------------------------------------- frequencies

	public double getOutputFrequency() {
		return outputFrequency;
	}

	/**
	 * Stores the frequency, tells the listeners and hands it to every output signal.
	 */
	public void setOutputFrequency(double newValue) {
		double old = outputFrequency;
		outputFrequency = newValue;
		// Listeners see the new value before the output signals get it.
		propertySupport.firePropertyChange("outputFreq", old, newValue);
		for (Signal signal : getOutputSignals()) {
			signal.setSignalFrequency(newValue);
		}
	}

	/**
	 * The frequency this element gives for its current input; by default its first input's.
	 */
	protected double computeOutputFrequency() {
		List<InputConnection> elementInputs = getInputsForType();
		// An element with no input, such as a source, keeps its current frequency.
		return elementInputs.isEmpty() ? outputFrequency : elementInputs.get(0).getSignal().getSignalFrequency();
	}

	public void initOutPutFrequency() {
		setOutputFrequency(computeOutputFrequency());
	}

	/**
	 * An input signal changed: the output follows.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only a "Signal" change of a Signal moves the output.
		if (evt.getSource() instanceof Signal && evt.getPropertyName().equals("Signal")) {
			setOutputFrequency(computeOutputFrequency());
		}
	}

	public List<Signal> getOutputSignals() {
		List<Signal> signals = new ArrayList<Signal>();
		for (OutputConnection output : outputs) {
			signals.add(output.getSignal());
		}
		return signals;
	}

	/**
	 * Refreshes what the element reads from its parameters; nothing by default.
	 */
	public void updateElement() {
	}

	// ---------------------------------------------------------------- constraints

	public boolean isChekedConstraints() {
		return chekedConstraints;
	}

	public void setChekedConstraints(boolean chekedConstraints) {
		boolean old = this.chekedConstraints;
		this.chekedConstraints = chekedConstraints;
		propertySupport.firePropertyChange("Constraint", old, chekedConstraints);
	}

	/**
	 * The frequency parameters that limit this element: its own, unless it is a list, and those of
	 * its output signals.
	 */
	protected List<RefParameter> getConstraintParameters() {
		List<RefParameter> parameters = new ArrayList<RefParameter>();
		RefParameter own = getRefParameter();
		// A list parameter holds choices, not frequency limits.
		if (own != null && !"list".equals(own.getType())) {
			parameters.add(own);
		}
		parameters.addAll(getOutputSignalParameters());
		return parameters;
	}

	/**
	 * The parameters of its output signals that exist.
	 */
	protected List<RefParameter> getOutputSignalParameters() {
		List<RefParameter> parameters = new ArrayList<RefParameter>();
		for (Signal signal : getOutputSignals()) {
			RefParameter signalParameter = getRcc().getRefParameter(signal.getRefParameterName());
			if (signalParameter != null) {
				parameters.add(signalParameter);
			}
		}
		return parameters;
	}

	/**
	 * True when the frequency lies within every limit; 0 Hz, no clock, is never an error.
	 */
	public boolean checkConstraints(double frequency) {
		if (frequency == 0) {
			return true;
		}
		for (RefParameter parameter : getConstraintParameters()) {
			// Both bounds are inclusive: min and max themselves pass.
			if (frequency < parameter.getMin() || frequency > parameter.getMax()) {
				return false;
			}
		}
		return true;
	}

	public boolean checkOutputFreqConstraints() {
		return checkConstraints(getOutputFrequency());
	}

	/**
	 * Tells the limits of the first parameter the output frequency breaks, else of the first one,
	 * in the form "... >= min MHz ; max MHz" or "... =< max MHz".
	 */
	public String getConstraintsMessage() {
		RefParameter shown = null;
		for (RefParameter parameter : getConstraintParameters()) {
			// The first parameter is the default, and the first one broken replaces it.
			if (shown == null) {
				shown = parameter;
			}
			if (outputFrequency < parameter.getMin() || outputFrequency > parameter.getMax()) {
				shown = parameter;
				break;
			}
		}
		if (shown == null) {
			return "";
		}
		// Hz to MHz; for example, 48e6 is shown as "48".
		String min = TextFormat.getFromattedText(shown.getMin() / 1e6);
		String max = TextFormat.getFromattedText(shown.getMax() / 1e6);
		// A min of 0 or an infinite max counts as no limit on that side.
		boolean hasMin = shown.getMin() > 0;
		boolean hasMax = shown.getMax() < Double.POSITIVE_INFINITY;
		if (hasMin && hasMax) {
			return shown.getComment() + " (min =< f =< max): >= " + min + " MHz ; " + max + " MHz";
		} else if (hasMax) {
			return shown.getComment() + " must be =< " + max + " MHz";
		} else if (hasMin) {
			return shown.getComment() + " must be >= " + min + " MHz";
		}
		return "";
	}

	// ---------------------------------------------------------------- links

	public List<InputConnection> getInputsForType() {
		return inputs;
	}

	/**
	 * Links each input of the element to the element of the tree whose output carries its signal.
	 */
	public void generateInputConnectionsLink(Tree tree, Element element) {
		for (InputConnection input : element.getInputsForType()) {
			for (Element other : tree.getAllElements()) {
				// Every element whose outputs carry the signal is linked, so the input ends up
				// with the last match.
				if (other.getOutputSignals().contains(input.getSignal())) {
					input.setFromElement(other);
					element.previousElements.add(other);
				}
			}
		}
	}

	/**
	 * Links the element to every element of the tree that takes one of its output signals.
	 */
	public void generateOutputConnectionsLink(Tree tree, Element element) {
		for (Signal signal : element.getOutputSignals()) {
			for (Element other : tree.getAllElements()) {
				for (InputConnection input : other.getInputsForType()) {
					// Compared by identity, and each next element is added once, unlike
					// previousElements.
					if (input.getSignal() == signal && !element.nextElements.contains(other)) {
						element.nextElements.add(other);
					}
				}
			}
		}
	}

	public List<Element> getPreviousElements() {
		return previousElements;
	}

	public List<Element> getNextElements() {
		return nextElements;
	}

	/**
	 * The element the current frequency comes from: the one before a single input.
	 */
	public Element getPreviousSelectedElement() {
		List<InputConnection> elementInputs = getInputsForType();
		// Only the first input counts; an element with none gives null.
		return elementInputs.isEmpty() ? null : elementInputs.get(0).getFromElement();
	}

	/**
	 * Key elements end a reverse path: the sources.
	 */
	public boolean isKey() {
		return false;
	}

	/**
	 * Enabled next elements, except multiplexers that select another input.
	 */
	public List<Element> getActiveNextElements() {
		List<Element> active = new ArrayList<Element>();
		for (Element next : getActiveNextElementWithMux()) {
			// A multiplexer stays only when its first input comes from this element.
			if (!(next instanceof Multiplexer) || next.getPreviousSelectedElement() == this) {
				active.add(next);
			}
		}
		return active;
	}

	/**
	 * Enabled next elements, multiplexers whatever their selection.
	 */
	public List<Element> getActiveNextElementWithMux() {
		List<Element> active = new ArrayList<Element>();
		for (Element next : nextElements) {
			if (next.isEnabled()) {
				active.add(next);
			}
		}
		return active;
	}

	/**
	 * Every element the current frequency of this one reaches.
	 */
	public List<Element> getRecursiveActiveNextElements() {
		List<Element> reached = new ArrayList<Element>();
		addActiveNextElements(reached);
		return reached;
	}

	private void addActiveNextElements(List<Element> reached) {
		for (Element next : getActiveNextElements()) {
			// The reached list stops a loop in the tree from being walked twice.
			if (!reached.contains(next)) {
				reached.add(next);
				next.addActiveNextElements(reached);
			}
		}
	}

	/**
	 * The elements from the next one down to the target, or an empty path if it is not reached.
	 */
	public Path getPathTo(Element target) {
		for (Element next : nextElements) {
			// Depth-first; the first path found wins, and each level inserts its element as the
			// recursion returns.
			Path rest = next == target ? new Path() : next.getPathTo(target);
			if (next == target || !rest.getElementsPathList().isEmpty()) {
				rest.insertToPath(next);
				return rest;
			}
		}
		return new Path();
	}

	public void addDependency(Multiplexer multiplexer) {
		dependencies.add(multiplexer);
	}

	/**
	 * Refreshes the elements whose parameters depend on this parameter.
	 */
	public void checkDependencies(String parameterName) {
		RefParameter parameter = getRcc().getRefParameter(parameterName);
		// Does nothing without a known parameter or an attached tree.
		if (parameter == null || clockTree == null) {
			return;
		}
		for (Element element : clockTree.getTree().getAllElements()) {
			// Only elements whose parameter is listed in this parameter's dependencies are
			// refreshed.
			if (parameter.getDependencies().contains(element.getRefParameterName())) {
				element.updateElement();
			}
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.removePropertyChangeListener(listener);
	}
}
