package com.st.microxplorer.plugins.clock;

import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;
import com.st.microxplorer.plugins.clock.gui.ArithmeticOperatorUI;
import com.st.microxplorer.plugins.clock.gui.ButtonForScale;
import com.st.microxplorer.plugins.clock.gui.ClockTreeUI;
import com.st.microxplorer.plugins.clock.gui.ComboBoxForScale;
import com.st.microxplorer.plugins.clock.gui.DistinctValsSourceUI;
import com.st.microxplorer.plugins.clock.gui.FixedSourceUI;
import com.st.microxplorer.plugins.clock.gui.LabelUI;
import com.st.microxplorer.plugins.clock.gui.MultiplexerUI;
import com.st.microxplorer.plugins.clock.gui.OutputUI;
import com.st.microxplorer.plugins.clock.gui.PanelForScale;
import com.st.microxplorer.plugins.clock.gui.TButtonUI;
import com.st.microxplorer.plugins.clock.gui.VariedSourceUI;
import com.st.microxplorer.plugins.clock.gui.labelForScale;
import com.st.microxplorer.plugins.clock.gui.textFieldForScale;
import com.st.microxplorer.plugins.clock.model.ClockTree;
import com.st.microxplorer.plugins.clock.model.clocktree.BackGround;
import com.st.microxplorer.plugins.clock.utils.ImageLoader;
import com.st.microxplorer.plugins.clock.utils.NumericTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Draws the clock tree background, and the extra backgrounds of the tree, under every widget of
 * the tree UI, and zooms them all together. The widgets keep the bounds their UI classes set; a
 * zoom maps them through a scale transform with their own updateScale.
 */
public class ZoomPanel extends JPanel {
	private static final long serialVersionUID = 2079626497421935167L;

	// The scale is 1.2 to the power of the zoom level, from about 0.4 (-5) to about 3 (6).
	private static final double ZOOM_STEP = 1.2;
	private static final int MIN_LEVEL = -5;
	private static final int MAX_LEVEL = 6;

	private final BufferedImage background;
	private final List<BackGround> extBackGrounds = new ArrayList<BackGround>();
	private List<BufferedImage> extImages = new ArrayList<BufferedImage>();
	private int zoomLevel = 0;

	public ZoomPanel(BufferedImage background, ClockTreeUI clockTreeUI, ClockTree clockTree) {
		// With no layout manager, each widget keeps the bounds its UI class gives it, and only
		// updateScale moves it.
		super(null);
		this.background = background;
		setOpaque(true);
		setBackground(Color.WHITE);
		if (clockTree != null && clockTree.getExtBackGroundList() != null) {
			extBackGrounds.addAll(clockTree.getExtBackGroundList());
			// The images pair with extBackGrounds by index, and paintComponent relies on that
			// order.
			extImages = new ImageLoader().loadExtBCGImage(extBackGrounds);
		}
		if (clockTreeUI != null) {
			addWidgets(clockTreeUI);
		}
		// Sized at once, so the tree can be printed before the panel is first laid out.
		setSize(getPreferredSize());
	}

	/**
	 * Adds the widgets of each UI element, then the labels and the toggle buttons.
	 */
	private void addWidgets(ClockTreeUI clockTreeUI) {
		for (Object guiElement : clockTreeUI.getAllGuiElements()) {
			if (guiElement instanceof FixedSourceUI) {
				add(((FixedSourceUI) guiElement).getSrcFreqDisplay());
			} else if (guiElement instanceof VariedSourceUI) {
				// The state box of a source without a state parameter is null.
				for (Object component : ((VariedSourceUI) guiElement).getComponents()) {
					if (component != null) {
						add((Component) component);
					}
				}
			} else if (guiElement instanceof DistinctValsSourceUI) {
				add(((DistinctValsSourceUI) guiElement).getSrcFreqDisplay());
			} else if (guiElement instanceof ArithmeticOperatorUI) {
				add(((ArithmeticOperatorUI) guiElement).getChooser());
			} else if (guiElement instanceof ActiveOutputUI) {
				ActiveOutputUI activeOutputUI = (ActiveOutputUI) guiElement;
				add(activeOutputUI.getOutputFreqDisplay());
				activeOutputUI.setPanel(this);
			} else if (guiElement instanceof MultiplexerUI) {
				// addRadioButtons adds the buttons again at each call, so only once here.
				MultiplexerUI multiplexerUI = (MultiplexerUI) guiElement;
				multiplexerUI.addRadioButtons();
				add(multiplexerUI.getPanel());
			} else if (guiElement instanceof OutputUI) {
				add(((OutputUI) guiElement).getOutputFreq());
			}
		}
		for (LabelUI labelUI : clockTreeUI.getLabelsUI()) {
			add(labelUI.getLabel());
		}
		for (TButtonUI buttonUI : clockTreeUI.getButtonsUI()) {
			add(buttonUI.getToggleButton());
		}
	}

