/*
 * Saves an arbitrary entity through the logbook manager singleton when the action's COMMAND value
 * equals "saveEntity", ignoring case. The object is taken from the "object" property set by the
 * caller. A failed save is reported in an error dialog and not thrown to the event dispatcher.
 */
package de.dalsavik.jtrak.gui.controllers;

import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class PersistAction extends CommonController
{

  private static final long  serialVersionUID   = -571731079372641065L;

  private LogbookManager facade;

  public static final String COMMAND_SAVE_OBJECT = "saveEntity";

  public static final String PARAM_SAVE_OBJECT   = "object";

  /*
   * ===============================================================================================================
   * c'tors
   * ===============================================================================================================
   */
  public PersistAction(String title)
  {
    super(title);
  }

  public PersistAction(String title, ImageIcon icon)
  {
    super(title, icon);
  }

  /*
   * ===============================================================================================================
   * Action-method
   * ===============================================================================================================
   */
  public void actionPerformed(ActionEvent e)
  {
    String command = (String) getValue(CommonController.COMMAND);

    if (command.compareToIgnoreCase(COMMAND_SAVE_OBJECT) == 0)
    {
      // The object is passed untyped, so any value stored under this key reaches saveObject.
      Object obj = getValue(PARAM_SAVE_OBJECT);
      saveObject(obj);
    }
  }

  private void saveObject(Object obj)
  {
    try
    {
      // A null object is skipped silently. Save exceptions are printed and shown to the user
      // in an error dialog.
      if (obj != null)
      {
        // The singleton is fetched only when there is an object to save.
        facade = LogbookManager.getInstance();
        facade.saveObject(obj);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // With a null parent, the dialog has no owner frame. If the exception has no message, the
      // concatenation shows the text "null".
      JOptionPane.showMessageDialog(null, "The object could not be saved: " + e.getMessage(),
          "Save failed", JOptionPane.ERROR_MESSAGE);
    }
  }
}
