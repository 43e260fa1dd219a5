/* Stand-in for the host application: called when a registered command is typed. */
package com.st.microxplorer.util;

public interface CommandLineListener {

	/** Receives the arguments that follow the command words; returns the command's result. */
	boolean onCommandEntered(String[] args);
}
