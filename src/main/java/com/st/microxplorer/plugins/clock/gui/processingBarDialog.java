/*
 * A modal, undecorated 250x40 dialog showing "Searching Solution, Please Wait..." above an
 * indeterminate progress bar, with the window close action ignored. It centers horizontally on the
 * main frame, with its top edge at the frame's vertical middle; for a frame at x=100 that is 1000
 * wide, the dialog goes to x=475.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.maingui.STM32CubeMX;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class processingBarDialog extends JDialog {
	// Class Attributes
	private Frame m_clParentFrame;

	@SuppressWarnings("unused")
	public processingBarDialog(Frame clParentFrame) {
		// Being modal, setVisible(true) blocks the caller until the dialog is hidden or disposed
		// by other code.
		super(clParentFrame, "", true);
		m_clParentFrame = clParentFrame;
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		defineWindowsFields();
	}

	private void defineWindowsFields() {
		// The size is set first so getWidth returns 250 for the centering math below.
		setSize(250, 40);
		int frameX = STM32CubeMX.getIMainFrame().getRootFrame().getX();
		int frameY = STM32CubeMX.getIMainFrame().getRootFrame().getY();
		int frameHeight = STM32CubeMX.getIMainFrame().getRootFrame().getHeight();
		int frameWidth = STM32CubeMX.getIMainFrame().getRootFrame().getWidth();
		int dialogWidth = this.getWidth();
		setLocation(frameX + frameWidth / 2 - dialogWidth / 2, frameY + frameHeight / 2);
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		add(BorderLayout.NORTH, new JLabel("Searching Solution, Please Wait..."));
		add(BorderLayout.CENTER, progressBar);
		// Swing allows setUndecorated only before the dialog becomes displayable, so it must stay
		// in setup code that runs before the dialog is shown.
		this.setUndecorated(true);

	}
}
