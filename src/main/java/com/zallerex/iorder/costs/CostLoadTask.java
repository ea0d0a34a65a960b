/*
 * Loads a table's session and its cover, service and ingredient-discount settings off the main
 * thread, then hands them all to the activity on the main thread together with forceRefresh.
 * Values given to the constructor are kept unless coverPrice or discountIngredients is null. In
 * that case the background step fetches the matching setting for userId and overwrites the related
 * fields.
 */
package com.zallerex.iorder.costs;

import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.remote.SettingsFetcher;
import com.zallerex.iorder.remote.TableFetcher;
import com.zallerex.iorder.model.ItemConfig;
import com.zallerex.iorder.model.Session;
import com.zallerex.iorder.model.Setting;
import com.zallerex.iorder.async.Task;

public class CostLoadTask implements Task {

	private final MainActivity activity;
	private final String tableId;
	private final String userId;

	/**
	 * Written by runInBackground and read by runOnMainThread; it stays null until the background
	 * step has run.
	 */
	private Session session;
	private Boolean coverChargeEnabled;
	private Double coverPrice;
	private Boolean serviceEnabled;
	private Boolean discountIngredients;
	private Integer servicePercent;
	private final boolean forceRefresh;

	public CostLoadTask(MainActivity activity, String userId, String tableId, Boolean coverChargeEnabled, Double coverPrice, Boolean serviceEnabled, Boolean discountIngredients, Integer servicePercent, boolean forceRefresh) {
		this.activity = activity;
		this.tableId = tableId;
		this.userId = userId;
		this.coverChargeEnabled = coverChargeEnabled;
		this.coverPrice = coverPrice;
		this.serviceEnabled = serviceEnabled;
		this.discountIngredients = discountIngredients;
		this.servicePercent = servicePercent;
		this.forceRefresh = forceRefresh;
	}

	@Override
	public void runOnMainThread() {
		// Any value still null here, for example because the server returned no setting, reaches
		// the activity as null.
		activity.applyTableSettings(session, coverChargeEnabled, coverPrice, serviceEnabled, discountIngredients, servicePercent, forceRefresh);
	}

	@Override
	public void runInBackground() {
		session = TableFetcher.fetchTable(tableId, activity);
		// A null coverPrice is the signal to fetch all four cover and service values; passed-in
		// cover and service values are then replaced.
		if (coverPrice == null) {
			Setting coverSetting = SettingsFetcher.fetchSetting(userId, "CopertoServizio");
			if (coverSetting != null) {
				// The setting's value string is parsed into an ItemConfig; its shared flag and
				// quantity are reused as service on/off and service percent.
				ItemConfig coverSettings = new ItemConfig(coverSetting.getValue());
				coverChargeEnabled = coverSettings.isEnabled();
				coverPrice = coverSettings.getPrice();
				serviceEnabled = coverSettings.isShared();
				servicePercent = coverSettings.getQuantity();
			}
		}
		if (discountIngredients == null) {
			Setting ingredientCostSetting = SettingsFetcher.fetchSetting(userId, "ScalaCostoIngrediente");
			if (ingredientCostSetting != null) {
				// parseBoolean gives false for any text other than "true" (case ignored), so a
				// malformed value turns the discount off rather than leaving it null.
				discountIngredients = Boolean.parseBoolean(ingredientCostSetting.getValue());
			}
		}
	}

}
