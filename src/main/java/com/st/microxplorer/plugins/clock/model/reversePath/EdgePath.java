/*
 * Searches clock-tree paths for elements whose frequency constraints fail, and for divider and
 * multiplier settings that satisfy them. checkCurrentElements and checkNextElements push a
 * frequency forward from a launching element, dividing or multiplying it at each Divisor or
 * Multiplicator. They record failing elements in fields that getFirstErronousForPath,
 * getFirstErronousElement and getFistErronousPath read back. checkValuesForEdgePath and
 * checkValuesForEdgePath1 try every candidate value of each numeric element along a Path by
 * backtracking. They stop once a Solution is stored, using EP_noSolutionFound as the shared stop
 * flag.
 */
package com.st.microxplorer.plugins.clock.model.reversePath;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;
import com.st.microxplorer.plugins.clock.model.clocktree.ActiveOutput;
import com.st.microxplorer.plugins.clock.model.clocktree.Divisor;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplicator;
import com.st.microxplorer.plugins.clock.model.clocktree.NumericElement;
import com.st.microxplorer.plugins.clock.model.clocktree.Output;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*** This class manages each Path(EdgePath)*/
public class EdgePath {
	/*** first virtual Erronous Element*/
	Element firstVirtualErronousElement = null;
	/*** last virtual Erronous Element*/
	Element lastVirtualErronousElement = null;

	/**
	 * Element the checks start from; getFirstErronousElement walks its active next elements and
	 * getFistErronousPath builds the path from it.
	 */
	Element edgePathLaouchingElem;
	public Path firstVirtualErronousPath = null;
	/**
	 * Stays true until a search stores an accepted Solution; once it is false, further calls to
	 * either search method return without doing anything.
	 */
	boolean EP_noSolutionFound = true;
	/**
	 * Last Solution built at the end of a valid branch; checkValuesForEdgePath sets it before the
	 * locked-value check, so it can hold a candidate that was then rejected.
	 */
	public Solution solution = null;
	private Round.RoundForPath rForPath;
	/*** If the design has a SYS Source*/
	public boolean sysExist=false;
	/**
	 * Path walked by checkCurrentElements and sized by checkValuesForEdgePath; the first
	 * constructor leaves it as a new empty Path.
	 */
	private Path path= new Path();
	/*** Elements locked by user with their frequency*/
	public HashMap<ActiveOutputUI, Double> ListLockElement = new HashMap<>();


	/**
	 * Sets only the rounding helper and launching element; path and ListLockElement keep their
	 * initial empty values.
	 */
	public EdgePath(Round.RoundForPath _rForPath, Element _laouchingElement) {

		edgePathLaouchingElem = _laouchingElement;
		setrForPath(_rForPath);

	}
	/**
	 * Stores the given Path and lock map themselves, not copies, so the caller and this object
	 * share the same entries; rForPath stays null here.
	 */
	public EdgePath(Element _laouchingElement, Path newpath, HashMap<ActiveOutputUI, Double> ListElementLock) {
		edgePathLaouchingElem = _laouchingElement;
		path=newpath;
		ListLockElement=ListElementLock;
	}
	/*** This method returns the first Erronous Element from the Elements of this the Path*/
	public Element getFirstErronousForPath(double currentFreq, Path selectedPath) {


		for(Element element:path.getElementsPathList()){
			// Elements already in the selected path are skipped, so only the rest of this path is
			// checked: from its first element, whose walk carries the divided or multiplied
			// frequency on to the elements after it.
			if(!selectedPath.getElementsPathList().contains(element)){
				checkCurrentElements(element,
						currentFreq);
				break;
			}


		}
		// Returns the field, which is not cleared here, so a result from an earlier walk is
		// returned if this walk finds nothing.
		return firstVirtualErronousElement;

	}
	/** This method checks the Elements of this Path from the given one and records the first and last Erronous Elements*/
	public void checkCurrentElements(Element currentElement, double currentFreq) {

		// Frequency passed on to the next element; the constraint checks below still test
		// currentFreq, the frequency arriving here. Example: 48 reaching a Divisor with value 2 is
		// checked as 48, and 24 is passed on.
		double currentResult = currentFreq;

		// A null divider or multiplier value leaves the frequency unchanged, and a non-numeric one
		// makes parseDouble throw NumberFormatException.
		if (currentElement instanceof Divisor) {

			Divisor divElement = (Divisor) currentElement;
			String selectedValue = divElement.getValue();
			if (selectedValue != null)
				currentResult = currentFreq / (Double.parseDouble(selectedValue));
		} else if (currentElement instanceof Multiplicator) {

			Multiplicator multElement = (Multiplicator) currentElement;
			String selectedValue = multElement.getValue();
			if (selectedValue != null)

				currentResult = currentFreq * (Double.parseDouble(selectedValue));
		}
		// Only the first failing ActiveOutput other than the one named AHBOutput is kept; later
		// failures do not replace it.
		if ((currentElement.checkConstraints(currentFreq) == false) && (firstVirtualErronousElement == null)
				&& (currentElement instanceof ActiveOutput))

			if (!currentElement.getElementName().equals("AHBOutput"))
				firstVirtualErronousElement = currentElement;

		// Gets the first failing element that is not an ActiveOutput on this walk; once set, it is
		// not overwritten.
		if ((currentElement.checkConstraints(currentFreq) == false) && (lastVirtualErronousElement == null)
				&& !(currentElement instanceof ActiveOutput))
			lastVirtualErronousElement = currentElement;

		Element nextElement = path.getNextElementInPath(currentElement);
		// Sets sysExist when the walk passes the element named SysClkSource; nothing here sets it
		// back to false.
		if(currentElement.getElementName().equals("SysClkSource"))
			sysExist=true;

		if (nextElement != null)
			checkCurrentElements( nextElement, currentResult);

	}


