/*
 * Swing file-chooser filter whose extensions and description are fixed by the subclass through the
 * constructor. A file passes when the extension from GUIUtils matches any configured entry,
 * ignoring case. The first entry also serves as the default extension.
 */
package de.dalsavik.jtrak.persistence.ie;

import de.dalsavik.jtrak.util.GUIUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class AbstractFileFilter extends FileFilter {

  private String[] ivExts = null;
  private String ivDescription = null;

  public AbstractFileFilter(String[] pvExts, String pvDescription) {
    ivExts = pvExts;
    ivDescription = pvDescription;
  }

  public String getDefaultExt() {
    // An empty extension list gives an empty string instead of an index error.
    if (ivExts.length == 0)
      return "";
    else
      return ivExts[0];
  }

  // Accept all directories and all files with one of the configured extensions.
  @Override
  public boolean accept(File f) {
    if (f.isDirectory()) {
      return true;
    }

    String extension = GUIUtils.getExtension(f);
    if (extension != null) {
      for (int i = 0; i < ivExts.length; i++) {
        if (extension.equalsIgnoreCase(ivExts[i])) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public String getDescription() {
    return ivDescription;
  }
}
