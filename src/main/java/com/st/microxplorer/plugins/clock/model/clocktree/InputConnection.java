package com.st.microxplorer.plugins.clock.model.clocktree;

/**
 * An input of an element: the signal it takes, the element that signal comes from once the tree
 * is linked, and the value its multiplexer parameter takes to select it.
 */
public class InputConnection {

	private final Signal signal;
	private final String refValue;
	/**
	 * Stays null until the tree is linked, so it is not final.
	 */
	private Element fromElement;

	public InputConnection(Signal signal, String refValue) {
		this.signal = signal;
		// A null value becomes empty, so callers can compare it with equals without a null check.
		this.refValue = refValue == null ? "" : refValue;
	}

	public Signal getSignal() {
		return signal;
	}

	public String getRefValue() {
		return refValue;
	}

	public Element getFromElement() {
		return fromElement;
	}

	public void setFromElement(Element fromElement) {
		this.fromElement = fromElement;
	}
}
