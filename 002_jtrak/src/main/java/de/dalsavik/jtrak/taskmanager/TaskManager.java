/*
 * Runs each submitted task on its own new thread and ties the task's lifetime to a progress pane
 * in the shared dialog. The worker first hands the pane to the task's init. It then queues adding
 * the pane on the Swing event thread and runs the task. A finally block queues removing the pane,
 * so the pane is removed even when runTask throws.
 */
package de.dalsavik.jtrak.taskmanager;

import javax.swing.SwingUtilities;

public class TaskManager {
	private static TaskManager cvTaskManager = null;
	
	private class TaskStarter implements Runnable{
		protected Task ivTask = null;
		protected ProgressPane ivPane; 
		
		public TaskStarter(Task pvTask){
			ivTask = pvTask;
			ivPane = new ProgressPane(pvTask);
			
		}
		@Override
        public void run() {			
			ivTask.init(ivPane);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ProgressDialog.instance().addProgressPane(ivPane);
				}
			});
			try {
				ivTask.runTask();
			} finally {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						ProgressDialog.instance().removeProgressPane(ivPane);
					}
				});
			}
        }
		
	}
	
	public static TaskManager instance(){
		if(cvTaskManager == null)
			cvTaskManager = new TaskManager();
		return cvTaskManager;
	}
	
	private TaskManager(){
		ProgressDialog.instance();//Init Dialog
	}
	
	public synchronized void startTask(Task pvTask){
		TaskStarter lvRunnable = new TaskStarter(pvTask);
		new Thread(lvRunnable).start();
	}
}
