/*
 * Imports a dive file when the action's COMMAND value equals "importFile", ignoring case. The file
 * name is read from the "filename" property and passed to the logbook manager singleton as a
 * one-element File array. The caller must store both values with putValue before the action fires.
 */
package de.dalsavik.jtrak.gui.controllers;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ImportAction extends CommonController
{
  private static final long    serialVersionUID         = -6799302193636906865L;

  private LogbookManager facade;

  public static final String   COMMAND_IMPORT_FILE      = "importFile";

  public static final String   PARAM_IMPORT_FILE        = "filename";

  /*
   * ===============================================================================================================
   * c'tors
   * ===============================================================================================================
   */
  public ImportAction(String title)
  {
    super(title);
  }

  public ImportAction(String title, ImageIcon icon)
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
    // compareToIgnoreCase is called on this value, so a missing COMMAND throws
    // NullPointerException.
    String command = (String) getValue(CommonController.COMMAND);

    // The comparison ignores case, so for example "IMPORTFILE" also matches.
    if (command.compareToIgnoreCase(COMMAND_IMPORT_FILE) == 0)
    {
      String filename = (String) getValue(PARAM_IMPORT_FILE);
      importFromFile(filename);
    }
  }

  /**
   * Returns null: the manager imports on its own thread and reports the dives to its observers;
   * actionPerformed discards the result either way.
   */
  private Vector<Dive> importFromFile(String file)
  {
    Vector<Dive> dives = null;
    // Any exception from the manager is printed and not rethrown, so actionPerformed returns
    // normally.
    try
    {
      facade = LogbookManager.getInstance();
      facade.importFromFiles(new File[] { new File(file) });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return dives;
  }
}
