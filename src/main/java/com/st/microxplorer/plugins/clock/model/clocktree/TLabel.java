/*
 * Models a text placed on the clock tree picture with a type and a position. Its enabled look is a
 * flag that fires labelEnabled when it changes, while isEnabled reports what its enable parameters
 * say. Only the text can change after construction: updateLabelText replaces it with the comment
 * of the label's RCC parameter.
 */
package com.st.microxplorer.plugins.clock.model.clocktree;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A text of the clock tree picture, enabled by its enable parameters.
 */
public class TLabel {

	private String text;
	private final String type;
	private final double positionX;
	private final double positionY;
	private final String refParameterName;
	private final List<String> refEnableParamList;
	private boolean enabledLabel = true;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public TLabel(String text, String type, double posX, double posY, String refParamName,
			List<String> refEnableParamList) {
		this.text = text;
		this.type = type;
		positionX = posX;
		positionY = posY;
		refParameterName = refParamName == null ? "" : refParamName;
		// The enable list is copied, so it must not be null, and later changes to the caller's
		// list are not seen.
		this.refEnableParamList = new ArrayList<String>(refEnableParamList);
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public double getPositionX() {
		return positionX;
	}

	public double getPositionY() {
		return positionY;
	}

	public RefParameter getRefParameter() {
		return Mcu.getMcu().getRCCService().getRefParameter(refParameterName);
	}

	public boolean isEnabled() {
		return Element.isEnabledByParameters(refEnableParamList);
	}

	public boolean isEnabledLabel() {
		return enabledLabel;
	}

	public void setEnabledLabel(boolean enabled) {
		boolean old = enabledLabel;
		enabledLabel = enabled;
		// Listeners are told only when the flag changes.
		changeSupport.firePropertyChange("labelEnabled", old, enabled);
	}

	/**
	 * A label with an RCC parameter shows the parameter's comment.
	 */
	public void updateLabelText() {
		RefParameter parameter = getRefParameter();
		if (parameter != null) {
			// No event is fired for the new text, so a view shows it only when it reads the text
			// again; when no parameter is found the text is kept.
			text = parameter.getComment();
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
}
