/*
 * Wraps a clock-database element with a list of condition strings and a set of multiplexers it
 * depends on, and decides whether the element applies to the current MCU package. isAvailable
 * registers the package name with the condition parser, using this object as the semaphore behind
 * that name, and then evaluates every stored condition. setConditionParser must be called first.
 */
package com.st.microxplorer.plugins.clock.db;

import com.st.microxplorer.altova.db.MCU_Clock.ElementType;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;
import com.st.microxplorer.util.IMXSemaphore;
import com.st.microxplorer.util.LogicalParser;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Serves as the semaphore for the package name, with an empty name and a constant value of 1.
 */
public class ElementTypeExt implements IMXSemaphore {

	private ElementType elementType;
	private HashSet<Multiplexer> dependencies = new HashSet<Multiplexer>();
	private ArrayList<String> conditions = new ArrayList<String>();
	private LogicalParser conditionParser = null;
	
	public ElementTypeExt(final ElementType _elementType) {
	    setElementType(_elementType);	    
	}
	
	/**
	 * Returns true when there are no conditions or all of them pass, and false if any one fails. A
	 * package such as A/B is registered as A_B. Any exception is swallowed, so if no parser was
	 * set the call fails before the loop and returns true.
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
     * Returns the live list, so entries added through it are checked by isAvailable.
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
    
    public ElementType getElementType() {
        return elementType;
    }

    public void setElementType(final ElementType elementType) {
        this.elementType = elementType;
    }

    public HashSet<Multiplexer> getDependencies() {
        return dependencies;
    }

    public void setDependencies(final HashSet<Multiplexer> dependencies) {
        this.dependencies = dependencies;
    }
}
