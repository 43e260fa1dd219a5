/* Stand-in for the host application: file helpers. */
package com.st.microxplorer.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class FilesUtils {

	private FilesUtils() {
	}

	/** Creates a new empty temporary file with the given suffix, deleted when the JVM exits. */
	public static String getTempFile(String suffix) {
		try {
			File file = File.createTempFile("report", suffix);
			file.deleteOnExit();
			return file.getAbsolutePath();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
