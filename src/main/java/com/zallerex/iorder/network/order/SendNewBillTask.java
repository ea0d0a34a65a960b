/*
 * Sends a bill to the server with update on a worker thread, then tells the activity on the main
 * thread whether the send succeeded.
 */
package com.zallerex.iorder.network.order;

import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.remote.http.HttpClient;
import com.zallerex.iorder.model.Bill;
import com.zallerex.iorder.async.Task;

public class SendNewBillTask implements Task {

	private final MainActivity activity;
	private final Bill bill;
	/**
	 * False until runInBackground stores the server result.
	 */
	private boolean sent;

	public SendNewBillTask(MainActivity activity, Bill bill) {
		this.activity = activity;
		this.bill = bill;
	}

	@Override
	public void runOnMainThread() {
		activity.onOrderSubmitted(sent);
	}

	@Override
	public void runInBackground() {
		sent = HttpClient.update(bill);
	}

}
