/* Stand-in for the host application: the host menu bar offered to plug-ins. */
package com.st.microxplorer.plugin;

import javax.swing.JMenu;

public interface IPluginMenuBar {

	void addCustomMenu(JMenu menu, int position);
}
