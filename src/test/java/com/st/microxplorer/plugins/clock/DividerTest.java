/*
 * Sets the AHB prescaler two ways and reads the results back from the RCC service: first a combo
 * selection on the event thread, then a host command, which must also update the combo and refuse
 * an unlisted divider without changing any frequency.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugins.clock.gui.ArithmeticOperatorUI;

import org.junit.Test;

/** A divider chosen in its combo and by "clock set <parameter> <value>". */
public class DividerTest {

	@Test(timeout = 60000)
	public void comboAndCommandSetTheAhbDivider() {
		ClockConfigurationView view = open();
		ArithmeticOperatorUI ahb = ui(view, ArithmeticOperatorUI.class, "AHBPrescaler");
		edt(() -> ahb.chooser.setSelectedItem("/ 2"));
		assertEquals("RCC_SYSCLK_DIV2", rcc("AHBCLKDivider"));
		// The default HCLK is 4 MHz, so dividing by 2 gives 2 MHz on HCLK and on APB1.
		assertEquals(2, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals(2, mhz("APB1Freq_Value"), 1e-9);

		assertTrue(STM32CubeMX.executeCommand("clock set AHBCLKDivider 4"));
		assertEquals("RCC_SYSCLK_DIV4", rcc("AHBCLKDivider"));
		assertEquals(1, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("/ 4", ahb.chooser.getSelectedItem());
		// A divider of 3 is refused, so executeCommand returns false and HCLK stays at 1 MHz.
		assertFalse(STM32CubeMX.executeCommand("clock set AHBCLKDivider 3"));
		assertEquals(1, mhz("HCLKFreq_Value"), 1e-9);
	}
}
