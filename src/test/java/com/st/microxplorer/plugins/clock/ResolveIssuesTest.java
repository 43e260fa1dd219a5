/*
 * Pushes the PLL output out of limits with the PLLN multiplier and checks that the error shows in
 * the model, the widget, the view's error flag and the menu. It then runs Resolve Clock Issues,
 * which must clear all of it without a no-solution dialog and change the tree only on the event
 * thread.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.plugins.clock.gui.ArithmeticOperatorUI;
import com.st.microxplorer.plugins.clock.model.ClockTree;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** An out-of-limits element highlighted, the error flag, Resolve Clock Issues. */
public class ResolveIssuesTest {

	@Test(timeout = 60000)
	public void errorIsFlaggedAndResolveClearsIt() {
		ClockConfigurationView view = open();
		ClockTree tree = tree(view);
		Element pllr = element(tree, "PLLR");
		assertFalse(menuItem("Resolve Clock Issues").isEnabled());
		// HSE 8 MHz x40 / 2 = 160 MHz, above PLLCLK's 80 MHz
		ArithmeticOperatorUI plln = ui(view, ArithmeticOperatorUI.class, "PLLN");
		edt(() -> plln.chooser.setSelectedItem("X 40"));
		// flush lets the error highlighting queued on the event thread finish before the checks.
		flush();
		assertEquals(160e6, pllr.getOutputFrequency(), 1);
		assertTrue(tree.getErronousElement().contains(pllr));
		assertEquals(Color.RED, ui(view, ArithmeticOperatorUI.class, "PLLR").chooser.getBackground());
		assertTrue(view.isPluginError());
		assertTrue(menuItem("Resolve Clock Issues").isEnabled());

		boolean[] offEventThread = new boolean[1];
		// The flag is set if any property change on PLLR arrives off the event thread while the
		// issues are resolved.
		pllr.addPropertyChangeListener(e -> offEventThread[0] |= !SwingUtilities.isEventDispatchThread());
		// The OK-clicker is there to catch a failure message, so zero answers means no such dialog
		// appeared.
		DialogAnswer noSolution = new DialogAnswer("OK");
		clickMenu("Resolve Clock Issues");
		flush();
		noSolution.finish();
		assertEquals("no 'cannot find a solution' message", 0, noSolution.answered);
		assertTrue(tree.getErronousElement().isEmpty());
		// After resolving, the PLLR output fits within the 80 MHz limit.
		assertTrue(pllr.getOutputFrequency() <= 80e6);
		assertFalse("the solver changes the tree on the event thread", offEventThread[0]);
		assertFalse(view.isPluginError());
		assertFalse(menuItem("Resolve Clock Issues").isEnabled());
	}
}
