/*
 * Starts one new thread per task, all at once, with no ordering between tasks.
 */
package com.zallerex.iorder.async;

public class TaskRunner {

	private final Task[] tasks;

	public TaskRunner(Task... tasks) {
		this.tasks = tasks;
	}

	public void runAll() {
		for (Task task : tasks) {
			new Thread(new TaskWorker(this, task)).start();
		}
	}

}
