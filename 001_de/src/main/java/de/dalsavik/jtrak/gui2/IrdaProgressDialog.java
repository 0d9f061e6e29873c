package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui2.framework.ProgressDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.TCUtils;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Observable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Dialog shown during the connection and data transfer.
 * 
 */
public class IrdaProgressDialog extends ProgressDialog {

  /** Logger object */
  private static Logger logger = Logger.getLogger(IrdaProgressDialog.class);

  /** ID to approve the serializability of this class or subclass */
  private static final long serialVersionUID = 7401758678646880598L;

  /** List of downloaded Dives */
  private List<Dive> receivedDives = null;

  /** Settings read from the dive computer */
  private GalileoSettings settings = null;

  /** Interface to the communication thread.*/
  private IrDAProgressCallback ivCallback = null;

  /** Text received from the computer */
  private String text = ""; //$NON-NLS-1$


  /**
   * Constructor of the class
   * 
   * If modal is set to true, this will block the caller until the
   * progress bar is closed. Do NEVER use the dialog as modal within SWING without a new thread.
   * 
   * DO NOT DO: 
   *<tt><pre>((ProgressDialog)dlg).setVisible(true);</pre></tt>
   * <tt>dlg</tt> will wait forever for <tt>close()</tt> event
   * 
   * @param owner	The parent component of the dialog
   * @param title	The title of the dialog
   * @param modal	The modality of the dialog
   * @param facade	The underlying thread/algorithm which could be canceled over this dialog 
   */
  public IrdaProgressDialog(JFrame owner, String title, boolean modal, IrDAProgressCallback facade) {
    // Only this constructor sets ivCallback; the others leave it null.
    super(owner, title, modal);
    ivCallback = facade;
    init(null);
  }


  /**
   * Constructor of the class
   * 
   * If modal is set to true, this will block the caller until the
   * progress bar is closed. Do NEVER use the dialog as modal within SWING without a new thread.
   * 
   * DO NOT DO: 
   *<tt><pre>((ProgressDialog)dlg).setVisible(true);</pre></tt>
   * <tt>dlg</tt> will wait forever for <tt>close()</tt> event
   * 
   * @param owner	The parent component of the dialog
   * @param title	The title of the dialog
   * @param modal	The modality of the dialog
   */
  public IrdaProgressDialog(JFrame owner, String title, boolean modal) {
    super(owner, title, modal);
    init(null);
  }


  /**
   * Constructor of the class
   * 
   * If modal is set to true, this will block the caller until the
   * progress bar is closed. Do NEVER use the dialog as modal within SWING without a new thread.
   * 
   * DO NOT DO: 
   *<tt><pre>((ProgressDialog)dlg).setVisible(true);</pre></tt>
   * <tt>dlg</tt> will wait forever for <tt>close()</tt> event
   *  
   * @param owner	The parent component of the dialog
   * @param title	The title of the dialog
   * @param status	Initial message to display under the progress bar
   * @param modal	The modality of the dialog
   */
  public IrdaProgressDialog(JFrame owner, String title,  String status, boolean modal) {
    super(owner, title, modal);
    init(status);
  }


  /**
   * Initializes the dialog
   */
  private void init(String status){
    // The bar stays indeterminate until a download-started message sets a 0..100 range.
    this.progressBar.setIndeterminate(true);
    if (status == null) {
      this.labelActualState.setText(Resources.getString( "id.status.search"));
    } else {
      this.labelActualState.setText(status);
    }
  }

  @Override
  public List<Dive> getData() {
    return receivedDives;
  }

  public Object getSettings() {
    return settings;
  }

  @Override
  protected void performedAction(ActionEvent e) {
    // just overwrite and do nothing...
  }


  @Override
  protected void performedCancel(ActionEvent e) {
    setVisible(false);
    dispose();
    cancelClick();
  }


  @Override
  protected void performedOk(ActionEvent e) {
    // Do nothing
  }


  /**
   * Cancels the irda  -> you lose all dives
   */
  private void cancelClick(){
    logger.debug("NOT all data :-(");
  } //eof.method

  @Override
  public void update(Observable o, Object arg) {
    // Transfers report from their Timer thread; the dialog is changed on the event thread only,
    // in the order the messages came, also while it is being shown.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> update(o, arg));
      return;
    }

