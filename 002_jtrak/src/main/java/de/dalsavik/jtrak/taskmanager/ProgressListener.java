/*
 * Receives progress updates: indeterminate mode on or off, plus a status text and a value text.
 */
package de.dalsavik.jtrak.taskmanager;

/**
 * Shows a task's progress.
 */
public interface ProgressListener {

	public void setIndeterminate(boolean pvB);

	public void setStatusLabel(String stat);

	public void setValueLabel(String val);
}
