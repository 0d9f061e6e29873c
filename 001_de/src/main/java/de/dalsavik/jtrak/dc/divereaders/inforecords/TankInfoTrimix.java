/*
 * Holds one trimix tank's record: size, type ID, oxygen and helium mixture, start and end
 * pressure, upper and lower ppO2 limits and a pairing address. Each field has a plain getter and
 * setter, and the object keeps no rules linking the values. For example, it neither compares start
 * pressure with end pressure nor checks the two mixture values against each other.
 */
package de.dalsavik.jtrak.dc.divereaders.inforecords;

public class TankInfoTrimix
{
	/**
	 * Every field starts at 0 and has default access, so classes in the same package can write it
	 * directly. Setters store whatever they are given.
	 */
	short		size				= 0;
	short		typeID			= 0;
	/**
	 * The two mixture values are separate ints with no combined check. A caller deriving a third
	 * gas share must do so itself.
	 */
	int			o2Mixture		= 0;
	int			heMixture		= 0;
	int			tankStartPressure	= 0;
	int			tankEndPressure	= 0;
	int			ppO2MaxLimit	= 0;
	int			ppO2MinLimit	= 0;
	int			pairingAddress	= 0;
	public short getSize()
	{
		return size;
	}
	public void setSize(short size)
	{
		this.size = size;
	}
	public short getTypeID()
	{
		return typeID;
	}
	public void setTypeID(short typeID)
	{
		this.typeID = typeID;
	}
	public int getO2Mixture()
	{
		return o2Mixture;
	}
	public void setO2Mixture(int o2Mixture)
	{
		this.o2Mixture = o2Mixture;
	}
	public int getHeMixture()
	{
		return heMixture;
	}
	public void setHeMixture(int heMixture)
	{
		this.heMixture = heMixture;
	}
	public int getTankStartPressure()
	{
		return tankStartPressure;
	}
	public void setTankStartPressure(int tankStartPressure)
	{
		this.tankStartPressure = tankStartPressure;
	}
	public int getTankEndPressure()
	{
		return tankEndPressure;
	}
	public void setTankEndPressure(int tankEndPressure)
	{
		this.tankEndPressure = tankEndPressure;
	}
	public int getPpO2MaxLimit()
	{
		return ppO2MaxLimit;
	}
	public void setPpO2MaxLimit(int ppO2MaxLimit)
	{
		this.ppO2MaxLimit = ppO2MaxLimit;
	}
	public int getPpO2MinLimit()
	{
		return ppO2MinLimit;
	}
	public void setPpO2MinLimit(int ppO2MinLimit)
	{
		this.ppO2MinLimit = ppO2MinLimit;
	
	}
	public int getPairingAddress()
	{
		return pairingAddress;
	}
	/**
	 * Stores the address as given; the value is not checked against other tanks.
	 */
	public void setPairingAddress(int pairingAddress)
	{
		this.pairingAddress = pairingAddress;
	}
}
