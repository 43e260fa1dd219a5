package com.st.microxplorer.plugins.clock.model.reversePath;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;
import com.st.microxplorer.plugins.clock.model.ClockTree;
import com.st.microxplorer.plugins.clock.model.clocktree.ActiveOutput;
import com.st.microxplorer.plugins.clock.model.clocktree.DistinctValsSource;
import com.st.microxplorer.plugins.clock.model.clocktree.Divisor;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplicator;
import com.st.microxplorer.plugins.clock.model.clocktree.NumericElement;
import com.st.microxplorer.plugins.clock.model.clocktree.Output;
import com.st.microxplorer.plugins.clock.model.clocktree.Signal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One Round serves one launching element and target; the two solution lists are created only in
 * the constructor, so repeated launchRound calls add to what earlier calls found, and
 * noSolutionFound is never set back to true here.
 */
public class Round {

    private Element launchingElement;
    /**
     * Back chain built in the constructor from previously selected elements, ordered from the
     * launching element toward the key, with the key element as its last entry when one is
     * reached.
     */
    private Path currentBPathToKey;
    /**
     * Raw list of Path objects, each holding its elements from the key side up to the launching
     * element and its key element kept apart; filled by getPathListToFirstKeys.
     */
    private List possiblekPaths = null;
    /**
     * Exact matches whose restoreSolution left Solution.Solutionvalid true; launchRound picks from
     * this list.
     */
    private List<Solution> listOfPossiblSolutions = null;
    /**
     * Non-matching candidates kept for getBestSolution, after the display-decimal filter in
     * calcValuesForPath.
     */
    private List<Solution> listAllSolution = null;

    private double targetFrequency;
    private HashMap<RefParameter, String> userConstraints = new HashMap<>();
    private ClockTree clockTree;

    /**
     * Shared stop flag: the first valid exact match clears it, which ends the path loop in
     * getSolutionsForAllPaths and every pending branch of calcValuesForPath.
     */
    private boolean noSolutionFound = true;
    private Path selectedPath = null;
    /**
     * Last value taken from the distinct-value source list, scaled by 1000; handed to every
     * Solution built afterwards.
     */
    private double DistinctValuesSource;
    private boolean noSolutionFoundEP = true;
    public List<Path> possibleEdgePath = new ArrayList<>();
    /**
     * Locked outputs mapped to their locked frequency; replaced by the constructor argument,
     * searched for the AHBOutput lock and passed to each Solution.
     */
    HashMap<ActiveOutputUI, Double> ListLockElement = new HashMap<>();

    /**
     * The launching element as an ActiveOutput; the cast throws ClassCastException for any other
     * element type.
     */
    ActiveOutput currentActivOutput;

    public Round(Element _launchingElem, double _targetFrequency, ClockTree _clockTree,
            HashMap<ActiveOutputUI, Double> ListElementLock) {
        launchingElement = _launchingElem;
        clockTree = _clockTree;

        // Both path lookups run before targetFrequency and the lists are set, which is harmless
        // because neither reads them.
        setCurrentBPathToKey(getSelectedBPathToFirstKeyElement());
        // Sets selectedPath only when the selected chain reaches an enabled key element; otherwise
        // it stays null.
        getSelectedPath(launchingElement, new Path());

        possiblekPaths = new ArrayList<>();
        listOfPossiblSolutions = new ArrayList<>();
        listAllSolution = new ArrayList<>();
        targetFrequency = _targetFrequency;
        ListLockElement = ListElementLock;
        currentActivOutput = (ActiveOutput) launchingElement;
        // Snapshot of the output's own user values, put back when an exact match turns out
        // invalid.
        currentActivOutput.saveUserElementValue();

    }

    /**
     * Returns the chosen exact-match Solution, or null when none was found; approximate results
     * are read afterwards through getBestSolution.
     */
    public Solution launchRound(boolean useSelectedPath) {

        // Clears the tree state before the walk so values left by earlier rounds or solutions
        // don't affect the constraint checks.
        clockTree.resetClockTreeState();

        /*
         * when not restricted to the selected path, collect all paths back to the key elements
         */
        if (!useSelectedPath) {
            // Paths are rebuilt on every unrestricted call so they don't pile up, unlike the
            // solution lists.
            possiblekPaths = new ArrayList<>();
            getPathListToFirstKeys(launchingElement, new Path());
        }

        /* getting solutions */
        getSolutionsForAllPaths(useSelectedPath);

        /* select a solution */
        return getSolution(useSelectedPath);
    }

