package com.st.microxplorer.plugins.clock.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel holding one view as its only child and drawing it scaled by the scale of a transform.
 * The view keeps its unscaled preferred size, centred inside the border, so mouse events reach
 * it where it lies; only the painting is scaled, around that centre, which is exact at a scale
 * of 1.
 */
public class JXTransformer extends JPanel {
	private static final long serialVersionUID = 4316467427307349315L;

	private final JComponent view;
	private double scaleX = 1;
	private double scaleY = 1;

	public JXTransformer(JComponent view) {
		// With no layout manager, doLayout alone places the view.
		super(null);
		this.view = view;
		add(view);
		// A button paints only its own unscaled area when its state changes, so the whole
		// scaled picture is repainted with it.
		if (view instanceof AbstractButton) {
			((AbstractButton) view).addChangeListener(e -> repaint());
		}
	}

	public JComponent getView() {
		return view;
	}

	/**
	 * Only the scale of the transform is used; a translation or a rotation is ignored.
	 */
	public void setTransform(AffineTransform at) {
		// For a pure scale, these are the scale factors, for example 1.44 at zoom level 2.
		scaleX = at.getScaleX();
		scaleY = at.getScaleY();
		revalidate();
		repaint();
	}

	// A view larger than the space, such as a radio button in a small grid cell, overflows
	// evenly on both sides.
	@Override
	public void doLayout() {
		Dimension size = view.getPreferredSize();
		// Integer halving; for example, a 35-wide panel with a 28-wide view gives a centre of 17
		// and an x of 3.
		view.setBounds(centreX() - size.width / 2, centreY() - size.height / 2, size.width, size.height);
	}

	private int centreX() {
		Insets insets = getInsets();
		return insets.left + (getWidth() - insets.left - insets.right) / 2;
	}

	private int centreY() {
		Insets insets = getInsets();
		return insets.top + (getHeight() - insets.top - insets.bottom) / 2;
	}

	// The view's preferred size scaled, plus the border, for example a 28x12 view at 1.2 gives
	// 34x15.
	@Override
	public Dimension getPreferredSize() {
		// A size set from outside wins over the scaled one.
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		Insets insets = getInsets();
		Dimension size = view.getPreferredSize();
		return new Dimension((int) Math.ceil(size.width * scaleX) + insets.left + insets.right,
				(int) Math.ceil(size.height * scaleY) + insets.top + insets.bottom);
	}

	@Override
	protected void paintChildren(Graphics g) {
		// At scale 1, children paint directly with no copy of the Graphics.
		if (scaleX == 1 && scaleY == 1) {
			super.paintChildren(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			// Translate, scale, translate back, so the centre point stays where the view lies.
			g2.translate(centreX(), centreY());
			g2.scale(scaleX, scaleY);
			g2.translate(-centreX(), -centreY());
			super.paintChildren(g2);
		} finally {
			g2.dispose();
		}
	}
}
