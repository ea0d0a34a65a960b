package com.zallerex.iorder.remote;

import com.zallerex.iorder.model.Catalog;
import com.zallerex.iorder.remote.http.HttpClient;

import org.json.JSONObject;

/**
 * Loads a whole catalog for one venue; returns null when the service answers "null" or any step
 * fails.
 */
public class SyncFetcher extends HttpClient {
    public static Catalog fetchSync(String userId) {
        Catalog data = null;

        try {
            String response = get(baseUrl() + "sync/" + userId);
            // A literal "null" body means no data for this venue; the result stays null.
            if (!response.equals("null")) {
                data = Catalog.fromJson(new JSONObject(response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