    /**
     * Follows getPreviousSelectedElement from the launching element until an element is a key or
     * has no predecessor; a launching element that is itself a key gives an empty path.
     */
    private Path getSelectedBPathToFirstKeyElement() {
        Element currentElement = launchingElement;
        Element previousSelectedElem = null;
        Path backPath = new Path();

        while (currentElement != null && (!currentElement.isKey())) {

            previousSelectedElem = currentElement.getPreviousSelectedElement();
            if (previousSelectedElem == null) {
                return backPath;
            }
            // The predecessor is added before the loop test, so a key element that ends the loop
            // is kept as the last entry.
            backPath.addToPath(previousSelectedElem);
            currentElement = previousSelectedElem;

        }

        return backPath;
    }

    /****** Extract paths list **/
    private void getPathListToFirstKeys(Element currentElement, Path backPath) {

        // A disabled element ends its branch with no path recorded, even when it is a key element.
        if (currentElement.isEnabled()) {
            if (!currentElement.isKey()) {
                // Each previous element opens its own branch; a null list drops the branch.
                List<Element> prevElements = currentElement.getPreviousElements();

                if (prevElements != null) {

                    Iterator<Element> it = prevElements.iterator();
                    while (it.hasNext()) {

                        // A fresh Path per branch keeps sibling branches from sharing elements;
                        // the current element is put ahead of the path built so far, so the
                        // finished list starts next to the key and ends at the launching element.
                        Path deeperPath = new Path();
                        deeperPath.addToPath(currentElement);
                        Element element = it.next();
                        deeperPath.addToPath(backPath);

                        getPathListToFirstKeys(element, deeperPath);

                    }
                }

            } else { // we reached a key Element

                // The key element is stored apart and not added to the element list.
                Path fullPath = new Path();
                fullPath.addToPath(backPath);
                fullPath.setKeyElement(currentElement);
                possiblekPaths.add(fullPath);
            }
        }
    }

    /**
     * Same walk as getPathListToFirstKeys but along only the selected predecessor, so it yields at
     * most one path, stored in selectedPath.
     */
    private void getSelectedPath(Element currentElement, Path backPath) {

        if (currentElement.isEnabled()) {
            if (!currentElement.isKey()) {

                Element prevElement = currentElement.getPreviousSelectedElement();

                if (prevElement != null) {
                    Path deeperPath = new Path();
                    deeperPath.addToPath(currentElement);
                    deeperPath.addToPath(backPath);
                    getSelectedPath(prevElement, deeperPath);

                }
            } else { // we reached a key Element

                Path fullPath = new Path();
                fullPath.addToPath(backPath);
                fullPath.setKeyElement(currentElement);
                selectedPath = fullPath;
            }
        }
    }

    /**
     * Solution.Solutionvalid is a static flag, not a value of each entry, so its state when the
     * loop starts decides the result: true returns the first entry, otherwise the loop runs
     * through and returns the last one. An empty list returns null.
     */
    private Solution getSolution(boolean useSelectedPath) {
        Solution rightSolution = null;
        if (listOfPossiblSolutions.isEmpty()) {
            return null;
        } else {
            for (int i = 0; i < listOfPossiblSolutions.size(); i++) {
                rightSolution = listOfPossiblSolutions.get(i);

                if (Solution.Solutionvalid == true) {
                    break;
                }
            }

        }

        return rightSolution;

    }

    /**
     * Returns null when an exact match exists or no approximate candidate was collected; otherwise
     * returns one or two closest valid candidates sorted by frequency.
     */
    public List<Solution> getBestSolution() {
        // Sorts in place, ascending by calculated frequency.
        listSort(listAllSolution);
        List<Solution> listOfBestSolution = new ArrayList<>();

        if (listAllSolution.isEmpty() || !listOfPossiblSolutions.isEmpty()) {
            return null;
        } else {
            listOfBestSolution = getBothBestSolution();
            listSort(listOfBestSolution);

            if (listOfBestSolution.isEmpty()) {
                return null;
            } else {
                return listOfBestSolution;
            }
        }
    }

