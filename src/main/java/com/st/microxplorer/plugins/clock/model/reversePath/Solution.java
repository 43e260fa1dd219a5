package com.st.microxplorer.plugins.clock.model.reversePath;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;
import com.st.microxplorer.plugins.clock.model.ClockTree;
import com.st.microxplorer.plugins.clock.model.clocktree.ActiveOutput;
import com.st.microxplorer.plugins.clock.model.clocktree.DistinctValsSource;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.InputConnection;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplicator;
import com.st.microxplorer.plugins.clock.model.clocktree.NumericElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class allows retrieve solutions found during calculation
 */
public class Solution {
	/** Path selected for the solution
	 * 
	 */
	public Path selectedPath;

	/** List of values corresponding to elements in the Path
	 */
	private List<Double> numValues;  

	/** result of the calculation of the solution
	 * 
	 */
	private double calcResult;
	double DistinctValresult;
	
	
	
	/**
	 * list of possible Edge path for an active output in the calculation   
	 */
	private List<EdgePath> edgePathList;
	
	private List edgesPathElements;

	
	/**
	 * List of possible selectedPath used to represent all possible Edge path for an active Output in the current solution 
	 */
	public List<Path> possibleEdgePath=new ArrayList<Path>();
	
	/**
	 * boolean value to test the existence of an edge path  
	 */
	public static boolean edgepasexist=false; 
	
	/**
	 * boolean value to test the existence of at least one solution for the correction in MUX 
	 */
	static boolean Solutionvalid=true;
	
	/**
	 * "no solution found" state of the last checked edge path
	 */
	boolean valid=true;

	HashMap<ActiveOutputUI,Double> ListLockElement=new HashMap<ActiveOutputUI,Double> ();
	
	private ClockTree clockTree;	
	
	/** constructor of the solution
	 * @param path the path in this solution
	 * @param selectedValues values array correspond to objects in the path
	 * @param result value of the solution
	 */
	
	
	public Solution(Path path, List<Double> selectedValues, double result) {
		selectedPath=path;
		this.numValues=selectedValues;
		calcResult=result;
		}
	
	
	 
	/**
	 * Lists and the map are kept by reference. restoreSolution needs clockTree, edgesPathElements
	 * and a non-null edgePathList, and only this constructor sets them.
	 */
	public Solution(ClockTree clockTree,Path path, List<Double> selectedValues, double result,List<Double> edgePathList,double DistinctValresult,List<Element> edgesPathElements,HashMap<ActiveOutputUI,Double> ListElementLock) {
		selectedPath=path;
		this.numValues=selectedValues;
		calcResult=result;
		this.edgePathList=new ArrayList<EdgePath>();
		this.edgesPathElements=edgesPathElements;
		ListLockElement=ListElementLock;
		this.clockTree=clockTree;
		}

		
	
