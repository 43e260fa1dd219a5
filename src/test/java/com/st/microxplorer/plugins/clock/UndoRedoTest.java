/*
 * Makes two changes, waiting until each one is recorded, then undoes both and redoes both from the
 * menu. At each step it checks the frequencies, the source and the divider combo, and at the ends
 * of the history Undo and Redo must be disabled.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.plugins.clock.gui.ArithmeticOperatorUI;
import com.st.microxplorer.plugins.clock.gui.MultiplexerUI;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Undo and redo (menu) through two changes. */
public class UndoRedoTest {

	@Test(timeout = 60000)
	public void undoAndRedoStepThroughTwoChanges() {
		ClockConfigurationView view = open();
		AtomicInteger steps = count("UpdateRccFrequencies");
		ArithmeticOperatorUI ahb = ui(view, ArithmeticOperatorUI.class, "AHBPrescaler");
		edt(() -> ahb.chooser.setSelectedItem("/ 2"));
		// Waits until the first step is recorded before the second change starts.
		waitForUndo();
		edt(radio(ui(view, MultiplexerUI.class, "SysClkSource"), 1)::doClick);
		waitUntil("second step recorded", () -> steps.get() == 2);
		// HSI at 16 MHz divided by 2 gives 8 MHz.
		assertEquals(8, mhz("HCLKFreq_Value"), 1e-9);

		clickMenu("Undo");
		assertEquals("RCC_SYSCLKSOURCE_MSI", rcc("SYSCLKSource"));
		// The first undo restores MSI; the /2 divider is still set, so HCLK is 2 MHz.
		assertEquals(2, mhz("HCLKFreq_Value"), 1e-9);
		clickMenu("Undo");
		assertEquals(4, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("/ 1", ahb.chooser.getSelectedItem());
		assertFalse(menuItem("Undo").isEnabled());

		clickMenu("Redo");
		assertEquals(2, mhz("HCLKFreq_Value"), 1e-9);
		clickMenu("Redo");
		assertEquals("RCC_SYSCLKSOURCE_HSI", rcc("SYSCLKSource"));
		assertEquals(8, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("/ 2", ahb.chooser.getSelectedItem());
		assertFalse(menuItem("Redo").isEnabled());
	}
}