    /**
     * Splits candidates into those strictly above the target and those at or below it, then keeps
     * the nearest valid one above and the nearest valid one below, with ties kept together.
     * Example with target 48: above 50 (gap 2) and below 47 (gap 1) gives [47]; below 46 (gap 2)
     * gives [50, 46]; below 45 gives [50].
     */
    private List<Solution> getBothBestSolution() {
        List<Solution> listSolution = new ArrayList<>();

        List<Solution> listSolutionsup = new ArrayList<>();

        List<Solution> listSolutionsinf = new ArrayList<>();
        double bestDifference = Double.MAX_VALUE;

        if (!listAllSolution.isEmpty()) {

            for (int i = 0; i < listAllSolution.size(); i++) {

                Solution solution = listAllSolution.get(i);

                if (solution.getcalcResult() > targetFrequency) {

                    listSolutionsup.add(solution);
                } else {
                    listSolutionsinf.add(solution);
                }
            }

        }

        // After sorting, the above list starts at the value nearest the target and the below list
        // ends at it.
        listSort(listSolutionsup);

        listSort(listSolutionsinf);

        // Each candidate is applied with restoreSolution before its validity is read, so checking
        // changes the tree state; the first valid one above ends the loop.
        for (int i = 0; i < listSolutionsup.size(); i++) {
            Solution solution = listSolutionsup.get(i);

            double difference = Math.abs(solution.getcalcResult() - targetFrequency);

            if (difference < bestDifference) {

                solution.restoreSolution();
                if (Solution.Solutionvalid == true) {
                    bestDifference = difference;
                    listSolution.add(solution); // closest valid solution above the target
                    break;

                }

            }

        }

        // Walks the lower candidates from the largest down; an invalid candidate does not stop the
        // loop and the next lower one is tried.
        for (int i = listSolutionsinf.size() - 1; i >= 0; i--) {

            Solution lowerSolution = listSolutionsinf.get(i);

            double diff = Math.abs(lowerSolution.getcalcResult() - targetFrequency);
            // A strictly closer valid lower candidate replaces the upper one.
            if (diff < bestDifference) {
                lowerSolution.restoreSolution();

                if (Solution.Solutionvalid == true) {
                    listSolution.clear();
                    listSolution.add(lowerSolution); // replace with the closer value
                    return listSolution;
                }
            } else if (diff == bestDifference) {
                lowerSolution.restoreSolution();

                if (Solution.Solutionvalid == true) {
                    listSolution.add(lowerSolution);
                    return listSolution;
                }
            }

        }

        return listSolution;

    }

    /**
     * Runs one RoundForPath per path and merges its exact and approximate lists into the Round's
     * lists.
     */
    private void getSolutionsForAllPaths(boolean useSelectedPath) {
        if (useSelectedPath) {

            // selectedPath is set only when the selected chain reached an enabled key element;
            // without it there is no solution on the selected path.
            if (selectedPath != null && selectedPath.getKeyElement() != null) {

                RoundForPath roundForPath = new RoundForPath(selectedPath, targetFrequency);
                roundForPath.getSolutionsForPath(useSelectedPath);
                listOfPossiblSolutions.addAll(roundForPath.listOfPossiblSolutionsForPath);
                listAllSolution.addAll(roundForPath.listOfPossiblSolutionsForPath1);
            }
        } else {
            if (!possiblekPaths.isEmpty()) {

                Iterator it = possiblekPaths.iterator();
                // Stops at the first path that yields a valid exact match.
                while (it.hasNext() && noSolutionFound == true) {
                    Path currentPath = (Path) it.next();

                    // Paths without a key element are ignored.
                    if (currentPath.getKeyElement() != null) {
                        // Skips the path identical to the current selection, if there is one: the
                        // same elements in the same order and the same key element.
                        if (selectedPath != null && currentPath.getElementsPathList().equals(selectedPath.getElementsPathList())
                                && (selectedPath.getKeyElement() == currentPath.getKeyElement()))
                        {
                            continue;
                        } else {
                            RoundForPath roundForPath = new RoundForPath(currentPath, targetFrequency);
                            roundForPath.getSolutionsForPath(useSelectedPath);
                            listOfPossiblSolutions.addAll(roundForPath.listOfPossiblSolutionsForPath);
                            listAllSolution.addAll(roundForPath.listOfPossiblSolutionsForPath1);

                        }
                    }

                }
            }
        }

    }

