/* Stand-in for the host application: tool bar and menu icons, drawn as a short glyph. */
package com.st.microxplorer.maingui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum IconsList {
	ZoomIn("+"),
	ZoomOut("-"),
	NoZoom("1"),
	Undo("<"),
	Redo(">"),
	Reset("R"),
	ResolveIssues("!");

	private final String glyph;

	IconsList(String glyph) {
		this.glyph = glyph;
	}

	public Icon getIcon(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(this == ResolveIssues ? new Color(200, 0, 0) : new Color(0, 60, 140));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(1, height)));
		FontMetrics metrics = g.getFontMetrics();
		int x = (width - metrics.stringWidth(glyph)) / 2;
		int y = (height - metrics.getHeight()) / 2 + metrics.getAscent();
		g.drawString(glyph, x, y);
		g.dispose();
		return new ImageIcon(image);
	}
}
