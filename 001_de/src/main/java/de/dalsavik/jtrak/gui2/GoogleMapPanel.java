package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.util.JTrakConstants;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class GoogleMapPanel extends JPanel {

	private static final long serialVersionUID = 5393477772130315045L;

	/**
	 * The image to display
	 */
	private Image map = null;

	/**
	 * The current location 
	 */
	private Site currentLocation = null;

	/**
	 * The default zoom of the location 
	 */
	private final short defaultZoom = 11;

	/** Logger to use */
	private static Logger logger = Logger.getLogger(GoogleMapPanel.class);

	/** 
	 * Constructor of the class
	 */
	public GoogleMapPanel() {
		// The bundled image is shown until getImageFromGoogle replaces it.
		map = new ImageIcon(ImgCollection.FIJI).getImage();
	}

	/** 
	 * Returns the image
	 * 
	 * @return The map
	 */
	public Image getMap() {
		return map;
	}

	/**
	 * Sets the map to display
	 * 
	 * @param map
	 * 			The map
	 */
	public void setMap(Image map) {
		this.map = map;
	}

	@Override
	public void paintComponent(Graphics g) {
		// The image is drawn at a 3 px x 4 px offset.
		g.drawImage(map, 3, 4, this);
		if(JTrakConstants.getOS() == 1){
			this.getRootPane().repaint();
		}
	}

	/**
	 * Get the Google map to display
	 */
	public void getImageFromGoogle() {
		String strURL = "http://maps.google.com/maps/api/staticmap?center=";

		try {
			// setCurrentLocation must come first, because a null location throws a
			// NullPointerException that is not caught.
			logger.debug("Google asked. Zoom=" + currentLocation.getZoom() +
					" GpsX=" + currentLocation.getGpsX() + " GpsY=" + currentLocation.getGpsY());
			// The center and the red marker use the same point. For example, GpsX 17.5 and GpsY
			// 178.0 give "center=17.5,178.0". The requested image is 680x440 px.
			URL url = new URL(strURL + Float.toString(currentLocation.getGpsX()) + ","
					+ Float.toString(currentLocation.getGpsY()) + "&zoom=" + currentLocation.getZoom()
					+ "&size=680x440&maptype=hybrid&markers=color:red|"
					+ Float.toString(currentLocation.getGpsX()) + ","
					+ Float.toString(currentLocation.getGpsY()) + "&sensor=false");
			// If the read throws an IOException, map keeps the previous image.
			map = ImageIO.read(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			logger.error("failed!",e);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("failed!",e);
		}

	}

	/**
	 * @return The current location
	 */
	public Site getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * @param c The current location
	 */
	public void setCurrentLocation(Site c) {
		this.currentLocation = c;
		// c must not be null, because its zoom is logged.
		logger.debug("zoom: " + c.getZoom());
	}

	/**
	 * @return The default zoom
	 */
	public short getDefaultZoom() {
		return defaultZoom;
	}

}
