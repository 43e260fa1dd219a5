/* Stand-in for the host application: adds plug-in views to the main window. */
package com.st.microxplorer.plugin;

import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


public final class PluginManage {

	private static final List<PluginView> VIEWS = new CopyOnWriteArrayList<>();

	private PluginManage() {
	}

	/** Adds the view as a tab of the main window, loads the MCU configuration into it and activates it. */
	public static void addDebugPluginView(final PluginView view) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				MainPanel mainPanel = STM32CubeMX.getIMainFrame().getMainPanel();
				view.addToToolBar(STM32CubeMX.getPluginToolBar());
				view.addToMenuBar(STM32CubeMX.getPluginMenuBar());
				view.parentPanel = mainPanel;
				// Adding the tab selects it. The view is registered only at the end, so the
				// panel's tab listener does not activate it before the configuration is loaded.
				mainPanel.addPluginTab(view.getName(), view.getUI());
				mainPanel.setTabError(view, view.isPluginError());
				Mcu mcu = Mcu.getMcu();
				mcu.getExternalBoundSupport().firePropertyChange("changeConfig", null, mcu.getName());
				view.activatePlugin();
				VIEWS.add(view);
			}
		};
		STM32CubeMX.onEventThread(task);
	}

	/** The views added so far, in order. */
	public static List<PluginView> getPluginViews() {
		return Collections.unmodifiableList(VIEWS);
	}
}
