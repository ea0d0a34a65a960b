/*
 * Fetches a catalog of ids and last-modified stamps for the user and compares each of five lists
 * against the matching local table. It downloads full records only for ids that are new or newer,
 * and deletes local rows absent from the remote list. After all five lists are compared, it
 * inserts and then updates the downloaded records in one batch each. The main-thread step notifies
 * the activity with the session only when shouldNotify is set.
 */
package com.zallerex.iorder.network.table;

import android.content.Context;

import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.dao.db.DbOperations;
import com.zallerex.iorder.remote.SyncFetcher;
import com.zallerex.iorder.remote.http.HttpClient;
import com.zallerex.iorder.model.Catalog;
import com.zallerex.iorder.model.CourseType;
import com.zallerex.iorder.model.Dish;
import com.zallerex.iorder.model.Drink;
import com.zallerex.iorder.model.DrinkType;
import com.zallerex.iorder.model.Ingredient;
import com.zallerex.iorder.model.Record;
import com.zallerex.iorder.model.Session;
import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.DbWritable;
import com.zallerex.iorder.async.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Brings the local tables for course types, drink types, dishes, drinks and ingredients in line
 * with the server's catalog for one venue.
 */
public class MenuSyncTask implements Task {

	/**
	 * Selects the endpoint and parser in parseItems; each constant is paired by hand with a table
	 * name in runInBackground.
	 */
	public enum ItemType {
		TIPOPORTATA, TIPOBEVANDA, PORTATA, BEVANDA, INGREDIENTE
	}

	private final MainActivity activity;
	private final String userId;
	private final boolean shouldNotify;
	private final Session session;

	public MenuSyncTask(MainActivity activity, String userId, boolean shouldNotify, Session session) {
		this.activity = activity;
		this.userId = userId;
		this.shouldNotify = shouldNotify;
		this.session = session;
	}

	/**
	 * Posts the id list to the type's endpoint and builds one entity per returned JSON object. A
	 * null response gives an empty list but a JSON error gives null, so callers can tell
	 * nothing-returned from parse-failed.
	 */
	private static ArrayList<DbWritable> parseItems(ArrayList<String> toRetrieve, ItemType type) {
		ArrayList<DbWritable> result = new ArrayList<DbWritable>();
		try {
			switch (type) {
				case TIPOPORTATA :
					JSONArray coursesJson = HttpClient.postFiltered(toRetrieve, "tipoportata/");
					if (coursesJson != null) {
						for (int i = 0; i < coursesJson.length(); i++) {
							result.add(CourseType.fromJson(coursesJson.getJSONObject(i)));
						}
					}
					break;
				case TIPOBEVANDA :
					JSONArray drinkTypesJson = HttpClient.postFiltered(toRetrieve, "tipobevanda/");
					if (drinkTypesJson != null) {
						for (int i = 0; i < drinkTypesJson.length(); i++) {
							result.add(DrinkType.fromJson(drinkTypesJson.getJSONObject(i)));
						}
					}
					break;
				case PORTATA :
					JSONArray dishesJson = HttpClient.postFiltered(toRetrieve, "portata/");
					if (dishesJson != null) {
						for (int i = 0; i < dishesJson.length(); i++) {
							result.add(Dish.fromJson(dishesJson.getJSONObject(i)));
						}
					}
					break;
				case BEVANDA :
					JSONArray drinksJson = HttpClient.postFiltered(toRetrieve, "bevanda/");
					if (drinksJson != null) {
						for (int i = 0; i < drinksJson.length(); i++) {
							result.add(Drink.fromJson(drinksJson.getJSONObject(i)));
						}
					}
					break;
				case INGREDIENTE :
					JSONArray ingredientsJson = HttpClient.postFiltered(toRetrieve, "ingrediente/");
					if (ingredientsJson != null) {
						for (int i = 0; i < ingredientsJson.length(); i++) {
							result.add(Ingredient.fromJson(ingredientsJson.getJSONObject(i)));
						}
					}
					break;
				default :
					return null;
			}
		}
		catch (JSONException ex) {
			ex.printStackTrace();
			// Entities parsed before the error are dropped, so a half-parsed batch is never
			// written.
			result = null;
		}
		return result;
	}

