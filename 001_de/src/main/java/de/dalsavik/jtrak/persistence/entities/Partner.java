package de.dalsavik.jtrak.persistence.entities;

/**
 * A dive partner. Only the name is filled in by the program; surname, e-mail and phone are read
 * for the export.
 */
public class Partner extends EntityObject
{
	private String name;

	private String surname;

	private String email;

	private String phone;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSurname()
	{
		return surname;
	}

	public String getEmail()
	{
		return email;
	}

	public String getPhone()
	{
		return phone;
	}
}
