/*
 * Wraps a clock-database label with condition strings and tells whether the label applies to the
 * current MCU package. isAvailable registers the package name, with slashes turned into
 * underscores, on the parser given by setConditionParser, with this object as its semaphore, and
 * requires every condition to pass.
 */
package com.st.microxplorer.plugins.clock.db;

import com.st.microxplorer.altova.db.MCU_Clock.LabelType;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.util.IMXSemaphore;
import com.st.microxplorer.util.LogicalParser;

import java.util.ArrayList;

public class LabelTypeExt  implements IMXSemaphore {

	private LabelType labelType;
	private ArrayList<String> conditions = new ArrayList<String>();
	private LogicalParser conditionParser = null;
	
	public LabelTypeExt(final LabelType _labelType) {
	    setLabelType(_labelType);	    
	}
	
	
	/**
	 * With no conditions the result is true. An exception, including one from a parser that was
	 * never set, is swallowed and keeps the result reached so far, so a failure before the loop
	 * returns true.
	 */
	public boolean isAvailable() {
	    boolean ret = true; //no conditions are available for all packages
	    try {
	        final String mcuPackage = Mcu.getMcu().getPackage();
	        conditionParser.addSemaphore(mcuPackage.replaceAll("/", "_"),this); //set the MCU package to check
            for (final String condition:getConditions()) {
                if (!conditionParser.checkCondition(condition)) ret = false;
            }
	    }
	    catch(Exception e) {
	        
	    }
	    return ret;
	}
	
    public ArrayList<String> getConditions() {
        return conditions;
    }

    @Override
    public String getName() {
        return "";
    }

    /**
     * The value the package name takes in the parser.
     */
    @Override
    public double getValue() {
        return 1;
    }

    public void setConditionParser(final LogicalParser parser) {
        conditionParser = parser;
    }
    
    public void addCondition(final String condition) {
        conditions.add(condition);
    }
    
    public LabelType getLabelType() {
        return labelType;
    }

    public void setLabelType(final LabelType labelType) {
        this.labelType = labelType;
    }
}