	public void zoomIn() {
		// Clamped so the scale stays between about 0.40 (1.2^-5) and about 2.99 (1.2^6).
		if (zoomLevel < MAX_LEVEL) {
			zoomLevel++;
			applyScale();
		}
	}

	public void zoomOut() {
		if (zoomLevel > MIN_LEVEL) {
			zoomLevel--;
			applyScale();
		}
	}

	/**
	 * Level 0 gives a scale of exactly 1, so every widget goes back to its unscaled bounds.
	 */
	public void noZoom() {
		zoomLevel = 0;
		applyScale();
	}

	public double getScale() {
		// Level 2 gives 1.44, and level -1 gives about 0.833.
		return Math.pow(ZOOM_STEP, zoomLevel);
	}

	/**
	 * Each widget scales from its own unscaled bounds, so the steps do not add up; the multiplexer
	 * and pin panels pass the transform on to their JXTransformer children.
	 */
	private void applyScale() {
		// Every widget gets this same absolute transform, never one built on the last zoom.
		AffineTransform at = AffineTransform.getScaleInstance(getScale(), getScale());
		for (Component component : getComponents()) {
			if (component instanceof labelForScale) {
				((labelForScale) component).updateScale(at);
			} else if (component instanceof textFieldForScale) {
				((textFieldForScale) component).updateScale(at);
			} else if (component instanceof ComboBoxForScale) {
				((ComboBoxForScale) component).updateScale(at);
			} else if (component instanceof ButtonForScale) {
				((ButtonForScale) component).updateScale(at);
			} else if (component instanceof PanelForScale) {
				((PanelForScale) component).updateScale(at);
			} else if (component instanceof NumericTextField) {
				((NumericTextField) component).updateScale(at);
			}
		}
		// The preferred size follows the scale, so the new size is set before revalidating.
		setSize(getPreferredSize());
		revalidate();
		repaint();
		// The parent is null until the panel is added, for example while printing.
		if (getParent() != null) {
			getParent().revalidate();
			getParent().repaint();
		}
	}

	// The background size times the scale; a missing background gives 1x1.
	@Override
	public Dimension getPreferredSize() {
		// A panel with no picture keeps a size that is not zero.
		if (background == null) {
			return new Dimension(1, 1);
		}
		// Rounded up so the scaled picture is never cut off; for example, 333 px at 1.2 is 399.6,
		// which gives 400.
		return new Dimension((int) Math.ceil(background.getWidth() * getScale()),
				(int) Math.ceil(background.getHeight() * getScale()));
	}

	// Never shrunk below the picture by the parent's GridBagLayout.
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Fills the white background, since the panel is opaque.
		super.paintComponent(g);
		// Works on a copy, so the scale and the hint do not reach the Graphics later used to paint
		// the widgets.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// From here on, images are drawn in unscaled background pixels.
			g2.scale(getScale(), getScale());
			if (background != null) {
				g2.drawImage(background, 0, 0, null);
			}
			// The extra pictures lie at their positions in background pixels; unreadable ones are
			// skipped.
			for (int i = 0; i < extBackGrounds.size() && i < extImages.size(); i++) {
				BufferedImage image = extImages.get(i);
				if (image != null) {
					BackGround backGround = extBackGrounds.get(i);
					g2.drawImage(image, (int) Math.round(backGround.getPositionX()),
							(int) Math.round(backGround.getPositionY()), null);
				}
			}
		} finally {
			g2.dispose();
		}
	}
}