    /**
     * In-place ascending sort on getcalcResult using Double.compare; empty lists are left
     * untouched.
     */
    private void listSort(List<Solution> listNotSorting) {
        if (!listNotSorting.isEmpty()) {
            Collections.sort(listNotSorting, new Comparator<Solution>() {
                @Override
                public int compare(Solution o1, Solution o2) {
                    return Double.compare(o1.getcalcResult(), o2.getcalcResult());
                }
            });
        }
    }

    /**
     * Works on one path; as an inner class it reads and changes the Round's launching element,
     * clock tree, stop flag, distinct value and lock map.
     */
    class RoundForPath {

        /**
         * Hides the Round field of the same name: inside this class it is the path under
         * evaluation, not the user's selected path.
         */
        Path selectedPath;
        /**
         * Values of the path's parameters read before the search, keyed by parameter.
         */
        private final HashMap<RefParameter, String> userInitiatlValues = new HashMap<RefParameter, String>();

        /**
         * Path elements with more than one active next element; passed to every Solution built
         * here.
         */
        private final List edgesPathElements = new ArrayList<Element>();
        private List edgePathList;
        private boolean solutionExistForPath = true;
        private double targetFrequency;
        /**
         * Valid exact matches for this path.
         */
        private List<Solution> listOfPossiblSolutionsForPath = null;
        /**
         * Non-matching candidates for this path that passed the display-decimal filter.
         */
        private List<Solution> listOfPossiblSolutionsForPath1 = null;

        /**
         * Parameter values recorded by addToRefParamChangedList for
         * restoreRefParamListForEdgePaths to write back.
         */
        private HashMap<RefParameter, String> ep_listOfChangedRefParams;

        private RoundForPath(Path _currentPath, double _targetFrequency) {
            selectedPath = _currentPath;
            // Must follow the assignment above: getElementsHavingDerivedPaths reads selectedPath
            // and would return an empty list while it is still null.
            edgesPathElements.addAll(getElementsHavingDerivedPaths());
            targetFrequency = _targetFrequency;
            listOfPossiblSolutionsForPath = new ArrayList<>();
            listOfPossiblSolutionsForPath1 = new ArrayList<>();
            edgePathList = new ArrayList<>();
            ep_listOfChangedRefParams = new HashMap<>();
        }

        private void getSolutionsForPath(boolean useSelectedPath) {

            saveUserValues();
            // The walk starts from the key element's present output frequency.
            double currentFreq = selectedPath.getKeyElement().getOutputFrequency();

            RefParameter laouchingElementRefParam = launchingElement.getRefParameter();
            if (laouchingElementRefParam != null) {
                if (hasDependencies(laouchingElementRefParam)) {
                    HashSet<Element> dependantElements = getDependantElements(laouchingElementRefParam);

                    if (!dependantElements.isEmpty()) {

                        // When the launching parameter drives other elements, the target is
                        // written into it without events so the dependent checks during the walk
                        // see the target value.
                        Mcu.getMcu().getRCCService().setParameterValueNoFire(launchingElement.getRefParameterName(),
                                String.valueOf(targetFrequency));
                    }
                }
            }
            // An empty path or a key whose output frequency breaks its constraints yields no
            // solutions.
            if ((selectedPath.getElementsPathList().size() > 0) && (selectedPath.getKeyElement().checkOutputFreqConstraints())) {

                boolean correctMultiplexersState = true;

                // For unrestricted paths each multiplexer is switched, without events, to the
                // element before it on the path, starting from the key, so the path is actually
                // connected.
                if (!useSelectedPath) {
                    Element previousElement = selectedPath.getKeyElement();
                    for (Element element : selectedPath.getElementsPathList()) {

                        if (element instanceof Multiplexer) {
                            RefParameter multRefParam = Mcu.getMcu().getRCCService().getParameter(element.getRefParameterName());
                            if (multRefParam != null && previousElement != null) {
                                Multiplexer multElement = (Multiplexer) element;
                                multElement.setParameterValueNoFire(previousElement);
                            }

                        }
                        previousElement = element;

                    }

                }

                // Any multiplexer reporting an erroneous state for its previous path element
                // rejects the whole path.
                for (Element element : selectedPath.getElementsPathList()) {

                    if (element instanceof Multiplexer) {
                        Multiplexer multElement = (Multiplexer) element;
                        Element previousMultElement = selectedPath.getPrevElementInPath(element);
                        if (previousMultElement != null) {
                            correctMultiplexersState = !multElement.isErronousMultiplexer(previousMultElement);
                            if (!correctMultiplexersState) {
                                break;
                            }
                        }

                    }

                }

                if (correctMultiplexersState) {

                    // For the source named MSIRC every listed value is tried as the starting
                    // frequency, scaled by 1000, before the regular pass from the key's current
                    // frequency.
                    if (selectedPath.getKeyElement().getElementName().equals("MSIRC")) {
                        DistinctValsSource distinctSource = (DistinctValsSource) selectedPath.getKeyElement();

                        List<String> elementNumValues = distinctSource.getListofVals();
                        double sourceFrequency;

                        for (int index = 0; index < elementNumValues.size(); ++index) {
                            sourceFrequency = Double.parseDouble(elementNumValues.get(index)) * 1000;
                            // This field keeps the last listed value, and that value is passed on
                            // to Solutions built during the regular pass below.
                            DistinctValuesSource = sourceFrequency;
                            // This pass starts at the key element itself rather than at the first
                            // path element.
                            calcValuesForPath(sourceFrequency, distinctSource, null, selectedPath, true, sourceFrequency);

                        }
                    }

                    Element firstElement = selectedPath.getElementsPathList().get(0);
                    // If the pass above already found a valid exact match, this call returns at
                    // once through the shared stop flag.
                    calcValuesForPath(currentFreq, firstElement, null, selectedPath, true, currentFreq);
                }

            }
        }

