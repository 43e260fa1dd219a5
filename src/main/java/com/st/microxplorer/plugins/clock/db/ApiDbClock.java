/*
 * Everything is read in one pass over the parsed DOM. The parser gathers the MCU's parameter names
 * and creates one shared Signal per output signal id. It then builds the kept elements, labels and
 * buttons and every background, and lastly the Tree from the kept elements. The getters hand out
 * these lists themselves, not copies, and nothing is read again after construction.
 */
package com.st.microxplorer.plugins.clock.db;

import com.st.microxplorer.altova.db.MCU_Clock.BButtonType;
import com.st.microxplorer.altova.db.MCU_Clock.ElementType;
import com.st.microxplorer.altova.db.MCU_Clock.LabelType;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.model.clocktree.ActiveOutput;
import com.st.microxplorer.plugins.clock.model.clocktree.BackGround;
import com.st.microxplorer.plugins.clock.model.clocktree.DistinctValsSource;
import com.st.microxplorer.plugins.clock.model.clocktree.Divisor;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.FixedSource;
import com.st.microxplorer.plugins.clock.model.clocktree.InputConnection;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplicator;
import com.st.microxplorer.plugins.clock.model.clocktree.Output;
import com.st.microxplorer.plugins.clock.model.clocktree.OutputConnection;
import com.st.microxplorer.plugins.clock.model.clocktree.Signal;
import com.st.microxplorer.plugins.clock.model.clocktree.TButton;
import com.st.microxplorer.plugins.clock.model.clocktree.TLabel;
import com.st.microxplorer.plugins.clock.model.clocktree.Tree;
import com.st.microxplorer.plugins.clock.model.clocktree.VariedSource;
import com.st.microxplorer.util.LogicalParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Reads the clock tree XML of an MCU: its elements with their links, labels, buttons and extra
 * backgrounds. An entry is kept only when its package conditions hold and its RCC parameter, if it
 * names one, is a parameter of the MCU.
 */
public class ApiDbClock {

	/**
	 * Only kept entries are held here, in document order, since getElementsByTagName finds
	 * matching tags at any depth of the document.
	 */
	private final List<Element> elements = new ArrayList<Element>();
	private final List<TLabel> labels = new ArrayList<TLabel>();
	private final List<TButton> buttons = new ArrayList<TButton>();
	private final List<BackGround> backGroundList = new ArrayList<BackGround>();
	/**
	 * Signal objects by id, shared by the output that drives an id and by every input naming the
	 * same id, so all of them hold the same object.
	 */
	private final Map<String, Signal> signals = new HashMap<String, Signal>();
	/**
	 * Names only, so the filter is one set lookup per entry.
	 */
	private final Set<String> refParameterNames = new HashSet<String>();
	/**
	 * One parser is shared by every condition entry of every kind.
	 */
	private final LogicalParser conditionParser = new LogicalParser();
	private final Tree tree;

	public ApiDbClock(String xmlPath, List refParameters) {
		// Each item must be a RefParameter, or the cast throws ClassCastException.
		for (Object refParameter : refParameters) {
			refParameterNames.add(((RefParameter) refParameter).getName());
		}
		org.w3c.dom.Element root;
		try {
			// Any parser or I/O failure ends construction, wrapped with the path so the caller
			// sees which file failed.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlPath))
					.getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the clock tree " + xmlPath, e);
		}
		// Every signal exists before the elements, since an input may come before the output
		// that drives it.
		NodeList entries = root.getElementsByTagName("Element");
		// First pass over all Element entries, filtered or not. A repeated signal id is replaced,
		// so the last Output with that id sets the Signal's RefParameter.
		for (int i = 0; i < entries.getLength(); i++) {
			for (ElementType output : new ElementType((org.w3c.dom.Element) entries.item(i)).getChildren("Output")) {
				String id = output.getAttribute("Signal");
				signals.put(id, new Signal(id, output.getAttribute("RefParameter")));
			}
		}
		// Second pass: the Expression attributes of the Condition children are handed to the
		// entry, which is built only when isAvailable accepts them and its RefParameter is known.
		for (int i = 0; i < entries.getLength(); i++) {
			ElementTypeExt entry = new ElementTypeExt(new ElementType((org.w3c.dom.Element) entries.item(i)));
			entry.setConditionParser(conditionParser);
			for (String condition : getValues(entry.getElementType(), "Condition", "Expression")) {
				entry.addCondition(condition);
			}
			if (entry.isAvailable() && isKnownParameter(entry.getElementType())) {
				elements.add(createElement(entry.getElementType()));
			}
		}
		// Labels go through the same condition and parameter filter as elements, keeping their
		// Enable parameters.
		NodeList labelEntries = root.getElementsByTagName("Label");
		for (int i = 0; i < labelEntries.getLength(); i++) {
			LabelTypeExt entry = new LabelTypeExt(new LabelType((org.w3c.dom.Element) labelEntries.item(i)));
			entry.setConditionParser(conditionParser);
			for (String condition : getValues(entry.getLabelType(), "Condition", "Expression")) {
				entry.addCondition(condition);
			}
			if (entry.isAvailable() && isKnownParameter(entry.getLabelType())) {
				LabelType label = entry.getLabelType();
				labels.add(new TLabel(label.getAttribute("Text"), label.getAttribute("Type"), getX(label), getY(label),
						label.getAttribute("RefParameter"), getValues(label, "Enable", "Parameter")));
			}
		}
		// Buttons are filtered the same way and carry their Id attribute.
		NodeList buttonEntries = root.getElementsByTagName("Button");
		for (int i = 0; i < buttonEntries.getLength(); i++) {
			TButtonTypeExt entry = new TButtonTypeExt(new BButtonType((org.w3c.dom.Element) buttonEntries.item(i)));
			entry.setConditionParser(conditionParser);
			for (String condition : getValues(entry.gettButtonType(), "Condition", "Expression")) {
				entry.addCondition(condition);
			}
			if (entry.isAvailable() && isKnownParameter(entry.gettButtonType())) {
				BButtonType button = entry.gettButtonType();
				buttons.add(new TButton(button.getAttribute("Id"), button.getAttribute("Text"), getX(button),
						getY(button), button.getAttribute("RefParameter"), getValues(button, "Enable", "Parameter")));
			}
		}
		// Backgrounds take no conditions: every entry is kept, with its Name and its X, Y
		// position.
		NodeList backGrounds = root.getElementsByTagName("BackGround");
		for (int i = 0; i < backGrounds.getLength(); i++) {
			ElementType backGround = new ElementType((org.w3c.dom.Element) backGrounds.item(i));
			backGroundList.add(new BackGround(backGround.getAttribute("Name"), getX(backGround), getY(backGround)));
		}
		// Built last, from the kept elements only, whose inputs and outputs already point at the
		// shared Signal objects.
		tree = new Tree(elements);
	}

