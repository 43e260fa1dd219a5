/*
 * Builds the Swing control for one clock-tree arithmetic operator and keeps it in sync. When the
 * operator has more than one value, the control is a combo box listing each value after the
 * operator sign; otherwise it is a read-only text field showing the operator text. Changes flow
 * both ways: picking a combo item writes the value into the operator and rechecks the clock state,
 * and property-change events from the operator update the selection, enabled state, tooltip and
 * error colouring. Multi-value operators also get a "clock set" command-line entry. setClockUI
 * must be called before any event that refreshes the whole tree.
 */
package com.st.microxplorer.plugins.clock.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.model.clocktree.ArithmeticOperator;
import com.st.microxplorer.plugins.clock.utils.TooltipHelper;
import com.st.microxplorer.util.CommandLineListener;
import com.st.microxplorer.util.CommandLineManager;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Semaphore;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ArithmeticOperatorUI implements ActionListener,PropertyChangeListener,DocumentListener , GuiChangeEvents {

    private ClockTreeUI clockTreeUI;
    /**
     * Renderer pairs swapped by the constraint check. On Windows the default is the combo box's
     * own renderer, and elsewhere it is a custom blue, black and white renderer.
     */
    private ListCellRenderer winDefaultRender, winErrorsRender, linuxDefaultRender, linuxErrorsRender;
    public JToolTip tooltip;
    public JComboBox chooser;
    public  JTextField oneValueChooser;
    public ArithmeticOperator arithmeticOperator;
    /**
     * One permit, so command-line calls run one at a time.
     */
    Semaphore lock = new Semaphore(1);
    Color defaultBackgroundColor;
    /**
     * Lower-cased once; a check for "win" picks the renderer pair.
     */
    private String osName = System.getProperty("os.name").toLowerCase();

    public ArithmeticOperatorUI(final ArithmeticOperator arithmeticOperator) {
        this.arithmeticOperator = arithmeticOperator;
        arithmeticOperator.addPropertyChangeListener(this);
        tooltip = new JToolTip();
        this.chooser = new ComboBoxForScale();
        final Font font = new Font("Tahoma", Font.PLAIN, 10);
        chooser.setFont(font);
        // The default renderer is cast to a label so that items are centred. It is captured as the
        // Windows default only after this, so it keeps the centring.
        JLabel renderer = (JLabel) chooser.getRenderer();
        renderer.setHorizontalAlignment(javax.swing.JLabel.CENTER);
        winDefaultRender = chooser.getRenderer();
        winErrorsRender = new ErronousCellRender(true, Color.RED, Color.WHITE, Color.RED);
        // On non-Windows systems the custom default renderer replaces the built-in one from the
        // start.
        if (!osName.contains("win")) {
            linuxDefaultRender = new ErronousCellRender(false, Color.decode("#0099ff"), Color.BLACK, Color.WHITE);
            linuxErrorsRender = new ErronousCellRender(false, Color.RED, Color.WHITE, Color.RED);
            chooser.setRenderer(linuxDefaultRender);
        }
        // Saved so that a passing constraint check can restore it after a failing check painted
        // the box red.
        defaultBackgroundColor = chooser.getBackground();
        
        if(arithmeticOperator.getValues().size()>1){
        	if(arithmeticOperator.getValues() != null){
        		for(final Object currentVal: arithmeticOperator.getValues()){
        			
        			// Whole numbers lose their trailing ".0": with sign S, the value 4.0 becomes
        			// "S 4" and 2.5 becomes "S 2.5".
        			if(currentVal.toString().endsWith(".0")){
	        			final String stringValue = currentVal.toString();
	        			final String integerValue = stringValue.substring(0,stringValue.length()-2);
	        			chooser.addItem(arithmeticOperator.getOperatorSign() + " " + integerValue );	
        			}
        			else {
        			chooser.addItem(arithmeticOperator.getOperatorSign() + " " + currentVal);
        			}
            	}
            	chooser.setToolTipText(tooltip.getToolTipText());
            	// A disabled operator gives a disabled combo box. The tooltip is configured in
            	// both cases.
            	if(arithmeticOperator.isEnabledElement()){
            		updateTooltipText();
                    chooser.setToolTipText(tooltip.getToolTipText());
            	} else {
            		chooser.setEnabled(false);
                    updateTooltipText();
            	}
                chooser.setToolTipText(tooltip.getToolTipText());
                
                // For MCU names containing any of these four strings the box sits 4 pixels higher.
                // It is always 55 by 20 and placed 190 pixels left of the operator's x position.
                if(Mcu.getMcu().getName().contains("F427") || Mcu.getMcu().getName().contains("F437") ||
                		Mcu.getMcu().getName().contains("F429") || Mcu.getMcu().getName().contains("F439")){
                	chooser.setBounds((int) arithmeticOperator.getPositionX() - 190, (int) arithmeticOperator.getPositionY() - 140, 55 , 20);
                }
                else chooser.setBounds((int) arithmeticOperator.getPositionX() - 190, (int) arithmeticOperator.getPositionY() - 136, 55 , 20);
                // Selecting before the listener is added keeps this initial choice from being
                // written back through actionPerformed.
                chooser.setSelectedItem(this.arithmeticOperator.getSelectedValue());
                chooser.addActionListener(this);
                // Registers one command per operator, keyed by its reference parameter name and
                // taking one argument.
                CommandLineManager.addCommand("clock set " + arithmeticOperator.getRefParameterName(),"set clock divider" ,1, new CommandLineListener() { 
                    public boolean onCommandEntered(final String []  args ) {
                        // Local to each call, so a command run on another thread neither reads this argument
                        // nor returns this result.
                        String arg = args[0];
                        boolean ret = false;
                        try {lock.acquire();} catch ( Exception e ) {}
                        try {
                        	// The argument must parse and exactly equal one of the operator's
                        	// values. "4" matches 4.0, while "4.5" or "x" falls through to
                        	// "Invalid value" and returns false.
                        	final double val = Double.parseDouble(arg);
                        	for(final double d : arithmeticOperator.getValues()){
                        		if(val == d){
                        			arithmeticOperator.setValue(val);
                                    // The value is set from here on, so a failing refresh is
                                    // reported as itself and the command as done.
                                    ret = true;
                        			clockTreeUI.updateGuiElements();
                                    clockTreeUI.updateLabelsText();
                                    clockTreeUI.getClockTree().checkClockState();
                                    lock.release();
                                    return ret;
                        		}
                        	}
                        } catch (final Exception e){
                        	// Only a failure after the value was set returns true, for example a
                        	// refresh when no ClockTreeUI was given. A parse failure leaves ret
                        	// false.
                        	if (ret) {
                        		e.printStackTrace();
                        		lock.release();
                        		return ret;
                        	}
                        }
                        System.out.println("Invalid value");
                        ret = false;
                        lock.release();
                        try {lock.acquire();lock.release();} catch ( Exception e ) {}
                        return ret; 
                    }});    
        	}
        }
        else {
        	// With a single value the field is read-only and its text changes only through
        	// propertyChange. The document listener passes those changes on to the operator.
        	oneValueChooser = new textFieldForScale(arithmeticOperator.getText());
        	oneValueChooser.setFont(font);
        	oneValueChooser.getDocument().addDocumentListener(this);
        	oneValueChooser.setBackground(Color.white);
        	oneValueChooser.setToolTipText(tooltip.getToolTipText());
            // Only these two names raise the field by 4 pixels; the field is 34 by 24.
            if(Mcu.getMcu().getName().contains("F427") || Mcu.getMcu().getName().contains("F437")){
            	oneValueChooser.setBounds((int)arithmeticOperator.getPositionX() -190,(int)arithmeticOperator.getPositionY() -140, 34 , 24);
            }
            else oneValueChooser.setBounds((int)arithmeticOperator.getPositionX() -190,(int)arithmeticOperator.getPositionY() -136, 34 , 24);
            oneValueChooser.setHorizontalAlignment(SwingConstants.CENTER);
            oneValueChooser.setEditable(false);
            }
    }

    /**
     * Always Integer, whatever the operator's values are.
     */
    public Class getValuesType(){
    	return Integer.class;
    }
    
    public void updateTooltipText() {
        TooltipHelper.configureTooltip(arithmeticOperator,tooltip);
    }

    /**
     * Rebuilds the combo items from the operator's list of values and reselects the current value.
     */
    public void updateArithmeticOperatorUI(){

    	// The listener is removed during the rebuild so that removing, adding and reselecting
    	// items do not fire actionPerformed and write values back into the operator.
    	chooser.removeActionListener(this);
    	chooser.removeAllItems();
    	
    	for(final Object currentVal: arithmeticOperator.getListofValues()){
    		if(currentVal.toString().endsWith(".0")){
    			final String stringValue = currentVal.toString();
    			final String integerValue = stringValue.substring(0,
    					stringValue.length()-2);

    			chooser.addItem(
    					arithmeticOperator.getOperatorSign() + " " + integerValue); 
    		} else {
    			chooser.addItem(arithmeticOperator.getOperatorSign() + " " + currentVal);
    		}
    	}
    	
    	chooser.setSelectedItem(arithmeticOperator.getSelectedValue());
        chooser.addActionListener(this);
    }
    
    public ArithmeticOperator getArithmeticOperator() {
        return arithmeticOperator;
    }

    public void setClockUI(final ClockTreeUI clockTreeUI) {
        this.clockTreeUI = clockTreeUI;
    }

    /**
     * Picks the same control as the constructor by checking the value count again at call time.
     */
    public Component getChooser() {
        if(arithmeticOperator.getValues().size()>1){
        	return chooser;
        } else {
        	return oneValueChooser;
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Only events from this operator are handled.
        if (evt.getSource() instanceof ArithmeticOperator) {
            ArithmeticOperator arithmetic = (ArithmeticOperator) evt.getSource();
            if (arithmetic.equals(arithmeticOperator)) {
                if (evt.getPropertyName().equals("SelectedValue")){
                	if(oneValueChooser != null){
                		// The new value is stored on the document before setText because setText
                		// fires insertUpdate, which reads this property and writes it into the
                		// operator.
                		oneValueChooser.getDocument().putProperty("value", evt.getNewValue());
                        oneValueChooser.setText((String) evt.getNewValue());
                	}
                	else {
                		// In the combo case the whole tree and its labels are refreshed, which
                		// needs setClockUI to have been called.
                		clockTreeUI.updateGuiElements();
                        clockTreeUI.updateLabelsText();
                	}
                } else if (evt.getPropertyName().equals("EnabledProperty")){
                    if((evt.getNewValue().equals(true))) {
                        chooser.setEnabled(true);
                        updateTooltipText();
                        chooser.setToolTipText(tooltip.getToolTipText());
                    } else {
                        chooser.setEnabled(false);
                        updateTooltipText();
                        chooser.setToolTipText(tooltip.getToolTipText());
                    }
                } else if (evt.getPropertyName().equals("checkedConstraints")){
                    // True restores the saved background and the platform's default renderer.
                    // False paints the box red and uses the error renderer. Either way the tooltip
                    // is rebuilt.
                    if (evt.getNewValue().equals(true)) {
                        chooser.setBackground(defaultBackgroundColor);
                        if(osName.contains("win")) {
                            chooser.setRenderer(winDefaultRender);
                        } else chooser.setRenderer(linuxDefaultRender);
                        updateTooltipText();
                        chooser.setToolTipText(tooltip.getToolTipText());
                    } else {
                        chooser.setBackground(Color.red);
                        if(osName.contains("win")) {
                            chooser.setRenderer(winErrorsRender);
                        } else chooser.setRenderer(linuxErrorsRender);
                        updateTooltipText();
                        chooser.setToolTipText(tooltip.getToolTipText());
                    }
                }
                
            }
        }
        
    }
    
    @Override
    public void actionPerformed(final ActionEvent evt) {
        if (evt.getSource() instanceof JComboBox) {
        	
            final JComboBox combo = (JComboBox) evt.getSource();
            // Only a real change is written back; no selection, or reselecting the current value,
            // does nothing.
            if ((combo.getSelectedItem() != null) && (!combo.getSelectedItem().equals(arithmeticOperator.getSelectedValue()))) {
                // The operator update and the clock check run between refreshing(true) and
                // refreshing(false) on the RCC service.
                Mcu.getMcu().getRCCService().refreshing(true);
                arithmeticOperator.setSelectedValue(combo.getSelectedItem().toString());
                arithmeticOperator.getClockTree().checkClockState();
                Mcu.getMcu().getRCCService().refreshing(false);
                // The frequency-update event fires on a background thread. When it finishes, done
                // fires the block-diagram refresh on the Swing event thread.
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
    }

	@Override
	public void insertUpdate(final DocumentEvent e) {
		// setText replaces text by a remove followed by an insert, and only the insert writes, so
		// each programmatic update sets the operator once. An empty text fires no insert and
		// changes nothing.
		Mcu.getMcu().getRCCService().refreshing(true);
        arithmeticOperator.setSelectedValue((String) e.getDocument().getProperty("value"));
        Mcu.getMcu().getRCCService().refreshing(false);
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
	}

}
