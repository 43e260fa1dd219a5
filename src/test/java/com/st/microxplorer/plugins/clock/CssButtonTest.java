/*
 * Checks that the first button of the clock tree UI switches the RCC parameter EnbaleCSS between
 * "true" and "false" and relabels itself, each click run on the event thread through edt.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import javax.swing.JToggleButton;

import org.junit.Test;

/** The CSS button toggled on and off. */
public class CssButtonTest {

	@Test(timeout = 60000)
	public void toggleWritesEnbaleCss() {
		ClockConfigurationView view = open();
		// get(0) needs at least one button; OpenTabTest expects exactly one.
		JToggleButton css = view.getClockTreView().getClockTreeUI().getButtonsUI().get(0).getToggleButton();
		edt(css::doClick);
		assertEquals("true", rcc("EnbaleCSS"));
		assertEquals("CSS Enabled", css.getText());
		edt(css::doClick);
		assertEquals("false", rcc("EnbaleCSS"));
		assertEquals("Enable CSS", css.getText());
	}
}
