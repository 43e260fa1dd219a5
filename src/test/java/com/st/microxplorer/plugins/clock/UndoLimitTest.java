/*
 * Builds its own UndoRedoManager with a limit of 15 on the open view. It checks that older steps
 * are dropped beyond the limit and that adding a new step clears the redo history.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.utils.UndoRedoManager;

import org.junit.Test;

/** UndoRedoManager with the view's limit of 15 steps. */
public class UndoLimitTest {

	@Test(timeout = 60000)
	public void keepsFifteenStepsAndDropsRedoAfterANewStep() {
		ClockTreeView treeView = open().getClockTreView();
		UndoRedoManager manager = new UndoRedoManager();
		manager.setUndoLimit(15);
		// startSession runs on the event thread and gives the starting state; undo is not
		// available until a step is added.
		edt(() -> manager.startSession(treeView));
		assertFalse(manager.isUndoAvailable());
		// Records twenty steps, with HSE from 9 to 28 MHz, each one set in the RCC service and
		// then added.
		for (int hse = 9; hse <= 28; hse++) {
			Mcu.getMcu().getRCCService().setParameterDisplayValue("HSE_VALUE", String.valueOf(hse));
			edt(() -> manager.add(treeView));
		}
		int undos = 0;
		while (manager.isUndoAvailable()) {
			edt(() -> manager.undo(treeView));
			undos++;
		}
		// Only 15 undos are possible, so the five oldest steps were dropped.
		assertEquals(15, undos);
		// Undoing 15 steps back from 28 MHz lands on 13 MHz.
		assertEquals("oldest kept step", 13, mhz("HSE_VALUE"), 1e-9);
		edt(() -> manager.redo(treeView));
		edt(() -> manager.redo(treeView));
		// Two redos from 13 MHz reach 15 MHz, and more redo steps remain.
		assertEquals(15, mhz("HSE_VALUE"), 1e-9);
		assertTrue(manager.isRedoAvailable());
		Mcu.getMcu().getRCCService().setParameterDisplayValue("HSE_VALUE", "40");
		edt(() -> manager.add(treeView));
		// Adding a step at 40 MHz clears redo, and one undo then returns to 15 MHz.
		assertFalse(manager.isRedoAvailable());
		edt(() -> manager.undo(treeView));
		assertEquals(15, mhz("HSE_VALUE"), 1e-9);
	}
}
