/*
 * A small JLabel that scales with the clock-tree zoom. setBounds records the unscaled geometry,
 * and updateScale maps it through an affine transform, resizing the label and changing the font by
 * one point toward the new width. The text constructor uses 9-pt Tahoma. setBounds must run before
 * updateScale, since the stored bounds start at zero.
 */
package com.st.microxplorer.plugins.clock.gui;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

@SuppressWarnings({ "serial"})
public class labelForScale extends JLabel {
	private int lastWidth;
	private int defaultX;
	private int defaultY;
	private int defaultWidth;
	private int defaultHeight;
	private Font defaultFont;

	public labelForScale(String text) {
		super(text);
		defaultFont = new Font("Tahoma", Font.PLAIN, 9);
		this.setFont(defaultFont);
		// No bounds are set yet, so this is 0 until setBounds replaces it.
		lastWidth = getWidth();
	}

	public labelForScale(ImageIcon icon) {
		super(icon);
		// Keeps the look-and-feel font as the size that updateScale restores at unit scale.
		defaultFont = getFont();
	}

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

	public void updateScale(AffineTransform at) {
		super.setBounds(defaultX, defaultY, defaultWidth, defaultHeight);

		// Both corners come from the stored defaults, so each zoom starts from unscaled geometry
		// instead of compounding. Math.abs keeps the size positive under flipping transforms.
		Point2D ptOrigineFirst = new Point2D.Double();
		ptOrigineFirst.setLocation(defaultX, defaultY);

		Point2D ptOrigineLast = new Point2D.Double();
		ptOrigineLast.setLocation(defaultX + defaultWidth, defaultY + defaultHeight);

		at.transform(ptOrigineFirst, ptOrigineFirst);
		at.transform(ptOrigineLast, ptOrigineLast);

		super.setBounds((int) Math.round(ptOrigineFirst.getX()), (int) Math.round(ptOrigineFirst.getY()),
				(int) Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())),
				(int) Math.round(Math.abs(ptOrigineFirst.getY() - ptOrigineLast.getY())));

		// With defaults 80x25 at (10,20), a 1.25 scale gives bounds (13,25,100,31); width 100 > 80
		// raises the font from 9 to 10. Scaling back to 1.0 gives width 80, which restores size 9.
		// The font moves at most one point per call, however far the width changes.
		if (Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) == defaultWidth) {
			super.setFont(new Font(defaultFont.getName(), getFont().getStyle(), defaultFont.getSize()));
		} else {
			if (Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) > lastWidth) {
				super.setFont(new Font(getFont().getName(), getFont().getStyle(), getFont().getSize() + 1));
			} else if (Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) < lastWidth) {
				super.setFont(new Font(getFont().getName(), getFont().getStyle(), getFont().getSize() - 1));
			}
		}

		lastWidth = (int) Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX()));
	}
}
