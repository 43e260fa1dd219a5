/*
 * Provides the clock configuration plugin: it builds a clock toolbar and menu that stay hidden
 * until the plugin is activated, and hands zoom, undo/redo, reset and issue solving to a lazily
 * created ClockTreeView. It registers itself as a property change listener on the Mcu, and event
 * names from that source drive most of its state: they record undo snapshots, refresh the clock
 * tree, flag errors and hide the tools. Undo recording is gated by toolbar visibility, by
 * firstAccess and by the isUndoRedo flag, so the order activate, edit, undo matters. It also
 * exports the rendered clock tree as a rotated image into a PDF report chapter.
 */
package com.st.microxplorer.plugins.clock;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.st.microxplorer.maingui.IconsList;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.McuChangeEvents;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.clock.gui.ClockTreeUI;
import com.st.microxplorer.plugins.clock.model.ClockTree;
import com.st.microxplorer.plugins.clock.utils.UndoRedoManager;
import com.st.microxplorer.util.FilesUtils;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *
 * Clock Configuration view class
 *
 *
 *
 */
public class ClockConfigurationView extends PluginView implements PropertyChangeListener, McuChangeEvents, GuiChangeEvents {

    private static final String Menu_ClockConfigCte = "Clock Configuration";
    private static final String Menu_RedoCte = "Redo";
    private static final String Menu_UndoCte = "Undo";
    private static final String Menu_ZoomInCte = "Zooming In";
    private static final String Menu_ZoomOutCte = "Zooming Out";
    private static final String Menu_ResetZoomCte = "Reset Zoom";
    private static final String Menu_ResetCte = "Reset";
    private static final String Menu_ResolveIssuesCte = "Resolve Clock Issues";
    private static final int ClockMenuPositionCte = 2;
    private static final String ToolTips_ZoomInCte = "Zooming In";
    private static final String ToolTips_ZoomOutCte = "Zooming Out";
    private static final String ToolTips_ResetZoomCte = "Reset Zoom";
    private static final String ToolTips_ResetCte = "Reset Clock Configuration";
    private static final String ToolTips_ResolveIssuesCte = "Resolve Clock Issues";
    private static final String ToolTips_UndoCte = "undoes the last action";
    private static final String ToolTips_RedoCte = "redoes the previous undone action";
    private static final String resetConfirmationMessage = "Clock configuration will be reset to default state.\nWould you like to continue ?";
    private JToolBar m_clClockConfigToolBar; // toolbar
    private JMenu m_clClockConfigMenu; // menu
    private JMenuItem m_clUndoMenu; // menu
    private JMenuItem m_clRedoMenu; // menu
    private JMenuItem m_clZoomOutMenu, m_clZoomInMenu, m_clResetZoomMenu, m_clResetMenu, m_clResolveIssuesMenu;
    // Toolbar buttons
    private JButton m_clZoomInButton, m_clZoomOutButton, m_clResetZoomButton, m_clUndoButton, m_clRedoButton, m_clResetButton, m_clResolveIssuesButton;
    // Toolbar and menu icons
    private Icon m_clZoomInIcon, m_clZoomOutIcon, m_clResetZoomIcon, m_clUndoIcon, m_clRedoIcon, m_clResetIcon, m_clResolveIssuesIcon;
    /**
     * Stores clock tree snapshots taken on model change events; capped at 15 entries by the
     * constructor.
     */
    private UndoRedoManager undoRedoMgr;
    /**
     * Kept as a field because a later "changeConfig" event reads it to decide whether the resolve
     * prompt should come back for the next configuration.
     */
    private JCheckBox rememberCheckBox;
    /**
     * Stays null until activatePlugin first assigns it, because the constructor works with a local
     * variable of the same name.
     */
    protected Mcu mcu;
    public RCCService rcc;
    private ClockTreeView clockTreeView;
    /**
     * Set to false when the user ticks "Do not show this message again", which suppresses the
     * resolve-issues prompt in activatePlugin.
     */
    private boolean showMessage = true;
    /**
     * Output tab visibility captured on activation so that deactivatePlugin can restore it.
     */
    private boolean outTabVisble; // Get informations if output tab is visible
    /**
     * Becomes true after the first activatePlugin call; until then, frequency and CSS change
     * events record no undo snapshot.
     */
    private boolean firstAccess;
    /**
     * True while an undo or redo listener runs, so change events raised by restoring a snapshot
     * are not recorded as new undo steps.
     */
    private boolean isUndoRedo = false;
    /**
     * Assigned in activatePlugin; the action listeners use it as the cursor target and dialog
     * parent, so they expect activation to have happened.
     */
    MainPanel mainPanel;

