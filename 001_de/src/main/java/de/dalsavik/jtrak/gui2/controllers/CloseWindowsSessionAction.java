/*
 * Swing action that ends the session by calling quit on the frame given at construction; the
 * logbook manager is only passed to the superclass.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.gui2.JTrakFrame;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

public class CloseWindowsSessionAction extends CommonController
{
  private static final long serialVersionUID = 8847851672600836507L;

  /**
   * Frame whose quit method each firing of this action calls.
   */
  private JTrakFrame jtrak;

  public CloseWindowsSessionAction(String title, JTrakFrame jTrakFrame, LogbookManager mFacade)
  {
    super(title, mFacade);
    this.jtrak = jTrakFrame;
  }

  public void actionPerformed(ActionEvent e)
  {
    this.jtrak.quit();
  }
}
