/*
 * Runs a task's background step on this thread, then posts the task's main-thread step to the main
 * looper.
 */
package com.zallerex.iorder.async;

import android.os.Handler;
import android.os.Looper;

class TaskWorker implements Runnable {

	final Task task;

	TaskWorker(TaskRunner taskRunner, Task task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.runInBackground();
		// The post comes only after the background step returns, so the main-thread step can read
		// what that step stored.
		new Handler(Looper.getMainLooper()).post(new MainThreadPost(this));
	}

}
