/*
 * Models a tree button whose selection lives in a boolean RCC parameter of the current MCU, with a
 * separate enabled flag. The field selected caches the last selection told to listeners:
 * updateStateSelected compares it with the parameter and fires buttonSelected only on a
 * difference, while setSelectedNoFire moves cache and parameter together so no event follows.
 * isEnabled reports what the enable parameters say, and setEnabled stores a flag that listeners
 * learn of as buttonEnabled.
 */
package com.st.microxplorer.plugins.clock.model.clocktree;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.model.ClockTree;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A button of the clock tree (CSS) whose boolean RCC parameter tells whether it is selected; it is
 * enabled by its enable parameters.
 */
public class TButton {

	private final String id;
	private final String text;
	private final double positionX;
	private final double positionY;
	private final String refParameterName;
	private final List<String> refEnableParamList;
	private boolean enabledButton = true;
	// The selection last told to the listeners.
	private boolean selected;
	private ClockTree clockTree;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public TButton(String id, String text, double posX, double posY, String refParamName,
			List<String> refEnableParamList) {
		this.id = id;
		this.text = text;
		positionX = posX;
		positionY = posY;
		refParameterName = refParamName;
		// The list is copied, so it must not be null, and later changes to the caller's list are
		// not seen.
		this.refEnableParamList = new ArrayList<String>(refEnableParamList);
		// Seeding the cache from the parameter keeps the first updateStateSelected from firing
		// when nothing changed.
		selected = isSelectedButton();
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public double getPositionX() {
		return positionX;
	}

	public double getPositionY() {
		return positionY;
	}

	public RCCService getRcc() {
		// Looked up on every call, so the service of whichever MCU is current is used.
		return Mcu.getMcu().getRCCService();
	}

	public String getRefParameterName() {
		return refParameterName;
	}

	public RefParameter getRefParameter() {
		return getRcc().getRefParameter(refParameterName);
	}

	public void setClockTree(ClockTree clockTree) {
		this.clockTree = clockTree;
	}

	public boolean isEnabled() {
		return Element.isEnabledByParameters(refEnableParamList);
	}

	public boolean isEnabledButton() {
		return enabledButton;
	}

	public void setEnabled(boolean enabled) {
		boolean old = enabledButton;
		enabledButton = enabled;
		// PropertyChangeSupport fires only when the flag actually changes.
		changeSupport.firePropertyChange("buttonEnabled", old, enabled);
	}

	/**
	 * Whether the parameter says selected.
	 */
	public boolean isSelected() {
		return isSelectedButton();
	}

	public boolean isSelectedButton() {
		// Boolean.parseBoolean gives true only for the text true, in any case, so a missing or
		// other value reads as unselected.
		return Boolean.parseBoolean(getRcc().getParameterValue(getRefParameter()));
	}

	/**
	 * Selects or unselects without telling the listeners.
	 */
	public void setSelectedNoFire(boolean selected) {
		this.selected = selected;
		getRcc().setParameterValueNoFire(refParameterName, String.valueOf(selected));
	}

	public void updateState() {
		updateStateSelected();
	}

	/**
	 * Tells the listeners when the parameter changed the selection.
	 */
	public void updateStateSelected() {
		boolean now = isSelectedButton();
		if (now != selected) {
			selected = now;
			// The old value is !now because the cache differed from now.
			changeSupport.firePropertyChange("buttonSelected", !now, now);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
}
