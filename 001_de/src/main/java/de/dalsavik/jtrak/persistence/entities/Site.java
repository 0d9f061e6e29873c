package de.dalsavik.jtrak.persistence.entities;

import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.util.Dms;

import java.io.IOException;
import java.sql.Blob;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;

/**
 * Persistent site with a name, GPS position, map zoom, comment, optional map image and a link to a
 * Location. Sites sort by name, so the name must not be null when they are sorted; it starts as
 * "-".
 */
public class Site extends EntityObject implements Comparable<Site> {
	private String name = "-";
	private float gpsX = 0f;
	private float gpsY = 0f;
	private short zoom = 11;
	private String comment = "";
	private Blob mapBlob = null;

	private Location location;
	/**
	 * Only this id is the real link. The location field is a cache that getLocation refills
	 * whenever the cached object's id differs from it.
	 */
	private long locationId;

	private final static short MIN_ZOOM = 2;
	private final static short MAX_ZOOM = 17;
	private final static float MIN_LATITUDE = -85.00f;
	private final static float MAX_LATITUDE = 83.00f;

	private static Logger logger = Logger.getLogger(Site.class);

	public short getZoom() {
		return zoom;
	}

	/**
	 * Clamps the zoom to 2..17 before storing, so 20 becomes 17 and 0 becomes 2. It returns true
	 * only if the stored value differs after clamping.
	 */
	public boolean setZoom(short pZoom) {
		if (pZoom > MAX_ZOOM) {
			pZoom = MAX_ZOOM;
		}
		if (pZoom < MIN_ZOOM) {
			pZoom = MIN_ZOOM;
		}
		boolean valueChanged = (this.zoom != pZoom);
		this.zoom = pZoom;
		return valueChanged;
	}

	public Blob getMapBlob() {
		return mapBlob;
	}

	public void setMapBlob(Blob mapBlob) {
		if (mapBlob == null) {
			logger.debug("map set to null");
		} else {
			logger.debug("map assigned");
		}
		this.mapBlob = mapBlob;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Alias for the name. Place and name share one field.
	 */
	public String getPlace() {
		return name;
	}

	public void setPlace(String name) {
		this.name = name;
	}

	public float getGpsX() {
		return gpsX;
	}

	public boolean isValidGpsX() {
		// Only values further than 0.001 from zero count as set, so 0.0005 is treated as unset.
		// isGpsValid needs both coordinates set.
		return (gpsX != 0) && (gpsX > 0.001) || (gpsX < -0.001);
	}

	public boolean isValidGpsY() {
		return (gpsY != 0) && (gpsY > 0.001) || (gpsY < -0.001);
	}

	public boolean isGpsValid() {
		return (isValidGpsY() && isValidGpsX());
	}

	/**
	 * Latitude, clamped to -85 <= X <= 83. X>0 nach Norden, <0 nach Süden
	 * 
	 * @param pGpsX latitude in decimal degrees
	 * @return true if value changed
	 */
	public boolean setGpsX(float pGpsX) {
		// Clamps the latitude, so -90 becomes -85 and 88 becomes 83. Change detection compares the
		// clamped value.
		if (pGpsX < MIN_LATITUDE) {
			pGpsX = MIN_LATITUDE;
		}
		if (pGpsX > MAX_LATITUDE) {
			pGpsX = MAX_LATITUDE;
		}
		boolean valueChanged = (this.gpsX != pGpsX);
		this.gpsX = pGpsX;

		logger.debug("gpsX: " + this.gpsX);
		return valueChanged;
	}

	public float getGpsY() {
		return gpsY;
	}

	/**
	 * pGpsY>0 nach Osten <0 nach Westen
	 * 
	 * @param pGpsY longitude in decimal degrees, wrapped into [-180, 180]
	 * @return true if value changed
	 */
	public boolean setGpsY(float pGpsY) {
		// Shifts the longitude by one turn only: -190 becomes 170 and 200 becomes -160. Values
		// beyond ±540 stay outside ±180 after the shift, for example -600 becomes -240.
		if (pGpsY < -180.0f) {
			pGpsY = 360.0f + pGpsY;
		} else {
			if (pGpsY > 180.0f) {
				pGpsY = -360.0f + pGpsY;
			}
		}

		boolean valueChanged = (this.gpsY != pGpsY);
		this.gpsY = pGpsY;

		logger.debug("gpsY: " + pGpsY + " " + Dms.decdeg2dms(pGpsY, 0, true));
		return valueChanged;
	}

	// ********************************************************
	// /////////////////Bean getter / / setter ////////////////
	// ********************************************************
	public String getComment() {
		return comment;
	}

	public void setComment(String pComment) {
		this.comment = pComment;
	}

	public synchronized Location getLocation() {

		// A locationId of 0 means no location is stored yet. A new Location is created and its id
		// is copied into locationId. If a mapping or I/O error occurs, it is logged, the cache is
		// cleared and null is returned.
		if (null == this.location || this.location.getId() != this.locationId) {
			synchronized (this) {
				if (null == this.location || this.location.getId() != this.locationId) {
					try {
						if (locationId == 0) {
							this.location = new Location();
							this.setLocation(location);
						} else {
							location = Persistor.getInstance().getLocation(this.locationId);
						}
					} catch (MappingException e) {
						e.printStackTrace();
						logger.error("failed!", e);
						location = null;
					} catch (IOException e) {
						e.printStackTrace();
						logger.error("failed!", e);
						location = null;
					}
				}
			}
		}
		return location;
	}

	public void setLocation(Location location) {
		// Keeps only the id, not the object; getLocation loads the object later. The argument must
		// not be null.
		this.locationId = location.getId();
	}

	public void setLocationId(long id) {
		this.locationId = id;
	}

	/**
	 * Sorts by name.
	 */
	@Override
	public int compareTo(Site o) {
		return this.name.compareTo(o.getName());
	}

}
