package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;

import org.junit.Test;

/** Job 8: HCLK typed in its field and by "clock set hclk": the solver sets the path. */
public class HclkSolverTest {

	@Test(timeout = 60000)
	public void typedAndCommandedHclkAreReachedOrRefused() {
		ClockConfigurationView view = open();
		ActiveOutputUI hclk = ui(view, ActiveOutputUI.class, "AHBOutput");
		// Not reachable from MSI alone: the user agrees to other sources.
		DialogAnswer ok = new DialogAnswer("OK");
		pressEnter(hclk.getActiveOutput(), "80");
		ok.finish();
		assertEquals(80, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("RCC_SYSCLKSOURCE_PLLCLK", rcc("SYSCLKSource"));
		assertEquals("80", hclk.getActiveOutput().getText());

		assertTrue(STM32CubeMX.executeCommand("clock set hclk 48"));
		assertEquals(48, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("48", hclk.getActiveOutput().getText());

		assertFalse(STM32CubeMX.executeCommand("clock set hclk 100"));
		assertEquals(48, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("48", hclk.getActiveOutput().getText());

		// No exact setting gives 79.99 MHz: the user declines the nearest one offered.
		DialogAnswer cancel = new DialogAnswer("Cancel");
		boolean reached = STM32CubeMX.executeCommand("clock set hclk 79.99");
		cancel.finish();
		assertFalse(reached);
		assertEquals(48, mhz("HCLKFreq_Value"), 1e-9);
	}
}
