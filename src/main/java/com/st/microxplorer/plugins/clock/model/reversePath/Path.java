package com.st.microxplorer.plugins.clock.model.reversePath;

import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.NumericElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class defines reverse path of the clock tree. 
 */
public class Path {
	/**
	 * List of elements in the reverse path
	 */
	private List<Element> elementsPathList;	
	/**
	 * element which need to be evaluate the target frequency
	 */
	private Element keyElement=null;		
	/**
	 * Is a indicator of the path direction calculation (true by default)
	 */
	private boolean isBackFlow=true; 

	private boolean isPllIncluded=false; 


	/**constructor that initialize the list of the element of current path
	 * @param pathElemList
	 * */
	public Path(List<Element> pathElemList) {
		// The caller's list is kept as is, not copied, so later changes to it through either
		// reference are seen by both.
		elementsPathList=pathElemList;	}
	
	public Path() {
		elementsPathList=new ArrayList<Element>();
		}

	public boolean isIsPllIncluded() {
		return isPllIncluded;
	}

	public void setIsPllIncluded(boolean isPllIncluded) {
		this.isPllIncluded = isPllIncluded;
	}
	
	
	/**getter of keyElement attribute
	 * @return keyElement instance of Element
	 */
	public Element getKeyElement() {
		return keyElement;
	}


	/** setter of KeyElement attribute
	 * @param keyElement an instance of element
	 */
	public void setKeyElement(Element keyElement) {
		this.keyElement = keyElement;
	}




	/**getter of the list of element present in the current path
	 * @return list of Element
	 */
	public List<Element> getElementsPathList() {
		return elementsPathList;
	}

	/**setter of list of element present in the current path
	 * @param elementsPathList List of element to be set as the new element present in the current path
	 */
	public void setElementsPathList(List<Element> elementsPathList) {
		this.elementsPathList = elementsPathList;
	}

	/** getter of direction of the current path. 
	 * @return boolean value of the direction of the current path. 
	 */
	public boolean isIsBackFlow() {
		return isBackFlow;
	}

	/** setter of direction of the current path. 
	 * @param isBackFlow value of the direction of the current path to be set as a new value of attribute.
	 */
	public void setIsBackFlow(boolean isBackFlow) {
		this.isBackFlow = isBackFlow;
	}

	/**add an element to the path
	 * @param element
	 */
	public void addToPath(Element element){
		elementsPathList.add(element);
	}
	
	/**insert an element at the beginning of the current path
	 * @param element
	 */
	public void insertToPath(Element element) {
		// Puts the element at index 0 and shifts the rest, so getPrevElementInPath of the old
		// first element now gives this one instead of the key element.
		elementsPathList.add(0, element);	
	}
	
	/**add the elements of another path to the current path 
	 * @param path
	 */
	public void addToPath(Path path){
		elementsPathList.addAll(path.elementsPathList);
	}

	/**
	 * delete an element from the current path
	 * @param index of the element to be deleted
	 */
	public void deleteFromPath(int index) {
		// The int overload removes by position; an index outside 0..size-1 throws
		// IndexOutOfBoundsException.
		elementsPathList.remove(index);
	}

	
	/**get the reverse path of the current one  
	 * @return an instance of reverse path
	 */
	public Path  getReversePath(){
		// Only the element order is carried over: the new path has no key element and keeps the
		// default flags.
		List<Element> reversedElements=new ArrayList<Element>();
		for (int i = elementsPathList.size()-1;i>=0;i--){
			reversedElements.add(elementsPathList.get(i));
		}
		return new Path(reversedElements);
	}
	
	
	/**get the next element from a current one in the reverse path from the end of the 'elementsPathList' element till the first element in the element.
	 * @param currentElement current element in the path
	 * @return next element to currentElement in the reverse Path
	 */ 
	public Element getNextElementInPath(Element currentElement){
	
		int listSize=elementsPathList.size();
		
		// An element not in the path gives indexOf -1, which passes this test on a non-empty list,
		// so the first element is returned.
		if (((listSize==0))||(elementsPathList.indexOf(currentElement)>=listSize-1))
			return null;
		
		// indexOf finds the first occurrence, so for an element listed twice the search always
		// goes on from its first place.
		return elementsPathList.get(elementsPathList.indexOf(currentElement)+1);
	}
	
	
	

