/* Stand-in for the host application: marker for classes that react to GUI change events. */
package com.st.microxplorer.util;

public interface GuiChangeEvents {
}
