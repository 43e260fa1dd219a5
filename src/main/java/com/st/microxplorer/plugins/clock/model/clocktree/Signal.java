/*
 * Holds one link's frequency under its id. Setting it writes the value as text into the named RCC
 * parameter of the current MCU, when a name is given, and then tells the registered listeners,
 * such as the multiplexers and outputs fed by this link.
 */
package com.st.microxplorer.plugins.clock.model.clocktree;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The frequency carried on a link from one element to the next; a change is written to its RCC
 * parameter and told to the elements listening.
 */
public class Signal {

	private final String id;
	private final String refParameterName;
	private double signalFrequency;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public Signal(String id, String refParameterName) {
		this.id = id;
		// A null name becomes empty, so the isEmpty test in setSignalFrequency needs no null
		// check.
		this.refParameterName = refParameterName == null ? "" : refParameterName;
	}

	public String getId() {
		return id;
	}

	public String getRefParameterName() {
		return refParameterName;
	}

	public double getSignalFrequency() {
		return signalFrequency;
	}

	public void setSignalFrequency(double newFrequency) {
		double old = signalFrequency;
		signalFrequency = newFrequency;
		// The parameter is written before the event, so listeners reading it see the new value; an
		// unchanged frequency still rewrites it, but PropertyChangeSupport sends no event when old
		// and new are equal.
		if (!refParameterName.isEmpty()) {
			Mcu.getMcu().getRCCService().setParameterValue(refParameterName, Double.toString(newFrequency));
		}
		changeSupport.firePropertyChange("Signal", old, newFrequency);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
