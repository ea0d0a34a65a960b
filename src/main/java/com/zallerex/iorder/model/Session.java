/*
 * Reads the current table and bill from one JSON object. Either key may be missing or JSON null,
 * and then the matching getter returns null.
 */
package com.zallerex.iorder.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    private Table table;
    private Bill bill;

    public static Session fromJson(JSONObject o, Context context) {
        Session session = new Session();

        try {
            // If Tavolo is not a JSON object, the exception is caught and Conto is never read.
            if (!o.isNull("Tavolo"))
                session.setTable(Table.fromJson(o.getJSONObject("Tavolo")));
            if (!o.isNull("Conto"))
                session.setBill(Bill.fromJson(o.getJSONObject("Conto"), context));
        } catch (JSONException ignored) {
        }
        return session;
    }

    private void setBill(Bill bill) {
        this.bill = bill;
    }

    private void setTable(Table table) {
        this.table = table;
    }

    public Bill getBill() {
        return bill;
    }

    public Table getTable() {
        return table;
    }
}
