package de.dalsavik.jtrak.gui2;

/**
 * CallBack to indicate the progress to the caller.
 **/
public interface IrDAProgressCallback {

    /**
     * Close MessageCodes...
     */
    public static String CALLBACK_CLOSE = "CALLBACK_CLOSE";

    /**
     * Set the current progress result to the GUI.
     * 
     * @param msgCode
     * @param result
     */
    public void progressCallback(Object msgCode, Object result);

}
