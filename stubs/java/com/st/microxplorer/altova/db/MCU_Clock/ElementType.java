/*
 * Stand-in for the host application: its XML binding type of a clock tree entry, a thin view of
 * one parsed XML element.
 */
package com.st.microxplorer.altova.db.MCU_Clock;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementType {

	private final Element node;

	public ElementType(Element node) {
		this.node = node;
	}

	/**
	 * The attribute's value, "" when absent.
	 */
	public String getAttribute(String name) {
		return node.getAttribute(name);
	}

	/**
	 * The direct children with that tag, in document order.
	 */
	public List<ElementType> getChildren(String tag) {
		List<ElementType> children = new ArrayList<ElementType>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && child.getNodeName().equals(tag)) {
				children.add(new ElementType((Element) child));
			}
		}
		return children;
	}
}
