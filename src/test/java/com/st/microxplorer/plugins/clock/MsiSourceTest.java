/*
 * Picks MSI 16000 kHz in its combo. The RCC parameter must hold the value in Hz, the source must
 * output 16 MHz, and HCLK and APB2 must follow, because MSI is the default system clock source.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.plugins.clock.gui.DistinctValsSourceUI;

import org.junit.Test;

/** An MSI value chosen in its combo (kHz). */
public class MsiSourceTest {

	@Test(timeout = 60000)
	public void chosenMsiValueDrivesHclk() {
		ClockConfigurationView view = open();
		DistinctValsSourceUI msi = ui(view, DistinctValsSourceUI.class, "MSIRC");
		edt(() -> msi.getSrcFreqDisplay().setSelectedItem("16000"));
		assertEquals("16000000", rcc("MSIClockRange"));
		assertEquals(16e6, msi.getDistinctValsSource().getOutputFrequency(), 1e-3);
		assertEquals(16, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals(16, mhz("APB2Freq_Value"), 1e-9);
	}
}