	private boolean isKnownParameter(ElementType entry) {
		String name = entry.getAttribute("RefParameter");
		// An empty RefParameter means the entry names none, so it is kept.
		return name.isEmpty() || refParameterNames.contains(name);
	}

	private static double getX(ElementType entry) {
		// Coordinates are required: an empty or non-numeric X throws NumberFormatException from
		// parseDouble.
		return Double.parseDouble(entry.getAttribute("X"));
	}

	private static double getY(ElementType entry) {
		return Double.parseDouble(entry.getAttribute("Y"));
	}

	/**
	 * The attribute of every child with that tag.
	 */
	private static List<String> getValues(ElementType entry, String tag, String attribute) {
		// Empty, never null, when there is no such child.
		List<String> values = new ArrayList<String>();
		for (ElementType child : entry.getChildren(tag)) {
			values.add(child.getAttribute(attribute));
		}
		return values;
	}

	private Element createElement(ElementType entry) {
		String name = entry.getAttribute("Name");
		String refParameter = entry.getAttribute("RefParameter");
		List<String> enableParameters = getValues(entry, "Enable", "Parameter");
		List<InputConnection> inputs = new ArrayList<InputConnection>();
		// Each input keeps its own Value attribute beside the shared Signal.
		for (ElementType input : entry.getChildren("Input")) {
			inputs.add(new InputConnection(signals.get(input.getAttribute("Signal")), input.getAttribute("Value")));
		}
		List<OutputConnection> outputs = new ArrayList<OutputConnection>();
		for (String signalId : getValues(entry, "Output", "Signal")) {
			outputs.add(new OutputConnection(signals.get(signalId)));
		}
		double x = getX(entry);
		double y = getY(entry);
		// The Type attribute picks the class. VariedSource takes whole-number coordinates, so 12.7
		// is cut to 12. The single-input types take the first Input child, drop any others, and
		// throw IndexOutOfBoundsException when there is none.
		switch (entry.getAttribute("Type")) {
		case "FixedSource":
			return new FixedSource(name, x, y, outputs, refParameter, enableParameters);
		case "VariedSource":
			return new VariedSource(name, (int) x, (int) y, outputs, refParameter, enableParameters);
		case "DistinctValsSource":
			return new DistinctValsSource(name, x, y, outputs, refParameter, enableParameters);
		case "Multiplexer":
			return new Multiplexer(name, x, y, inputs, outputs, refParameter, enableParameters);
		case "Divisor":
			return new Divisor(name, x, y, inputs.get(0), outputs, refParameter, enableParameters);
		case "Multiplicator":
			return new Multiplicator(name, x, y, inputs.get(0), outputs, refParameter, enableParameters);
		case "ActiveOutput":
			return new ActiveOutput(name, x, y, inputs.get(0), outputs, refParameter, enableParameters);
		case "Output":
			return new Output(name, x, y, inputs.get(0), outputs, refParameter, enableParameters);
		default:
			// An unrecognised Type stops the whole read rather than dropping that entry.
			throw new IllegalArgumentException("Unknown clock element type " + entry.getAttribute("Type"));
		}
	}

	/**
	 * The same objects on every call, so changes made by one caller are seen by later ones.
	 */
	public Tree getTree() {
		return tree;
	}

	public List<TLabel> getLabels() {
		return labels;
	}

	public List<TButton> getTButtons() {
		return buttons;
	}

	public List<BackGround> getBackGroundList() {
		return backGroundList;
	}
}
