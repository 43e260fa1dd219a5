/*
 * Writes a two-line key=value RCC file to a temporary file and imports it through the host command
 * that openWithHost registers. It then checks the derived APB1 frequencies and the HCLK display.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** "import <file>" of an RCC configuration. */
public class ImportTest {

	@Test(timeout = 60000)
	public void importReachesHclkAndApb1Prescaler() throws Exception {
		ClockConfigurationView view = openWithHost();
		File config = File.createTempFile("rcc", ".txt");
		config.deleteOnExit();
		Files.write(config.toPath(), "HCLKFreq_Value=48000000\nAPB1CLKDivider=RCC_HCLK_DIV2\n".getBytes("UTF-8"));
		assertTrue(STM32CubeMX.executeCommand("import " + config.getPath()));
		// flush runs the event-thread work queued so far before the values and the field text are
		// read.
		flush();
		assertEquals(48, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("RCC_HCLK_DIV2", rcc("APB1CLKDivider"));
		// HCLK at 48 MHz divided by 2 gives 24 MHz on APB1, and with this divider the APB1 timer
		// clock reads twice that, 48 MHz.
		assertEquals(24, mhz("APB1Freq_Value"), 1e-9);
		assertEquals(48, mhz("APB1TimFreq_Value"), 1e-9);
		assertEquals("48", ui(view, ActiveOutputUI.class, "AHBOutput").getOutputFreqDisplay().getText());
	}
}
