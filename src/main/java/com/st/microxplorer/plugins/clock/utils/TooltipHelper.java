/*
 * Builds HTML tooltip text for a clock tree element as an icon image from class resources followed
 * by a message. Enabled elements that pass their constraint check get the info icon with
 * source-mode text, the reference parameter comment in bold, or the element name. Enabled elements
 * that fail the check get the "not" icon with a multiplexer's radio error or the constraint
 * message. Disabled elements get the info icon with their disable message.
 */
package com.st.microxplorer.plugins.clock.utils;

import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;
import com.st.microxplorer.plugins.clock.model.clocktree.VariedSource;

import javax.swing.JToolTip;

/**
 * This class is used to generate tool tip message text & image displayed when
 * clock element is selected in clock tree
 * 
 *
 */

public class TooltipHelper {

	public static ImageLoader imageLoader = new ImageLoader();

	/**
	 * Configure tool tip associated to clock element
	 * 
	 * @param element
	 * @param tooltip
	 */
	public static void configureTooltip(Element element, JToolTip tooltip) {

		// The enabled state is tested before constraints, so a disabled element always shows its
		// disable message whatever its constraint state.
		if (element.isEnabledElement()) {
			if (element.isChekedConstraints()) {
				if (element instanceof VariedSource) {
					VariedSource source = (VariedSource) element;
					tooltip.setToolTipText("<html><img src=\"" + TooltipHelper.class.getResource("about.gif") + "\">&nbsp;&nbsp;" + getTooltipTextForSource(source));
				} else {
					RefParameter refParam = element.getRefParameter();
					if(refParam != null) {
						tooltip.setToolTipText("<html><img src=\"" + TooltipHelper.class.getResource("about.gif") + "\">&nbsp;&nbsp;<b>" + refParam.getComment() + "</b>");
					} else {
						tooltip.setToolTipText("<html><img src=\"" + TooltipHelper.class.getResource("about.gif") + "\">&nbsp;&nbsp;" + element.getElementName());
					}
				}
			} else {
				// A failing multiplexer reports which radios are disabled instead of the generic
				// constraint message.
				if(element instanceof Multiplexer) {	
					Multiplexer mux = (Multiplexer) element;
					tooltip.setToolTipText("<html><img src=\"" + TooltipHelper.class.getResource("not.png") + "\">&nbsp;&nbsp;" + mux.getErronousMessageForDisabledRadios());
				}
				else
					tooltip.setToolTipText("<html><img src=\"" + TooltipHelper.class.getResource("not.png") + "\">&nbsp;&nbsp;" + element.getConstraintsMessage());
			}
		} else {
			tooltip.setToolTipText("<html><img src=\"" + TooltipHelper.class.getResource("about.gif") + "\">&nbsp;&nbsp;" + element.getDisableMessage());
		}
	}

	/**
	 * Return tool tip associated to clock source
	 * 
	 * @param sourceClock
	 * @return
	 */
	private static String getTooltipTextForSource(VariedSource sourceClock) {

		// Either bypass mode, HSE or LSE, gives the same text, as do both crystal modes below.
		if (sourceClock.getSourceMode().equals(VariedSource.PinoutMode.HSE_Bypass) || sourceClock.getSourceMode().equals(VariedSource.PinoutMode.LSE_Bypass)) {

			return "Source configured in BYPASS Mode";

		} else if (sourceClock.getSourceMode().equals(VariedSource.PinoutMode.LSE_ExternalCrystal) || sourceClock.getSourceMode().equals(VariedSource.PinoutMode.HSE_ExternalCrystal)) {

			return "Source configured in Crystal Mode";

		} else {
			// Any other mode falls back to the reference parameter comment, without the bold used
			// for other elements, or to the plain word "Source" rather than the element name.
			RefParameter refParam = sourceClock.getRefParameter();
			if(refParam != null) {
				return refParam.getComment();
			} else {
				return "Source";
			}
			
		}
	}

}
