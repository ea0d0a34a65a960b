package com.zallerex.iorder.covers;

import com.zallerex.iorder.remote.http.HttpClient;
import com.zallerex.iorder.model.Bill;
import com.zallerex.iorder.model.Cover;
import com.zallerex.iorder.async.Task;

/**
 * Cover update; a cover that the server took is added to its bill.
 */
public class AddCoverTask implements Task {

	private final Cover cover;
	private final Bill bill;
	/**
	 * Written by the background step and read afterwards on the main thread.
	 */
	private boolean done;

	public AddCoverTask(Cover cover, Bill bill) {
		this.cover = cover;
		this.bill = bill;
	}

	/**
	 * Records the cover in the bill once the server has it, so a retry of the order doesn't send
	 * it again.
	 */
	@Override
	public void runOnMainThread() {
		// A failed update leaves the bill's covers unchanged.
		if (done)
			bill.getCovers().add(cover);
	}

	@Override
	public void runInBackground() {
		done = HttpClient.updateCover(cover);
	}

}