        /**
         * Returns path elements whose getActiveNextElementWithMux holds more than one element; an
         * unset path gives an empty list.
         */
        private List getElementsHavingDerivedPaths() {
            List elementListHavingDerivedPaths = new ArrayList<Element>();

            if (selectedPath != null) {
                Iterator<Element> it = selectedPath.getElementsPathList().iterator();

                while (it.hasNext()) {
                    Element element = it.next();
                    if (element.getActiveNextElementWithMux().size() > 1) {
                        elementListHavingDerivedPaths.add(element);
                    }
                }
            }
            return elementListHavingDerivedPaths;
        }

        /**
         * Depth-first walk along the path: each numeric element branches over all of its values,
         * outputs are checked, other elements pass the frequency on. listOfVals collects chosen
         * values in path order and the final frequency is appended at the end, so a path Div(2),
         * Mul(3) from 16000000 gives [2.0, 3.0, 24000000.0].
         */
        private void calcValuesForPath(double currentResult, Element currentElem, List<Double> listOfVals,
                Path path, Boolean correctConfigForPath, double distinct) {
            // A branch marked invalid by the caller is dropped here, which is why callers may
            // recurse even after a failed check.
            if (!correctConfigForPath) {
                return;
            }

            if (!noSolutionFound) {
                return;
            }

            // The walk ends at the launching element or past the path's end; the launching
            // element's own constraints are not checked here.
            if ((currentElem == null) || !correctConfigForPath || (currentElem == launchingElement)) {
                // listOfVals is null when no numeric element lay on the path.
                if (listOfVals != null) {
                    listOfVals.add(currentResult);
                } else {
                    listOfVals = new ArrayList<>();
                    listOfVals.add(currentResult);
                }
                // Exact double equality; any rounding difference sends the candidate to the
                // approximate list.
                if (currentResult == targetFrequency) {

                    Solution solution = new Solution(clockTree, path, listOfVals, currentResult, null,
                            DistinctValuesSource, edgesPathElements, ListLockElement);
                    solution.setDistinct(distinct);
                    // restoreSolution applies the candidate to the tree, and the static
                    // Solutionvalid flag read next reports whether it was accepted.
                    solution.restoreSolution();

                    if (Solution.Solutionvalid == true) {

                        listOfPossiblSolutionsForPath.add(solution);
                        // Clearing the shared flag stops every later branch and path.
                        noSolutionFound = false;
                    } else {

                        // A rejected exact match puts the launching output's saved user values
                        // back before the search goes on.
                        currentActivOutput.resotreUserElementValues();

                    }

                } else {

                    Solution solution = new Solution(clockTree, path, listOfVals, currentResult, null,
                            DistinctValuesSource, edgesPathElements, ListLockElement);
                    solution.setDistinct(distinct);

                    /****** divide the result by display values ***/
                    double calcResult = solution.getcalcResult();
                    double displayValue = calcResult;
                    // The display text must contain '/'; the part after it is the divisor, so a
                    // text whose second part is "1000" turns 24000000.0 into 24000.0.
                    if (launchingElement.getRefParameter().getDisplay() != null) {
                        String displayFactorText = (launchingElement.getRefParameter().getDisplay().split("/"))[1];
                        double displayFactor = Double.parseDouble(displayFactorText);
                        displayValue = calcResult / displayFactor;
                    }
                    // keep only results with fewer than 15 decimal digits in the display unit
                    String displayText = Double.toString(displayValue);
                    // Double.toString gives "24000.0", fraction "0", kept; one third gives 16
                    // fraction digits and is dropped; "2.4E7" splits into "2" and "4E7" and is
                    // kept.
                    String[] displayParts = displayText.split("\\.");
                    boolean fewDecimals = false;

                    if (displayParts.length > 1) {
                        if (displayParts[1].length() < 15) {
                            fewDecimals = true;
                        }
                    } else {
                        fewDecimals = true;
                    }

                    if (fewDecimals) {
                        listOfPossiblSolutionsForPath1.add(solution);
                    }
                }
                return;
            }

            // Null past the path's end, which ends the next call at the terminal branch.
            Element nextElem = path.getNextElementInPath(currentElem);
            boolean isCorrectConfig = true;

            if (currentElem instanceof NumericElement) {
                NumericElement currentNumElement = (NumericElement) currentElem;

                List<Double> elementNumValues = currentNumElement.getValues();
                String refParameterName = currentElem.getRefParameterName();
                RefParameter refParameter = Mcu.getMcu().getRCCService().getRefParameter(refParameterName);
                for (int index = 0; index < elementNumValues.size(); ++index) {
                    if (!noSolutionFound) {
                        return;
                    }
                    // Stays -1 if the element is neither Divisor nor Multiplicator, and that value
                    // then goes to the constraint check.
                    double calcResult = -1;
                    double currentValue = elementNumValues.get(index);
                    // A fresh list per candidate value keeps sibling branches from sharing chosen
                    // values.
                    ArrayList<Double> listOfSelectedVal = new ArrayList<>();

                    if (listOfVals != null) {
                        listOfSelectedVal.addAll(listOfVals);
                    }
                    listOfSelectedVal.add(currentValue);

                    if (currentNumElement instanceof Divisor) {
                        calcResult = currentResult / currentValue;
                    } else if (currentNumElement instanceof Multiplicator) {
                        calcResult = currentResult * currentValue;
                    }
                    isCorrectConfig = true;

                    // check element constraint
                    if (currentElem.checkConstraints(calcResult) == false) {
                        isCorrectConfig = false;
                    }
                    if (isCorrectConfig == true) {
                        // is there a dependency
                        if (hasDependencies(refParameter)) {
                            // test dependencies with timer dependencies for example
                            Mcu.getMcu().getRCCService().setParameterValueNoFire(refParameterName, String.valueOf(currentValue));

                            HashSet<Element> dependantElements = getDependantElements(refParameter);

                            Iterator<Element> iterator = dependantElements.iterator();
                            while (iterator.hasNext()) {
                                Element element = iterator.next();

                                // Dependents on the path itself are skipped; their frequency is
                                // checked when the walk reaches them.
                                if (selectedPath.getElementsPathList().indexOf(element) == -1) {
                                    if (element.checkOutputFreqConstraints() == false) {
                                        isCorrectConfig = false;
                                        break;
                                    }
                                }
                            }

                            String refParameterNextElementName = nextElem.getRefParameterName();
                            RefParameter refParameterNextElement = Mcu.getMcu().getRCCService()
                                    .getRefParameter(refParameterNextElementName);

                            // An APB1 or APB2 divider followed by a timer divider must also pass
                            // chekAPBConstraint against the candidate just written.
                            if ((refParameter.getName().equals("APB2CLKDivider")
                                    || refParameter.getName().equals("APB1CLKDivider"))
                                    && refParameterNextElementName.contains("TimCLKDivider")
                                    && !chekAPBConstraint(refParameterNextElement, refParameter)) {
                                isCorrectConfig = false;
                            }

                            Mcu.getMcu().getRCCService().removeParameterValue(refParameter);
                        }
                    }
                    // Recursion happens even for an invalid configuration; the callee drops the
                    // branch at once.
                    calcValuesForPath(calcResult, nextElem, listOfSelectedVal, path, isCorrectConfig, distinct);
                }

            } else if (currentElem instanceof ActiveOutput | currentElem instanceof Output) {

                String refParameterName = currentElem.getRefParameterName();

                RefParameter refParameter = Mcu.getMcu().getRCCService().getRefParameter(refParameterName);

                if (hasDependencies(refParameter)) {
                    HashSet<Element> dependantElements = getDependantElements(refParameter);

                    if (!dependantElements.isEmpty()) {
                        // The frequency reaching this output is written without events so its
                        // dependents can be checked against it.
                        Mcu.getMcu().getRCCService().setParameterValueNoFire(refParameterName, String.valueOf(currentResult));

                        Iterator<Element> iterator = dependantElements.iterator();

                        while (iterator.hasNext()) {
                            Element element = iterator.next();

                            // Dependents on the path or downstream of this output are skipped,
                            // since the walk or the output's own result covers them.
                            if (selectedPath.getElementsPathList().indexOf(element) != -1
                                    || currentElem.getRecursiveActiveNextElements().indexOf(element) != -1) {
                                continue;
                            }
                            if (element.checkOutputFreqConstraints() == false) {
                                isCorrectConfig = false;
                                break;
                            }

                        }
                    }
                }

                if (isCorrectConfig == true) {
                    if (currentElem.checkConstraints(currentResult) == false) {
                        isCorrectConfig = false;
                    }
                }

                if (isCorrectConfig == true) {
                    if (currentElem instanceof ActiveOutput) {
                        ActiveOutput curentActiveoutput = (ActiveOutput) currentElem;

                        // A locked HCLK output must equal the locked AHBOutput value when one is
                        // listed; the Double is unboxed, so the comparison is numeric.
                        if (refParameterName.equalsIgnoreCase("HCLKFreq_Value") && curentActiveoutput.islocked) {
                            Double HCLKlockedValue = null;

                            if (!ListLockElement.isEmpty()) {
                                for (Iterator i = ListLockElement.keySet().iterator(); i.hasNext();) {
                                    ActiveOutputUI lockedOutput = (ActiveOutputUI) i.next();

                                    if (lockedOutput.activeOutput.getElementName().equals("AHBOutput")) {
                                        HCLKlockedValue = ListLockElement.get(lockedOutput);
                                        break;

                                    }

                                }
                                if (HCLKlockedValue != null) {
                                    if (HCLKlockedValue != currentResult) {
                                        isCorrectConfig = false;
                                    }
                                }
                            }

                        }
                    }
                }

                // Outputs add no value to listOfVals; the frequency passes on unchanged.
                calcValuesForPath(currentResult, nextElem, listOfVals, path, isCorrectConfig, distinct);

            } else {
                // Other element kinds pass the frequency and current validity on without checks.
                calcValuesForPath(currentResult, nextElem, listOfVals, path, isCorrectConfig, distinct);
            }

        }

