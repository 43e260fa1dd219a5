/*
 * Stand-in for the host application: the RCC parameters of the MCU by name and mode with their
 * current values. Every value written is kept and read back; a parameter never written reads as
 * its default.
 */
package com.st.microxplorer.mcu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RCCService {

	/**
	 * Names of the outputs the user locked.
	 */
	public List<String> lockedElement = new ArrayList<String>();

	private final Map<String, RefParameter> parameters = new LinkedHashMap<String, RefParameter>();
	private final Map<String, String> values = new HashMap<String, String>();
	private boolean refreshing;
	private boolean init;
	private boolean rccState = true;

	/**
	 * Reads the Parameter entries of the MCU data base file.
	 */
	public RCCService(String definitionsFilePath) {
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(definitionsFilePath)).getElementsByTagName("Parameter");
			for (int i = 0; i < nodes.getLength(); i++) {
				RefParameter parameter = new RefParameter(this, (Element) nodes.item(i));
				parameters.put(parameter.getName(), parameter);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the RCC parameters of " + definitionsFilePath, e);
		}
	}

	public RefParameter getRefParameter(String name) {
		return name == null ? null : parameters.get(name);
	}

	public RefParameter getParameter(String name) {
		return getRefParameter(name);
	}

	public List<RefParameter> getAllRefParameters() {
		return new ArrayList<RefParameter>(parameters.values());
	}

	public List<RefParameter> getAllRequiredRefParameters() {
		return getAllRefParameters();
	}

	public List<String> getRefModes() {
		List<String> modes = new ArrayList<String>();
		for (RefParameter parameter : parameters.values()) {
			if (!modes.contains(parameter.getMode())) {
				modes.add(parameter.getMode());
			}
		}
		return modes;
	}

	public List<RefParameter> getRefParameters(String mode) {
		List<RefParameter> inMode = new ArrayList<RefParameter>();
		for (RefParameter parameter : parameters.values()) {
			if (parameter.getMode().equals(mode)) {
				inMode.add(parameter);
			}
		}
		return inMode;
	}

	public String getParameterValue(RefParameter parameter) {
		return parameter == null ? null : getParameterValue(parameter.getName(), null);
	}

	/**
	 * The mode is not needed to tell the parameters apart here.
	 */
	public String getParameterValue(String name, String mode) {
		if (values.containsKey(name)) {
			return values.get(name);
		}
		RefParameter parameter = getRefParameter(name);
		return parameter == null ? null : parameter.getDefaultValue();
	}

	/**
	 * A numeric value in plain form; any other value as it is.
	 */
	public String getFormatParameterValue(String value) {
		try {
			return RefParameter.plain(Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * The value divided by the display factor, "8" for 8000000 shown as "x/1000000".
	 */
	public String getParameterDisplayValue(RefParameter parameter) {
		String value = getParameterValue(parameter);
		if (value == null || parameter.getDisplay() == null) {
			return value;
		}
		return RefParameter.plain(Double.parseDouble(value) / parameter.getDisplayFactor());
	}

	public void setParameterValue(String name, String value) {
		values.put(name, value);
	}

	/**
	 * No other view listens to the values in this stand-in, so this stores the value as
	 * setParameterValue does.
	 */
	public void setParameterValueNoFire(String name, String value) {
		values.put(name, value);
	}

	/**
	 * Stores the display value times the display factor.
	 */
	public void setParameterDisplayValue(String name, String displayValue) {
		RefParameter parameter = getRefParameter(name);
		if (parameter != null) {
			values.put(name, RefParameter.plain(Double.parseDouble(displayValue) * parameter.getDisplayFactor()));
		}
	}

	/**
	 * Forgets the value written, so the parameter reads as its default again.
	 */
	public void removeParameterValue(RefParameter parameter) {
		values.remove(parameter.getName());
	}

	/**
	 * The number a value stands for: the comment of a list value, else the value itself.
	 */
	double getNumericValue(String name) {
		String value = getParameterValue(name, null);
		RefParameter parameter = getRefParameter(name);
		if (parameter != null) {
			for (RefParameter.ParamValue possibleValue : parameter.getPossibleValues()) {
				if (possibleValue.getValue().equals(value)) {
					return Double.parseDouble(possibleValue.getComment());
				}
			}
		}
		return Double.parseDouble(value);
	}

	public void refreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}


	public void setInit(boolean init) {
		this.init = init;
	}


	public void setRCCState(boolean rccState) {
		this.rccState = rccState;
	}


	/**
	 * The host derives its special parameters here; this stand-in has none.
	 */
	public void setSpecialparam() {
	}
}