	/**get the previous element of a current one in the path.
	 * @param currentElement current element in the path
	 * @return previous element to currentElement, the key element if currentElement is the first one,
	 * null if currentElement is not in the path
	 */ 
	public Element getPrevElementInPath(Element currentElement){
	
		int listSize=elementsPathList.size();
		
		if (((listSize==0))||(elementsPathList.indexOf(currentElement)<0))
			return null;
		
		// The first element's predecessor is the key element, which may still be null.
		if (elementsPathList.indexOf(currentElement)==0) 
			return keyElement;
		else 
			return elementsPathList.get(elementsPathList.indexOf(currentElement)-1);
	}
	
	

	

	/**get the next numeric element from a current one in the reverse path from the end of the 'elementsPathList' element till the first element in the element.
	 * @param firstElement current element in the path
	 * @return next numeric element after firstElement in the reverse Path
	 */ 
	public Element getNextNumericElementInPath(Element firstElement){
		Element nextElement=firstElement;
		Element newNextElement;
		// The walk ends at the last element, where getNextElementInPath gives null. The start
		// element itself is never returned, even when it is numeric.
		while (nextElement!=null){
			newNextElement=getNextElementInPath(nextElement);
			if (newNextElement instanceof NumericElement )
				return newNextElement;
			nextElement=newNextElement;
		}
		return null;
			
	}
	
	
	/**check if there is common element between 2 paths
	 * @param p a reference to a path to check the intersection with the current one
	 * @return FALSE if there are not common element between the reference path and the current path
	 *  and True otherwise
	 */
	public boolean sharesElementWith(Path p)
	{
			// Returns true as soon as one element is shared, so true means the paths overlap.
			for (int i=0;i<elementsPathList.size();i++){
				if (p.elementsPathList.contains(elementsPathList.get(i)))
				return true;
		}
		
		return false;
	}	
	
	
	/**
	 * Path order decides which lock wins: the value of the first path element found as a key is
	 * returned, or null if none is found.
	 */
	Double containsElement(HashMap<ActiveOutputUI,Double> ListLockElement) {
		for (int i=0;i<elementsPathList.size();i++)
		{
			// The map is keyed by the outputs' displays: their active output is the element.
			for (ActiveOutputUI lockedOutput : ListLockElement.keySet())
			{
				if (lockedOutput.activeOutput == elementsPathList.get(i))
				{return ListLockElement.get(lockedOutput);}
			}
		}
		return null;
	}


	/**
	 * Keys are tried in HashMap order, which is unspecified, so with several locked outputs on the
	 * path any one of their values may come back.
	 */
	Double getLockedValue(HashMap<ActiveOutputUI,Double> ListLockElement) {
		
		Iterator<ActiveOutputUI> i = ListLockElement.keySet().iterator();
	    
	    while(i.hasNext()){
	    	
	    	ActiveOutputUI lockedOutput = i.next();
	    	
	    	Element lockedElement = lockedOutput.activeOutput;
	    	Double lockedFrequency = ListLockElement.get(lockedOutput);
	    	
	    	// A locked AHBOutput never counts here; getLockedHclkValue in Solution checks it separately.
	    	if (elementsPathList.contains(lockedElement)&&(!(lockedElement.getElementName().equals("AHBOutput"))))
	    		return lockedFrequency;
	    	
	    }
	    return null;
	}

    /**Print an instance of Path 
      */
	public void printPath() {
		List pathElems=getElementsPathList();
		if (keyElement!=null) System.out.println("KeyElement "+keyElement.getElementName()) ;
		if ((pathElems!=null)&&(pathElems.size()>0)){

			Iterator<Element> it = pathElems.iterator();
			while (it.hasNext()) { //for each element in the elem path
				System.out.print(it.next().getElementName()+ '/');
			}
			System.out.println();
		}
	}
	

	
}
