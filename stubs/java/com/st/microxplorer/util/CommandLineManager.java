/* Stand-in for the host application: registry and dispatcher of typed commands. */
package com.st.microxplorer.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CommandLineManager {

	private static final Map<String, Command> COMMANDS = new LinkedHashMap<>();

	private CommandLineManager() {
	}

	/** Registers a command of one or more words; the same command text registered again replaces it. */
	public static void addCommand(String command, String description, int nbArgs, CommandLineListener listener) {
		String key = String.join(" ", words(command));
		synchronized (COMMANDS) {
			COMMANDS.put(key, new Command(description, nbArgs, listener));
		}
	}

	/**
	 * Runs the registered command that is the longest word-prefix of the line with the remaining
	 * words as arguments, and returns its result.
	 */
	public static boolean execute(String line) {
		String[] words = words(line);
		for (int n = words.length; n > 0; n--) {
			String key = String.join(" ", Arrays.copyOf(words, n));
			Command command;
			synchronized (COMMANDS) {
				command = COMMANDS.get(key);
			}
			if (command != null) {
				String[] args = Arrays.copyOfRange(words, n, words.length);
				if (args.length != command.nbArgs) {
					System.out.println("Usage: " + usage(key, command.nbArgs));
					return false;
				}
				// The listener is called outside the lock: it may register commands itself.
				return command.listener.onCommandEntered(args);
			}
		}
		System.out.println("Unknown command: " + line);
		return false;
	}

	public static void printHelp() {
		System.out.println("Commands:");
		synchronized (COMMANDS) {
			for (Map.Entry<String, Command> entry : COMMANDS.entrySet()) {
				System.out.println("  " + usage(entry.getKey(), entry.getValue().nbArgs) + "  -  "
						+ entry.getValue().description);
			}
		}
	}

	private static String usage(String command, int nbArgs) {
		StringBuilder usage = new StringBuilder(command);
		for (int i = 0; i < nbArgs; i++) {
			usage.append(" <arg>");
		}
		return usage.toString();
	}

	private static String[] words(String text) {
		String trimmed = text == null ? "" : text.trim();
		return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
	}

	private static final class Command {
		final String description;
		final int nbArgs;
		final CommandLineListener listener;

		Command(String description, int nbArgs, CommandLineListener listener) {
			this.description = description;
			this.nbArgs = nbArgs;
			this.listener = listener;
		}
	}
}
