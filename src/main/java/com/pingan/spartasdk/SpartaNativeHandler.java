/*
 * Declares two native entry points and loads the Sparta library when the class is first
 * initialized.
 */
package com.pingan.spartasdk;

import android.content.Context;

import org.json.JSONObject;

public class SpartaNativeHandler {
    static {
        System.loadLibrary("Sparta");
    }
    public native static int getFileNums(String filename, boolean bRecursion);
    public static native String start(Context context, JSONObject finfo);
}
