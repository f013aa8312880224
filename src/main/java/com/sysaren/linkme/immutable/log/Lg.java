/*
 * Sends debug, info, warning and error output to the Android log under the one shared tag LinkMe,
 * so all library output can be filtered together.
 */
package com.sysaren.linkme.immutable.log;

import android.util.Log;

/**
 * 日志工具
 */
public class Lg {
    public static final String TAG = "LinkMe";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
