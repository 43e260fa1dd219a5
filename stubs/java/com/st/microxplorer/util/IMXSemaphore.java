/* Stand-in for the host application: a named value that a LogicalParser condition can test. */
package com.st.microxplorer.util;

public interface IMXSemaphore {

	String getName();

	double getValue();
}
