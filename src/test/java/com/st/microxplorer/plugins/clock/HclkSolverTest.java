package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;
import com.st.microxplorer.plugins.clock.model.clocktree.ActiveOutput;
import com.st.microxplorer.plugins.clock.model.clocktree.InputConnection;
import com.st.microxplorer.plugins.clock.model.clocktree.Signal;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** HCLK typed in its field and by "clock set hclk": the solver sets the path. */
public class HclkSolverTest {

	@Test(timeout = 60000)
	public void typedAndCommandedHclkAreReachedOrRefused() {
		ClockConfigurationView view = openWithHost();
		ActiveOutputUI hclk = ui(view, ActiveOutputUI.class, "AHBOutput");
		boolean[] offEventThread = new boolean[1];
		// Records whether any property change on HCLK arrives off the event thread.
		hclk.activeOutput.addPropertyChangeListener(e -> offEventThread[0] |= !SwingUtilities.isEventDispatchThread());
		// Not reachable from MSI alone: the user agrees to other sources.
		DialogAnswer ok = new DialogAnswer("OK");
		pressEnter(hclk.getOutputFreqDisplay(), "80");
		ok.finish();
		assertEquals(80, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("RCC_SYSCLKSOURCE_PLLCLK", rcc("SYSCLKSource"));
		assertEquals("80", hclk.getOutputFreqDisplay().getText());
		assertFalse("the typed search changes the tree on the event thread", offEventThread[0]);

		// Another active output does not take the command over.
		edt(() -> new ActiveOutputUI(new ActiveOutput("APB1Output", 0, 0,
				new InputConnection(new Signal("PCLK1", null), null), "APB1Freq_Value", null)));
		assertTrue(STM32CubeMX.executeCommand("clock set hclk 48"));
		assertEquals(48, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("48", hclk.getOutputFreqDisplay().getText());

		// 100 MHz is refused, and both the parameter and the field keep 48.
		assertFalse(STM32CubeMX.executeCommand("clock set hclk 100"));
		assertEquals(48, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("48", hclk.getOutputFreqDisplay().getText());

		// No exact setting gives 79.99 MHz: the command asks nothing and leaves HCLK as it was.
		DialogAnswer cancel = new DialogAnswer("Cancel");
		boolean reached = STM32CubeMX.executeCommand("clock set hclk 79.99");
		cancel.finish();
		assertFalse(reached);
		assertEquals(0, cancel.answered);
		assertEquals(48, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("48", hclk.getOutputFreqDisplay().getText());

		// The system clock takes a disabled HSE: the solver looks past the selected path.
		assertTrue(STM32CubeMX.executeCommand("clock set SysClkSource 2"));
		assertTrue(STM32CubeMX.executeCommand("set HSEState RCC_HSE_OFF"));
		assertTrue(STM32CubeMX.executeCommand("clock set hclk 16"));
		assertEquals(16, mhz("HCLKFreq_Value"), 1e-9);
		assertNotEquals("RCC_SYSCLKSOURCE_HSE", rcc("SYSCLKSource"));
	}
}
