/*
 * Base class for TimerTask subclasses whose run method needs one object passed at construction.
 */
package de.dalsavik.jtrak.util;

import java.util.TimerTask;

public abstract class TimerTaskWithParameter extends TimerTask {

	protected Object obj;

	public TimerTaskWithParameter(final Object o) {
		super();
		this.obj = o;
	}

}
