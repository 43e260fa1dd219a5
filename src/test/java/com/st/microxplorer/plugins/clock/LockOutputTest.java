/*
 * Locks and unlocks HCLK through ActiveOutputUI on the event thread. It checks that the lock shows
 * in four places: the RCC service's locked list, the static listLockElement map, the model's
 * islocked flag and whether the field can be edited.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;

import org.junit.Test;

/** HCLK locked and unlocked, as its popup menu items do. */
public class LockOutputTest {

	@Test(timeout = 60000)
	public void lockHoldsAndUnlockReleasesHclk() {
		ClockConfigurationView view = open();
		ActiveOutputUI hclk = ui(view, ActiveOutputUI.class, "AHBOutput");
		edt(() -> hclk.lock(false));
		assertTrue(Mcu.getMcu().getRCCService().lockedElement.contains("AHBOutput"));
		// The map keeps the frequency HCLK had when it was locked, which is the default 4 MHz.
		assertEquals(4e6, ActiveOutputUI.listLockElement.get(hclk), 1e-3);
		assertTrue(hclk.activeOutput.islocked);
		assertFalse(hclk.getOutputFreqDisplay().isEditable());
		edt(() -> hclk.unlock(false));
		assertFalse(Mcu.getMcu().getRCCService().lockedElement.contains("AHBOutput"));
		assertFalse(ActiveOutputUI.listLockElement.containsKey(hclk));
		assertFalse(hclk.activeOutput.islocked);
		assertTrue(hclk.getOutputFreqDisplay().isEditable());
	}
}