	/**
	 * This method checks if the next Elements to the end Element are wrong or not
	 * for a given Path
	 * @param selectedPath
	 * @return the firstVirtualErronousElement
	 */
	public Element getFirstErronousElement(double currentFreq, Path selectedPath) { // if constraints not verified return the first faulty element
		// Each branch starts from currentFreq as given; the launching element's own divider or
		// multiplier is not applied.
		List<Element> nextActiveElements = edgePathLaouchingElem.getActiveNextElements();
		for(Element element:nextActiveElements){
			// Branches already in selectedPath are skipped, and once an error is recorded no
			// further branch is started.
			if((!selectedPath.getElementsPathList().contains(element))&& (firstVirtualErronousElement==null)){
				checkNextElements(element,
						currentFreq);
			}
		}
		return firstVirtualErronousElement;

	}
	/**
	 * This method returns the Path from the launching Element to the first erronous Element
	 * @return the firstVirtualErronousPath
	 */
	public Path getFistErronousPath(){
		// Built only on the first call and cached; if no erroneous element is known then, the
		// empty Path is cached and returned by later calls.
		if(firstVirtualErronousPath==null){
			firstVirtualErronousPath=new Path();

			if((firstVirtualErronousElement!=null))
				firstVirtualErronousPath = edgePathLaouchingElem.getPathTo(firstVirtualErronousElement);

		}
		return firstVirtualErronousPath;
	}
	public void checkNextElements(Element currentElement, double currentFreq) {

		// Same frequency step as checkCurrentElements, but this walk follows every active next
		// element, a tree rather than a single path.
		double currentResult = currentFreq;
		if (currentElement instanceof Divisor) {

			Divisor divElement = (Divisor) currentElement;
			String selectedValue = divElement.getValue();
			if (selectedValue != null)
				currentResult = currentFreq / (Double.parseDouble(selectedValue));
		} else if (currentElement instanceof Multiplicator) {

			Multiplicator multElement = (Multiplicator) currentElement;
			String selectedValue = multElement.getValue();
			if (selectedValue != null)

				currentResult = currentFreq * (Double.parseDouble(selectedValue));
		}
		// A failing element is recorded and its branch is not followed further; every failing
		// element reached assigns the field, so with several branches the last one reached is
		// kept.
		if (currentElement.checkConstraints(currentFreq) == false) {

			firstVirtualErronousElement = currentElement;
			return;
		}

		List<Element> nextElements = currentElement.getActiveNextElements();
		for (Element nextElement : nextElements)

			checkNextElements(nextElement, currentResult);

	}


