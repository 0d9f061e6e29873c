package de.dalsavik.jtrak.gui;

/**
 * Asked before a control takes a new value; returning false keeps the old value.
 */
public interface TryToSetListener {

	public boolean tryToSet(Object pvSource, Object pvValue);
}
