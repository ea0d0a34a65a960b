package com.zallerex.iorder.covers;

import com.zallerex.iorder.remote.http.HttpClient;
import com.zallerex.iorder.model.Bill;
import com.zallerex.iorder.model.Cover;
import com.zallerex.iorder.async.Task;

/**
 * Cover update; a cover that the server took is added to its bill.
 */
public class ApplyTask implements Task {

	private final Cover item;
	private final Bill bill;
	private boolean done;

	public ApplyTask(Cover item, Bill bill) {
		this.item = item;
		this.bill = bill;
	}

	/**
	 * Records the cover in the bill once the server has it, so a retry of the order doesn't send
	 * it again.
	 */
	@Override
	public void runOnMainThread() {
		if (done)
			bill.getCovers().add(item);
	}

	@Override
	public void runInBackground() {
		done = HttpClient.updateCover(item);
	}

}
