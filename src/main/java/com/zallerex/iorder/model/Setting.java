/*
 * Carries a named setting between JSON and the entity: fromJson reads Id, date, user, name and
 * value, and toJson writes the same keys back.
 */
package com.zallerex.iorder.model;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BaseEntity implements JsonConvertible {
	private String name;
	private String value;
	private String userId;

	public static Setting fromJson(JSONObject json) {
		Setting setting = new Setting();
		try {
			// The zero UUID marks an empty setting, so null is returned instead of an object.
			if (json.getString("Id").equals(UuidUtils.zeroUuid())) {
				return null;
			}

			setting.setId(json.getString("Id"));
			setting.setLastModified(DateUtils.parse(json.getString("DataUltimaModifica")));
			setting.setUserId(json.getString("IdUtente"));
			setting.setName(json.getString("Nome"));
			setting.setValue(json.getString("Valore"));
		} catch (JSONException e) {}
		// A missing key raises a JSONException, which is caught, so the setting comes back with
		// only the fields read before that key.
		return setting;
	}

	private String getUserId() {
		return userId;
	}

	private String getName() {
		return name;
	}

	private void setUserId(String userId) {
		this.userId = userId;
	}

	private void setName(String name) {
		this.name = name;
	}

	private void setValue(String value) {
		this.value = value;
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Id", getId());
			// The date key is written only when a date is set, with the space in the formatted
			// date replaced by T.
			if (getLastModified() != null)
				jsonObj.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));
			jsonObj.put("IdUtente", getUserId());
			jsonObj.put("Nome", getName());
			jsonObj.put("Valore", getValue());
		} catch (JSONException e) {}
		return jsonObj;
	}

	@Override
	public String getKey() {
		return "impostazione/";
	}

	public String getValue() {
		return value;
	}

}