        /**
         * True when the parameter lists at least one dependency name.
         */
        public boolean hasDependencies(RefParameter _refParameter) {

            if (_refParameter.getDependencies().isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Adds dependency names transitively into the given set. It recurses into a name only when
         * its dependencies add a name the set did not hold, which stops cycles from recursing
         * forever.
         */
        private void getRDependantRefParameters(HashSet dependantRefParamNames, RefParameter _refParameter) {

            for (Object dependency : _refParameter.getDependencies()) {
                String refParamName = (String) dependency;
                RefParameter refParam = Mcu.getMcu().getRCCService().getRefParameter(refParamName);
                // addAll returns true only when the set changed, and in that case the walk
                // continues from this dependency.
                if (!dependantRefParamNames.addAll(refParam.getDependencies())) {
                    continue;
                } else {
                    getRDependantRefParameters(dependantRefParamNames, refParam);
                }
            }

        }

        /**
         * Gathers dependency names transitively, then returns connected tree elements whose own
         * parameter name, or the parameter name of any of their output signals, is among them.
         */
        public HashSet getDependantElements(RefParameter _refParameter) {

            HashSet dependantRefParamNames = new HashSet<>(_refParameter.getDependencies());

            getRDependantRefParameters(dependantRefParamNames, _refParameter);

            HashSet<Element> dependantElements = new HashSet<>();
            List clockTreeElements = clockTree.getConnectedElements();
            if (!dependantRefParamNames.isEmpty()) {
                Iterator<Element> it = clockTreeElements.iterator();
                while (it.hasNext()) {
                    Element element = it.next();
                    if (dependantRefParamNames.contains(element.getRefParameterName())) {
                        dependantElements.add(element);
                    } else {

                        List<Signal> signalsList = element.getOutputSignals();
                        if (!signalsList.isEmpty()) {
                            for (Signal signal : signalsList) {
                                String refParamNameForSignal = signal.getRefParameterName();
                                // Signals with an empty parameter name never match.
                                if (!refParamNameForSignal.isEmpty()) {
                                    List dependantRefParamList = new ArrayList<>(dependantRefParamNames);

                                    if (dependantRefParamList.indexOf(refParamNameForSignal) > -1) {
                                        dependantElements.add(element);
                                        // One matching signal is enough to add the element.
                                        break;
                                    }
                                }

                            }
                        }
                    }
                }
            }

            return dependantElements;
        }

        /**
         * Must run before the walk writes any parameter, so the snapshot holds the user's values.
         */
        private void saveUserValues() {

            List refParamsForPath = getRefParameterListForPath(selectedPath);
            Iterator<RefParameter> it = refParamsForPath.iterator();

            while (it.hasNext()) {
                RefParameter currentRefParam = it.next();
                if (currentRefParam != null) {

                    userInitiatlValues.put(currentRefParam,
                            Mcu.getMcu().getRCCService().getParameterValue(currentRefParam));
                }
            }
        }

        /**
         * Writes the snapshot back without events, one path parameter at a time.
         */
        private void restoreUserValues() {

            List refParamsForPath = getRefParameterListForPath(selectedPath);
            Iterator<RefParameter> it = refParamsForPath.iterator();

            while (it.hasNext()) {
                RefParameter currentRefParam = it.next();
                if (currentRefParam != null) {
                    String currentParameterValue = userInitiatlValues.get(currentRefParam);

                    Mcu.getMcu().getRCCService().setParameterValueNoFire(currentRefParam.getName(),
                            currentParameterValue);

                }
            }

        }

        /**
         * A later call for the same parameter overwrites the earlier value.
         */
        void addToRefParamChangedList(RefParameter refParameter, String parameterValue) {
            ep_listOfChangedRefParams.put(refParameter, parameterValue);
        }

        /**
         * Writes every recorded value back without firing events.
         */
        void restoreRefParamListForEdgePaths() {

            for (Map.Entry<RefParameter, String> entry : ep_listOfChangedRefParams.entrySet()) {
                RefParameter refParameter = entry.getKey();
                String parameterValue = entry.getValue();

                Mcu.getMcu().getRCCService().setParameterValueNoFire(refParameter.getName(), parameterValue);

            }

        }

        /**
         * Compares the stored text values exactly: an APB divider other than "1.0" with timer
         * divider "1" fails, and "1.0" with timer divider "2" fails; for example "2.0" with "1"
         * returns false, and any other pair passes.
         */
        private boolean chekAPBConstraint(RefParameter nextRefParameter, RefParameter currentRefParameter) {
            String currentElementValue = Mcu.getMcu().getRCCService().getParameterValue(currentRefParameter);
            String nextElementValue = Mcu.getMcu().getRCCService().getParameterValue(nextRefParameter);

            if (!currentElementValue.equals("1.0") && nextElementValue.equals("1")) {
                return false;
            } else if (currentElementValue.equals("1.0") && nextElementValue.equals("2")) {
                return false;
            } else {
                return true;
            }

        }

    }

    /**
     * Lists the known parameters of the path's elements in path order, skipping elements without
     * one; the key element is not in the element list and is not included.
     */
    private List getRefParameterListForPath(Path _path) {

        List refParameterListForPath = new ArrayList();
        Iterator<Element> it = _path.getElementsPathList().iterator();

        while (it.hasNext()) {
            Element element = it.next();
            String refParameterName = element.getRefParameterName();

            RefParameter refParamForElement = Mcu.getMcu().getRCCService().getRefParameter(refParameterName);
            if (refParamForElement != null) {
                refParameterListForPath.add(refParamForElement);
            }
        }

        return refParameterListForPath;

    }

    public Path getCurrentBPathToKey() {
        return currentBPathToKey;
    }

    public void setCurrentBPathToKey(Path currentBPathToKey) {
        this.currentBPathToKey = currentBPathToKey;
    }

}
