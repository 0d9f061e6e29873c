package de.dalsavik.jtrak.persistence.entities;

/**
 * The schema version the database was last updated to (one row, id 0).
 */
public class DBVersion extends EntityObject
{
	private String version;

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}
}
