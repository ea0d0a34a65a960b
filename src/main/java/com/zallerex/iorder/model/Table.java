/*
 * Represents a table with a number, owner id and active flag. It converts to and from JSON and
 * into ContentValues for table tavolo, and it has no fromCursor. toString gives the table number
 * as text, so a list shows 12 for table number twelve.
 */
package com.zallerex.iorder.model;

import android.content.ContentValues;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.DbWritable;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Table extends BaseEntity implements DbWritable, JsonConvertible {
    private int tableNumber;
    private String userId;
    private boolean active;

    private String getUserId() {
        return userId;
    }

    private boolean isActive() {
        return active;
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    private void setTableNumber(int tableNumber) {
        this.tableNumber = tableNumber;
    }

    public static Table fromJson(JSONObject o) {
        Table entity = new Table();
        try {
            // An Id equal to UuidUtils.zeroUuid() yields null. A missing key throws and is caught;
            // for example, a missing NumeroTavolo leaves the number at 0 and active false, while
            // the id, date and owner are already set.
            if (o.getString("Id").equals(UuidUtils.zeroUuid()))
                return null;
            entity.setId(o.getString("Id"));
            entity.setLastModified(DateUtils.parse(o.getString("DataUltimaModifica")));
            entity.setUserId(o.getString("IdUtente"));
            entity.setTableNumber(o.getInt("NumeroTavolo"));
            entity.setActive(o.getBoolean("Attivo"));
        } catch (JSONException ignored) {
        }

        return entity;
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("Id", getId());
            if (getLastModified() != null)
                o.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));
            o.put("IdUtente", getUserId());
            o.put("NumeroTavolo", getTableNumber());
            o.put("Attivo", isActive());
        } catch (JSONException ignored) {
        }

        return o;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Id", getId());
        values.put("IdUtente", getUserId());
        values.put("DataUltimaModifica", DateUtils.format(getLastModified()));
        values.put("NumeroTavolo", getTableNumber());
        // The active flag is put as a Java boolean, which SQLite keeps as an integer.
        values.put("Attivo", isActive());

        return values;
    }

    @Override
    public String getTableName() {
        return "tavolo";
    }

    @Override
    public String getKey() {
        return "tavolo/";
    }

    @Override
    public String toString() {
        return String.valueOf(getTableNumber());
    }

    public int getTableNumber() {
        return tableNumber;
    }
}
