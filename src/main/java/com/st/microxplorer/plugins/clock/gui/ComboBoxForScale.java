/*
 * A combo box that remembers its unscaled bounds and font and can redraw itself under a zoom
 * transform. setBounds and setFont record the base values. updateScale maps the base rectangle
 * through an AffineTransform and nudges the font by one point per zoom step, calling super so the
 * base values are never overwritten.
 */
package com.st.microxplorer.plugins.clock.gui;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JComboBox;

public class ComboBoxForScale extends JComboBox {

	private int lastWidth=this.getWidth();
	private int defaultX,defaultY,defaultWidth,defaultHeight;
	private Font defaultFont=this.getFont();

	public ComboBoxForScale() {
		this.setOpaque(false);

	}
	public void setFont(Font font){
		super.setFont(font);
		defaultFont=font;
	}
	public void setBounds(int x,int y,int width,int height){
		super.setBounds(x,y,width,height);
		defaultX=x; 
		defaultY= y; 
		defaultWidth = width;
		defaultHeight= height;
		// The font matches these bounds, so the first zoom steps it from this width.
		lastWidth = width;

	}
	/**
	 * Both corners are transformed and Math.abs is taken, so a flipping transform still gives a
	 * positive size. For example, base width 70 at scale 1.2 gives 84, wider than lastWidth 70, so
	 * a 10-point font becomes 11; scale 1.4 gives 98 and 12; back at 1.0 the width is 70, equal to
	 * the base, which restores the saved font.
	 */
	public void updateScale(AffineTransform at){
		super.setBounds(defaultX,defaultY,defaultWidth,defaultHeight);	
		Point2D ptOrigineFirst = new Point2D.Double();
		ptOrigineFirst.setLocation(defaultX, defaultY);
		Point2D ptOrigineLast = new Point2D.Double();
		ptOrigineLast.setLocation(defaultX+defaultWidth, defaultY+defaultHeight);
		at.transform(ptOrigineFirst,ptOrigineFirst);
		at.transform(ptOrigineLast,ptOrigineLast);

		super.setBounds((int)Math.round(ptOrigineFirst.getX()),(int)Math.round(ptOrigineFirst.getY()),(int)Math.round(Math.abs(ptOrigineLast.getX()-ptOrigineFirst.getX())),
				(int)Math.round(Math.abs(ptOrigineFirst.getY()-ptOrigineLast.getY())));				


		if(Math.round(Math.abs(ptOrigineLast.getX()-ptOrigineFirst.getX()))==defaultWidth){
			super.setFont(defaultFont);	
		}else if( Math.round(Math.abs(ptOrigineLast.getX()-ptOrigineFirst.getX()))>lastWidth){
			super.setFont(new Font(this.getFont().getName(),this.getFont().getStyle(),this.getFont().getSize()+1));
		}else if(Math.round(Math.abs(ptOrigineLast.getX()-ptOrigineFirst.getX()))<lastWidth){
			super.setFont(new Font(this.getFont().getName(),this.getFont().getStyle(),this.getFont().getSize()-1));
		}
		lastWidth=(int)Math.round(Math.abs(ptOrigineLast.getX()-ptOrigineFirst.getX()));
	}
}
