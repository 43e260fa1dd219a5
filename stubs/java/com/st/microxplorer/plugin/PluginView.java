/* Stand-in for the host application: base class of a plug-in view shown as a tab of the host. */
package com.st.microxplorer.plugin;

import com.lowagie.text.Document;
import com.st.microxplorer.maingui.MainPanel;

import java.awt.Component;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.JTabbedPane;

public abstract class PluginView {

	/** The host panel holding this view's tab; set by the host when the view is added. */
	public MainPanel parentPanel;

	private boolean pluginError;

	public abstract Component getUI();

	public abstract void addToToolBar(IPluginToolBar toolBar);

	public abstract void addToMenuBar(IPluginMenuBar menuBar);

	public abstract void addToOutputTab(JTabbedPane outputTab);

	public abstract String getName();

	public abstract boolean isVisible();

	public abstract void resize();

	/** Adds this view's chapter to the report; returns the last chapter number used. */
	public abstract int generatePdfReport(Document document, int chapterNb);

	public abstract boolean generateTextReport(PrintWriter out);

	public abstract List<String> generateCode(String pathFile);

	public abstract void skipToError(String error);

	/** Called when the view's tab becomes the selected one. */
	public abstract void activatePlugin();

	/** Called when another tab is selected. */
	public abstract void deactivatePlugin();

	public abstract Object getSpecificTask(int taskType, Object param);

	/** Records the error flag and marks this view's tab accordingly. */
	public void setPluginError(boolean error) {
		pluginError = error;
		if (parentPanel != null) {
			parentPanel.setTabError(this, error);
		}
	}

	public boolean isPluginError() {
		return pluginError;
	}
}