	/**
	 * This method updates the values of Elements according to the value of ListLockElement, and verify if the current design of
	 * Solution satisfies the requirements of ListLockElement or not
	 * for a given Path
	 */
	void checkValuesForEdgePath(double currentResult, Element currentElem, List<Double> listOfVals, Path currentEdgePath, Boolean correctConfigForPath) {
		// A false correctConfigForPath prunes this branch here, so elements after a failing one
		// are never tried; a found solution stops every branch.
		if ((correctConfigForPath) && (EP_noSolutionFound)) {
			if ((currentElem != null) && (correctConfigForPath == true)) {
				boolean isCorrectConfig = true;
				Element nextElem = currentEdgePath.getNextElementInPath(currentElem);
				if (currentElem instanceof NumericElement) {

					NumericElement currentNumElement = (NumericElement) currentElem;
					List<Double> elementNumValues = currentNumElement.getValues();
					String refParameterName = currentElem.getRefParameterName();
					Mcu.getMcu().getRCCService().getRefParameter(refParameterName);

					// Each candidate value opens its own branch with a copy of the values chosen
					// so far plus this one. Example: 16 reaching a Divisor with values 1, 2 and 4
					// tries 16, 8 and 4 on the next element.
					for (int index = 0; index < elementNumValues.size(); index++) {

						//once a solution is found, stop the loop
						if(EP_noSolutionFound == false)
							return;

						// Stays -1 for a NumericElement that is neither Divisor nor Multiplicator,
						// and that -1 is what gets constraint-checked.
						double calcResult = -1;

						double currentValue = elementNumValues.get(index);

						ArrayList<Double> listOfSelectedVal = new ArrayList<Double>();
						if (listOfVals != null)
							listOfSelectedVal.addAll(listOfVals);
						listOfSelectedVal.add(currentValue);
						if (currentNumElement instanceof Divisor)
							calcResult = currentResult / currentValue;
						else if (currentNumElement instanceof Multiplicator)
							calcResult = currentResult * currentValue;
						isCorrectConfig = true;
						// Numeric elements are checked on the frequency they produce, unlike the
						// walks above, which check the incoming one.
						if (!currentElem.checkConstraints(calcResult))
							isCorrectConfig = false;
						checkValuesForEdgePath(calcResult, nextElem, listOfSelectedVal, currentEdgePath,
								isCorrectConfig);

					}
				} else if ((currentElem instanceof ActiveOutput) | (currentElem instanceof Output)) {

					String refParameterName = currentElem.getRefParameterName();
					Mcu.getMcu().getRCCService().getRefParameter(refParameterName);

					isCorrectConfig = true;
					if (!currentElem.checkConstraints(currentResult))
						isCorrectConfig = false;

					// A locked HCLK output must receive exactly the locked AHBOutput frequency;
					// the comparison is exact, so a value off only by rounding fails.
					if (isCorrectConfig) {
						if (currentElem instanceof ActiveOutput) {
							ActiveOutput activeOutput = (ActiveOutput) currentElem;

							if (refParameterName.equalsIgnoreCase("HCLKFreq_Value")) {
								if (activeOutput.islocked == true) {
									double lockedHclkFreq = getLockedHclkValue();
									if (lockedHclkFreq != currentResult)
										isCorrectConfig = false;
								}
							}
						}
					}
					// Outputs pass the frequency on unchanged; other element types also pass
					// through unchanged with isCorrectConfig still true.
					checkValuesForEdgePath(currentResult, nextElem, listOfVals, currentEdgePath, isCorrectConfig);
				} else
					checkValuesForEdgePath(currentResult, nextElem, listOfVals, currentEdgePath, isCorrectConfig);
			}

			else {


				// Past the last element, the final frequency is appended to the values list, which
				// is the branch's own copy when the branch came from a numeric element.
				if (listOfVals != null)
					listOfVals.add(currentResult);
				else {
					listOfVals = new ArrayList<Double>();
					listOfVals.add(currentResult);
				}
				if (correctConfigForPath) {
					solution= new Solution(currentEdgePath, listOfVals,currentResult);

					// Uses the size of this object's own path field, not currentEdgePath: six
					// elements or fewer are accepted at once without checking locked values.
					if(path.getElementsPathList().size()<=6) {
						EP_noSolutionFound=false;
						return;
					}

					// Longer paths apply the candidate through the Solution and are accepted only
					// if every locked output then has its locked frequency; otherwise the search
					// moves on.
					solution.restoreEdgeSolution(EdgePath.this);
					if (chekLockedValues()){
						EP_noSolutionFound=false;
						return;
					}

				}

			}

		}
	}
	/**
	 * This method searches the values of the Elements of the Path that give the given HCLK value
	 */
	void checkValuesForEdgePath1(double currentResult, Element currentElem, List<Double> listOfVals, Path currentEdgePath, Boolean correctConfigForPath,Double hCLKValue) {

		// Same backtracking as checkValuesForEdgePath, but a complete branch is accepted only when
		// its final frequency equals hCLKValue, with no path-size shortcut and no ListLockElement
		// check.
		if ((correctConfigForPath) && (EP_noSolutionFound)) {
			if ((currentElem != null) && (correctConfigForPath == true)) {
				boolean isCorrectConfig = true;
				Element nextElem = currentEdgePath.getNextElementInPath(currentElem);
				if (currentElem instanceof NumericElement) {

					NumericElement currentNumElement = (NumericElement) currentElem;
					List<Double> elementNumValues = currentNumElement.getValues();
					String refParameterName = currentElem.getRefParameterName();
					Mcu.getMcu().getRCCService().getRefParameter(refParameterName);

					for (int index = 0; index < elementNumValues.size(); index++) {

						if(EP_noSolutionFound == false)
							return;

						double calcResult = -1;

						double currentValue = elementNumValues.get(index);

						ArrayList<Double> listOfSelectedVal = new ArrayList<Double>();
						if (listOfVals != null)
							listOfSelectedVal.addAll(listOfVals);
						listOfSelectedVal.add(currentValue);
						if (currentNumElement instanceof Divisor)
							calcResult = currentResult / currentValue;
						else if (currentNumElement instanceof Multiplicator)
							calcResult = currentResult * currentValue;
						isCorrectConfig = true;
						if (!currentElem.checkConstraints(calcResult))
							isCorrectConfig = false;
						checkValuesForEdgePath1(calcResult, nextElem, listOfSelectedVal, currentEdgePath,
								isCorrectConfig,hCLKValue);

					}
				} else if ((currentElem instanceof ActiveOutput) | (currentElem instanceof Output)) {

					String refParameterName = currentElem.getRefParameterName();
					Mcu.getMcu().getRCCService().getRefParameter(refParameterName);

					isCorrectConfig = true;
					if (!currentElem.checkConstraints(currentResult))
						isCorrectConfig = false;

					if (isCorrectConfig) {
						if (currentElem instanceof ActiveOutput) {
							ActiveOutput activeOutput = (ActiveOutput) currentElem;

							if (refParameterName.equalsIgnoreCase("HCLKFreq_Value")) {
								if (activeOutput.islocked == true) {
									double lockedHclkFreq = getLockedHclkValue();
									if (lockedHclkFreq != currentResult)
										isCorrectConfig = false;
								}
							}
						}
					}
					checkValuesForEdgePath1(currentResult, nextElem, listOfVals, currentEdgePath, isCorrectConfig,hCLKValue);
				} else
					checkValuesForEdgePath1(currentResult, nextElem, listOfVals, currentEdgePath, isCorrectConfig,hCLKValue);
			}
			else {

				if (listOfVals != null)
					listOfVals.add(currentResult);
				else {
					listOfVals = new ArrayList<Double>();
					listOfVals.add(currentResult);
				}
				Double finalFrequency = currentResult;
				// Double.equals compares exactly, so 72.0 matches 72.0 but a result off by
				// rounding does not; a null hCLKValue never matches.
				if(finalFrequency.equals(hCLKValue)){
					solution= new Solution(currentEdgePath, listOfVals,currentResult);
					EP_noSolutionFound=false;
					return;
				}




			}

		}
	}

