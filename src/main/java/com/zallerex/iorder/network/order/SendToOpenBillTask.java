/*
 * The boolean returned by the server call is the only thing carried to the main thread, so the
 * activity learns success or failure and nothing more.
 */
package com.zallerex.iorder.network.order;

import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.remote.http.HttpClient;
import com.zallerex.iorder.model.Bill;
import com.zallerex.iorder.async.Task;

/**
 * Same as SendNewBillTask but calls create instead of update; both report through onOrderSubmitted.
 */
public class SendToOpenBillTask implements Task {

	private final MainActivity activity;
	private final Bill bill;
	/**
	 * Set on the worker thread and read on the main thread, after the worker's post.
	 */
	private boolean sent;

	public SendToOpenBillTask(MainActivity activity, Bill bill) {
		this.activity = activity;
		this.bill = bill;
	}

	@Override
	public void runOnMainThread() {
		activity.onOrderSubmitted(sent);
	}

	@Override
	public void runInBackground() {
		sent = HttpClient.create(bill);
	}

}
