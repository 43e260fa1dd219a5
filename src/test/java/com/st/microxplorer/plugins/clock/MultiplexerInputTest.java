/*
 * Picks the system clock input first by a radio click and then by a host command. Each time it
 * checks the RCC source name and the resulting frequencies, and that the command also selects the
 * matching radio button.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugins.clock.gui.MultiplexerUI;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;

import org.junit.Test;

/** A multiplexer input chosen by radio click and by "clock set <mux> <index>". */
public class MultiplexerInputTest {

	@Test(timeout = 60000)
	public void radioClickAndCommandSelectTheInput() {
		ClockConfigurationView view = open();
		MultiplexerUI sysClk = ui(view, MultiplexerUI.class, "SysClkSource");
		// Radio index 1 is HSI at 16 MHz, which reaches HCLK unchanged through the default AHB
		// divider of 1.
		edt(radio(sysClk, 1)::doClick);
		assertEquals("RCC_SYSCLKSOURCE_HSI", rcc("SYSCLKSource"));
		assertEquals(16, mhz("SYSCLKFreq_VALUE"), 1e-9);
		assertEquals(16, mhz("HCLKFreq_Value"), 1e-9);

		assertTrue(STM32CubeMX.executeCommand("clock set SysClkSource 3"));
		Multiplexer model = sysClk.getMultiplexer();
		assertEquals("PLLCLK", model.getSelectedInput().getSignal().getId());
		assertEquals("RCC_SYSCLKSOURCE_PLLCLK", rcc("SYSCLKSource"));
		// Index 3 picks PLLCLK, which the default PLL settings make 80 MHz.
		assertEquals(80, mhz("SYSCLKFreq_VALUE"), 1e-9);
		assertEquals(80, mhz("HCLKFreq_Value"), 1e-9);
		assertTrue(radio(sysClk, 3).isSelected());
	}
}
