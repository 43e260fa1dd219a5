/*
 * Makes three changes: the AHB divider, the system clock switched to HSE, and HSE typed as 12 MHz.
 * It then resets from the menu while a DialogAnswer confirms, and checks that the RCC parameters,
 * the widgets and the undo history return to their starting values.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.plugins.clock.gui.ArithmeticOperatorUI;
import com.st.microxplorer.plugins.clock.gui.MultiplexerUI;
import com.st.microxplorer.plugins.clock.gui.VariedSourceUI;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextField;

import org.junit.Test;

/** Reset (menu, confirmed) returns to the baseline. */
public class ResetTest {

	@Test(timeout = 60000)
	public void resetReturnsToBaseline() {
		ClockConfigurationView view = open();
		AtomicInteger steps = count("UpdateRccFrequencies");
		ArithmeticOperatorUI ahb = ui(view, ArithmeticOperatorUI.class, "AHBPrescaler");
		JTextField hse = ui(view, VariedSourceUI.class, "HSE").getCurrentFrequency();
		edt(() -> ahb.chooser.setSelectedItem("/ 2"));
		edt(radio(ui(view, MultiplexerUI.class, "SysClkSource"), 2)::doClick);
		edt(() -> {
			hse.setText("12");
			hse.postActionEvent();
		});
		// HSE at 12 MHz divided by 2 gives 6 MHz.
		assertEquals(6, mhz("HCLKFreq_Value"), 1e-9);
		// Undo steps are recorded in the background, so this waits for one UpdateRccFrequencies
		// event per change before resetting.
		waitUntil("three steps recorded", () -> steps.get() == 3);

		DialogAnswer ok = new DialogAnswer("OK");
		clickMenu("Reset");
		ok.finish();
		// Exactly one confirmation dialog appeared and was answered.
		assertEquals(1, ok.answered);
		assertEquals("RCC_SYSCLKSOURCE_MSI", rcc("SYSCLKSource"));
		assertEquals("RCC_SYSCLK_DIV1", rcc("AHBCLKDivider"));
		assertEquals(8, mhz("HSE_VALUE"), 1e-9);
		assertEquals("8", hse.getText());
		assertEquals(4, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("/ 1", ahb.chooser.getSelectedItem());
		// Undo is disabled afterwards, so the reset also clears the history.
		assertFalse(menuItem("Undo").isEnabled());
	}
}
