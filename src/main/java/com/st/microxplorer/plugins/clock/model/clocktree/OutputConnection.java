package com.st.microxplorer.plugins.clock.model.clocktree;

/**
 * An output of an element: the signal it drives.
 */
public class OutputConnection {

	/**
	 * Never replaced, so listeners on this signal stay attached.
	 */
	private final Signal signal;

	public OutputConnection(Signal signal) {
		this.signal = signal;
	}

	public Signal getSignal() {
		return signal;
	}
}
