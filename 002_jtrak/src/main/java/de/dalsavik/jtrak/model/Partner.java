package de.dalsavik.jtrak.model;

import java.io.IOException;

import org.apache.log4j.Logger;

public class Partner extends BaseModel
{
	private String iv_name;

	// Variables for the log4j loggin
	static Logger logger = Logger.getLogger(Partner.class);

	// Set the name of the Partner
	public void setName(String pv_name)
	{
		iv_name = pv_name;
	}

	// return the name of the Partner
	// @return the name of the partner
	public String getName()
	{
		return iv_name;
	}

	@Override
	public void remove() throws IOException
	{
		// BUDDY_REMOVED is sent only after the base removal succeeds.
		super.remove();
		setChanged();
		notifyObservers("BUDDY_REMOVED");
	}

	// This method return the string representation of the pertner object
	// @return the name of the partner
	@Override
	public String toString()
	{
		// Returns null when no name is set.
		return iv_name;
	}
}
