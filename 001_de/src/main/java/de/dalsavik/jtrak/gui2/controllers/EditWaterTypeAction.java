/*
 * Sets the water type of a group of dives to salt or fresh, as the user chooses in a dialog. It
 * reads the owning frame from the "SENDER" value and the dive list from COMMAND_EDIT_DIVE. Nothing
 * happens unless the frame is a JFrame and the list is non-empty. After OK, a warning is shown
 * whose text matches the chosen type, and only its confirmation writes each dive through
 * DiveDictionary. The manager is then told the current dive changed.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.gui2.EditWaterTypeDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class EditWaterTypeAction extends CommonController
{
  private static final long serialVersionUID = 4934893051784228986L;
  public static Logger logger = Logger.getLogger(EditWaterTypeAction.class);
  public static final String COMMAND_EDIT_DIVE = "editDive";

  public EditWaterTypeAction(String title, LogbookManager facade)
  {
    super(title, facade);
  }

  public void actionPerformed(ActionEvent e)
  {
    Object mainFrame = getValue("SENDER");
    @SuppressWarnings("unchecked")
    List<Dive> dives = (List<Dive>) getValue(COMMAND_EDIT_DIVE);
    if (mainFrame instanceof JFrame && dives != null && dives.size() > 0)
    {
      EditWaterTypeDialog dialog =
        new EditWaterTypeDialog((JFrame) mainFrame, Resources.getString("set.txt.edit.dive"), true);
      dialog.setLocationRelativeTo((JFrame) mainFrame);
      dialog.setVisible(true);

      if (dialog.getAnswer() == JOptionPane.OK_OPTION)
      {
        try
        {
          // The dialog data must be a Boolean, true meaning salt water; any other type throws and
          // is reported below.
          boolean isSaltWater = ((Boolean) dialog.getData()).booleanValue();
          
          String msg = isSaltWater ?
              Resources.getString("set.txt.edit.warning.saltwater") :
              Resources.getString("set.txt.edit.warning.freshwater");
          
          if (JOptionPane.showConfirmDialog((JFrame) mainFrame,
                  msg,
                  Resources.getString("messages.jtrak.warning"),
                  JOptionPane.OK_CANCEL_OPTION,
                  JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
          {
            for (int i = 0; i < dives.size(); i++)
            {
              DiveDictionary.writeWaterType(dives.get(i), isSaltWater);
              long currentImmersion = dives.get(i).getImmersionAsLong();
              // The debug output records each dive's immersion value after the write, not its
              // water type.
              logger.debug("new time: " + currentImmersion);
            }
          }
          // The change notice is sent even if the user cancelled the warning.
          this.mFacade.currentDiveChanged();
        }
        catch (Exception ex)
        {
          // Exceptions from the cast, the confirmation or any write end processing and are shown
          // in a message box with their text.
          JOptionPane.showMessageDialog((JFrame) mainFrame,
            "No changes done to your dives!\n" + ex.toString());
        }
      }
    }
  }
}
