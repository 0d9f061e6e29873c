package de.dalsavik.jtrak.dc.divereaders.smartpro;

import de.dalsavik.jtrak.model.SmartSettings;

/**
 * The Class SmartProSettings.
 */
public class SmartProSettings extends SmartSettings {

}
