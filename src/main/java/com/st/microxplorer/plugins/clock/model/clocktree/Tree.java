package com.st.microxplorer.plugins.clock.model.clocktree;

import java.util.ArrayList;
import java.util.List;

/**
 * All the elements of a clock tree.
 */
public class Tree {

	private final List<Element> allElements;

	public Tree(List<Element> elements) {
		// The list is copied, so the caller's list can change without affecting the tree.
		allElements = new ArrayList<Element>(elements);
	}

	public List<Element> getAllElements() {
		return allElements;
	}

	/**
	 * Starts the sources, whose frequencies then flow down the links, then sets every other
	 * element from its input.
	 */
	public void initOutPutFrequencies() {
		// Two passes ensure every source has a frequency before any other element reads its input.
		// List order alone would not ensure this.
		for (Element element : allElements) {
			if (element instanceof Source) {
				element.initOutPutFrequency();
			}
		}
		for (Element element : allElements) {
			if (!(element instanceof Source)) {
				element.initOutPutFrequency();
			}
		}
	}
}
