/*
 * Represents a course type with an id, owner id, last-modified date and description. It converts
 * between a SQLite cursor row, a ContentValues row for table tipoportata, and a JSON object whose
 * keys are the same names as the columns. The JSON copy writes the date with T in place of each
 * space, while the database copy keeps the plain formatted text. toString returns the description,
 * so any list that shows the object displays its text.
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

public class CourseType extends BaseEntity implements DbWritable, JsonConvertible {
    /**
     * Names of the four columns that fromCursor reads and toContentValues writes.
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

    public static CourseType fromCursor(Cursor cursor) {
        CourseType entity = new CourseType();
        entity.setId(cursor.getString(cursor.getColumnIndex("Id")));
        entity.setUserId(cursor.getString(cursor.getColumnIndex("IdUtente")));
        entity.setLastModified(DateUtils.parse(cursor.getString(cursor.getColumnIndex("DataUltimaModifica"))));
        entity.setDescription(cursor.getString(cursor.getColumnIndex("Descrizione")));
        return entity;
    }

    public static CourseType fromJson(JSONObject o) {
        CourseType entity = new CourseType();
        try {
            // An Id equal to UuidUtils.zeroUuid() yields null instead of an entity. If Id itself
            // is missing, the exception is caught and an entity with no fields set is returned.
            if (o.getString("Id").equals(UuidUtils.zeroUuid()))
                return null;
            // Fields are set in this order, and a missing key stops parsing there, so every later
            // field stays null.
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
        // Unlike toJson, the date is stored exactly as DateUtils.format returns it, spaces
        // included.
        values.put("DataUltimaModifica", DateUtils.format(getLastModified()));
        values.put("Descrizione", getDescription());

        return values;
    }

    @Override
    public String getTableName() {
        return "tipoportata";
    }

    @Override
    public String getKey() {
        return "tipoportata/";
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
