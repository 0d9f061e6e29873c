package de.dalsavik.jtrak.taskmanager;

/**
 * A job the TaskManager runs on its own thread: init gets the pane that shows its progress,
 * runTask does the work, userCallback receives the pane's user actions ("CANCEL").
 */
public interface Task {

	public void init(ProgressListener pvListener);

	public void runTask();

	public void userCallback(Object lvObj);
}
