/*
 * Two-phase work: a background step on a worker thread, then a main-thread step.
 */
package com.zallerex.iorder.async;

public interface Task {

	void runOnMainThread();

	void runInBackground();

}
