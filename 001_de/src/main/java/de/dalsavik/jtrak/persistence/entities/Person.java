/*
 * Stores the diver's body values as an entity with its own id from EntityObject; each value has a
 * plain getter and setter pair.
 */
package de.dalsavik.jtrak.persistence.entities;

/**
 * The diver's personal values behind Options: age, sex, body weight and height.
 */
public class Person extends EntityObject
{
	private int age;

	private boolean male;

	private double bodyWeight;

	private double bodyHeight;

	public int getAge()
	{
		return age;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public boolean isMale()
	{
		return male;
	}

	/**
	 * The sex setter is named setIsMale, not setMale, while the getter is isMale.
	 */
	public void setIsMale(boolean male)
	{
		this.male = male;
	}

	public double getBodyWeight()
	{
		return bodyWeight;
	}

	public void setBodyWeight(double bodyWeight)
	{
		this.bodyWeight = bodyWeight;
	}

	public double getBodyHeight()
	{
		return bodyHeight;
	}

	public void setBodyHeight(double bodyHeight)
	{
		this.bodyHeight = bodyHeight;
	}
}
