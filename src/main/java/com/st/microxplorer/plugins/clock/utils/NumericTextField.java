package com.st.microxplorer.plugins.clock.utils;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.math.BigDecimal;

import javax.swing.JTextField;

/**
 * NumericTextField can take a double value in constructor or using the @see{@link #setValue(double)}
 * method and format the user input (for example removing the trailing ".0" at the end.
 * It also keep a record of the current and last good input values.
 *
 */
public class NumericTextField extends JTextField 
{

	/**
	 * So the warning is no more.
	 */
	private static final long serialVersionUID = -5010795823325223815L;
	
	/**
	 * The current value of the control.
	 */
	private double value;
	
	/**
	 * The last good value entered in the control.
	 */
	private double lastGoodValue;
	
	/**
	 * Hold the last scaled width and the initial bounds
	 */
	private int lastWidth;
	/**
	 * The bounds last passed to setBounds; updateScale always scales from these, so repeated zooms
	 * do not accumulate rounding.
	 */
	private int firstX;
	private int firstY;
	private int firstWidth;
	private int firstHeight;
	private Font defaultFont;

	
	/**
	 * Create a new NumericTextField.
	 * 
	 * @param initialValue the initial value of the text field.
	 */
	public NumericTextField(double initialValue)
	{
		value = initialValue;
		lastGoodValue = initialValue;
		setFromattedText(initialValue);
		lastWidth = this.getWidth();
		defaultFont = this.getFont();
	}
	
	public void setFont(Font font)
	{
		super.setFont(font);
		// Kept as the font to restore whenever the scale gives back the original width.
		defaultFont = font;
	}
	
	/**
	 * Any outside call to setBounds resets the reference bounds; updateScale uses super.setBounds
	 * so that it leaves them alone.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		this.firstX = x;
		this.firstY = y;
		this.firstWidth = width;
		this.firstHeight = height;
		// The font matches these bounds, so the first zoom steps it from this width.
		lastWidth = width;
	}
	
	/**
	 * The field's corners are mapped through the transform. For example, a scale of 2 maps bounds
	 * (10,20,50,15) to (20,40,100,30).
	 */
	public void updateScale(AffineTransform at)
	{
		// Resize X and Y coordinates (X : Left bound / Y :Upper bound)
		super.setBounds(firstX, firstY, firstWidth, firstHeight);
		Point2D ptOrigineFirst = new Point2D.Double();
		ptOrigineFirst.setLocation(firstX, firstY);
		Point2D ptOrigineLast = new Point2D.Double();
		ptOrigineLast.setLocation(firstX + firstWidth, firstY + firstHeight);
		at.transform(ptOrigineFirst, ptOrigineFirst);
		at.transform(ptOrigineLast, ptOrigineLast);
		super.setBounds((int) Math.round(ptOrigineFirst.getX()), (int) Math.round(ptOrigineFirst.getY()),
						(int) Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())),
						(int) Math.round(Math.abs(ptOrigineFirst.getY() - ptOrigineLast.getY())));

		// Resize font
		if (Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) == firstWidth) {
			super.setFont(defaultFont);
		} else if (Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) > lastWidth) {
			super.setFont(new Font(this.getFont().getName(), this.getFont().getStyle(), this.getFont().getSize() + 1));
		} else if (Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX())) < lastWidth) {
			super.setFont(new Font(this.getFont().getName(), this.getFont().getStyle(), this.getFont().getSize() - 1));
		}
		lastWidth = (int) Math.round(Math.abs(ptOrigineLast.getX() - ptOrigineFirst.getX()));
	}
	
	
	/**
	 * Return the current value of the text field.
	 * 
	 * @return the current value of the text field.
	 */
	public double getValue()
	{
		return value;
	}
	
	/**
	 * Sets the value of the text field.
	 * 
	 * @param newValue
	 */
	public void setValue(double newValue)
	{
		value = newValue;
		setFromattedText(value);
	}
	
	/**
	 * @param lastGoodValue the value used when the input is empty.
	 */
	public void setLastGoodValue(double lastGoodValue)
	{
		this.lastGoodValue = lastGoodValue;
	}
	
	/**
	 * Take the last value entered in the text field and format it to remove
	 * unneeded elements.
	 * 
	 * <ul>
	 * <li>If the input is not empty, parse it and remove the trailing ".0" by
	 * casting the value to an int, format that using {@link #setFromattedText(double)}
	 * and set that as the value everyone is using.</li>
	 * <li>If the input is empty, set the latest good value for that text field
	 * and continue.</li>
	 * <li>If the input is not empty and CANNOT be parsed as a double (example:
	 * "r7"), we reset the content of the text field with the given value using
	 * {@link #setFromattedText(double)}.</li> 
	 * </ul>
	 */
	public void parseAndFormatInput()
	{
		try {			
			// Get the new value entered into the text field.
			String input = this.getText();
			if( (input == null) || (input.length() == 0) )
			{
				// Empty input falls back to the last good value, which then goes through the
				// normal parse path.
				input = Double.toString(this.lastGoodValue);
			}
			
			// Parse the string that has been entered.
			double parsedNumber = Double.parseDouble( input );
			
			// Set the formated version of that in the text field.
			this.setFromattedText(parsedNumber);
			
			// Save that as the new current value.
			this.value = parsedNumber;
			// Selecting all lets the next typed input replace the formatted text.
			this.selectAll();
		} catch (NumberFormatException ex) {
			// Unparsable input restores the text of the current value; the value itself is left
			// unchanged.
			this.setFromattedText(this.value);
		}
	}
	
	/**
	 * Format the input text to remove the final ".0" that can appear making
	 * "5.5" displayed as "5.5" and 5 dispalyed as "5".
	 * 
	 * @param doubleInput the value to format.
	 */
	public void setFromattedText(double doubleInput)
	{
		// Whole numbers are shown without ".0", as "5" rather than "5.0". The int cast clamps
		// values beyond the int range, and values that Double.toString prints in exponent form do
		// not end in ".0" and take the other branch.
		if( Double.toString(doubleInput).endsWith(".0") )
		{
			 this.setText( BigDecimal.valueOf( (int) doubleInput).toPlainString() );
		} else {
			// We got a value that cannot be rounded.
			this.setText( BigDecimal.valueOf(doubleInput).toPlainString() );
		}
	}

}
