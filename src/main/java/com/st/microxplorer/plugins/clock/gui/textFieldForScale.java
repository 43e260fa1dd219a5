package com.st.microxplorer.plugins.clock.gui;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JTextField;

/**
 * Text field that remembers its unscaled bounds and font so it can be redrawn under a zoom
 * transform.
 */
public class textFieldForScale extends JTextField {
	private static final long serialVersionUID = 2768375035046911306L;

	private int lastWidth;
	private int defaultX;
	private int defaultY;
	private int defaultWidth;
	private int defaultHeight;
	private Font defaultFont;

	public textFieldForScale(String text) {
		super(text);
		// This is 0 here, because the field is not sized yet. setBounds replaces it.
		lastWidth = getWidth();
		defaultFont = getFont();
	}

	// Kept as the font to restore whenever the scale gives back the original width.
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// Also called from updateScale's reset path only through super.setFont, so zoom fonts
		// never become the default.
		defaultFont = font;
	}

	/**
	 * Every external setBounds call becomes the new unscaled reference; updateScale uses
	 * super.setBounds so it never overwrites it.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		defaultX = x;
		defaultY = y;
		defaultWidth = width;
		defaultHeight = height;
		// The font matches these bounds, so the first zoom steps it from this width.
		lastWidth = width;
	}

	/**
	 * Transforms the top-left and bottom-right corners of the unscaled bounds; for example a
	 * 60-wide field at scale 2 becomes 120 wide.
	 */
	public void updateScale(AffineTransform at) {
		// Starts from the unscaled bounds, so the result does not depend on the previous zoom.
		super.setBounds(defaultX, defaultY, defaultWidth, defaultHeight);
		Point2D ptOrigineFirst = new Point2D.Double();
		ptOrigineFirst.setLocation(defaultX, defaultY);
		Point2D ptOrigineLast = new Point2D.Double();
		ptOrigineLast.setLocation(defaultX + defaultWidth, defaultY + defaultHeight);
		at.transform(ptOrigineFirst, ptOrigineFirst);
		at.transform(ptOrigineLast, ptOrigineLast);

		// The abs keeps the size positive if a negative scale swaps the corners.
		super.setBounds((int) Math.round(ptOrigineFirst.getX()), (int) Math.round(ptOrigineFirst.getY()),
				(int) Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())),
				(int) Math.round(Math.abs(ptOrigineFirst.getY() - ptOrigineLast.getY())));

		// The font is reset at the original width and otherwise moves by one point per call in
		// the direction of the width change.
		if (Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) == defaultWidth) {
			super.setFont(defaultFont);
		} else if (Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) > lastWidth) {
			super.setFont(new Font(getFont().getName(), getFont().getStyle(), getFont().getSize() + 1));
		} else if (Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) < lastWidth) {
			super.setFont(new Font(getFont().getName(), getFont().getStyle(), getFont().getSize() - 1));
		}
		// Remembered for the next call's comparison.
		lastWidth = (int) Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX()));
	}
}
