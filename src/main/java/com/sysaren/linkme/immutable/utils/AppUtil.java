/*
 * Derives facts about the device and the host app. The mobile carrier comes from a phone number's
 * first three digits, and the channel name comes from the host manifest's CHANNEL meta-data. Both
 * methods return an empty string rather than null when nothing is found.
 */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtil {
    /**
     * Each prefix list is wrapped in and separated by commas, so a lookup for a comma-bounded
     * prefix matches one whole three-digit entry and never part of a neighbour.
     */
    private static final String YD = ",134,135,136,137,138,139,147,148,150,151,152,157,158,159,172,178,182,183,184,187,188,195,197,198,";
    private static final String LT = ",130,131,132,145,146,155,156,166,167,171,175,176,185,186,196,";
    private static final String DX = ",133,149,153,173,174,177,180,181,189,190,191,193,199,";

    /**
     * 按手机号前三位判断运营商：YD 移动，LT 联通，DX 电信，其他为空串
     */
    public static String getProvider(String mobile) {
        // Only an 11-character number is looked up; a null or a shorter or longer string returns
        // empty at once.
        if (mobile == null || mobile.length() != 11) {
            return "";
        }
        // Example: a number starting 133 gives ",133,", which is absent from YD and LT but present
        // in DX, so the result is DX.
        String prefix = "," + mobile.substring(0, 3) + ",";
        if (YD.contains(prefix)) {
            return "YD";
        } else if (LT.contains(prefix)) {
            return "LT";
        } else if (DX.contains(prefix)) {
            return "DX";
        }
        return "";
    }

    /**
     * 宿主应用 manifest 中 meta-data CHANNEL 的渠道名，没有则为空串
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                // String.valueOf also covers meta-data that the platform stored as a number rather
                // than as text.
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 没有渠道
        }
        return "";
    }
}
