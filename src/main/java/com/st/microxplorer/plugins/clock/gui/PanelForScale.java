/*
 * Keeps a panel's unscaled bounds and resizes the panel for a zoom. Bounds passed to setBounds are
 * stored as defaults. updateScale maps those defaults through a transform and applies the result
 * through super.setBounds, so the defaults never change. setBounds must run before updateScale, or
 * the defaults are all zero.
 */
package com.st.microxplorer.plugins.clock.gui;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

/**
 * Panel that remembers its unscaled bounds and rescales itself and its
 * {@link JXTransformer} children with a given {@link AffineTransform}.
 */
public class PanelForScale extends JPanel {
	private static final long serialVersionUID = -4998773496814491740L;

	private int defaultX;
	private int defaultY;
	private int defaultWidth;
	private int defaultHeight;
	private AffineTransform affineTransform;

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		defaultX = x;
		defaultY = y;
		defaultWidth = width;
		defaultHeight = height;
	}

	public void updateScale(AffineTransform at) {
		affineTransform = at;
		super.setBounds(defaultX, defaultY, defaultWidth, defaultHeight);
		Point2D ptOrigineFirst = new Point2D.Double();
		ptOrigineFirst.setLocation(defaultX, defaultY);
		Point2D ptOrigineLast = new Point2D.Double();
		ptOrigineLast.setLocation(defaultX + defaultWidth, defaultY + defaultHeight);
		// The corners are transformed in place. With a 1.5 scale, defaults (10, 20, 100, 40) map
		// to corners (15, 30) and (165, 90), which gives bounds (15, 30, 150, 60).
		at.transform(ptOrigineFirst, ptOrigineFirst);
		at.transform(ptOrigineLast, ptOrigineLast);
		// Every value is rounded; abs keeps width and height positive under a flipping transform.
		super.setBounds((int) Math.round(ptOrigineFirst.getX()), (int) Math.round(ptOrigineFirst.getY()),
				(int) Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())),
				(int) Math.round(Math.abs(ptOrigineFirst.getY() - ptOrigineLast.getY())));

		// Only direct children that are JXTransformer instances get the transform; all other
		// children keep their bounds.
		for(int i = 0; i < getComponentCount(); i++) {
			if(this.getComponent(i) instanceof JXTransformer) {
				JXTransformer t = (JXTransformer) this.getComponent(i);
				t.setTransform(at);
			}
		}
	}

	/**
	 * Null until updateScale has been called.
	 */
	public AffineTransform getAffineTransform() {
		return affineTransform;
	}
}
