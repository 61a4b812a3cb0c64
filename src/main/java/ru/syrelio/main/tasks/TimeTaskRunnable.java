package ru.syrelio.main.tasks;

final class TimeTaskRunnable implements Runnable {
	
	private final TimeTask task;
	  
	private TimeTaskRunnable(TimeTask task) {
		this.task = task;
	}
	
	private static Runnable createInstance(TimeTask task) {
		return new TimeTaskRunnable(task);
	}
	
	public static Runnable create(TimeTask task) {
	    return new TimeTaskRunnable(task);
	}
	
	@Override
	public void run() {
		task.tick();
	}
}
