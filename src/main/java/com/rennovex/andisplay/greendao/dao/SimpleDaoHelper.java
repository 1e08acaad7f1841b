package com.rennovex.andisplay.greendao.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennovex.andisplay.data.entity.HistoryDevice;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The joined boxes (history), kept as a JSON list in the app's shared preferences. A box saved
 * again with the same Wi-Fi network replaces the one saved before.
 */
public class SimpleDaoHelper {

    private static final String PREFS_NAME = "andisplay_history";
    private static final String KEY_SERVERS = "servers";

    public static synchronized void addServer(HistoryDevice server) {
        JSONArray servers = new JSONArray();
        for (HistoryDevice saved : loadAllServer()) {
            if (!saved.getSsid().equals(server.getSsid())) {
                servers.put(toJson(saved));
            }
        }
        servers.put(toJson(server));
        preferences().edit().putString(KEY_SERVERS, servers.toString()).apply();
    }

    public static synchronized List<HistoryDevice> loadAllServer() {
        List<HistoryDevice> servers = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(preferences().getString(KEY_SERVERS, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject object = saved.getJSONObject(i);
                HistoryDevice server = new HistoryDevice();
                server.setName(object.optString("name"));
                server.setIp(object.optString("ip"));
                server.setSsid(object.optString("ssid"));
                server.setSsidPassword(object.optString("ssidPassword"));
                server.setDevicePassword(object.optString("devicePassword"));
                servers.add(server);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return servers;
    }

    private static JSONObject toJson(HistoryDevice server) {
        JSONObject object = new JSONObject();
        try {
            object.put("name", server.getName());
            object.put("ip", server.getIp());
            object.put("ssid", server.getSsid());
            object.put("ssidPassword", server.getSsidPassword());
            object.put("devicePassword", server.getDevicePassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private static SharedPreferences preferences() {
        return DisplayApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
