/*
 * Stand-in for the host application: the definition of one RCC parameter (type, default, limits,
 * display scaling "x/<factor>", unit, list values with comments, dependencies). A limit is a
 * number or "NAME=VALUE?A:B", which follows the value of another parameter.
 */
package com.st.microxplorer.mcu;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RefParameter {

	/**
	 * One value of a list parameter with its comment.
	 */
	public static class ParamValue {
		private final String value;
		private final String comment;

		public ParamValue(String value, String comment) {
			this.value = value;
			this.comment = comment;
		}

		public String getValue() {
			return value;
		}

		public String getComment() {
			return comment;
		}
	}

	private final RCCService rcc;
	private final String name;
	private final String mode;
	private final String type;
	private final String defaultValue;
	private final String min;
	private final String max;
	private final String display;
	private final String unit;
	private final String comment;
	private final String condition;
	private final HashSet<String> dependencies = new HashSet<String>();
	private final List<ParamValue> possibleValues = new ArrayList<ParamValue>();

	RefParameter(RCCService rcc, Element node) {
		this.rcc = rcc;
		name = node.getAttribute("Name");
		mode = node.getAttribute("Mode");
		type = node.getAttribute("Type");
		defaultValue = node.getAttribute("Default");
		min = node.getAttribute("Min");
		max = node.getAttribute("Max");
		display = node.hasAttribute("Display") ? node.getAttribute("Display") : null;
		unit = node.getAttribute("Unit");
		comment = node.getAttribute("Comment");
		condition = node.hasAttribute("Condition") ? node.getAttribute("Condition") : null;
		if (!node.getAttribute("Dependencies").isEmpty()) {
			dependencies.addAll(Arrays.asList(node.getAttribute("Dependencies").split(",")));
		}
		NodeList values = node.getElementsByTagName("Value");
		for (int i = 0; i < values.getLength(); i++) {
			Element value = (Element) values.item(i);
			possibleValues.add(new ParamValue(value.getAttribute("Value"), value.getAttribute("Comment")));
		}
	}

	public String getName() {
		return name;
	}

	public String getMode() {
		return mode;
	}

	public String getType() {
		return type;
	}

	public String getComment() {
		return comment;
	}

	public String getCondition() {
		return condition;
	}

	public String getUnit() {
		return unit;
	}

	public String getDisplay() {
		return display;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDefaultValueString() {
		return defaultValue;
	}

	public HashSet<String> getDependencies() {
		return dependencies;
	}

	public List<ParamValue> getPossibleValues() {
		return possibleValues;
	}

	public double getMin() {
		return evaluate(min, Double.NEGATIVE_INFINITY);
	}

	public double getMax() {
		return evaluate(max, Double.POSITIVE_INFINITY);
	}

	public String getDefaultMinString() {
		return plain(getMin());
	}

	/**
	 * The upper limit in display units, for example "48" for 48000000 shown as "x/1000000".
	 */
	public String getMaxString() {
		return plain(getNoRoundDisplayMax());
	}

	public double getNoRoundDisplayMin() {
		return getMin() / getDisplayFactor();
	}

	public double getNoRoundDisplayMax() {
		return getMax() / getDisplayFactor();
	}

	public double getDisplayMin() {
		return Math.round(getNoRoundDisplayMin() * 1000) / 1000.0;
	}

	public double getDisplayMax() {
		return Math.round(getNoRoundDisplayMax() * 1000) / 1000.0;
	}

	/**
	 * The factor after the '/' of the display, 1 without a display.
	 */
	double getDisplayFactor() {
		return display == null ? 1 : Double.parseDouble(display.substring(display.indexOf('/') + 1));
	}

	private double evaluate(String limit, double none) {
		if (limit.isEmpty()) {
			return none;
		}
		int question = limit.indexOf('?');
		if (question < 0) {
			return Double.parseDouble(limit);
		}
		String[] test = limit.substring(0, question).split("=");
		String[] results = limit.substring(question + 1).split(":");
		boolean holds = rcc.getNumericValue(test[0].trim()) == Double.parseDouble(test[1].trim());
		return Double.parseDouble(results[holds ? 0 : 1].trim());
	}

	/**
	 * Writes a number without exponent or trailing zeros, "8000000" rather than "8.0E6".
	 */
	static String plain(double value) {
		if (Double.isInfinite(value) || Double.isNaN(value)) {
			return String.valueOf(value);
		}
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	@Override
	public String toString() {
		return name;
	}
}
