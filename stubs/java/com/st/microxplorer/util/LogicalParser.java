/* Stand-in for the host application: evaluates conditions such as "LQFP64 | (A & !B)". */
package com.st.microxplorer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A name is true when a semaphore of that name was added and its value is not 0. Operators, by
 * increasing priority: '|' (or), '&' (and), '!' (not); parentheses group. Malformed input throws
 * an IllegalArgumentException.
 */
public class LogicalParser {

	private static final String SPECIAL = "&|!()";

	private final Map<String, IMXSemaphore> semaphores = new HashMap<>();
	private String text;
	private int pos;

	public synchronized void addSemaphore(String name, IMXSemaphore semaphore) {
		semaphores.put(name, semaphore);
	}

	public synchronized boolean checkCondition(String condition) {
		if (condition == null) {
			throw new IllegalArgumentException("No condition");
		}
		text = condition;
		pos = 0;
		boolean value = parseOr();
		if (peek() != 0) {
			throw error("Unexpected '" + peek() + "'");
		}
		return value;
	}

	private boolean parseOr() {
		boolean value = parseAnd();
		while (peek() == '|') {
			pos++;
			value |= parseAnd(); // |= always evaluates its right side, so it is fully checked
		}
		return value;
	}

	private boolean parseAnd() {
		boolean value = parseNot();
		while (peek() == '&') {
			pos++;
			value &= parseNot();
		}
		return value;
	}

	private boolean parseNot() {
		if (peek() == '!') {
			pos++;
			return !parseNot();
		}
		if (peek() == '(') {
			pos++;
			boolean value = parseOr();
			if (peek() != ')') {
				throw error("Missing ')'");
			}
			pos++;
			return value;
		}
		int start = pos;
		while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
				&& SPECIAL.indexOf(text.charAt(pos)) < 0) {
			pos++;
		}
		if (start == pos) {
			throw error("Name expected");
		}
		IMXSemaphore semaphore = semaphores.get(text.substring(start, pos));
		return semaphore != null && semaphore.getValue() != 0;
	}

	/** Skips spaces and returns the next character, or 0 at the end of the text. */
	private char peek() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at " + pos + " in condition: " + text);
	}
}
