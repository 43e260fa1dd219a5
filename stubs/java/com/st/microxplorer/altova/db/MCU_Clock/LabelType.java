/*
 * Stand-in for the host application: its XML binding type of a clock tree label.
 */
package com.st.microxplorer.altova.db.MCU_Clock;

import org.w3c.dom.Element;

public class LabelType extends ElementType {

	public LabelType(Element node) {
		super(node);
	}
}
