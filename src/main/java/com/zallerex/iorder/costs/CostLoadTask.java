package com.zallerex.iorder.costs;

import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.remote.SettingsFetcher;
import com.zallerex.iorder.remote.TableFetcher;
import com.zallerex.iorder.model.ItemConfig;
import com.zallerex.iorder.model.Session;
import com.zallerex.iorder.model.Setting;
import com.zallerex.iorder.async.Task;

/**
 * Loads a table and any cover and ingredient-cost settings not supplied by the caller, then
 * applies them on the main thread.
 */
public class CostLoadTask implements Task {

	private final MainActivity activity;
	private final String orderKey;
	private final String settingsKey;

	private Session order;
	/**
	 * Boxed types so that null means "not known yet, fetch from settings".
	 */
	private Boolean coverEnabled;
	private Double coverPrice;
	private Boolean coverPerGuest;
	private Boolean ingredientCostEnabled;
	private Integer coverThreshold;
	private final boolean forceRefresh;

	public CostLoadTask(MainActivity activity, String settingsKey, String orderKey, Boolean coverEnabled, Double coverPrice, Boolean coverPerGuest, Boolean ingredientCostEnabled, Integer coverThreshold, boolean forceRefresh) {
		this.activity = activity;
		this.orderKey = orderKey;
		this.settingsKey = settingsKey;
		this.coverEnabled = coverEnabled;
		this.coverPrice = coverPrice;
		this.coverPerGuest = coverPerGuest;
		this.ingredientCostEnabled = ingredientCostEnabled;
		this.coverThreshold = coverThreshold;
		this.forceRefresh = forceRefresh;
	}

	@Override
	public void runOnMainThread() {
		activity.applyTableSettings(order, coverEnabled, coverPrice, coverPerGuest, ingredientCostEnabled, coverThreshold, forceRefresh);
	}

	@Override
	public void runInBackground() {
		order = TableFetcher.fetchTable(orderKey, activity);
		// A null coverPrice is the signal to fetch all four cover values; passed-in enabled,
		// per-guest and threshold values are then replaced.
		if (coverPrice == null) {
			Setting coverSetting = SettingsFetcher.fetchSetting(settingsKey, "CopertoServizio");
			// If the setting is missing, the values stay null and are passed on that way.
			if (coverSetting != null) {
				ItemConfig coverSettings = new ItemConfig(coverSetting.getValue());
				coverEnabled = coverSettings.isEnabled();
				coverPrice = coverSettings.getPrice();
				coverPerGuest = coverSettings.isShared();
				coverThreshold = coverSettings.getQuantity();
			}
		}
		if (ingredientCostEnabled == null) {
			Setting ingredientCostSetting = SettingsFetcher.fetchSetting(settingsKey, "ScalaCostoIngrediente");
			if (ingredientCostSetting != null) {
				// Any value other than "true", ignoring case, gives false.
				ingredientCostEnabled = Boolean.parseBoolean(ingredientCostSetting.getValue());
			}
		}
	}

}
