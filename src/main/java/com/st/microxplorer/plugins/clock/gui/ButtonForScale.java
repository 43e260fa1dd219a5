/*
 * A toggle button that remembers the bounds it is given and redraws itself for a zoom. updateScale
 * maps the stored bounds through an affine transform and moves the font size to follow the change
 * in width. setBounds must store bounds before the first updateScale.
 */
package com.st.microxplorer.plugins.clock.gui;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JToggleButton;

public class ButtonForScale extends JToggleButton{
	
    private static final long serialVersionUID = -5811195816010909224L;
	
    /**
     * Holds the width at construction until setBounds stores a real one.
     */
    private int lastWidth = this.getWidth();
    private int defaultX;
    private int defaultY;
    private int defaultWidth;
    private int defaultHeight;
    private Font defaultFont = this.getFont();
					
	
    public ButtonForScale(final String text) {
        super(text);
    }
    
    @Override
    public void setBounds(final int x,final int y,final int width,final int height) {
        // Zoom steps call super.setBounds directly, so only outside callers change the stored
        // bounds.
        super.setBounds(x,y,width,height);	
	
        defaultX = x;
        defaultY = y;
        defaultWidth = width;
        defaultHeight = height;
        // The font matches these bounds, so the first zoom steps it from this width.
        lastWidth = width;
    }
    
    public void updateScale(final AffineTransform at) {
            super.setBounds(defaultX, defaultY, defaultWidth, defaultHeight);
            	
            final Point2D ptOrigineFirst = new Point2D.Double();
            ptOrigineFirst.setLocation(defaultX,defaultY);
            final Point2D ptOrigineLast = new Point2D.Double(); 
            ptOrigineLast.setLocation(defaultX + defaultWidth,defaultY + defaultHeight);
        
            // Both corners are transformed and the size is taken from their absolute differences,
            // so a transform that flips an axis still gives a positive width and height.
            at.transform(ptOrigineFirst,ptOrigineFirst);
            at.transform(ptOrigineLast,ptOrigineLast);
        
            super.setBounds(
                    (int) Math.round(ptOrigineFirst.getX()),
                    (int) Math.round(ptOrigineFirst.getY()),
                    (int) Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())),
                    (int) Math.round(Math.abs(ptOrigineFirst.getY() - ptOrigineLast.getY())));
                   					
            // The font moves one point per call however far the width changed. A default width of
            // 40 zoomed to 50 grows the font by 1, returning to 40 resets it to bold 10, and a
            // jump from 40 to 80 still adds only 1.
            if(Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) == defaultWidth){
                    super.setFont(new Font("Arial Narrow", Font.BOLD, 10)); 
            } else if(Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) > lastWidth) { 
              		super.setFont(new Font(this.getFont().getName(),this.getFont().getStyle(),this.getFont().getSize()+1));
            } else if(Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) < lastWidth) {
              		super.setFont(new Font(this.getFont().getName(),this.getFont().getStyle(),this.getFont().getSize()-1));
            }
            					
            lastWidth = (int) Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX()));
    }
}
