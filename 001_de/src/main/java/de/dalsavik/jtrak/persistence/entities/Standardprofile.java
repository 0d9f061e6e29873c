package de.dalsavik.jtrak.persistence.entities;

/**
 * A standard profile of a logbook; carried and stored with the logbook.
 */
public class Standardprofile extends EntityObject
{
}
