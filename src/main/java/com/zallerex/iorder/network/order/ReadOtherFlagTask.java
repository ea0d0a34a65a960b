package com.zallerex.iorder.network.order;

import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.remote.http.HttpClient;
import com.zallerex.iorder.model.Bill;
import com.zallerex.iorder.async.Task;

/**
 * Same as ReadFlagTask but calls create instead of update; both report through onOrderSubmitted.
 */
public class ReadOtherFlagTask implements Task {

	private final MainActivity activity;
	private final Bill source;
	private boolean flag;

	public ReadOtherFlagTask(MainActivity activity, Bill source) {
		this.activity = activity;
		this.source = source;
	}

	@Override
	public void runOnMainThread() {
		activity.onOrderSubmitted(flag);
	}

	@Override
	public void runInBackground() {
		// Blocking network call; the result is delivered by runOnMainThread afterwards.
		flag = HttpClient.create(source);
	}

}
