/* Stand-in for the host application: the main panel with a tab per plug-in view and an output tab. */
package com.st.microxplorer.maingui;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MainPanel extends JPanel {

	private static final String OUTPUT_TITLE = "Output";

	private final JTabbedPane viewTabs = new JTabbedPane();
	private final JTabbedPane outputTabs = new JTabbedPane();
	private final JScrollPane output = new JScrollPane(new JTextArea(8, 80));
	/** Tab component to the plain tab title, which is also the name of its view. */
	private final Map<Component, String> titles = new HashMap<>();
	private Component selected;
	private boolean modified;

	public MainPanel() {
		super(new BorderLayout());
		((JTextArea) output.getViewport().getView()).setEditable(false);
		outputTabs.addTab(OUTPUT_TITLE, output);
		add(viewTabs, BorderLayout.CENTER);
		add(outputTabs, BorderLayout.SOUTH);
		// Leaving a tab deactivates its view, selecting a tab activates its view.
		viewTabs.addChangeListener(e -> {
			Component previous = selected;
			selected = viewTabs.getSelectedComponent();
			if (previous == selected) {
				return;
			}
			PluginView left = viewOf(previous);
			PluginView shown = viewOf(selected);
			if (left != null) {
				left.deactivatePlugin();
			}
			if (shown != null) {
				shown.activatePlugin();
			}
		});
	}

	public boolean isOutputTabVisible() {
		return outputTabs.indexOfComponent(output) >= 0;
	}

	/** Adds or removes the output tab; the output area is hidden while it has no tab. */
	public void showOutputTab(boolean show) {
		if (show && !isOutputTabVisible()) {
			outputTabs.insertTab(OUTPUT_TITLE, null, output, null, 0);
		} else if (!show && isOutputTabVisible()) {
			outputTabs.remove(output);
		}
		outputTabs.setVisible(outputTabs.getTabCount() > 0);
		revalidate();
		repaint();
	}

	public void resetModified() {
		modified = false;
	}

	/** Adds a plug-in view's component as a tab and selects it. */
	public void addPluginTab(String title, Component ui) {
		titles.put(ui, title);
		viewTabs.addTab(title, ui);
		viewTabs.setSelectedComponent(ui);
	}

	/** Marks the view's tab (red, with a leading "! ") or clears the mark. */
	public void setTabError(final PluginView view, final boolean error) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setTabError(view, error));
			return;
		}
		for (int i = 0; i < viewTabs.getTabCount(); i++) {
			String title = titles.get(viewTabs.getComponentAt(i));
			if (title != null && title.equals(view.getName())) {
				viewTabs.setTitleAt(i, error ? "! " + title : title);
				viewTabs.setForegroundAt(i, error ? Color.RED : null);
			}
		}
	}

	private PluginView viewOf(Component tab) {
		String title = titles.get(tab);
		for (PluginView view : PluginManage.getPluginViews()) {
			if (view.getName().equals(title)) {
				return view;
			}
		}
		return null;
	}
}
