/*
 * Entity that adds only an activity name to what EntityObject holds.
 */
package de.dalsavik.jtrak.persistence.entities;

public class Activity extends EntityObject
{
	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
