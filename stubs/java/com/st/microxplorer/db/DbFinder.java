/* Stand-in for the host application: locates files of the MCU data base. */
package com.st.microxplorer.db;

import java.io.File;

public final class DbFinder {

	/** System property naming the data base folder. */
	private static final String DB_PROPERTY = "mx.db";
	/** Data base folder used when the property is not set, relative to the working directory. */
	private static final String DEFAULT_DB = "stubs/db";

	private DbFinder() {
	}

	/** Returns the path of relativePath under the data base folder. */
	public static String getFilePathLinkedToMcu(String relativePath) {
		return new File(System.getProperty(DB_PROPERTY, DEFAULT_DB), relativePath).getPath();
	}
}
