/*
 * Writes GalileoSettings to a dive computer over IrDA when the action's COMMAND value equals
 * "irdaWriteSettings", ignoring case. The settings come from the "irdaSettings" property set by
 * the caller. The manager singleton is called only after the user confirms the OK/Cancel prompt.
 */
package de.dalsavik.jtrak.gui.controllers;

import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui.MainFrame;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class IrdaWriteAction extends CommonController
{
  private static final long    serialVersionUID    = -9065052608322238622L;

  public static final String   COMMAND_WRITE_SETTINGS = "irdaWriteSettings";
  public static final String   PARAM_WRITE_SETTINGS = "irdaSettings";
  private MainFrame            mainframe;

  private LogbookManager             facade;

  public IrdaWriteAction(String title)
  {
    super(title);
  }

  public IrdaWriteAction(String title, ImageIcon icon)
  {
    super(title, icon);
  }

  public void actionPerformed(ActionEvent e)
  {
    String command = (String) getValue(CommonController.COMMAND);

    if (command.compareToIgnoreCase(COMMAND_WRITE_SETTINGS) == 0)
    {
      // The cast throws ClassCastException if the property holds another type; a null value is
      // passed on unchanged.
      GalileoSettings settings = (GalileoSettings) getValue(PARAM_WRITE_SETTINGS);
      writeSettings(settings);
    }
  }

  private void writeSettings(GalileoSettings settings)
  {
    facade = LogbookManager.getInstance();

    // Any answer other than OK, including closing the dialog, skips the write.
    if (JOptionPane.showConfirmDialog(mainframe, Resources.getString("messages.dives.hardware_plugged"), Resources
        .getString("messages.jtrak.info"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION)
    {
      facade.writeSettingsToIrdaDC(settings);
    }
  }
}
