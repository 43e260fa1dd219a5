package com.st.microxplorer.plugins.clock.model.clocktree;

/**
 * An extra picture drawn over the clock tree background at its position.
 */
public class BackGround {

	private final String bgName;
	/**
	 * Positions are in unscaled background pixels; ZoomPanel rounds them when drawing.
	 */
	private final double positionX;
	private final double positionY;

	public BackGround(String bgName, double posX, double posY) {
		this.bgName = bgName;
		positionX = posX;
		positionY = posY;
	}

	public String getBGName() {
		return bgName;
	}

	public double getPositionX() {
		return positionX;
	}

	public double getPositionY() {
		return positionY;
	}
}
