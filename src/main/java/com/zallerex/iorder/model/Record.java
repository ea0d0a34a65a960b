package com.zallerex.iorder.model;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Record extends BaseEntity {
    public static Record fromJson(JSONObject o) {
        Record entity = new Record();
        try {
            if (o.getString("I").equals(UuidUtils.zeroUuid()))
                return null;
            entity.setId(o.getString("I"));
            entity.setLastModified(DateUtils.parse(o.getString("D")));
        } catch (JSONException ignored) {
        }

        return entity;
    }

    /**
     * Linear search comparing ids as strings. Returns the first match or null; r and each entry
     * need a non-null id.
     */
    public static Record findById(ArrayList<Record> records, Record r) {
        for (int i = 0; i < records.size(); i++)
            if (records.get(i).getId().compareTo(r.getId()) == 0)
                return records.get(i);
        return null;
    }
}
