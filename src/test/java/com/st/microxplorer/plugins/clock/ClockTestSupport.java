package com.st.microxplorer.plugins.clock;

import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.clock.gui.ActiveOutputUI;
import com.st.microxplorer.plugins.clock.gui.ArithmeticOperatorUI;
import com.st.microxplorer.plugins.clock.gui.DistinctValsSourceUI;
import com.st.microxplorer.plugins.clock.gui.JXTransformer;
import com.st.microxplorer.plugins.clock.gui.MultiplexerUI;
import com.st.microxplorer.plugins.clock.gui.OutputUI;
import com.st.microxplorer.plugins.clock.gui.VariedSourceUI;
import com.st.microxplorer.plugins.clock.model.ClockTree;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/** Opens the plug-in as the host does and drives it as a user would. */
final class ClockTestSupport {

	private ClockTestSupport() {
	}

	/** A fresh MCU and the Clock Configuration tab added by the host (one per test JVM). */
	static ClockConfigurationView open() {
		// Tests look items up by their English text and compare formatted numbers, so the default
		// locale is fixed before anything is built.
		Locale.setDefault(Locale.ENGLISH);
		Mcu.loadMcu();
		ClockConfigurationView view = new ClockConfigurationView();
		PluginManage.addDebugPluginView(view);
		return view;
	}

	/**
	 * As ClockConfigurationView.main: the host's main first (it registers the host commands
	 * report, import and set; no typed input here), then the tab.
	 */
	static ClockConfigurationView openWithHost() {
		// An empty standard input ends at once, so the host reads no typed command and does not
		// wait on the console.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		STM32CubeMX.main(new String[0]);
		return open();
	}

	/** A fresh MCU and its clock tree model alone. */
	static ClockTree model() {
		Mcu.loadMcu();
		return new ClockTree();
	}

	static ClockTree tree(ClockConfigurationView view) {
		return view.getClockTreView().getClockTreeUI().getClockTree();
	}

