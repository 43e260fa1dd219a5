package com.st.microxplorer.plugins.clock.utils;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.ClockTreeView;
import com.st.microxplorer.util.GuiChangeEvents;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * 
 * This class manages undo redo occurrences on clock tree
 * 
 */
public class UndoRedoManager implements GuiChangeEvents {

	/**
	 * The stored snapshots from StoreConfig; currentIndex indexes the one now shown, or is -1
	 * when the list is empty.
	 */
	private List<Object> listOfConfig = null;

	private int currentIndex = -1;

	/**
	 * With the default of -2 the size check in add never matches, so the history is unbounded
	 * until setUndoLimit is called.
	 */
	private int maxConfig = -2;

	public UndoRedoManager() {
		this.listOfConfig = new ArrayList<Object>();
	}

	/**
	 * Clear the undo / redo history of the clock tree view.
	 */
	public void clear() {
		this.listOfConfig.clear();
		// maxConfig is kept across clear; the next add or startSession sets the base state.
		this.currentIndex = -1;
	}

	/**
	 * Set the maximum number of actions in the undo history.
	 * 
	 * @param maxCount
	 *            the number of the maximum count for that.
	 */
	public void setUndoLimit(int maxCount) {
		this.maxConfig = maxCount;
	}

	/**
	 * Add the current state to the undo/redo listener.
	 * 
	 * @param clockTreeView
	 *            the view of the model representing that.
	 */
	public void startSession(ClockTreeView clockTreeView) {
		// Records the initial state as entry 0; undo never goes below it, because isUndoAvailable
		// requires an index above 0.
		this.add(clockTreeView);
	}

	/**
	 * Do an undo of the last action on the tree.
	 * 
	 * @param clockTreeView
	 *            the view of the model listening to the event.
	 */
	public void undo(ClockTreeView clockTreeView) {
		if (this.isUndoAvailable()) {
			this.currentIndex -= 1;
			// Restore and the state check run on the calling thread; only the RCC frequency event
			// goes to the background.
			clockTreeView.getClockTreeUI().restoreClock(this.listOfConfig.get(currentIndex));
			clockTreeView.getClockTreeUI().getClockTree().checkClockState();

			/*
			 * Update frequency of clock source in RCC.
			 */
			final SwingWorker<String, String> worker = new SwingWorker<String, String>() {
				@Override
				protected String doInBackground() throws Exception {
						// Fired from the worker thread, so listeners of UpdateRccFrequencies must
						// not touch Swing directly.
						Mcu.getMcu().getExternalBoundSupport().firePropertyChange("UpdateRccFrequencies", "RCC", "Never Mind");
					return "";
				}

				@Override
				protected void done() {
					// done runs on the event dispatch thread after the RCC update, so the block
					// diagram refresh follows it.
					Mcu.getMcu().getExternalBoundSupport().firePropertyChange("RefreshIPState", "BlockDiagram", "Never Mind");
					super.done();
				}
			};
			worker.execute();
		}
	}

	/**
	 * Do a redo of the last action that was cancelled using the undo.
	 * 
	 * @param clockTreeView
	 *            the view of the model listening to the event.
	 */
	public void redo(ClockTreeView clockTreeView) {
		if (this.isRedoAvailable()) {
			this.currentIndex += 1;
			clockTreeView.getClockTreeUI().restoreClock(this.listOfConfig.get(currentIndex));
			clockTreeView.getClockTreeUI().getClockTree().checkClockState();

			/*
			 * Update frequency of clock source in RCC.
			 */
			final SwingWorker<String, String> worker = new SwingWorker<String, String>() {
				@Override
				protected String doInBackground() throws Exception {
						Mcu.getMcu().getExternalBoundSupport().firePropertyChange("UpdateRccFrequencies", "RCC", "Never Mind");
					return "";
				}

				@Override
				protected void done() {
					Mcu.getMcu().getExternalBoundSupport().firePropertyChange("RefreshIPState", "BlockDiagram", "Never Mind");
					super.done();
				}
			};
			worker.execute();

		}
	}

	/**
	 * Add a new element to the list of elements in the clock tree.
	 * 
	 * @param clockTreeView
	 *            the view of clock tree.
	 */
	public void add(ClockTreeView clockTreeView) {
		// A new action after an undo discards the redo entries above the current index, removing
		// from the end.
		if (this.currentIndex < this.listOfConfig.size() - 1) {
			for (int i = this.listOfConfig.size() - 1; i > this.currentIndex; i--) {
				listOfConfig.remove(i);
			}
		}

		// The limit counts undo steps, so the list holds maxConfig+1 snapshots and the oldest is
		// dropped. For example, a limit of 10 keeps 11.
		if (this.listOfConfig.size() == this.maxConfig + 1) {
			listOfConfig.remove(0);
		}

		this.listOfConfig.add(clockTreeView.getClockTreeUI().StoreConfig());
		this.currentIndex = this.listOfConfig.size() - 1;
	}

	/**
	 * Check if the redo is available for that view.
	 */
	public boolean isRedoAvailable() {
		// True only after an undo, while newer snapshots remain beyond the current index.
		return ((this.listOfConfig.size() > 0) && (this.currentIndex < (this.listOfConfig.size() - 1)));
	}

	/**
	 * Check whether the undo is available for that clock view.
	 */
	public boolean isUndoAvailable() {
		return this.currentIndex > 0;
	}

}
