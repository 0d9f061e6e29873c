/*
 * Builds a starter Profile stamped with the current time and named from the resource bundle, then
 * registers six dive types and eight activations, each created from a localized resource string.
 * Because Resources.getString returns the key itself when a bundle or entry is missing, every name
 * is non-null even without resources.
 */
package de.dalsavik.jtrak.model;

import de.dalsavik.jtrak.local.Resources;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Dieses Objekt stellt ein Default-Profil mit vordefinierten Tauchgangsarten und Aktivitäten bereit.
 * 
 * @see de.dalsavik.jtrak.model.Profile
 */
public class DefaultProfile extends Profile
{


    public DefaultProfile()
    {
        // The time stamp is the current clock in milliseconds; the name key default.logbook
        // resolves through Resources, so the name follows the locale in effect when the
        // constructor runs.
        super(new Timestamp(new Date().getTime()), Resources.getString("default.logbook"));
        // DiveTypes
        this.addDiveType(new Type(Resources.getString("default.type.sweetwater")));
        this.addDiveType(new Type(Resources.getString("default.type.oceandive")));
        this.addDiveType(new Type(Resources.getString("default.type.nitroxdive")));
        this.addDiveType(new Type(Resources.getString("default.type.rebreatherdive")));
        this.addDiveType(new Type(Resources.getString("default.type.decompression")));
        this.addDiveType(new Type(Resources.getString("default.type.no_decompression")));
        // Activations
        this.addActivation(new Activation(Resources.getString("default.activation.training")));
        this.addActivation(new Activation(Resources.getString("default.activation.photoshooting")));
        this.addActivation(new Activation(Resources.getString("default.activation.orientation")));
        this.addActivation(new Activation(Resources.getString("default.activation.nightdive")));
        this.addActivation(new Activation(Resources.getString("default.activation.wreckdive")));
        this.addActivation(new Activation(Resources.getString("default.activation.clubdive")));
        this.addActivation(new Activation(Resources.getString("default.activation.cavedive")));
        this.addActivation(new Activation(Resources.getString("default.activation.icedive")));

    }
}