	/**Print an instance of Solution
	 */	
	public void printSolution(){
		
		// The key element must be non-null here.
		System.out.println("KeyElement: "+selectedPath.getKeyElement().getElementName()+" KeyFreq : "+selectedPath.getKeyElement().getOutputFrequency());
		selectedPath.printPath();
		System.out.println("Calc Result: "+calcResult);
		for (Iterator<Double> it = numValues.iterator();it.hasNext();){
			Double val=it.next();
			System.out.print(" "+val.doubleValue());
		}
	}
	
	
	public void SolutionEdgePath(){
		for (int i=0;i<selectedPath.getElementsPathList().size();i++){
			
			Element pathElement=selectedPath.getElementsPathList().get(i);
		if (edgesPathElements.indexOf(pathElement)>-1)
		{
		//Calc the post divider  and multiplier elements which follow-up the active lock path
		searchEdgePathSolution(pathElement);
		// getAllEdgePath only appends, so the list is emptied before the next element's search.
		possibleEdgePath.clear();
		}
// This test and the validity scan below sit inside the loop, so they run once for every element of
// the selected path.
if ((this.selectedPath.getKeyElement().getElementName().equals("MSIRC")))

{
// SearchEdgePathSolution starting from the key element; its candidates are emptied as above
searchEdgePathSolution(this.selectedPath.getKeyElement());
possibleEdgePath.clear();
}


// Solutionvalid is static, so all Solution instances share it and the last scan sets it. It ends
// false if any edge path found so far reports no solution.
Solutionvalid=true;
// Search validity of edge path Solution
Iterator<EdgePath> itPath=edgePathList.iterator();
while (itPath.hasNext())
{ Solutionvalid=true;
	EdgePath edge=itPath.next();
	if (edge.EP_noSolutionFound){Solutionvalid=false;break;}
}
}
}


public void searchEdgePathSolution(Element startElement)
{
boolean pass=false;
	// Fills possibleEdgePath with one path per branch below startElement, nearest element last. For
	// startElement → A → B the stored list is [B, A] with key element B.
	getAllEdgePath(startElement,new Path());
	//Create the main path root of the edge path 	   
int l=0;
while(l<possibleEdgePath.size()){
	//**Adding the path  from the end (active output) to the main path
	Path mainPath=new Path();
	// Reverses the stored list so mainPath runs from the element after startElement down to the leaf;
	// in the example that gives [A, B].
	int j=possibleEdgePath.get(l).getElementsPathList().size()-1;
	while  (j >=0)
	{ mainPath.addToPath(possibleEdgePath.get(l).getElementsPathList().get(j));j--;}
// Only branches sharing no element with the selected path are treated as edge paths.
if (!mainPath.sharesElementWith(this.selectedPath))
		{   
			EdgePath edgePath=new EdgePath(mainPath.getElementsPathList().get(0),mainPath,ListLockElement); 
			// The last stored element is the one right after startElement, the same as mainPath's
			// first element.
			Element firstElem=possibleEdgePath.get(l).getElementsPathList().get(possibleEdgePath.get(l).getElementsPathList().size()-1);		       
		// check if lock elements exist on the path
				Double lockedValue=mainPath.getLockedValue(this.ListLockElement);
				Element lastElement=mainPath.getElementsPathList().get(mainPath.getElementsPathList().size()-1);
				boolean endsAtActiveOutput=true;
				if (!(lastElement instanceof ActiveOutput)) endsAtActiveOutput=false;
				//Check if the lock path in main edge path contain main system clock  element
				Double HCLKlocked=getLockedHclkValue(mainPath);
				Element firstErroneousElement=edgePath.getFirstErronousForPath(startElement.getOutputFrequency(),selectedPath);
				if ((!edgePath.sysExist)&&(edgePath.lastVirtualErronousElement!=null))
				{edgePath.firstVirtualErronousElement=edgePath.lastVirtualErronousElement;
				firstErroneousElement=edgePath.lastVirtualErronousElement;}
				
				// A branch is accepted unlocked only if an erroneous element was found, nothing on
				// it is locked, it ends at an ActiveOutput and no locked AHBOutput lies on it.
				if ((firstErroneousElement!=null)&& 
				(lockedValue==null)&&
				(endsAtActiveOutput)&&
				(HCLKlocked==null))
				{ edgepasexist=true;  
				// edge path exists
				edgePath.firstVirtualErronousPath=mainPath;
				edgePath.getFistErronousPath().getNextElementInPath(mainPath.getElementsPathList().get(0));
				edgePath.checkValuesForEdgePath(startElement.getOutputFrequency(),firstElem,null,mainPath,true);
				edgePathList.add(edgePath);
				// valid keeps the EP_noSolutionFound of the last path accepted here.
				valid=edgePath.EP_noSolutionFound;
}
				else {
				// getLockedValue is computed again rather than read from lockedValue; both give the
				// frequency of a locked output on the path.
				if ((mainPath.getLockedValue(this.ListLockElement)!=null)
				&&(!ListLockElement.isEmpty()))
				{   // there is an edgePath with lock erroneous element
				{	edgePath.checkValuesForEdgePath1(startElement.getOutputFrequency(),firstElem,null,mainPath,true,mainPath.getLockedValue(ListLockElement));
			edgePath.firstVirtualErronousPath=mainPath;
			edgePath.firstVirtualErronousElement=mainPath.getElementsPathList().get(mainPath.getElementsPathList().size()-1);
			// pass is local to this call, so once a locked path has been added, no later candidate
			// from the same startElement can be added through the AHBOutput branch.
			pass=true;
			edgePathList.add(edgePath);}
				}
				else if (((mainPath.getLockedValue(this.ListLockElement)==null)
				&&(!ListLockElement.isEmpty()))		&&(!pass))	
				{   // Check if an edge path exist without lock eroneous elements
					
					if (HCLKlocked!=null)
					{
					edgePath.firstVirtualErronousPath=mainPath;
					edgePath.firstVirtualErronousElement=mainPath.getElementsPathList().get(mainPath.getElementsPathList().size()-1);
					edgePath.checkValuesForEdgePath(startElement.getOutputFrequency(),firstElem,null,mainPath,true);
					pass=true;edgePathList.add(edgePath);
				}
				}
		 }
		}   
		l++;
	    }
}



/***
 * Function used to restore the Solution
 */
	public void restoreSolution() {
	// numValues holds one value per NumericElement of the selected path, in path order; if it
	// holds fewer values, get throws.
	int indexOfNumValues=0;
    
    Iterator<Element> it=selectedPath.getElementsPathList().iterator();

    
    while (it.hasNext() ) {

    	Element currentElem=it.next();

    	
		currentElem.getPreviousSelectedElement();
		 		
    	// The key element must be a DistinctValsSource, or the cast throws. This block runs again
    	// for every path element and calls updateElements each time.
    	if (this.selectedPath.getKeyElement().getElementName().equals("MSIRC"))
    	{
    	DistinctValsSource DisValElement=(DistinctValsSource)this.selectedPath.getKeyElement();
    	
    	String DistValres=DisValElement.getRefParameter().getDefaultValueString();
    	// The display string must contain '/' followed by an integer, or split or parseInt throws.
    	String displayFactorText=DisValElement.getRefParameter().getDisplay().split("/")[1];
    int displayFactor=Integer.parseInt(displayFactorText);    	
    	
    	
    	
    	// This is double division. With a distinct value of 4000000 and a display factor of 1000 it gives
    	// 4000.0, which becomes "4000" below.
    	double DisValdisplay=getDistinct()/displayFactor;
    	
    	// String.valueOf writes values of 10^7 or more in exponent form, such as "1.0E7", and
    	// matching below is by exact text.
    	String DisValdisplayString=String.valueOf(DisValdisplay);
    	String DisplayValueWithout0;
    	if (DisValdisplayString.endsWith(".0"))
    	 DisplayValueWithout0=DisValdisplayString.substring(0, DisValdisplayString.length()-2);
    	else 
    		DisplayValueWithout0=DisValdisplayString;
    	// A string missing from the list gives -1, and get(-1) throws.
    	int index=DisValElement.getListofVals().indexOf(DisplayValueWithout0);	
    	DistValres=DisValElement.getListofVals().get(index);
    	
    	DisValElement.setParameterValue(DistValres);
    	DisValElement.setSelectedValue(DistValres);
    	DisValElement.setSourceFrequency(getDistinct());
    	DisValElement.getClockTree().updateElements();
    	
    	
        }
			
    		
    	if (currentElem instanceof NumericElement ) {
    		//take 	the value corresponding to the current Element from the list
    		 NumericElement currentNumElement=(NumericElement ) currentElem;
    		 Double currentNumValue=numValues.get(indexOfNumValues);
        	
    		    // Integer-typed elements take the value truncated toward zero, so 3.7 becomes 3.
    		    if (currentNumElement.getValuesType().equals(Integer.class))
    		    {
    	     	currentNumElement.setValue(new Integer(currentNumValue.intValue()));
    		     }
    	    	else
    	    	currentNumElement.setValue(currentNumValue);
        	 indexOfNumValues++;
    	} 
	
		if (currentElem instanceof Multiplexer ){
			Multiplexer multiplexer=(Multiplexer )currentElem;
			Element previousElem=selectedPath.getPrevElementInPath(currentElem);
			if (previousElem==null) previousElem=selectedPath.getKeyElement();
			  InputConnection selectedInput=multiplexer.getInputConnByFromElem(previousElem); 
			  if (selectedInput!=null)multiplexer.setSelectedInput(selectedInput);
	    	}

    }
    // This order matters. Muxes outside the path are corrected first, then edge paths are found
    // and restored, and the APB timer multipliers are forced last, which overrides any value set
    // earlier.
    chekErronousMux();
    SolutionEdgePath();    
    
    Iterator<EdgePath> itPath=edgePathList.iterator();
    while (itPath.hasNext())
    {EdgePath edgePath=itPath.next();
     if (edgePath.solution!=null)edgePath.solution.restoreEdgeSolution(edgePath);
    }
    
    chekAPBConstraint();
    
    
}
	public void setDistinct(double d) {
		DistinctValresult=d;
		
	}
	public double getDistinct() {
return DistinctValresult;
		
	}
	//**********************************************************************************************
	public void restoreEdgeSolution(EdgePath edgePath) {
		
		// Restore every multiplicator from the begin of the lock element path
		
	int indexOfNumValues=0;
	Iterator<Element> it=edgePath.firstVirtualErronousPath.getElementsPathList().iterator();
    while (it.hasNext() ) {
    	Element currentElem=it.next();
	
	
    	if (currentElem instanceof NumericElement ) {
    		//take 	the value corresponding to the current Element from the list
    		 NumericElement currentNumElement=(NumericElement ) currentElem;
    		 // The values come from the numValues of this Solution, the one whose method is
    		 // called, not of the Solution that holds edgePath.
    		 Double currentNumValue=numValues.get(indexOfNumValues);
        	
    		    if (currentNumElement.getValuesType().equals(Integer.class))
    		    {
    	     	currentNumElement.setValue(new Integer(currentNumValue.intValue()));
    		     }
    	    	else
    	    	currentNumElement.setValue(currentNumValue);
        	 indexOfNumValues++;
    	} 
		if (currentElem instanceof Multiplexer ){
			Multiplexer multiplexer=(Multiplexer )currentElem;
			// The predecessor is looked up in selectedPath. An edge-path mux is not in that path,
			// so it gets null here and the key element is used.
			Element previousElem=selectedPath.getPrevElementInPath(currentElem);
			if (previousElem==null)previousElem=selectedPath.getKeyElement();
			InputConnection selectedInput=multiplexer.getInputConnByFromElem(previousElem); 
			if (selectedInput !=null)multiplexer.setSelectedInput(selectedInput);
		
			}

    }
    }  

