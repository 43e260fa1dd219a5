/* Stand-in for the host application: the host tool bar area offered to plug-ins. */
package com.st.microxplorer.plugin;

import javax.swing.JToolBar;

public interface IPluginToolBar {

	void addCustomToolBar(JToolBar toolBar, int position);
}