    // arg must be a Message, or the cast throws. Only IrdaStatusMessage bodies are handled, and
    // everything else is ignored.
    Message msg = (Message) arg;
    int type = msg.getMessageID();

    if (msg.getMessageBody() instanceof IrdaStatusMessage) {
      IrdaStatusMessage irdaMsg = (IrdaStatusMessage) msg.getMessageBody();

      switch (type) {
      case 2 : // settings finished

        labelActualState.setText(Resources.getString( "id.txt.completed"));
        // optionPressed is set to 0 only on the settings-finished and download-finished paths. The
        // cancel, error, missing-key and not-connected paths leave it unchanged.
        optionPressed = 0;
        settings = (GalileoSettings) irdaMsg.getMessage();

        // The pause runs on the event thread, which goes on painting, before the dialog is hidden.
        pause(); // just let you see the result !!

        setVisible(false);
        dispose();

        logger.debug("SETTINGS_FINISHED");
        break;

      case 4 : // download started

        /** Set the title */
        if(Math.abs(irdaMsg.getDevice()) > 255){
          setTitle(TCUtils.getDeviceName(irdaMsg.getDevice()));
        }else if(irdaMsg.getDevice() > 0){
          setTitle(TCUtils.getDeviceName(irdaMsg.getDevice()));
        }else {
          setTitle(Resources.getString("dialog.progress.download"));
        }

        /** Set the description message */
        if(irdaMsg.getMessage() instanceof String){
          text = (String)irdaMsg.getMessage();
        }

        progressBar.setIndeterminate(false);
        progressBar.setMinimum(0);
        // With the range fixed at 0..100, the values from case 5 are percentages.
        progressBar.setMaximum(100);

        setActualState(0);
        logger.debug("DOWNLOAD_STARTED");
        break;

      case 5 : // downloaded bytes
        // This payload must be a Number.
        setActualState(((Number) irdaMsg.getMessage()).intValue());

        logger.debug("DOWNLOADED_BYTES");
        break;

      case 6 : // download finished

        setTitle(Resources.getString("dialog.progress.finished"));
        // The bar is filled to its maximum whatever the last reported value was.
        progressBar.setValue(progressBar.getMaximum());
        labelActualState.setText(Resources.getString("id.txt.completed"));//$NON-NLS-1$
        optionPressed = 0;

        // getData returns null until this message arrives. The payload must be a List of Dive.
        receivedDives = (List<Dive>) irdaMsg.getMessage();

        pause(); // just let you see the result !!

        setVisible(false);
        dispose();

        logger.debug("DOWNLOAD_FINISHED");
        break;

      case 7 : // download canceled

        labelActualState.setText(Resources.getString("id.txt.connection_error"));//$NON-NLS-1$

        pause(); // just let you see the result !!

        setVisible(false);
        dispose();
        logger.debug("DOWNLOAD_CANCELED");
        break;

      case 8 : // keys missing

        labelActualState.setText(Resources.getString("id.status.missing_key"));//$NON-NLS-1$

        pause(); // just let you see the result !!

        setVisible(false);
        dispose();

        logger.debug("KEYS_MISSING");
        break;

      case 9 : // device not connected

        labelActualState.setText("Device not connected...");//$NON-NLS-1$

        pause(); // just let you see the result !!

        setVisible(false);
        dispose();

        logger.debug("DEVICE_NOT_CONNECTED");
        break;

      default :
        // Do nothing
        logger.debug("IrdaStatusMessage case " + type + " not supported");
      }
    } // eof.if
  } //eof.method


  /**
   * Waits about 2 s on the event thread while it goes on handling events, so the state just set
   * is painted and the windows do not freeze.
   */
  private static void pause() {
    SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    Timer timer = new Timer(2000, e -> loop.exit());
    timer.setRepeats(false);
    timer.start();
    loop.enter();
  }


  /**
   * Set the actual download state.
   * 
   * @param anActualState
   */
  private void setActualState(int anActualState) {

    // For example, a value of 42 gives "42 of 100 %".
    String state = anActualState + " of " + this.progressBar.getMaximum() + " %";
    logger.info("state: " + state);
    labelActualState.setText(state);
    progressBar.setValue(anActualState);
  }

} //eof.class
