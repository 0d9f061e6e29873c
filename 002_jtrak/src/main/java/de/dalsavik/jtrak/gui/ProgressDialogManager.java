/*
 * Implements the progress listener interface with methods that return without any effect. getModel
 * returns null, so a caller receives no model to update. The constructor is private, and
 * createInstance creates nothing.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.gui2.IrDAProgressCallback;
import de.dalsavik.jtrak.gui2.IrDAProgressListener;

import javax.swing.BoundedRangeModel;

public class ProgressDialogManager implements IrDAProgressListener {

   private ProgressDialogManager(MainFrame pvMainFrame) {}

   public static void createInstance(MainFrame pvMainFrame) {}

   @Override
   public void setIndeterminate(boolean indeterminate) {}

   public void setTitle(String title) {}

   @Override
   public BoundedRangeModel getModel() {
      return null;
   }

   @Override
   public void setStatusLabel(String stat) {}

   @Override
   public void setValueLabel(String val) {}

   @Override
   public void showDialog() {}

   @Override
   public void closeDialog() {}

   @Override
   public void setCallback(IrDAProgressCallback pvCallback) {}

}
