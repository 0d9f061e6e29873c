package de.dalsavik.jtrak.gui2;

import javax.swing.BoundedRangeModel;

/**
 * Interface to provide {@link BoundedRangeModel} of a bar, 
 * which could be updated from other source then the dialog.
 */
public interface IrDAProgressListener {    
    /**
     * @param val The new state of the mode.
     */
    public void setIndeterminate(boolean val);
    
    /**
     * @return The model of the progress bar.
     */
    public BoundedRangeModel getModel();
    
    
    /**
     * Set new status message
     * @param status
     */
    public void setStatusLabel(String status);
    
    /**
     * Set new value message. This is the label above the 
     * progressbar, where the huge numbers appear.
     * @param value
     */
    public void setValueLabel(String value);
    
    
    /**
     * Just show the dialog to the user. Could also be used to
     * forbid the system usage, by set the dialog to modal.
     * 
     * Never block the AWT event queue with a modal dialog.
     */
    public void showDialog();
    
    
    /**
     * Closes the dialog.
     */ 
    public void closeDialog();
    
    
    
    /**
     * Interface to backreference to IrdaHandler
     * to ensure the shutdown of an active download
     */
    public void setCallback(IrDAProgressCallback anIrdaView);

}// EOF
