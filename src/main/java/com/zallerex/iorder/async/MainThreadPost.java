/*
 * Runs a worker's main-thread step after the worker posts it to the main looper.
 */
package com.zallerex.iorder.async;

class MainThreadPost implements Runnable {

	final TaskWorker worker;

	MainThreadPost(TaskWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		worker.task.runOnMainThread();
	}

}
