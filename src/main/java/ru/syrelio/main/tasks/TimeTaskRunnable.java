/*
 * Adapts TimeTask's package-private tick to a Runnable so that TimeTask.run can post it to the UI
 * thread.
 */
package ru.syrelio.main.tasks;

final class TimeTaskRunnable implements Runnable {
	
	private final TimeTask task;
	  
	private TimeTaskRunnable(TimeTask task) {
		this.task = task;
	}
	
	public static Runnable create(TimeTask task) {
	    return new TimeTaskRunnable(task);
	}
	
	@Override
	public void run() {
		task.tick();
	}
}
