package com.zallerex.iorder.covers;

import com.zallerex.iorder.remote.http.HttpClient;
import com.zallerex.iorder.model.Cover;
import com.zallerex.iorder.async.Task;

/**
 * Fire-and-forget cover update; nothing is reported back to the UI.
 */
public class ApplyTask implements Task {

	private final Cover item;

	public ApplyTask(Cover item) {
		this.item = item;
	}

	/**
	 * Intentionally empty: the result of updateCover is not used.
	 */
	@Override
	public void runOnMainThread() {
	}

	@Override
	public void runInBackground() {
		HttpClient.updateCover(item);
	}

}
