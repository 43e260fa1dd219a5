/*
 * Switches the system clock to input 2, which the expected frequencies show is HSE, and then types
 * HSE values. The value must flow on to SYSCLK and HCLK, and a value out of range is still applied
 * but marked as an error.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.plugins.clock.gui.MultiplexerUI;
import com.st.microxplorer.plugins.clock.gui.VariedSourceUI;
import com.st.microxplorer.plugins.clock.model.ClockTree;

import java.awt.Color;

import javax.swing.JTextField;

import org.junit.Test;

/** The HSE frequency typed in its field; out of 4-48 MHz it is flagged. */
public class HseSourceTest {

	@Test(timeout = 60000)
	public void typedHseDrivesTreeAndOutOfRangeIsFlagged() {
		ClockConfigurationView view = open();
		ClockTree tree = tree(view);
		edt(radio(ui(view, MultiplexerUI.class, "SysClkSource"), 2)::doClick);
		JTextField field = ui(view, VariedSourceUI.class, "HSE").getCurrentFrequency();
		edt(() -> {
			// postActionEvent fires the field's action listeners as Enter would, and it runs on
			// the event thread.
			field.setText("25");
			field.postActionEvent();
		});
		assertEquals(25, mhz("HSE_VALUE"), 1e-9);
		assertEquals(25, mhz("SYSCLKFreq_VALUE"), 1e-9);
		assertEquals(25, mhz("HCLKFreq_Value"), 1e-9);
		assertFalse(tree.getErronousElement().contains(element(tree, "HSE")));
		edt(() -> {
			field.setText("50");
			field.postActionEvent();
		});
		// 50 MHz is above the range yet still reaches HCLK; only the error list and the red
		// background flag it.
		assertEquals(50, mhz("HCLKFreq_Value"), 1e-9);
		assertTrue(tree.getErronousElement().contains(element(tree, "HSE")));
		assertEquals(Color.RED, field.getBackground());
	}
}
