/*
 * Opens the tab and checks its starting state: the model and the GUI hold the same 19 elements,
 * there is one label widget per label and a single button, and the default frequencies are 4 MHz
 * with no errors. It also checks that the tree picture is drawn and that the plug-in's menu and
 * tool bar show in the host frame.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;
import com.st.microxplorer.plugins.clock.gui.ClockTreeUI;
import com.st.microxplorer.plugins.clock.model.ClockTree;

import java.awt.image.RenderedImage;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.junit.Test;

/** The tab opens on the tree built from the defaults, with its tool bar and menu. */
public class OpenTabTest {

	@Test(timeout = 60000)
	public void opensTreeWithDefaultFrequenciesToolBarAndMenu() {
		ClockConfigurationView view = open();
		ClockTreeUI ui = view.getClockTreView().getClockTreeUI();
		ClockTree tree = ui.getClockTree();
		assertEquals(19, tree.getTree().getAllElements().size());
		assertEquals(19, ui.getAllGuiElements().size());
		assertEquals(tree.getLabels().size(), ui.getLabelsUI().size());
		assertTrue(ui.getLabelsUI().size() > 10);
		assertEquals(1, ui.getButtonsUI().size());
		assertEquals(4, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals(4, mhz("APB1Freq_Value"), 1e-9);
		assertEquals("4", ui(view, ActiveOutputUI.class, "AHBOutput").getOutputFreqDisplay().getText());
		assertTrue(tree.getErronousElement().isEmpty());
		assertFalse(view.isPluginError());
		RenderedImage picture = view.getClockTreView().getClockTreeImage();
		assertTrue("drawn on the background", picture.getWidth() > 1000 && picture.getHeight() > 400);
		// The Undo item's parent is a popup whose invoker is the menu that owns it, and that menu
		// must be the plug-in's "Clock Configuration" menu.
		JMenu menu = (JMenu) ((JPopupMenu) menuItem("Undo").getParent()).getInvoker();
		assertEquals("Clock Configuration", menu.getText());
		assertTrue(menu.isVisible());
		// The button's parent is its tool bar group, and that group must be visible once the tab
		// is open.
		assertTrue(toolButton("Reset Clock Configuration").getParent().isVisible());
	}
}
