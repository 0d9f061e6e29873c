package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.util.JTrakConstants;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

/**
 * Diese Klasse implementiert die Implementation des Interfaces von Swing. Darin
 * regelt sich der Button entsprechend zum gebrauch. Diese Klasse regelt den
 * Helperbutton. Wenn man diesen kllickt erscheint ein Dialog um
 * das Handbuch zu zeigen.
 * 
 */
public class HelperAction extends CommonController {

	private static final long serialVersionUID = 2047210247767067940L;

	public HelperAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	@SuppressWarnings("deprecation")
	public void actionPerformed(ActionEvent e) {

        // The locale resource selects the help set; for example, "de" gives "JTrak_de".
        String local_string = Resources.getString( "jtrak.locale" );
        String helpSetName = "JTrak_" + local_string;
        String helpSetURL = "JTrak_" + local_string + ".hs";

		ClassLoader loader = getClass().getClassLoader();
        HelpSet hs;
        // If the help set cannot be found or loaded, the error is printed and the action returns.
        try {
	    	URL url = HelpSet.findHelpSet(loader, helpSetName );
	        hs = new HelpSet(loader, url);
        } catch (Exception ee) {
        	ee.printStackTrace();
        	return;
        }
        Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();

        HelpBroker hb = hs.createHelpBroker();
        // Gives a final size of 836 by 576.
        hb.setSize(new Dimension( 826+10,566+10) );
        // Centres the broker using its current size; for example, screen width 1920 and broker
        // width 800 give x = 560.
        hb.setLocation(new Point(
        		(dm.width - hb.getSize().width) / 2, 
        		(dm.height - hb.getSize().height) / 2));
	
        // OS code 1 gets Tahoma 13; every other value gets SansSerif 12.
        if (JTrakConstants.getOS()  == 1) {
            hb.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 13));
        } else {
            hb.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        }

        hb.setDisplayed( true );
        
	}
}
