/*
 * Shows the microcontroller's clock tree as a zoomable, drag-scrollable image panel and keeps it
 * in step with MCU events. On a changeConfig event, propertyChange rebuilds the model and view
 * through initComponents, then snapshots the UI state and the advanced RCC defaults for
 * restoreClock. Pin and mode events rerun the tree's update passes on the event thread.
 * resolveClockIssues sorts the erroneous elements by kind and tries candidate frequencies, inputs
 * and divider values until constraints hold; resolveIssues runs it behind a progress dialog.
 * importConfig matches another RCC service's AHB frequency and copies its APB prescalers, rolling
 * back to the snapshot on failure.
 */
package com.st.microxplorer.plugins.clock;

import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.McuChangeEvents;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;
import com.st.microxplorer.plugins.clock.gui.ClockTreeUI;
import com.st.microxplorer.plugins.clock.gui.processingBarDialog;
import com.st.microxplorer.plugins.clock.model.ClockTree;
import com.st.microxplorer.plugins.clock.model.clocktree.ActiveOutput;
import com.st.microxplorer.plugins.clock.model.clocktree.ArithmeticOperator;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.InputConnection;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;
import com.st.microxplorer.plugins.clock.model.clocktree.NumericElement;
import com.st.microxplorer.plugins.clock.model.clocktree.Output;
import com.st.microxplorer.plugins.clock.model.clocktree.VariedSource;
import com.st.microxplorer.plugins.clock.utils.ImageLoader;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ClockTreeView extends JPanel implements PropertyChangeListener,
		McuChangeEvents, GuiChangeEvents {
	private static final long serialVersionUID = -3957036326754621296L;
	private static final String rp_windowTitle = " Clock Wizard  ";
	private static final String rp_NoSolution = "Cannot found a solution for some constraints.";
	/**
	 * Static, so all instances share the panel built last by initComponents. It is null when the
	 * MCU has no readable clock image; getClockTreeImage checks for that, the zoom methods do not.
	 */
	private static ZoomPanel zoomPanel;
	private JScrollPane scrollPane;
	// key = refParamemeter name, value = current value can be default
	private HashMap<String, String> advancedRefParameters = new HashMap<String, String>();
	private ClockConfigurationView clockConfigView;
	private boolean KeyControlIsDown = false;

	private JPanel panel;

	// variables for initComponents()
	private RCCService rcc;
	/**
	 * These fields are reassigned on each changeConfig event; rcc and clockTree are null-checked
	 * before the pin-event and endLoadConfig refreshes use them.
	 */
	private Mcu mcu;
	private ClockTreeUI clockTreeUI;
	private ClockTree clockTree;
	private ImageLoader imageLoader = new ImageLoader();
	/**
	 * Opaque snapshot returned by ClockTreeUI.StoreConfig right after a rebuild; restoreClock
	 * hands it back unchanged.
	 */
	private Object clockConfig;

	/**
	 * Only registers for Mcu events; no model or view exists until the first changeConfig event,
	 * so clockTreeUI, clockTree and zoomPanel stay null until then.
	 */
	public ClockTreeView(final ClockConfigurationView clockConfigView) {

		Mcu.getMcu().addPropertyChangeListener(this);

		this.clockConfigView = clockConfigView;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if (evt.getSource() instanceof Mcu) {
			// mcu is refreshed from the singleton on every Mcu event, before any branch below
			// reads it.
			mcu = Mcu.getMcu();
			if (evt.getPropertyName().equals("changeConfig")) {
				boolean fire = false;
				rcc = mcu.getRCCService();

				// A model is built only when the RCC service exists and the clock image file can
				// be read; otherwise model and UI are dropped and initComponents shows a text
				// label instead.
				if (isClockSupported()) {
					// setSpecialparam runs before the ClockTree is created, and the model must
					// exist before initComponents, which builds the new ClockTreeUI and ZoomPanel
					// around it.
					rcc.setSpecialparam();
					clockTree = new ClockTree();
					fire = true;
					initComponents();
					if (evt.getPropertyName().equals("changeConfig")) {
						// Taken straight after the rebuild, so restoreClock returns to the state
						// the configuration was loaded with.
						clockConfig = clockTreeUI.StoreConfig();
						saveRccAdvancedParams();
					}
					if (fire) {
						// Marks a new undo/redo baseline; the old and new values differ because a
						// property change support does not deliver an event whose old and new
						// values are equal and non-null.
						mcu.getExternalBoundSupport().firePropertyChange(
								"startUndoRedo", "don't care", "Never mind");
						clockConfigView.clockRefresh();
					}
				} else {
					clockTree = null;
					clockTreeUI = null;
					initComponents();
				}
			}
			// These events carry the source IP name as old value; the tree is refreshed only when
			// that name is non-blank and both rcc and a model exist.
			if ((evt.getPropertyName().equals("disableAllPeripherals")
                    || evt.getPropertyName().equals("restorePinOut")
                    || evt.getPropertyName().equals("changeMode")
                    || evt.getPropertyName().equals("changePin") || evt
                    .getPropertyName().equals("configuredPin"))) {
				if (mcu.isHALSupported()) {
					final String sourceIP = (String) evt.getOldValue();
					if (rcc != null && clockTree != null && sourceIP != null
							&& !sourceIP.trim().equals("")) {
						// Deferred to the event thread because it changes Swing components and the
						// cursor.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								zoomPanel.setCursor(Cursor
										.getPredefinedCursor(Cursor.WAIT_CURSOR));
								clockTreeUI.clockTreeUpdateOnGoing(true);
								// Required parameters are fetched first; then the element, state
								// and label updates of the model each run before the matching GUI
								// update, and clockTreeUpdateOnGoing brackets the whole sequence.
								rcc.getAllRequiredRefParameters();
								clockTree.updateElements();
								clockTreeUI.updateGuiElements();

								clockTree.updateElementsState();
								clockTreeUI.updateGuiElementState();
								clockTree.updateLabelsState();
								clockTreeUI.updateLabelsText();
								clockTree.updateTButtonsState();
								clockTree.checkClockState();
								clockTreeUI.clockTreeUpdateOnGoing(false);
								zoomPanel.setCursor(Cursor
										.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
								mcu.getExternalBoundSupport()
										.firePropertyChange("startUndoRedo",
												"don't care", "Never mind");
							}
						});

					}
				}
			}
			// After a configuration finishes loading, only the clock state is rechecked, and only
			// once a model exists.
			if (evt.getPropertyName().equals("endLoadConfig")) {
				if (mcu != null && rcc != null && clockTree != null)
					clockTree.checkClockState();
			}

		}
	}

	public ClockTreeUI getClockTreeUI() {
		return clockTreeUI;
	}

	/**
	 * Support means a readable image file named after the MCU's clock tree under
	 * plugins/clock/images; rcc must be set, and mcu must be non-null whenever rcc is.
	 */
	private boolean isClockSupported() {
		return rcc != null
				&& new File(
						DbFinder.getFilePathLinkedToMcu("plugins/clock/images/"
								+ mcu.getclockTreeName() + ".jpg")).canRead();
	}

	/**
	 * Replaces the panel's whole content; clockTree must already hold the current model because
	 * the new UI and ZoomPanel are built around it.
	 */
	private void initComponents() {

		removeAll();
		mcu = Mcu.getMcu();
		if (isClockSupported()) {
			// setInit(true) and setInit(false) bracket UI construction, and resetModified runs
			// only after it has finished.
			rcc.setInit(true);
			clockTreeUI = new ClockTreeUI(clockTree, clockConfigView);

			setLayout(new BorderLayout());
			panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			panel.setFocusable(true);
			zoomPanel = new ZoomPanel(imageLoader.loadBCGImage(mcu),
					clockTreeUI, clockTree);
			panel.add(zoomPanel);
			panel.setBackground(Color.WHITE);
			scrollPane = new JScrollPane(panel);
			scrollPane.setViewportView(panel);
			// The shared mouseAdapter gives drag-to-scroll: a press records the anchor point and
			// each drag moves the view from it, so both listener kinds are needed.
			scrollPane.getViewport().addMouseListener(mouseAdapter);
			scrollPane.getViewport().addMouseMotionListener(mouseAdapter);
			scrollPane.setPreferredSize(panel.getPreferredSize());
			add(scrollPane, BorderLayout.CENTER);

			rcc.setInit(false);
			clockConfigView.parentPanel.resetModified();

		} else {
			setLayout(new GridBagLayout());
			zoomPanel = null;
			add(new JLabel("Clock configuration not available for "
					+ Mcu.getMcu().getName()));
		}
	}

	/**
	 * Needs a prior changeConfig rebuild, which sets clockTreeUI and clockConfig. UI state is
	 * restored first, then the advanced parameters, and the clock state is rechecked last so it
	 * sees both.
	 */
	public void restoreClock() {
		clockTreeUI.restoreClock(clockConfig);
		restorRccAdvancedParams();
		clockTreeUI.getClockTree().checkClockState();
	}

	/**
	 * Only the AdvancedSettings mode is read; each of its parameters is stored with its default
	 * value, keyed by its toString, so a restore brings them back to defaults rather than to
	 * current values.
	 */
	public void saveRccAdvancedParams() {
		for (int i = 0; i < rcc.getRefModes().size(); i++) {
			String refMode = rcc.getRefModes().get(i);
			if (refMode.equals("AdvancedSettings")) {
				for (int j = 0; j < rcc.getRefParameters(refMode).size(); j++) {
					RefParameter refParam = rcc.getRefParameters(refMode).get(
							j);
					String value = refParam.getDefaultValue();
					advancedRefParameters.put(refParam.toString(), value);
				}
			}
		}
	}

	/**
	 * Writes each saved key back through rcc.setParameterValue in HashMap order, so no order
	 * between parameters is kept.
	 */
	public void restorRccAdvancedParams() {
		Iterator<Map.Entry<String, String>> entries = advancedRefParameters
				.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			rcc.setParameterValue(entry.getKey(), entry.getValue());
		}
	}

	public JPanel getPanel() {
		return panel;
	}

	public void zoomIn() {
		zoomPanel.zoomIn();
	}

	public void zoomOut() {
		zoomPanel.zoomOut();
	}

	public void noZoom() {
		zoomPanel.noZoom();
	}

	/**
	 * point holds the last mouse position; each drag shifts the view by the opposite of the mouse
	 * movement. Example: anchor (100,50) and mouse at (90,60) move the view position by (+10,-10),
	 * so content follows the pointer.
	 */
	MouseAdapter mouseAdapter = new MouseAdapter() {
		private final Point point = new Point();

		@Override
		public void mouseDragged(MouseEvent e) {
			JViewport viewPort = scrollPane.getViewport();
			Point mousePoint = e.getPoint();
			Point viewPoint = viewPort.getViewPosition();
			viewPoint.translate(point.x - mousePoint.x, point.y - mousePoint.y);
			panel.scrollRectToVisible(new Rectangle(viewPoint, viewPort
					.getSize()));
			// The anchor moves with the mouse so the next drag event applies only the new
			// movement.
			point.setLocation(mousePoint);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// The panel was made focusable in initComponents, so it can take focus on a press.
			panel.requestFocus();
			point.setLocation(e.getPoint());
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
		}
	};

	/**
	 * Deferred with invokeLater so it runs after events already queued. Each bar is set to half of
	 * (maximum minus visible size); e.g. maximum 2000 and view width 800 give 600, leaving 600
	 * pixels hidden on each side.
	 */
	public void centerDisplay() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Rectangle bounds = scrollPane.getViewport().getViewRect();

				JScrollBar horizontal = scrollPane.getHorizontalScrollBar();
				horizontal.setValue((horizontal.getMaximum() - bounds.width) / 2);

				JScrollBar vertical = scrollPane.getVerticalScrollBar();
				vertical.setValue((vertical.getMaximum() - bounds.height) / 2);
			}
		});
	}

	/**
	 * Returns the clock tree as an image To use only in case of a clock tree
	 * supported
	 *
	 * @return a {@link RenderedImage} of the clock tree
	 */
	public RenderedImage getClockTreeImage() {
		if (zoomPanel != null) {
			// The 20 extra pixels of width are covered by the white fill, as printAll paints from
			// the origin, giving a white strip on the right. Returns null when no clock tree view
			// exists.
			final int outputImgWidth = zoomPanel.getSize().width + 20;
			final int outputImgHeight = zoomPanel.getSize().height;
			BufferedImage bufferedImage = new BufferedImage(outputImgWidth,
					outputImgHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = bufferedImage.createGraphics();
			g2d.setBackground(Color.white);
			g2d.fillRect(0, 0, outputImgWidth, outputImgHeight);
			zoomPanel.printAll(g2d);
			return bufferedImage;
		}
		return null;
	}

	/**
	 * The erroneous set is fetched once and the same set goes to the resolvers in both passes, in
	 * a fixed order: varied sources, HCLK, active outputs, multiplexers, arithmetic operators,
	 * outputs. rcc.refreshing(true/false) brackets each pass, with a view refresh before it
	 * closes.
	 */
	public void resolveClockIssues() {

		int i = 0;
		HashSet<Element> erronousElements = clockTree.getErronousElement();

		// Runs exactly two passes, i = 0 and 1; a pass does nothing when the set is empty.
		do {
			if (!erronousElements.isEmpty()) {
				rcc.refreshing(true);
				resolveErroneousVariedSources(erronousElements);
				resolveErroneousHCLK(erronousElements);
				resolveErroneousActiveOutputs(erronousElements);
				resolveErroneousMuliplexers(erronousElements);
				resolveErroneousArithmeticOperators(erronousElements);
				resolveErroneousOutputs(erronousElements);
				clockConfigView.clockRefresh();
				rcc.refreshing(false);
			}
			i++;
		} while (i < 2);

		// UpdateRccFrequencies is fired off the event thread; RefreshIPState follows from done(),
		// which runs on the event thread after it.
		SwingWorker<String, String> worker = new SwingWorker<String, String>() {
			protected String doInBackground() throws Exception {
				Mcu.getMcu().getExternalBoundSupport()
						.firePropertyChange("UpdateRccFrequencies", "RCC",
								"Never Mind");
				return "";
			}

			protected void done() {
				Mcu.getMcu().getExternalBoundSupport()
						.firePropertyChange("RefreshIPState", "BlockDiagram",
								"Never Mind");
				super.done();
			}
		};
		worker.execute();

		// check if any remaining issues
		if (!erronousElements.isEmpty()) {
			// Shown when the set held here is not empty after both passes.
			JOptionPane.showMessageDialog(null, rp_NoSolution, rp_windowTitle,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Each erroneous varied source is moved to its parameter's maximum, then its source frequency
	 * is reread from the parameter so the model matches.
	 */
	public void resolveErroneousVariedSources(HashSet<Element> erroneousElements) {
		for (Element element : getErronousVariedSources(erroneousElements)) {
			VariedSource variedSource = (VariedSource) element;
			RefParameter refParameter = variedSource.getRefParameter();
			rcc.setParameterDisplayValue(
					variedSource.getRefParameterName(),
					refParameter.getMaxString());
			variedSource.setSourceFrequency(variedSource.getParameterValue());
		}
	}

	/**
	 * Only the active output whose parameter is HCLKFreq_Value is handled: the display maximum is
	 * tried first, then the minimum, and a scan follows only when neither finds a solution.
	 */
	public void resolveErroneousHCLK(HashSet<Element> erroneousElements) {
		for (Element element : getErroneousActiveOutputs(erroneousElements)) {
			ActiveOutput activeOutput = (ActiveOutput) element;
			RefParameter refParameter = activeOutput.getRefParameter();
			if (refParameter.getName().equals("HCLKFreq_Value")
					&& !activeOutput.findClockSolution(refParameter
							.getDisplayMax())
					&& !activeOutput.findClockSolution(refParameter
							.getDisplayMin())) {
				// Casting truncates both bounds; e.g. a display range of 0.5 to 72.9 scans 1
				// through 71.
				int MaxFreq = (int) refParameter.getDisplayMax();
				int MinFreq = (int) refParameter.getDisplayMin();
				// Scans integer frequencies strictly between the display bounds, ending at the
				// first one where findClockSolution finds a solution; a range of width one or
				// less skips the loop.
				for (int i = MinFreq + 1; i < MaxFreq; i++) {
					if (activeOutput.findClockSolution(i))
						break;
				}
			}
		}
	}

	/**
	 * HCLK outputs are left to resolveErroneousHCLK, USB and 48 MHz outputs get a single try at
	 * 48, and every other output tries the display maximum, then the minimum, then a scan.
	 */
	public void resolveErroneousActiveOutputs(HashSet<Element> erroneousElements) {
		for (Element element : getErroneousActiveOutputs(erroneousElements)) {
			ActiveOutput output = (ActiveOutput) element;
			RefParameter refParameter = output.getRefParameter();
			if (refParameter.getName().equals("HCLKFreq_Value")) {
				// handled by resolveErroneousHCLK
			} else if (refParameter.getName().equals("USBFreq_Value")
					|| refParameter.getName()
							.equals("48MHZClocksFreq_Value")) {
				double usbFreq = 48;
				output.findClockSolution(usbFreq);
			} else if (!output.findClockSolution(refParameter.getDisplayMax())
					&& !output.findClockSolution(refParameter.getDisplayMin())) {
				int MaxFreq = (int) refParameter.getDisplayMax();
				int MinFreq = (int) refParameter.getDisplayMin();

				// A negative truncated minimum becomes 1, so the scan starts at 2; e.g. minimum -3
				// and maximum 10 try 2.0, 2.1 and so on below 10.
				MinFreq = (MinFreq < 0) ? 1 : MinFreq;

				// Steps by 0.1 from MinFreq + 1, stopping at the first frequency where
				// findClockSolution finds a solution.
				for (double i = MinFreq + 1; i < MaxFreq; i = i + 0.1d) {
					if (output.findClockSolution(i))
						break;
				}

			}
		}
	}

	/**
	 * Enabled inputs are selected in getInputsForType order until the multiplexer is no longer
	 * erroneous; if none succeeds, the last enabled input tried stays selected.
	 */
	public void resolveErroneousMuliplexers(HashSet<Element> erroneousElements) {
		for (Element element : getErronousMultiplexers(erroneousElements)) {
			Multiplexer multiplexer = (Multiplexer) element;
			for (InputConnection input : multiplexer.getInputsForType()) {
				if (input.getFromElement().isEnabled()) {
					multiplexer.setSelectedInput(input);
					if (multiplexer.isErronousMultiplexer() == false) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Reads the allowed range from each operator's constraint message and picks the first value
	 * whose output frequency falls in it; the output is the input signal frequency divided by 1e6,
	 * then multiplied (sign X) or divided by the value.
	 */
	public void resolveErroneousArithmeticOperators(
			HashSet<Element> erronousElements) {
		String constraintMessage = "";
		for (Element element : getErronousArithmeticOperator(erronousElements)) {

			ArithmeticOperator arithmeticOperator = (ArithmeticOperator) element;
			RefParameter refParameter = arithmeticOperator.getRefParameter();
			constraintMessage = arithmeticOperator.getConstraintsMessage();
			double inputFrequency;
			inputFrequency = arithmeticOperator.getInput().getSignal()
					.getSignalFrequency();
			// A message with both ">=" and "=<" (or its escaped form "=&lt;") is read as a range
			// "min MHz ; max MHz" after the ">= " token; split, indexOf or parseDouble throw if
			// the text has any other shape.
			if (constraintMessage.contains(">=")
					&& (constraintMessage.contains("=&lt;") || constraintMessage
							.contains("=<"))) {
				// Only the part after the first ">= " is read: text such as "1 MHz ; 2 MHz" gives
				// min 1 from before the first MHz and max 2 from between the semicolon and the
				// last MHz.
				String[] message = constraintMessage.split(">= ");
				int indexFirstMHz = message[1].indexOf("MHz");
				int indexOfSeparator = message[1].indexOf(";");
				int indexLastMHZ = message[1].lastIndexOf("MHz");

				// get frequency range
				double minFrequency = Double.parseDouble(message[1].substring(
						0, indexFirstMHz).trim());
				double maxFrequency = Double.parseDouble(message[1].substring(
						indexOfSeparator + 1, indexLastMHZ).trim());

				for (int i = 0; i < arithmeticOperator.getValues().size(); i++) {
					double outputFrequency;
					double value = arithmeticOperator.getValues().get(i);
					if (arithmeticOperator.getOperatorSign().equals("X")) {
						// Example: an 8000000 input with value 9 and sign X gives 72; with another
						// sign and value 2 it gives 4.
						outputFrequency = inputFrequency / 1e6 * value;
					} else {
						outputFrequency = inputFrequency / 1e6 / value;
					}
					if (outputFrequency >= minFrequency
							&& outputFrequency <= maxFrequency) {
						arithmeticOperator.setSelectedValue(value);
						clockConfigView.clockRefresh();
						break;
					}
				}
			} else if (constraintMessage.contains("=&lt;")
					|| constraintMessage.contains("=<")) {
				String[] message;
				if (constraintMessage.indexOf("=&lt;") > 0)
					message = constraintMessage.split("=&lt;");
				else
					message = constraintMessage.split("=<");
				int indexFirstMHz = message[1].indexOf("MHz");

				// get frequency
				double minFrequency = 0;

				boolean isRTCFromHSE = "RCC_RTC_Clock_Source_FROM_HSE"
						.equals(refParameter.getName());
				// For this parameter the message number is not parsed, and only a value yielding
				// exactly 1.0 through == is accepted; e.g. 8000000 divided by 8.
				if (isRTCFromHSE) {
					// the RTC clock from HSE must be exactly 1 MHz
					minFrequency = 1; //1MHz
				} else {
					minFrequency = Double.parseDouble(message[1].substring(0,
							indexFirstMHz).trim());
				}

					
					for (int i = 0; i < arithmeticOperator.getValues().size(); i++) {
						double frequency;
						double value = arithmeticOperator.getValues().get(i);
						if (arithmeticOperator.getOperatorSign().equals("X")) {
							frequency = inputFrequency / 1e6 * value;
						} else {
							frequency = inputFrequency / 1e6 / value;
						}
						if (frequency <= minFrequency && !isRTCFromHSE) {
							arithmeticOperator.setSelectedValue(value);
							clockConfigView.clockRefresh();
							break;
						} else if (frequency == minFrequency && isRTCFromHSE) {
							arithmeticOperator.setSelectedValue(value);
							clockConfigView.clockRefresh();
							break;
						}
					}
			}
		}
	}

	/**
	 * Fixes each erroneous output through the element feeding it: a multiplexer tries enabled
	 * inputs in order, an arithmetic operator tries each value in list order, stopping once
	 * getCheckedConstraints holds; otherwise the last choice tried remains.
	 */
	public void resolveErroneousOutputs(HashSet<Element> erronousElements) {
		double value;
		for (Element element : getErronousOutputs(erronousElements)) {
			Output output = (Output) element;
			if (output.getPreviousSelectedElement() instanceof Multiplexer) {
				Multiplexer multiplexer = (Multiplexer) output
						.getPreviousSelectedElement();
				for (InputConnection input : multiplexer.getInputsForType()) {
					if (input.getFromElement().isEnabled()) {
						multiplexer.setSelectedInput(input);
						if (output.getCheckedConstraints()) {
							break;
						}
					}
				}
			} else if (output.getPreviousSelectedElement() instanceof ArithmeticOperator) {
				ArithmeticOperator arithmeticOperator = (ArithmeticOperator) output
						.getPreviousSelectedElement();
				for (int i = 0; i < arithmeticOperator.getValues().size(); i++) {
					value = arithmeticOperator.getValues().get(i);
					arithmeticOperator.setSelectedValue(value);
					if (output.getCheckedConstraints()) {
						break;
					}
				}
			}
		}
	}

	/**
	 * This and the similar helpers below return a new set holding the elements of one runtime
	 * type, leaving the argument unchanged.
	 */
	public HashSet<Element> getErroneousActiveOutputs(
			HashSet<Element> erronousElements) {
		HashSet<Element> erronousActiveOutput = new HashSet<Element>();
		for (Element element : erronousElements) {
			if (element instanceof ActiveOutput) {
				erronousActiveOutput.add(element);
			}
		}
		return erronousActiveOutput;
	}

	public HashSet<Element> getErronousMultiplexers(
			HashSet<Element> erronousElements) {
		HashSet<Element> erronousMultiplexer = new HashSet<Element>();
		for (Element element : erronousElements) {
			if (element instanceof Multiplexer) {
				erronousMultiplexer.add(element);
			}
		}
		return erronousMultiplexer;
	}

	public HashSet<Element> getErronousVariedSources(
			HashSet<Element> erronousElements) {
		HashSet<Element> erronousVariedSources = new HashSet<Element>();
		for (Element element : erronousElements) {
			if (element instanceof VariedSource) {
				erronousVariedSources.add(element);
			}
		}
		return erronousVariedSources;
	}

	public HashSet<Element> getErronousArithmeticOperator(
			HashSet<Element> erronousElements) {
		HashSet<Element> erronousArithmeticOperator = new HashSet<Element>();
		for (Element element : erronousElements) {
			if (element instanceof ArithmeticOperator) {
				erronousArithmeticOperator.add(element);
			}
		}
		return erronousArithmeticOperator;
	}

	public HashSet<Element> getErronousOutputs(HashSet<Element> erronousElements) {
		HashSet<Element> erronousOutputs = new HashSet<Element>();
		for (Element element : erronousElements) {
			if (element instanceof Output) {
				erronousOutputs.add(element);
			}
		}
		return erronousOutputs;
	}

	/**
	 * resolveClockIssues is started in the background while the progress dialog is shown; it
	 * refreshes the view and may show a message, so the worker hands it to the event thread, which
	 * runs it inside the dialog's modal loop. The dialog is disposed in done(), after the work has
	 * finished.
	 */
	void resolveIssues() {

		final processingBarDialog dialogProgress = new processingBarDialog(
				STM32CubeMX.getIMainFrame().getRootFrame());

		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {

				SwingUtilities.invokeAndWait(() -> resolveClockIssues());

				return null;
			}

			@Override
			protected void done() {
				dialogProgress.dispose();
			}
		};

		sw.execute();
		dialogProgress.setVisible(true);
	}

	/**
	 * Needs a prior supported changeConfig, since initComponents reuses clockTree. The HCLK value
	 * from initialRCCService is converted from Hz to MHz (72000000 gives 72.0) and searched on the
	 * AHB output; a non-numeric value counts as failure. The clock state is rechecked whether the
	 * search succeeds or not.
	 */
	public boolean importConfig(RCCService initialRCCService) {
		boolean successSearch = false;

		initComponents();

		// search for corresponding freq in clock tree ui
		String searchFreqValue = initialRCCService.getParameterValue(
				"HCLKFreq_Value", null);

		// successSearch ends with the result of the last ActiveOutputUI named AHBOutput, and
		// restoreClock runs after each failed one.
		for (int i = 0; i < clockTreeUI.getAllGuiElements().size(); i++) {
			if (clockTreeUI.getAllGuiElements().get(i) instanceof ActiveOutputUI) {
				ActiveOutputUI activeOutputUI = (ActiveOutputUI) clockTreeUI
						.getAllGuiElements().get(i);
				if (activeOutputUI.activeOutput.getElementName().equals(
						"AHBOutput")) {
					try {
						double frequencyMHz = Double.parseDouble(searchFreqValue) / 1e6;
						successSearch = activeOutputUI
								.searchFrequencyImport(frequencyMHz);
					} catch (NumberFormatException e) {
						successSearch = false;
					}

					// undo changes in case the search didn't end with correct value
					if (successSearch == false) {
						restoreClock();
					}
				}
			}
		}

		// search succeeded here
		if (successSearch) {
			importApbPrescaler(initialRCCService);
		}
		clockTree.checkClockState();
		return successSearch;
	}

	/**
	 * Each APB divider's stored value is looked up in its list parameter and the matching option's
	 * comment is used as the number; e.g. a comment of "4" sets the prescaler element to 4.0. A
	 * missing parameter, value or match leaves that prescaler unchanged, and a non-numeric comment
	 * throws NumberFormatException.
	 */
	private void importApbPrescaler(RCCService initialRCCService) {
		String APB2Value = initialRCCService.getParameterValue(
				"APB2CLKDivider", null);
		String APB1Value = initialRCCService.getParameterValue(
				"APB1CLKDivider", null);

		RefParameter refAPB2 = initialRCCService
				.getRefParameter("APB2CLKDivider");
		RefParameter refAPB1 = initialRCCService
				.getRefParameter("APB1CLKDivider");
		String APB2PrescalerValue = null;
		String APB1PrescalerValue = null;
		if (refAPB2 != null && APB2Value != null)
			APB2PrescalerValue = getPrescalerValue(APB2Value, refAPB2);

		if (refAPB1 != null && APB1Value != null)
			APB1PrescalerValue = getPrescalerValue(APB1Value, refAPB1);

		Element currentElement;
		// Every NumericElement named APB1Prescaler or APB2Prescaler is set; other elements are
		// left alone.
		for (int i = 0; i < clockTree.getElements().size(); i++) {

			currentElement = clockTree.getElements().get(i);
			if (currentElement instanceof NumericElement) {
				NumericElement currentNumElement = (NumericElement) currentElement;
				double prescalerValue;
				if (currentElement.getElementName().equals("APB2Prescaler")) {
					if (APB2PrescalerValue != null) {
						prescalerValue = new Double(APB2PrescalerValue);
						currentNumElement.setValue(prescalerValue);
					}
				}
				if (currentElement.getElementName().equals("APB1Prescaler")) {
					if (APB1PrescalerValue != null) {
						prescalerValue = new Double(APB1PrescalerValue);
						currentNumElement.setValue(prescalerValue);
					}
				}

			}
		}

	}

	/**
	 * Returns the comment of the first possible value equal to listValue, or null when the
	 * parameter is not of type list or nothing matches.
	 */
	private String getPrescalerValue(String listValue, RefParameter refParam) {
		if (refParam.getType().equals("list")) {
			List<RefParameter.ParamValue> possibleValues = refParam.getPossibleValues();
			for (RefParameter.ParamValue possibleValue : possibleValues) {

				if (listValue.equals(possibleValue.getValue())) {
					return possibleValue.getComment();
				}

			}
		}
		return null;
	}

}
