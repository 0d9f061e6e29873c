package de.dalsavik.jtrak.persistence.entities;

import java.util.List;
import java.util.Vector;

/**
 * Equipment of one dive: suit, weight and the bottles in tank order (index 0 is tank 1).
 */
public class Equipment extends EntityObject
{
	private String name;

	private String suit;

	private float weight;

	private List<Bottle> bottles = new Vector<Bottle>();

	public String getName()
	{
		return name;
	}

	public String getSuit()
	{
		return suit;
	}

	public void setSuit(String suit)
	{
		this.suit = suit;
	}

	public float getWeight()
	{
		return weight;
	}

	public void setWeight(float weight)
	{
		this.weight = weight;
	}

	public List<Bottle> getBottles()
	{
		return bottles;
	}

	public void setBottles(List<Bottle> bottles)
	{
		this.bottles = bottles;
	}
}
