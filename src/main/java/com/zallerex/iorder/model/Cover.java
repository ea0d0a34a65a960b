/*
 * Converts a cover between a bill's JSON and its entity fields: Bill.fromJson builds each entry
 * with fromJson and drops the ones returned as null, and toJson writes the same keys that fromJson
 * reads.
 */
package com.zallerex.iorder.model;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Cover extends BaseEntity implements JsonConvertible {
	private String userId; // Id utente
	private boolean paid; // Flag coperto pagato
	private String billId; // Id del conto di appartenenza

	public static Cover fromJson(JSONObject json) {
		Cover cover = new Cover();
		try {
			// An Id equal to UuidUtils.zeroUuid() marks an empty entry, so null is returned for
			// the caller to skip.
			if (json.getString("Id").equals(UuidUtils.zeroUuid())) {
				return null;
			}

			cover.setId(json.getString("Id"));
			cover.setLastModified(DateUtils.parse(json.getString("DataUltimaModifica")));
			cover.setUserId(json.getString("IdUtente"));
			cover.setPaid(json.getBoolean("Pagato"));

			cover.setBillId(json.getString("IdConto"));
		} catch (JSONException e) {}
		// A missing key throws a JSONException, which is caught here, so the cover keeps only the
		// fields set before that key.
		return cover;
	}

	private String getBillId() {
		return billId;
	}

	private String getUserId() {
		return userId;
	}

	private boolean isPaid() {
		return paid;
	}

	private void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Id", getId());
			// The date is written only when set, with the space in the formatted date replaced by
			// T.
			if (getLastModified() != null)
				jsonObj.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));
			jsonObj.put("IdUtente", getUserId());
			jsonObj.put("Pagato", isPaid());
			jsonObj.put("IdConto", getBillId());
		} catch (JSONException e) {

		}
		return jsonObj;
	}

	@Override
	public String getKey() {
		return "coperto/";
	}

	public void setBillId(String id) {
		this.billId = id;
	}

	public void setUserId(String id) {
		this.userId = id;
	}
}
