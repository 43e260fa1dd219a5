/*
 * Checks the zoom of the clock tree's zoom panel. One zoom-in click on the tool bar raises its
 * scale above 1 and enlarges its preferred size. Two zoom-out menu clicks take the scale below 1
 * and narrow the panel. Reset returns scale 1 and exactly the starting size.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Dimension;

import org.junit.Test;

/** Zoom in (tool bar), zoom out and reset zoom (menu). */
public class ZoomTest {

	@Test(timeout = 60000)
	public void zoomChangesScaleAndSizeAndResetReturnsToOne() {
		ClockConfigurationView view = open();
		ZoomPanel zoom = find(view.getClockTreView(), ZoomPanel.class);
		Dimension normal = zoom.getPreferredSize();
		// The scale is a double, so it is compared with a tolerance of 1e-9 rather than exactly.
		assertEquals(1, zoom.getScale(), 1e-9);
		edt(toolButton("Zooming In")::doClick);
		assertTrue(zoom.getScale() > 1);
		assertTrue(zoom.getPreferredSize().width > normal.width && zoom.getPreferredSize().height > normal.height);
		clickMenu("Zooming Out");
		clickMenu("Zooming Out");
		assertTrue(zoom.getScale() < 1);
		assertTrue(zoom.getPreferredSize().width < normal.width);
		clickMenu("Reset Zoom");
		assertEquals(1, zoom.getScale(), 1e-9);
		assertEquals(normal, zoom.getPreferredSize());
	}
}
