/* Stand-in for the host application: marker interface of the views that follow MCU change events. */
package com.st.microxplorer.mcu;

public interface McuChangeEvents {
}
