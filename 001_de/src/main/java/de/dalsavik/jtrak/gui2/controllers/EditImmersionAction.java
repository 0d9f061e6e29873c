/*
 * Shifts the immersion time of a group of dives by an offset the user enters in a dialog. Before
 * firing, the caller must store the owning frame as the "SENDER" value and the dive list under
 * COMMAND_EDIT_DIVE. The user must press OK, the offset must be non-zero, and a warning must be
 * confirmed. Each dive is then rewritten through DiveDictionary, and the manager refreshes its
 * dive list.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.gui2.EditImmersionDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class EditImmersionAction extends CommonController
{
  private static final long serialVersionUID = 2066817239611882340L;
  public static Logger logger = Logger.getLogger(EditImmersionAction.class);
  public static final String COMMAND_EDIT_DIVE = "editDive";

  public EditImmersionAction(String title, LogbookManager facade)
  {
    super(title, facade);
  }

  public void actionPerformed(ActionEvent e)
  {
    Object mainFrame = getValue("SENDER");
    @SuppressWarnings("unchecked")
    List<Dive> dives = (List<Dive>) getValue(COMMAND_EDIT_DIVE);
    // A missing or non-frame sender, a null list or an empty list makes the action silently do
    // nothing.
    if (mainFrame instanceof JFrame && dives != null && dives.size() > 0)
    {
      EditImmersionDialog dialog =
        new EditImmersionDialog((JFrame) mainFrame, Resources.getString("set.txt.edit.dive"), true);
      dialog.setLocationRelativeTo((JFrame) mainFrame);
      dialog.setVisible(true);
      
      if (dialog.getAnswer() == JOptionPane.OK_OPTION)
      {
        try
        {
          // The dialog data must be a Long; anything else throws ClassCastException, which is
          // caught below and reported.
          long deltaValue = ((Long) dialog.getData()).longValue();
          if (deltaValue != 0) {
            if(JOptionPane.showConfirmDialog((JFrame) mainFrame,
                Resources.getString("set.txt.edit.warning.localtime"),
                Resources.getString("messages.jtrak.warning"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
              for (int i = 0; i < dives.size(); i++)
              {
                DiveDictionary.writeDiveImmersion(dives.get(i), deltaValue);
                long currentImmersion = dives.get(i).getImmersionAsLong();
                logger.debug("new time: " + currentImmersion);
              }    
            }
          }
          // The list is refreshed even when the offset was zero or the warning was cancelled.
          this.mFacade.refreshDiveList();
        }
        catch (Exception ex)
        {
          // Any exception from the cast, the confirmation or a write ends the loop and is shown
          // with its text.
          JOptionPane.showMessageDialog((JFrame) mainFrame, "No changes done to your dives!\n" + ex.toString());
        }
      }
    }
  }
}
