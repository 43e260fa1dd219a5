/*
 * Turns HSE off and on with the host's set command and checks that the HSE tree element and its
 * frequency field both follow the RCC mode.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugins.clock.gui.VariedSourceUI;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;

import javax.swing.JTextField;

import org.junit.Test;

/** A host RCC mode change ("set HSEState ...") disables and enables HSE. */
public class ModeChangeTest {

	@Test(timeout = 60000)
	public void hseStateFollowsTheHost() {
		ClockConfigurationView view = openWithHost();
		Element hse = element(tree(view), "HSE");
		JTextField field = ui(view, VariedSourceUI.class, "HSE").getCurrentFrequency();
		assertTrue(STM32CubeMX.executeCommand("set HSEState RCC_HSE_OFF"));
		// flush runs the event-thread work the mode change queued, so the enabled states are read
		// only after they are applied.
		flush();
		assertFalse(hse.isEnabledElement());
		assertFalse(field.isEnabled());
		assertTrue(STM32CubeMX.executeCommand("set HSEState RCC_HSE_ON"));
		flush();
		assertTrue(hse.isEnabledElement());
		assertTrue(field.isEnabled());
	}
}