	/**
	 * Returns null when no element has that name, so callers must check before use.
	 */
	static Element element(ClockTree tree, String name) {
		for (Element element : tree.getTree().getAllElements()) {
			if (element.getElementName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	/** The GUI element of the tree element with that name. */
	static <T> T ui(ClockConfigurationView view, Class<T> type, String name) {
		// Each known GUI type is mapped to its model element. Other GUI types give null and are
		// skipped, so a missing type ends in the AssertionError below rather than a null.
		for (Object gui : view.getClockTreView().getClockTreeUI().getAllGuiElements()) {
			Element model = gui instanceof VariedSourceUI ? ((VariedSourceUI) gui).getVariedSource()
					: gui instanceof DistinctValsSourceUI ? ((DistinctValsSourceUI) gui).getDistinctValsSource()
					: gui instanceof ArithmeticOperatorUI ? ((ArithmeticOperatorUI) gui).arithmeticOperator
					: gui instanceof ActiveOutputUI ? ((ActiveOutputUI) gui).activeOutput
					: gui instanceof MultiplexerUI ? ((MultiplexerUI) gui).getMultiplexer()
					: gui instanceof OutputUI ? ((OutputUI) gui).getOutput() : null;
			if (type.isInstance(gui) && model != null && model.getElementName().equals(name)) {
				return type.cast(gui);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " for " + name);
	}

	/**
	 * Inputs count the mux panel's components from 0, the same index "clock set <mux> <index>"
	 * takes. Each component wraps its radio button in a JXTransformer.
	 */
	static JRadioButton radio(MultiplexerUI mux, int input) {
		return (JRadioButton) ((JXTransformer) mux.getPanel().getComponent(input)).getView();
	}

	/** Enter pressed in a field, as its key listeners get it. */
	static void pressEnter(JTextField field, String text) {
		// The listeners are called directly, not through the event queue, so only key listeners
		// see this Enter. The call returns only after they all return, including any modal dialog
		// they show.
		edt(() -> {
			field.setText(text);
			KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener listener : field.getKeyListeners()) {
				listener.keyPressed(enter);
			}
		});
	}

	/**
	 * Depth first, in component order: the first match wins, and null means none.
	 */
	static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The plug-in's tool bar button with that tool tip, in the host frame. */
	static JButton toolButton(String toolTip) {
		// Takes the first tool bar in the content pane; buttons are looked for one level down,
		// inside each group the bar holds.
		JToolBar bar = find(STM32CubeMX.getIMainFrame().getRootFrame().getContentPane(), JToolBar.class);
		for (Component group : bar.getComponents()) {
			for (Component button : ((Container) group).getComponents()) {
				if (button instanceof JButton && toolTip.equals(((JButton) button).getToolTipText())) {
					return (JButton) button;
				}
			}
		}
		throw new AssertionError("no tool bar button " + toolTip);
	}

	/** Counts the events of that name the MCU fires from now on. */
	static AtomicInteger count(String event) {
		AtomicInteger count = new AtomicInteger();
		// The listener stays on the MCU for the rest of the JVM, and the count starts at zero.
		Mcu.getMcu().addPropertyChangeListener(e -> {
			if (e.getPropertyName().equals(event)) {
				count.incrementAndGet();
			}
		});
		return count;
	}

	static String rcc(String parameter) {
		return Mcu.getMcu().getRCCService().getParameterValue(parameter, null);
	}

	/** An RCC frequency parameter in MHz. */
	static double mhz(String parameter) {
		// For example "80000000" gives 80.0. A null or non-numeric value throws.
		return Double.parseDouble(rcc(parameter)) / 1e6;
	}

	/**
	 * Runs the task on the event thread and waits for it; invokeAndWait throws an Error if called
	 * from the event thread itself.
	 */
	static void edt(Runnable task) {
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (Exception e) {
			// A task's own exception arrives wrapped in InvocationTargetException; its cause is
			// rethrown so the test fails on the real error.
			throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
		}
	}

	/** Lets the event thread run what was queued so far. */
	static void flush() {
		// The event thread runs queued work in order, so this empty task returns only after
		// everything queued before it.
		edt(() -> { });
	}

	/**
	 * Searches only the items directly in each top-level menu; null entries are components that
	 * are not menu items.
	 */
	static JMenuItem menuItem(String text) {
		JMenuBar bar = STM32CubeMX.getIMainFrame().getRootFrame().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) {
					return menu.getItem(j);
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	static void clickMenu(String text) {
		// The item is looked up on the calling thread, and the click is run on the event thread.
		edt(menuItem(text)::doClick);
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		// Polls every 50 ms for up to 5 s. The final check runs once more, so a condition that
		// turns true at the deadline still passes.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			pause(50);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Undo steps are recorded by background workers: waits until Undo can be used. */
	static void waitForUndo() {
		waitUntil("an undo step is recorded", () -> menuItem("Undo").isEnabled());
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller still sees it; the pause ends early.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Until stopped, clicks the button with that text in every dialog that shows; counts the
	 * clicks.
	 */
	static final class DialogAnswer extends Thread {
		private final String buttonText;
		private volatile boolean stopped;
		volatile int answered;

		DialogAnswer(String buttonText) {
			this.buttonText = buttonText;
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			while (!stopped) {
				for (Window window : Window.getWindows()) {
					AbstractButton target = window instanceof JDialog && window.isShowing()
							? find(window, buttonText) : null;
					if (target != null) {
						// A JOptionPane clears its value when it is first shown: click only after.
						pause(300);
						// Counted before the click is queued, so answered can run ahead of the
						// click itself.
						answered++;
						SwingUtilities.invokeLater(target::doClick);
						// Waits after queuing the click so the closing dialog is not found and
						// counted again on the next scan.
						pause(300);
					}
				}
				pause(50);
			}
		}

		void finish() {
			stopped = true;
		}

		private static AbstractButton find(Container container, String text) {
			for (Component child : container.getComponents()) {
				String label = child instanceof AbstractButton ? ((AbstractButton) child).getText() : null;
				// The label is trimmed and must match the whole text.
				if (label != null && text.equals(label.trim())) {
					return (AbstractButton) child;
				}
				if (child instanceof Container) {
					AbstractButton found = find((Container) child, text);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}
}
