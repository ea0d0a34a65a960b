package com.zallerex.iorder.covers;

import com.zallerex.iorder.remote.http.HttpClient;
import com.zallerex.iorder.async.Task;

/**
 * Fire-and-forget remote delete of a folder under the coperto/ path.
 */
public class CoverFolderTask implements Task {

	private final String folder;

	public CoverFolderTask(String folder) {
		this.folder = folder;
	}

	@Override
	public void runOnMainThread() {
	}

	@Override
	public void runInBackground() {
		// Any outcome of the delete is ignored; the main-thread step does nothing.
		HttpClient.delete(folder, "coperto/");
	}

}
