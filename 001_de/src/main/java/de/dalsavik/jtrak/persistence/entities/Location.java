/*
 * Stored entity whose name reads "-" until setName replaces it.
 */
package de.dalsavik.jtrak.persistence.entities;

public class Location extends EntityObject
{
	private String name = "-";

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