	/**
	 * Records missing locally are inserted, newer ones updated, local ones
	 * missing from the remote list deleted.
	 */
	private static void syncList(Context context, ArrayList<Record> records, String tableName, ItemType itemType, ArrayList<DbWritable> toInsert, ArrayList<DbWritable> toUpdate) {
		// Holds only local ids and stamps, used both to spot new or stale remote records and to
		// find local rows to delete.
		ArrayList<Record> previousRecords = DbOperations.listIdsAndDates(context, tableName);
		ArrayList<String> toInsertIds = new ArrayList<String>();
		ArrayList<String> toUpdateIds = new ArrayList<String>();
		ArrayList<String> toRetrieve = new ArrayList<String>();
		// A null remote list leaves this table untouched, with no inserts, updates or deletions.
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				BaseEntity previousRecord = Record.findById(previousRecords, records.get(i));
				// No local match by id means the record is new on this device.
				if (previousRecord == null) {
					toInsertIds.add(records.get(i).getId());
					toRetrieve.add(records.get(i).getId());
				}
				else if (previousRecord.getLastModified().compareTo(records.get(i).getLastModified()) < 0) {
					// Only a local stamp that compares lower than the remote one triggers a
					// refetch; equal stamps are left alone.
					toUpdateIds.add(records.get(i).getId());
					toRetrieve.add(records.get(i).getId());
				}
			}
			// One request per type covers both new and stale ids, and it is skipped when nothing
			// changed.
			if (toRetrieve.size() > 0) {
				ArrayList<DbWritable> data = parseItems(toRetrieve, itemType);
				// If parsing failed, this type's inserts and updates are skipped, but the
				// deletions below still run.
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						// Each returned entity is routed back by id to insert or update; an id the
						// server returns without being asked is ignored.
						if (toInsertIds.contains(((BaseEntity) data.get(i)).getId())) {
							toInsert.add(data.get(i));
						}
						else if (toUpdateIds.contains(((BaseEntity) data.get(i)).getId())) {
							toUpdate.add(data.get(i));
						}
					}
				}
			}
			// Deletion depends only on the two id lists, so it runs even when the download failed.
			ArrayList<String> toDelete = new ArrayList<String>();
			for (int i = 0; i < previousRecords.size(); i++) {
				BaseEntity record = Record.findById(records, previousRecords.get(i));
				if (record == null) {
					toDelete.add(previousRecords.get(i).getId());
				}
			}
			if (toDelete.size() > 0) {
				// Deletes are applied at once per table, while inserts and updates wait until all
				// five lists are processed.
				DbOperations.deleteByIds(context, toDelete, tableName);
			}
		}
	}

	@Override
	public void runOnMainThread() {
		// When shouldNotify is false the sync is silent, and the activity hears nothing even if
		// the sync failed.
		if (shouldNotify) {
			activity.onTableLoaded(session);
		}
	}

	@Override
	public void runInBackground() {
		// One sync at a time: the start's sync and the table's would otherwise both insert the
		// same new rows, and the second insert fails.
		synchronized (MenuSyncTask.class) {
			// A null catalog skips the whole sync, leaving local tables as they were.
			Catalog syncData = SyncFetcher.fetchSync(userId);
			if (syncData != null) {
				ArrayList<DbWritable> toInsert = new ArrayList<DbWritable>();
				ArrayList<DbWritable> toUpdate = new ArrayList<DbWritable>();
				// The five calls fill the shared toInsert and toUpdate lists, so new rows from
				// every table are written by a single insertAll.
				syncList(activity, syncData.getCourseTypes(), "tipoportata", ItemType.TIPOPORTATA, toInsert, toUpdate);
				syncList(activity, syncData.getDrinkTypes(), "tipobevanda", ItemType.TIPOBEVANDA, toInsert, toUpdate);
				syncList(activity, syncData.getDishes(), "portata", ItemType.PORTATA, toInsert, toUpdate);
				syncList(activity, syncData.getDrinks(), "bevanda", ItemType.BEVANDA, toInsert, toUpdate);
				syncList(activity, syncData.getIngredients(), "ingrediente", ItemType.INGREDIENTE, toInsert, toUpdate);
				// Inserts run before updates, and each batch mixes entity types in one DbWritable
				// list.
				DbOperations.insertAll(activity, toInsert);
				DbOperations.updateAll(activity, toUpdate);
			}
		}
	}

}
