/* Stand-in for the host application: its main class, with the main window and the typed commands. */
package com.st.microxplorer.maingui;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.util.CommandLineManager;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public final class STM32CubeMX implements IMainFrame, IPluginToolBar, IPluginMenuBar {

	private static volatile STM32CubeMX host;

	private final JFrame frame = new JFrame("MCU clock configuration host (stand-in)");
	private final JMenuBar menuBar = new JMenuBar();
	private final JToolBar toolBar = new JToolBar();
	private final MainPanel mainPanel = new MainPanel();

	private STM32CubeMX() {
		JMenu file = new JMenu("File");
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(e -> System.exit(0));
		file.add(exit);
		menuBar.add(file);
		toolBar.setFloatable(false);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setJMenuBar(menuBar);
		frame.add(toolBar, BorderLayout.NORTH);
		frame.add(mainPanel, BorderLayout.CENTER);
		frame.setSize(1400, 900);
		frame.setLocationRelativeTo(null);
	}

	/** Loads the MCU, shows the main window and reads commands from standard input. */
	public static void main(String[] args) {
		Mcu.getMcu();
		CommandLineManager.addCommand("report", "write the PDF report into a file", 1, arguments -> report(arguments[0]));
		CommandLineManager.addCommand("import", "import an RCC configuration (name=value lines)", 1,
				arguments -> importConfiguration(arguments[0]));
		CommandLineManager.addCommand("set", "set an RCC parameter as the pin-out view would", 2,
				arguments -> setParameter(arguments[0], arguments[1]));
		CommandLineManager.addCommand("help", "list the commands", 0, arguments -> {
			CommandLineManager.printHelp();
			return true;
		});
		onEventThread(() -> ((STM32CubeMX) getIMainFrame()).frame.setVisible(true));
		final Thread starter = SwingUtilities.isEventDispatchThread() ? null : Thread.currentThread();
		Thread reader = new Thread(() -> readCommands(starter), "command-line");
		reader.setDaemon(true);
		reader.start();
	}

	/** The main window, created (not shown) on first use if main was not called. */
	public static IMainFrame getIMainFrame() {
		if (host == null) {
			onEventThread(() -> {
				if (host == null) {
					host = new STM32CubeMX();
				}
			});
		}
		return host;
	}

	public static IPluginToolBar getPluginToolBar() {
		return (STM32CubeMX) getIMainFrame();
	}

	public static IPluginMenuBar getPluginMenuBar() {
		return (STM32CubeMX) getIMainFrame();
	}

	/** Runs one typed command on the event thread and prints its result. */
	public static boolean executeCommand(final String line) {
		final boolean[] result = new boolean[1];
		try {
			onEventThread(() -> result[0] = CommandLineManager.execute(line));
			System.out.println((result[0] ? "OK: " : "FAILED: ") + line);
		} catch (RuntimeException e) {
			System.out.println("FAILED: " + line + " (" + e + ")");
		}
		return result[0];
	}

	@Override
	public JFrame getRootFrame() {
		return frame;
	}

	@Override
	public MainPanel getMainPanel() {
		return mainPanel;
	}

	@Override
	public void addCustomToolBar(JToolBar customToolBar, int position) {
		toolBar.add(customToolBar, Math.max(0, Math.min(position, toolBar.getComponentCount())));
		toolBar.revalidate();
	}

	@Override
	public void addCustomMenu(JMenu menu, int position) {
		menuBar.add(menu, Math.max(0, Math.min(position, menuBar.getMenuCount())));
		menuBar.revalidate();
	}

	private static void readCommands(Thread starter) {
		try {
			// Commands wait until the starting thread is done, so a plug-in that registers its
			// view after this main returns has done so before the first command runs.
			if (starter != null) {
				starter.join();
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					executeCommand(line.trim());
				}
			}
		} catch (IOException e) {
			System.out.println("Command input closed: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static boolean report(String fileName) {
		Document document = new Document();
		try {
			PdfWriter.getInstance(document, new FileOutputStream(fileName));
			document.open();
			int chapter = 0;
			for (PluginView view : PluginManage.getPluginViews()) {
				chapter = view.generatePdfReport(document, chapter);
			}
		} catch (Exception e) {
			System.out.println("Report failed: " + e.getMessage());
			return false;
		} finally {
			if (document.isOpen()) {
				document.close();
			}
		}
		System.out.println("Report written to " + fileName);
		return true;
	}

	private static boolean importConfiguration(String fileName) {
		RCCService imported = new RCCService(DbFinder.getFilePathLinkedToMcu(Mcu.MCU_FILE));
		try {
			List<String> lines = Files.readAllLines(Paths.get(fileName));
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i).trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				int separator = line.indexOf('=');
				if (separator <= 0) {
					System.out.println("Import failed: line " + (i + 1) + " is not name=value");
					return false;
				}
				imported.setParameterValue(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
			}
		} catch (IOException e) {
			System.out.println("Import failed: " + e);
			return false;
		}
		for (PluginView view : PluginManage.getPluginViews()) {
			System.out.println(view.getName() + ": " + view.getSpecificTask(1, imported));
		}
		return true;
	}

	private static boolean setParameter(String name, String value) {
		Mcu mcu = Mcu.getMcu();
		mcu.getRCCService().setParameterValue(name, value);
		mcu.getExternalBoundSupport().firePropertyChange("changeMode", "RCC", name);
		return true;
	}

	/** Runs the task on the event thread and waits for it. */
	public static void onEventThread(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		}
	}
}
