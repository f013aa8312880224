package com.sysaren.linkme.lib.bisauth;

import android.graphics.Bitmap;
import android.os.Environment;

import rx.Subscription;

/**
 * 描述: 加载用户头像
 */

public interface IUserFaceMgr {
    /**
     * Evaluated once at class load. Concatenation doubles the slashes, giving
     * ".../LinkMeCache//images//faces/".
     */
    final static String CACHE_BASE = Environment.getExternalStorageDirectory() + "/LinkMeCache/";
    final static String CACHE_IMAGES = CACHE_BASE + "/images/";
    final static String CACHE_IMAGES_FACE = CACHE_IMAGES + "/faces/";

    interface UploadCallback {
        void onUpload(Bitmap bitmap, String code, String msg);
    }

    Subscription upload(Bitmap bitmap, UploadCallback uploadCallback);

    interface DisplayCallback {
        void onDisplay(Bitmap bitmap);
    }

    Subscription display(DisplayCallback displayCallback);
}