    public ClockConfigurationView() {
        firstAccess = false;
        undoRedoMgr = new UndoRedoManager();
        // At most 15 undo steps are kept by the manager.
        undoRedoMgr.setUndoLimit(15);

        // This local variable shadows the field of the same name, so the field mcu remains null
        // after construction.
        Mcu mcu = Mcu.getMcu();
        rcc = mcu.getRCCService();
        // From here on every Mcu property change reaches propertyChange, even while the plugin is
        // not shown.
        mcu.addPropertyChangeListener(this);
        // Brackets the toolbar and menu construction with refreshing(true) and refreshing(false).
        mcu.refreshing(true);

        // --------------Toolbar---------------------------------
        m_clZoomInIcon = IconsList.ZoomIn.getIcon(15, 15);
        m_clZoomOutIcon = IconsList.ZoomOut.getIcon(15, 15);
        m_clResetZoomIcon = IconsList.NoZoom.getIcon(15, 15);
        m_clUndoIcon = IconsList.Undo.getIcon(15, 15);
        m_clRedoIcon = IconsList.Redo.getIcon(15, 15);
        m_clResetIcon = IconsList.Reset.getIcon(15, 15);
        m_clResolveIssuesIcon = IconsList.ResolveIssues.getIcon(15, 15);

        m_clClockConfigToolBar = new JToolBar();
        // Hidden until activatePlugin calls updateMenuAndToolBar(true); its visibility also gates
        // undo recording in propertyChange.
        m_clClockConfigToolBar.setVisible(false);
        // ZoomIn
        m_clZoomInButton = new JButton(m_clZoomInIcon);
        m_clZoomInButton.setToolTipText(ToolTips_ZoomInCte);
        // The listener fields are initialized before this constructor body runs, so they are
        // non-null here, and each one is shared by a button and a menu item.
        m_clZoomInButton.addActionListener(clZoomInListener);
        m_clClockConfigToolBar.add(m_clZoomInButton);
        // ResetZoom
        m_clResetZoomButton = new JButton(m_clResetZoomIcon);
        m_clResetZoomButton.setToolTipText(ToolTips_ResetZoomCte);
        m_clResetZoomButton.addActionListener(clResetZoomListener);
        m_clClockConfigToolBar.add(m_clResetZoomButton);
        // ZoomOut
        m_clZoomOutButton = new JButton(m_clZoomOutIcon);
        m_clZoomOutButton.setToolTipText(ToolTips_ZoomOutCte);
        m_clZoomOutButton.addActionListener(clZoomOutListener);
        m_clClockConfigToolBar.add(m_clZoomOutButton);
        // Undo
        m_clUndoButton = new JButton(m_clUndoIcon);
        m_clUndoButton.setToolTipText(ToolTips_UndoCte);
        m_clUndoButton.addActionListener(clUndoListener);
        m_clClockConfigToolBar.add(m_clUndoButton);
        // Redo
        m_clRedoButton = new JButton(m_clRedoIcon);
        m_clRedoButton.setToolTipText(ToolTips_RedoCte);
        m_clRedoButton.addActionListener(clRedoListener);
        m_clClockConfigToolBar.add(m_clRedoButton);
        // Reset
        m_clResetButton = new JButton(m_clResetIcon);
        m_clResetButton.setToolTipText(ToolTips_ResetCte);
        m_clResetButton.addActionListener(clResetListener);
        m_clClockConfigToolBar.add(m_clResetButton);
        // Resolve Issues
        m_clResolveIssuesButton = new JButton(m_clResolveIssuesIcon);
        m_clResolveIssuesButton.setToolTipText(ToolTips_ResolveIssuesCte);
        m_clResolveIssuesButton.addActionListener(clResolveIssuesListener);
        m_clClockConfigToolBar.add(m_clResolveIssuesButton);

        // --------------Menu----------------------------------
        m_clClockConfigMenu = new JMenu(Menu_ClockConfigCte);
        // Hidden like the toolbar; both are shown and hidden together by updateMenuAndToolBar.
        m_clClockConfigMenu.setVisible(false);
        // Undo
        m_clUndoMenu = new JMenuItem(Menu_UndoCte, m_clUndoIcon);
        // Undo is bound to Ctrl+Z and redo to Ctrl+Y; the other items below use Alt with R, F, I,
        // B and O.
        m_clUndoMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
        m_clUndoMenu.setToolTipText(ToolTips_UndoCte);
        m_clUndoMenu.addActionListener(clUndoListener);
        m_clClockConfigMenu.add(m_clUndoMenu);
        // Redo
        m_clRedoMenu = new JMenuItem(Menu_RedoCte, m_clRedoIcon);
        m_clRedoMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
        m_clRedoMenu.setToolTipText(ToolTips_RedoCte);
        m_clRedoMenu.addActionListener(clRedoListener);
        m_clClockConfigMenu.add(m_clRedoMenu);
        m_clClockConfigMenu.addSeparator();
        // Reset
        m_clResetMenu = new JMenuItem(Menu_ResetCte, m_clResetIcon);
        m_clResetMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK));
        m_clResetMenu.setToolTipText(ToolTips_ResetCte);
        m_clResetMenu.addActionListener(clResetListener);
        m_clClockConfigMenu.add(m_clResetMenu);
        m_clClockConfigMenu.addSeparator();
        // Resolve Issues
        m_clResolveIssuesMenu = new JMenuItem(Menu_ResolveIssuesCte, m_clResolveIssuesIcon);
        m_clResolveIssuesMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_DOWN_MASK));
        m_clResolveIssuesMenu.setToolTipText(ToolTips_ResolveIssuesCte);
        m_clResolveIssuesMenu.addActionListener(clResolveIssuesListener);
        m_clClockConfigMenu.add(m_clResolveIssuesMenu);
        m_clClockConfigMenu.addSeparator();
        // ZoomIn
        m_clZoomInMenu = new JMenuItem(Menu_ZoomInCte, m_clZoomInIcon);
        m_clZoomInMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK));
        m_clZoomInMenu.setToolTipText(ToolTips_ZoomInCte);
        m_clZoomInMenu.addActionListener(clZoomInListener);
        m_clClockConfigMenu.add(m_clZoomInMenu);
        // ResetZoom
        m_clResetZoomMenu = new JMenuItem(Menu_ResetZoomCte, m_clResetZoomIcon);
        m_clResetZoomMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK));
        m_clResetZoomMenu.setToolTipText(ToolTips_ResetZoomCte);
        m_clResetZoomMenu.addActionListener(clResetZoomListener);
        m_clClockConfigMenu.add(m_clResetZoomMenu);
        // ZoomOut
        m_clZoomOutMenu = new JMenuItem(Menu_ZoomOutCte, m_clZoomOutIcon);
        m_clZoomOutMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK));
        m_clZoomOutMenu.setToolTipText(ToolTips_ZoomOutCte);
        m_clZoomOutMenu.addActionListener(clZoomOutListener);
        m_clClockConfigMenu.add(m_clZoomOutMenu);

        // Ends the refreshing bracket opened before the toolbar and menu were built.
        mcu.refreshing(false);

    }

    /**
     * Displays the clock configuration view into plugins panel (GUI).
     *
     * @return Component to display in the root panel.
     */
    @Override
    public Component getUI() {
        // Creates the view only on the first call and returns the same instance afterwards; the
        // listeners, the PDF export and getSpecificTask dereference clockTreeView, so they rely on
        // this having run.
        if (clockTreeView == null) {

            clockTreeView = new ClockTreeView(this);
        }
        return clockTreeView;
    }

    /**
     * Adds GUI tools in the toolbar of the current plugin.
     *
     * @param clToolBar toolbar.
     */
    @Override
    public void addToToolBar(IPluginToolBar clToolBar) {
        // Registers the prebuilt toolbar at slot 2 of the host toolbar; the same constant places
        // the menu.
        clToolBar.addCustomToolBar(m_clClockConfigToolBar, ClockMenuPositionCte);
    }

    /**
     * Adds GUI tools in the menu bar of the current plugin.
     *
     * @param menu menu bar.
     */
    @Override
    public void addToMenuBar(IPluginMenuBar menu) {
        menu.addCustomMenu(m_clClockConfigMenu, ClockMenuPositionCte);
    }

    /**
     * Adds GUI tools to the output window.
     *
     * @param outputTab TabbedPane.
     */
    @Override
    public void addToOutputTab(JTabbedPane outputTab) {
    }

    /**
     * Gets the plugin name.
     *
     * @return the plugin name.
     */
    @Override
    public String getName() {
        // Shares the menu title string, so the plugin name and the menu label always match.
        return Menu_ClockConfigCte;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * Starts the plugin resizing. As we can resize the output tab, the view may
     * need to be refreshed.
     */
    @Override
    public void resize() {
    }

    /**
     * Adds data in the pdf report.
     *
     * @param document pdf document
     * @return pdf section number
     */
    @Override
    public int generatePdfReport(Document document, int chapterNb) {

        try {
            // Add components parts to a pdf document.
            document.newPage();
            // The title uses 18 pt bold italic Helvetica in pure blue.
            Paragraph title = new Paragraph("Clock Tree Configuration",
                    FontFactory.getFont(FontFactory.HELVETICA, 18, Font.BOLDITALIC, new Color(0, 0, 255)));
            // Advances the chapter number before building the chapter; this incremented value is
            // what the method returns, including when a later step throws.
            ++chapterNb;
            Chapter chapter = new Chapter(title, chapterNb);
            chapter.setNumberDepth(1);
            document.add(chapter);

            // The image goes through a temporary JPEG file because the PDF image is loaded from a
            // file path.
            String tmpImgFile = FilesUtils.getTempFile(".jpg");
            File imgFile = new File(tmpImgFile);
            // saveClockTreeImage returns false when there is no image or writing the JPEG failed.
            boolean status = saveClockTreeImage(imgFile);
            // if the clock tree image was saved, add it rotated and scaled to the page, then delete the temporary file
            if (status) {
                Image jpg = Image.getInstance(tmpImgFile);
                // Once rotated by 90 degrees, the image's pixel width becomes its vertical extent
                // on the page, which is why its width is compared with the page height.
                jpg.setRotationDegrees(90);

                // Usable height runs from the top margin down to 80 units above the bottom margin.
                float pageHeight = document.top() - document.bottom(80);
                float imgHeight = jpg.getWidth();
                if (imgHeight > pageHeight) {
                    // Shrinks the image only when it is too tall. For example, a page height of
                    // 700 and an image width of 1400 give 0.5, so the image is scaled to 50
                    // percent; smaller images keep their size.
                    float zoomFactor = pageHeight / imgHeight;
                    jpg.scalePercent(zoomFactor * 100);
                }
                // The image is pinned to an absolute spot, 20 units above the bottom margin at the
                // left margin, instead of flowing after the chapter title.
                float absoluteY = document.bottom(20);
                float absoluteX = document.left();
                jpg.setAbsolutePosition(absoluteX, absoluteY);
                document.add(jpg);
                // The temporary file is removed once the image is in the document.
                imgFile.delete();

            } else {
                // Without an image, a single line naming the current MCU replaces the picture.
                document.add(new Paragraph("Clock configuration not available for " + (Mcu.getMcu().getName())));
            }
            return chapterNb;
        } catch (DocumentException ex) {
            // Each failure is logged and the method falls through to return chapterNb, which may
            // already have been advanced.
            Logger.getLogger(ClockConfigurationView.class.getName()).log(Level.SEVERE, null, ex);
        } catch (java.io.IOException ex) {
            Logger.getLogger(ClockConfigurationView.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(ClockConfigurationView.class.getName()).log(Level.SEVERE, null, ex);
        }
        return chapterNb;
    }

    private boolean saveClockTreeImage(File imgFile) {

        // Returns false when the view has no image to render or it cannot be written. The caller
        // then writes a text line instead of the picture.
        RenderedImage clockTreeImage = clockTreeView.getClockTreeImage();
        if (clockTreeImage != null) {
            try {
                // Writes the image in JPEG format, the same format as the temporary file suffix
                // chosen by the caller.
                ImageIO.write(clockTreeImage, "jpg", imgFile);
            } catch (IOException ex) {
                Logger.getLogger(ClockConfigurationView.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Adds data in the text report.
     *
     * @param out text file
     */
    @Override
    public boolean generateTextReport(PrintWriter out) {

        // Contributes nothing to the text report and reports false.
        return false;
    }

    /**
     * Generates code
     *
     * return the list of user code labels to be copied from/to
     */
    @Override
    public List<String> generateCode(String strPathFile) {
       // Returns an empty list, so no user code labels are taken from or put into generated code.
       return new ArrayList<>();
    }

    @Override
    public void skipToError(String error) {
    }

    @Override
    public void activatePlugin() {
        // Fetches the main panel on every activation; the listeners and deactivatePlugin depend on
        // this field.
        mainPanel = STM32CubeMX.getIMainFrame().getMainPanel();
        if (mcu == null) {
            mcu = Mcu.getMcu();
        }
        rcc = mcu.getRCCService();
        // Saves the output tab state before hiding it, so that deactivatePlugin can put it back.
        outTabVisble = mainPanel.isOutputTabVisible();
        mainPanel.showOutputTab(false);

        // The tools are shown and the tree refreshed only once the view, its UI and the model all
        // exist, so activating before getUI just hides the output tab and sets firstAccess.
        if (rcc != null && clockTreeView != null && clockTreeView.getClockTreeUI() != null &&
            clockTreeView.getClockTreeUI().getClockTree() != null) {
            updateMenuAndToolBar(true);
            // A wait cursor is shown over the panel during the synchronous refresh.
            clockTreeView.getPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            clockRefresh();
            clockTreeView.getPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            // The resolve-issues button is enabled only by a "checkErrorsInRCC" event with value
            // true, so the prompt appears only when clock errors are known and the user has not
            // suppressed it.
            if (m_clResolveIssuesButton.isEnabled() && showMessage == true) {

                JCheckBox doNotShowCheckBox = new JCheckBox("Do not show this message again.");
                // A fresh remember box is built on each prompt; its last state is read by the
                // "changeConfig" branch of propertyChange.
                rememberCheckBox = new JCheckBox("Remember my decision for next projects.");
                String questionMessage = "Do you want to run automatic clock issues solver ?\n\n";
                String informationMessage = "Otherwise you can do it later by clicking on button “Resolve Clock Issues” ";
                String lineBreak = "\n\n";
                JLabel label = new JLabel(informationMessage, m_clResolveIssuesIcon, JLabel.CENTER);
                label.setHorizontalAlignment(SwingConstants.LEADING);
                label.setHorizontalTextPosition(SwingConstants.LEADING);
                Object[] objects = {questionMessage, label, lineBreak, doNotShowCheckBox, rememberCheckBox};
                int result = JOptionPane.showConfirmDialog(mainPanel, objects, "Clock configuration", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    // Assumes the panel's top-level ancestor is a JFrame; its glass pane is made
                    // visible with a wait cursor while the solver runs.
                    JFrame frame = (JFrame) mainPanel.getTopLevelAncestor();
                    Component glassPane = frame.getGlassPane();
                    glassPane.setVisible(true);
                    glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    clockTreeView.resolveIssues();
                    glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    glassPane.setVisible(false);
                }
                // Recorded whichever answer was chosen: ticking the box sets showMessage to false
                // even when the user said No.
                showMessage = !doNotShowCheckBox.isSelected();
            }
        }
        // Set even when the guard above failed, which enables undo recording for later CSS and
        // frequency events.
        firstAccess = true;

    }

    /**
     * Updates the Clock configuration. Is called when a RCC refresh has to be
     * done.
     */
    public void clockRefresh() {

        // Guards against a view or UI that has not been built yet; in that case the method does
        // nothing.
        ClockTreeUI clockTreeUI = clockTreeView != null ? clockTreeView.getClockTreeUI() : null;

        if (clockTreeView != null && clockTreeUI != null && clockTreeUI.getClockTree() != null) {
            ClockTree clockTree = clockTreeView.getClockTreeUI().getClockTree();
            // Each model update runs before the GUI update that matches it, so elements, then
            // element states, then labels are refreshed in that order and each GUI step works on
            // freshly computed model values.
            clockTree.updateElements();
            clockTreeUI.updateGuiElements();

            clockTree.updateElementsState();
            clockTreeUI.updateGuiElementState();

            clockTree.updateLabelsState();
            clockTreeUI.updateLabelsText();

            clockTree.updateTButtonsState();

            // Runs the clock state check after every model and GUI update.
            clockTree.checkClockState();

        } else {
            return;
        }
    }

    /**
     * The toolbar's visibility set here is also the gate that propertyChange checks before
     * recording CSS and frequency undo steps.
     */
    void updateMenuAndToolBar(boolean visible) {
        m_clClockConfigToolBar.setVisible(visible);
        m_clClockConfigMenu.setVisible(visible);
    }

    private void invokeLater(final double waitTime) {
        
        // The runnable, including the sleep, runs on the event dispatch thread, so a waitTime of
        // 0.5 blocks the UI for 500 ms before activatePlugin runs; any exception is silently
        // dropped.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    if (waitTime > 0) {
                        Thread.sleep(Math.round(waitTime * 1000));
                    }
                    activatePlugin();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Executed when the plugin disappears, normally when other tab is clicked
     */
    @Override
    public void deactivatePlugin() {
        // mainPanel is null if the plugin was never activated, and in that case the output tab is
        // left as it is.
        if (mainPanel != null) {
            mainPanel.showOutputTab(outTabVisble);
        }
        // Hiding the toolbar also stops CSS and frequency events from recording undo steps while
        // another tab is active.
        updateMenuAndToolBar(false);
    }

    private void undo() {
        undoRedoMgr.undo(clockTreeView);
        // After each undo or redo, the enabled state of the menu items and buttons is synced with
        // the manager.
        checkUndoRedoActions();
        
    }

    private void redo() {
        undoRedoMgr.redo(clockTreeView);
        checkUndoRedoActions();
    }

    private void startUndoRedo() {
        // Clears all history before starting a session on the current tree, so the current state
        // becomes the new baseline and undo is not available from it.
        undoRedoMgr.clear();
        undoRedoMgr.startSession(clockTreeView);
        checkUndoRedoActions();
       
    }
    private void newUndoRedo() {
        undoRedoMgr.add(clockTreeView);
        checkUndoRedoActions();
    }

    public boolean isUndoRedo() {
        return isUndoRedo;
    }

    /**
     * Keeps each menu item and its toolbar button in the same enabled state, both taken from the
     * manager's availability.
     */
    private void checkUndoRedoActions() {
        m_clUndoMenu.setEnabled(undoRedoMgr.isUndoAvailable());
        m_clUndoButton.setEnabled(undoRedoMgr.isUndoAvailable());
        m_clRedoMenu.setEnabled(undoRedoMgr.isRedoAvailable());
        m_clRedoButton.setEnabled(undoRedoMgr.isRedoAvailable());
    }

    /**
     * Starts STM32CubeMX and registers this plugin as a debug plugin view.
     */
    public static void main(String[] args) {
        Object clObject = null;
        // Starts the full application first, then reflectively creates this plugin and registers
        // it as a debug plugin view; if creation fails, the error is logged and nothing is
        // registered.
        STM32CubeMX.main(args);
        Class pluginClass = ClockConfigurationView.class;
        try {
            clObject = pluginClass.newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(STM32CubeMX.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (clObject != null) {
            PluginManage.addDebugPluginView((PluginView) clObject);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        // Events from any other source are ignored.
        if (event.getSource() instanceof Mcu) {

            if (event.getPropertyName().equals("Update_CSS") || event.getPropertyName().equals("UpdateRccFrequencies")) {
                // Records a snapshot only while the tools are visible, after the first activation,
                // and outside an undo or redo, so that replaying a snapshot does not push a new
                // one.
                if (m_clClockConfigToolBar.isVisible() && firstAccess && !isUndoRedo) {
                    newUndoRedo();
                }
            } else if (event.getPropertyName().equals("lockRccOutputs")) {
                // Output lock changes are always recorded, with no visibility or undo/redo check.
                newUndoRedo();
            } else if (event.getPropertyName().equals("startUndoRedo")) {
                startUndoRedo();
            } else if (event.getPropertyName().equals("changeConfig")) {
                updateMenuAndToolBar(false);
                // Example: a user who ticked "Do not show" but not "Remember" has showMessage
                // false; on a configuration change it becomes true again, so the prompt returns.
                // If "Remember" was ticked, it stays false.
                if (rememberCheckBox != null && showMessage == false) {
                    showMessage = !rememberCheckBox.isSelected();
                }
            } else if (event.getPropertyName().equals("refreshRCC")) {
                clockRefresh();
            } else if (event.getPropertyName().equals("checkErrorsInRCC")) {
                // A true value marks the plugin as in error and enables both resolve-issues
                // controls; any other value clears the error and disables them.
                if (event.getNewValue().equals(true)) {
                    setPluginError(true);
                    m_clResolveIssuesButton.setEnabled(true);
                    m_clResolveIssuesMenu.setEnabled(true);
                } else {
                    setPluginError(false);
                    m_clResolveIssuesButton.setEnabled(false);
                    m_clResolveIssuesMenu.setEnabled(false);
                }
            } else if (event.getPropertyName().equals("ResetRCC")) {
                // Nothing is restored if the view has not been created yet.
                if (clockTreeView != null) {
                clockTreeView.restoreClock();
                } 
                
            }
            // deactivate the plugin when the configuration is closed
            if (event.getPropertyName().equals("CloseConfig")) {
                deactivatePlugin();
            }
        }
    }

    private final ActionListener clZoomInListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            // The zoom listeners call the view directly, so they expect getUI to have created it.
            clockTreeView.zoomIn();

        }
    };

    private final ActionListener clResetZoomListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            clockTreeView.noZoom();
        }
    };
    private final ActionListener clZoomOutListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            clockTreeView.zoomOut();
        }
    };
    private final ActionListener clUndoListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            mainPanel.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            // The flag stays set for the undo call plus one extra second, during which the sleep
            // blocks the event dispatch thread with the wait cursor shown.
            isUndoRedo = true;
            undo();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ClockConfigurationView.class.getName()).log(Level.SEVERE, null, ex);
            }
            isUndoRedo = false;
            mainPanel.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    };
    private final ActionListener clRedoListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            mainPanel.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            // Same guard as undo: redo-driven change events are kept out of the undo history while
            // the flag is set.
            isUndoRedo = true;
            redo();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ClockConfigurationView.class.getName()).log(Level.SEVERE, null, ex);
            }
            isUndoRedo = false;
            mainPanel.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    };
    private final ActionListener clResetListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            int result = JOptionPane.showConfirmDialog(mainPanel, resetConfirmationMessage, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (result == JOptionPane.OK_OPTION) {

                // Fires "ResetRCC" through the Mcu's external bound support with placeholder old
                // and new values.
                Mcu.getMcu().getExternalBoundSupport().firePropertyChange("ResetRCC", "RCC", "Never Mind");

                
                // After the reset, a new undo session begins, so the reset state is the baseline
                // and earlier history is dropped.
                startUndoRedo();

            }

        }
    };
    private final ActionListener clResolveIssuesListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            mainPanel.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            // Runs the solver on the event dispatch thread with a wait cursor on the main panel.
            clockTreeView.resolveIssues();
            mainPanel.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    };

    public ClockTreeView getClockTreView() {
        return clockTreeView;
    }

    @Override
    public Object getSpecificTask(int iTypeTask, Object clParamTask) {

        // Only task type 1 with an RCCService parameter does work, importing that configuration
        // through the view; any other type or parameter returns null.
        switch (iTypeTask) {
            case 1: // import of an RCC configuration
                if (clParamTask instanceof RCCService) {

                    RCCService initialRCCService = (RCCService) clParamTask;
                    return clockTreeView.importConfig(initialRCCService);

                }
                break;
            default:
                break;
        }

        return null;
    }

}
