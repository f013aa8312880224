/*
 * Supplies device identity. The device ID prefers the platform ANDROID_ID; otherwise it falls back
 * to a random UUID stored in the device_util preferences. The other method returns the SIM
 * subscriber ID, or an empty string when it can't be read.
 */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    /**
     * 设备号：ANDROID_ID，取不到时生成一次UUID并保存
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback is generated once and committed, so later calls without an ANDROID_ID
        // return the same UUID.
        SharedPreferences preferences = context.getSharedPreferences("device_util", Context.MODE_PRIVATE);
        id = preferences.getString("device_id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).commit();
        }
        return id;
    }

    /**
     * SIM卡的IMSI，读不到时为空串
     */
    public static String getImsi(Context context) {
        // Any exception, such as a SecurityException without the phone-state permission or a null
        // TelephonyManager, yields an empty string.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }
}
