/*
 * Represents a drink type with an id, owner id, last-modified date and description. It converts
 * between a SQLite cursor row, a ContentValues row for table tipobevanda, and JSON that uses the
 * column names as keys. The JSON date has T in place of each space, while the database keeps the
 * formatted text unchanged. toString gives the description, so a list of drink types shows their
 * text directly.
 */
package com.zallerex.iorder.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.DbWritable;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DrinkType extends BaseEntity implements DbWritable, JsonConvertible {
    /**
     * Names of the four columns read by fromCursor and written by toContentValues.
     */
    public static final String[] COLUMNS = new String[]{"Id", "IdUtente", "DataUltimaModifica", "Descrizione"};
    private String description;
    private String userId;

    private String getUserId() {
        return userId;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    public static DrinkType fromCursor(Cursor cursor) {
        DrinkType entity = new DrinkType();
        entity.setId(cursor.getString(cursor.getColumnIndex("Id")));
        entity.setUserId(cursor.getString(cursor.getColumnIndex("IdUtente")));
        entity.setLastModified(DateUtils.parse(cursor.getString(cursor.getColumnIndex("DataUltimaModifica"))));
        entity.setDescription(cursor.getString(cursor.getColumnIndex("Descrizione")));
        return entity;
    }

    public static DrinkType fromJson(JSONObject o) {
        DrinkType entity = new DrinkType();
        try {
            // The zero UUID from UuidUtils.zeroUuid() gives null rather than an entity. A missing
            // Id throws, and the caught exception leaves an entity with nothing set.
            if (o.getString("Id").equals(UuidUtils.zeroUuid()))
                return null;
            // Fields are filled in this order, and the first missing key ends parsing, leaving the
            // remaining fields null.
            entity.setId(o.getString("Id"));
            entity.setLastModified(DateUtils.parse(o.getString("DataUltimaModifica")));
            entity.setUserId(o.getString("IdUtente"));
            entity.setDescription(o.getString("Descrizione"));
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
            o.put("Descrizione", getDescription());
        } catch (JSONException ignored) {
        }

        return o;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Id", getId());
        values.put("IdUtente", getUserId());
        // The date text is stored as DateUtils.format returns it, without the T replacement used
        // in toJson.
        values.put("DataUltimaModifica", DateUtils.format(getLastModified()));
        values.put("Descrizione", getDescription());

        return values;
    }

    @Override
    public String getTableName() {
        return "tipobevanda";
    }

    @Override
    public String getKey() {
        return "tipobevanda/";
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