	/**
	 * Follows getNextElements down each branch. The links must form no cycle, or the
	 * recursion never ends.
	 */
	public void getAllEdgePath(Element currentElem, Path backPath){
// A null or disabled element ends the branch without adding any path.
if ((currentElem==null)||(!currentElem.isEnabled()))
	return;

		
		List<Element> nextElements=currentElem.getNextElements();
		if (!nextElements.isEmpty()){//for each next element
			
		   Iterator<Element> it = nextElements.iterator();
			while (it.hasNext()) {
				Path deeperPath=new Path();//deper path in order to deep different source branches
				Element element=it.next();
				deeperPath.addToPath(element);//add to current path the list of current element
				
				deeperPath.addToPath(backPath);//add to current path the list of previous elements				
				getAllEdgePath(element,deeperPath);//recursive call for the deper path for the previous element
			}
				return;				
			    }
		else { //end of the branch : add the new extracted path
	    Path fullPath=new Path();
		fullPath.addToPath(backPath);
		fullPath.setKeyElement( currentElem );
	    possibleEdgePath.add(fullPath);
		return  ;
		}
	}
	
	/**
	 * Returns the locked frequency of a key named AHBOutput when the path holds an element of that
	 * name, and null otherwise. Matching is by name only.
	 */
	private Double getLockedHclkValue(Path path) {
		
		Iterator<ActiveOutputUI> i = ListLockElement.keySet().iterator();
	    
	    while(i.hasNext()){
	    	
	    	ActiveOutputUI lockedOutput = i.next();
	    	if(lockedOutput.activeOutput.getElementName().equals("AHBOutput"))
			{
    		for (int j=0; j<path.getElementsPathList().size();j++){

				if (path.getElementsPathList().get(j).getElementName().equals("AHBOutput"))
					return ListLockElement.get(lockedOutput);
			}
			}
	    	
	}
return null;
	}
	
	
	/**
	 * Runs only for MCUs whose name starts with STM32F3. Each input is tried in turn while the mux
	 * is still erroneous, so the first input that clears the error stays selected. If none does,
	 * the last input tried stays.
	 */
	private void chekErronousMux(){
		//search all errounous Mux outside the main path and reselect their inputs
	 
		if (Mcu.getMcu().getName().startsWith("STM32F3")) 
		{  
		List<Element> listOfElement = clockTree.getElements();
		Iterator<Element> it = listOfElement.iterator();
		while (it.hasNext()) {
			Element element = it.next();
			if (element.isEnabledElement()&&(element instanceof Multiplexer)&&
				(this.selectedPath.getElementsPathList().indexOf(element)==-1)){
				Multiplexer multElement=(Multiplexer) element;
				if (multElement.isErronousMultiplexer())
				{
					
				List<Element> listinput=multElement.getPreviousElements();
				for (int j=0;j<listinput.size();j++){
						Element previousElem=listinput.get(j);
						InputConnection selectedInput=multElement.getInputConnByFromElem(previousElem); 
						if (selectedInput!=null)
						{if (multElement.isErronousMultiplexer())
							multElement.setSelectedInput(selectedInput);
						}
						}
			    }
			}
		}
		}
	
	}
	
	
	public double getcalcResult(){
		return this.calcResult;
	}
	
	private void chekAPBConstraint(){
		
	
	
	List<Element> listOfElement = clockTree.getElements();
	Iterator<Element> it = listOfElement.iterator();
	while (it.hasNext()) {
		Element element = it.next();
		// getRefParameterName must not return null here.
		String refParameterElementName=element.getRefParameterName();
	     if ((refParameterElementName.contains("APB1TimCLKDivider")
	        ||(refParameterElementName.contains("APB2TimCLKDivider"))))
	     {
	    
	    RefParameter ref=element.getRefParameter();
	 String timMultiStringValue=ref.getDefaultMinString();
	   // Every element matching these names must be a Multiplicator, or the cast throws. It is set
	   // to the minimum of its parameter, parsed as a double.
	   Multiplicator timMultiplier =(Multiplicator)element;
	   timMultiplier.setValue(Double.parseDouble(timMultiStringValue));
	     }    
	}
	 
	}	
	
}
