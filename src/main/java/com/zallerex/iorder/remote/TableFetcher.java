/*
 * Fetches the session for one table with a GET and builds a Session from the JSON using the given
 * Context; returns null when the body is the literal "null" or any step throws.
 */
package com.zallerex.iorder.remote;

import android.content.Context;

import com.zallerex.iorder.model.Session;
import com.zallerex.iorder.remote.http.HttpClient;

import org.json.JSONObject;

public class TableFetcher extends HttpClient {
    public static Session fetchTable(String tableId, Context context) {

        Session session = null;

        try {
            String response = get(baseUrl() + "tavolo/tavoloeconto/" + tableId);
            if (!response.equals("null")) {
                session = Session.fromJson(new JSONObject(response), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return session;
    }
}
