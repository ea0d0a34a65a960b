package com.zallerex.iorder.covers;

import com.zallerex.iorder.remote.http.HttpClient;
import com.zallerex.iorder.async.Task;

/**
 * Fire-and-forget remote delete of a cover under the coperto/ path.
 */
public class DeleteCoverTask implements Task {

	/**
	 * Id passed to HttpClient.delete together with the coperto/ path.
	 */
	private final String coverId;

	public DeleteCoverTask(String coverId) {
		this.coverId = coverId;
	}

	/**
	 * Nothing is reported back to the UI.
	 */
	@Override
	public void runOnMainThread() {
	}

	@Override
	public void runInBackground() {
		// Any outcome of the delete is ignored; the main-thread step does nothing.
		HttpClient.delete(coverId, "coperto/");
	}

}
