package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ShuMeng device-id SDK, whose service can't be reached here. The id is derived
 * from the query message's "dd" field and the api key, kept in the preferences
 * "<package>_dna" under "device_id", and returned with "valid".
 */
public class Main {
    private static volatile String apiKey;

    public interface Listener {
        void handler(String id);
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void setConfig(String key, String value) {
        if ("apiKey".equals(key)) {
            apiKey = value;
        }
    }

    public static Map getQueryID(Context context, String channel, String message, int flag, Listener listener) {
        if (apiKey == null) {
            throw new IllegalStateException("Main.init not called");
        }
        Map<String, String> result = new HashMap<>();
        try {
            String dd = new JSONObject(message).optString("dd");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((dd + "|" + apiKey).getBytes("UTF-8"));
            StringBuilder id = new StringBuilder("D");
            for (int i = 0; i < 16; i++) {
                id.append(String.format("%02X", digest[i]));
            }
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_dna", 0);
            preferences.edit().putString("device_id", id.toString()).commit();
            result.put("device_id", id.toString());
            result.put("valid", dd.isEmpty() ? "0" : "1");
            if (listener != null) {
                listener.handler(id.toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
