/*
 * Radio-button menu entry that carries the Profile it stands for, so a menu handler can get the
 * chosen logbook back through getProfile.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.model.Profile;

import javax.swing.JRadioButtonMenuItem;

public class LogbookMenuItem extends JRadioButtonMenuItem {

   private Profile iv_profile;

   static final long serialVersionUID = 234234L;

   public LogbookMenuItem(String text, boolean selected, Profile profile) {
      super(text, selected);
      iv_profile = profile;
   }

   /** Logbuch */
   public Profile getProfile() {
      return iv_profile;
   }
}
