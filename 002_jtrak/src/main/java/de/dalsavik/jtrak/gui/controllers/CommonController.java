/*
 * Abstract base for the GUI actions. It adds the COMMAND key; each subclass reads the command
 * string with getValue under this key to choose what actionPerformed does.
 */
package de.dalsavik.jtrak.gui.controllers;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public abstract class CommonController extends AbstractAction
{
  private static final long serialVersionUID = -6863218993286943890L;

  public static final String COMMAND         = "command";

  public CommonController(String title)
  {
    super(title);
  }

  public CommonController(String title, ImageIcon icon)
  {
    super(title, icon);
  }
}
