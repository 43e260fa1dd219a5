package com.st.microxplorer.plugins.clock.model.clocktree;

import java.util.ArrayList;
import java.util.List;

/**
 * A source whose frequency is the value of its RCC parameter (HSI).
 */
public class FixedSource extends Source {

	public FixedSource(String name, double posX, double posY, List<OutputConnection> outputConns,
			String refParamName, List refEnableParamList) {
		super(name, posX, posY, refParamName, refEnableParamList);
		// The list is copied, so later changes to the caller's list do not reach this source.
		outputs = new ArrayList<OutputConnection>(outputConns);
	}
}
