/*
 * Stand-in for the host application: the one current MCU of the data base (name, package, clock
 * tree name, HAL support and its RCC parameters), read from the data base file MCU_FILE.
 */
package com.st.microxplorer.mcu;

import com.st.microxplorer.db.DbFinder;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class Mcu {

	public static final String MCU_FILE = "mcu.xml";

	private static Mcu current;

	// The source of every event is this Mcu, so listeners can test "getSource() instanceof Mcu".
	private final PropertyChangeSupport externalBoundSupport = new PropertyChangeSupport(this);
	private final String name;
	private final String mcuPackage;
	private final String clockTreeName;
	private final boolean halSupported;
	private final RCCService rccService;
	private boolean refreshing;

	private Mcu(String path) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
					.getDocumentElement();
			name = root.getAttribute("Name");
			mcuPackage = root.getAttribute("Package");
			clockTreeName = root.getAttribute("ClockTree");
			halSupported = Boolean.parseBoolean(root.getAttribute("HAL"));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the MCU data base " + path, e);
		}
		rccService = new RCCService(path);
	}

	/**
	 * The current MCU, loaded from the data base on first use.
	 */
	public static synchronized Mcu getMcu() {
		if (current == null) {
			loadMcu();
		}
		return current;
	}

	/**
	 * Loads the MCU of the data base again, with every RCC parameter at its default value.
	 */
	public static synchronized Mcu loadMcu() {
		current = new Mcu(DbFinder.getFilePathLinkedToMcu(MCU_FILE));
		return current;
	}

	public PropertyChangeSupport getExternalBoundSupport() {
		return externalBoundSupport;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		externalBoundSupport.addPropertyChangeListener(listener);
	}

	public RCCService getRCCService() {
		return rccService;
	}

	public String getName() {
		return name;
	}

	public String getPackage() {
		return mcuPackage;
	}

	public String getclockTreeName() {
		return clockTreeName;
	}

	public boolean isHALSupported() {
		return halSupported;
	}

	public void refreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

}
