package de.dalsavik.jtrak.persistence.entities;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base class of every stored object. The id is handed out when the object is created, so
 * objects can refer to each other by id before they are saved. Ids count up from the start time
 * in microseconds, so a later run never repeats an id of an earlier run; 0 means none.
 */
public abstract class EntityObject
{
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() * 1000L);

	private long id = nextId.incrementAndGet();

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}
}
