/*
 * Stand-in for the host application: its XML binding type of a clock tree button.
 */
package com.st.microxplorer.altova.db.MCU_Clock;

import org.w3c.dom.Element;

public class BButtonType extends ElementType {

	public BButtonType(Element node) {
		super(node);
	}
}
