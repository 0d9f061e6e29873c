/*
 * Reads dives or settings from a dive computer over IrDA through the logbook manager singleton,
 * chosen by the action's COMMAND value. Each path first asks the user in an OK/Cancel dialog to
 * confirm that the hardware is plugged in. The manager is called only when the answer is OK. Both
 * prompts use the same resource keys.
 */
package de.dalsavik.jtrak.gui.controllers;

import de.dalsavik.jtrak.gui.MainFrame;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class IrdaReceiveAction extends CommonController
{
  private LogbookManager             facade;
  private MainFrame            mainframe;

  private static final long    serialVersionUID        = 3077203269151478201L;
  public static final String   COMMAND_RECEIVE_DIVES   = "irdaReceiveDives";
  public static final String   COMMAND_RECEIVE_SETTINGS = "irdaReceiveSettings";

  /*
   * ===============================================================================================================
   * Action-method
   * ===============================================================================================================
   */
  public void actionPerformed(ActionEvent e)
  {
    String command = (String) getValue(CommonController.COMMAND);

    // The two commands are checked in separate ifs. The strings differ, so at most one branch runs
    // per event.
    if (command.compareToIgnoreCase(COMMAND_RECEIVE_DIVES) == 0)
    {
      receiveDives();
    }
    if (command.compareToIgnoreCase(COMMAND_RECEIVE_SETTINGS) == 0)
    {
      receiveSettings();
    }
  }

  /*
   * ===============================================================================================================
   * c'tors
   * ===============================================================================================================
   */
  public IrdaReceiveAction(ImageIcon icon)
  {
    // Icon-only action with an empty title.
    super("", icon);
  }

  public IrdaReceiveAction(String title)
  {
    super(title);
  }

  private void receiveDives()
  {
    facade = LogbookManager.getInstance();

    // Cancel, or closing the dialog, returns a value other than OK_OPTION, so nothing is read.
    if (JOptionPane.showConfirmDialog(mainframe, Resources.getString("messages.dives.hardware_plugged"), Resources
        .getString("messages.jtrak.info"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION)
    {
      facade.readDivesFromIrdaDC();
    }
  }
  
  private void receiveSettings()
  {
    facade = LogbookManager.getInstance();

    // The prompt here uses the same title and message as the dive read; only the manager call
    // below differs.
    if (JOptionPane.showConfirmDialog(mainframe, Resources.getString("messages.dives.hardware_plugged"), Resources
        .getString("messages.jtrak.info"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION)
    {
      facade.readSettingsFromIrDADC();
    }
  }
}
