package com.zallerex.iorder.remote;

import com.zallerex.iorder.model.Setting;
import com.zallerex.iorder.remote.http.HttpClient;

import org.json.JSONObject;

public class SettingsFetcher extends HttpClient {
    public static Setting fetchSetting(String userId, String settingName) {
        Setting setting = null;

        try {
            // The user id and setting name are joined into the path as given, with no encoding.
            String response = get(baseUrl() + "impostazione/" + userId + "/" + settingName);
            // The service answers the literal text "null" when there is no such setting; that case
            // returns null.
            if (!response.equals("null")) {
                setting = Setting.fromJson(new JSONObject(response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return setting;
    }
}