	// Check if referenceParamter has any dependency
	public boolean hasDependencies(RefParameter _refParameter){
		// True when the parameter's dependency collection has entries; the parameter must not be
		// null.
		if(_refParameter.getDependencies().isEmpty())
			return false;
		else
			return true;
	}


	/*** This method checks if HCLK is included in the ListLockElement and returns its value*/
	private Double getLockedHclkValue(){
		// Returns the locked value for the key whose active output is named AHBOutput, or null
		// when HCLK is not locked.
		Iterator i = ListLockElement.keySet().iterator();
		while(i.hasNext()){
			ActiveOutputUI lockedOutput=(ActiveOutputUI) i.next();
			if(lockedOutput.activeOutput.getElementName().equals("AHBOutput")){
				return ListLockElement.get(lockedOutput);
			}
		}
		return null;
	}

	/*** This method checks if the output frequencies match the values locked in ListLockElement*/
	private boolean chekLockedValues(){

		// Compares each output's current frequency exactly with its unboxed locked value; an empty
		// map counts as matching.
		for (Iterator<ActiveOutputUI> iterator = ListLockElement.keySet().iterator(); iterator.hasNext();) {
			ActiveOutputUI activeOutputUI =  iterator.next();
			Double lockedValue=ListLockElement.get(activeOutputUI);
			if(activeOutputUI.activeOutput.getOutputFrequency()!= lockedValue)
				return false;
		}
		return true;

	}
	public Round.RoundForPath getrForPath() {
		return rForPath;
	}

	public void setrForPath(Round.RoundForPath rForPath) {
		this.rForPath = rForPath;
	}


}
