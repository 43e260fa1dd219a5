/*
 * Wraps a clock-database button entry with condition strings and tells whether it applies to the
 * current MCU package. isAvailable registers the package name, with slashes turned into
 * underscores, on the parser given by setConditionParser, with this object as its semaphore, and
 * requires every condition to pass.
 */
package com.st.microxplorer.plugins.clock.db;

import com.st.microxplorer.altova.db.MCU_Clock.BButtonType;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.util.IMXSemaphore;
import com.st.microxplorer.util.LogicalParser;

import java.util.ArrayList;

public class TButtonTypeExt implements IMXSemaphore {

	private BButtonType tButtonType;
	private ArrayList<String> conditions = new ArrayList<String>();
	private LogicalParser conditionParser = null;
	
	public TButtonTypeExt(final BButtonType _tButtonType) {
	    settButtonType(_tButtonType);	    
	}
	
	/**
	 * Returns true with no conditions. Any failing condition gives false. An exception is
	 * swallowed and keeps the result reached so far, so a parser that was never set yields true.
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
	
    /**
     * Returns the live list that isAvailable reads.
     */
    public ArrayList<String> getConditions() {
        return conditions;
    }

    @Override
    public String getName() {
        return "";
    }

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
    
    public BButtonType gettButtonType() {
        return tButtonType;
    }

    public void settButtonType(final BButtonType tButtonType) {
        this.tButtonType = tButtonType;
    }

}
