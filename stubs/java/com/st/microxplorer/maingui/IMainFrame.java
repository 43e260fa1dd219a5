/* Stand-in for the host application: access to the main window. */
package com.st.microxplorer.maingui;

import javax.swing.JFrame;

public interface IMainFrame {

	JFrame getRootFrame();

	MainPanel getMainPanel();
}
