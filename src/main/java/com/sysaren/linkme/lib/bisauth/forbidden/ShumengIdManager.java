/*
 * Initializes the cn.shuzilm Main SDK and asks it, inside an RxJava chain on Schedulers.io(), for
 * a query result keyed by the app's channel name and a small JSON extra holding the device id. The
 * result map is handled on the Android main thread. When the map has both device_id and valid, the
 * id is recorded as a tracking action. A boolean in the <package>_shumeng_id preferences file
 * stops it from being recorded again. getShumengId reads a cached id from the <package>_dna
 * preferences and starts another query whenever that value is empty. The static initialized flag
 * is the only state kept between calls.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.shuzilm.core.Main;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 数盟ID管理
 */

public class ShumengIdManager {

    /**
     * Can be called more than once: init is skipped once initialized is true, but each call still
     * starts a fresh query. Only the application context is captured, so the async work does not
     * keep the caller's context alive.
     */
    public static void initShumeng(Context context) {

        final Context appContext = context.getApplicationContext();
        Lg.d("准备初始化数盟");

        try {
            if (!initialized) {
                /**
                 * 初始化
                 */
                Main.init(appContext, "YOUR_SHUMENG_API_KEY");
                // Set only after init returns without throwing, so a failed init is tried again on
                // the next call.
                initialized = true;
            }
        } catch (Exception e) {
            // A failed init is only logged, and the query below still runs.
            Lg.w(e);
        }

        // The query runs inside map on Schedulers.io() so it stays off the caller's thread. The
        // empty-string item only starts the chain, and its value is ignored.
        Observable.just("").map(new Func1<String, Map>() {

            @Override
            public Map call(String o) {
                Main.setConfig("apiKey", "YOUR_SHUMENG_API_KEY");
                int flag = 0;
                JSONObject ext = new JSONObject();
                // 填充数盟ID查询第三个字段
                try {
                    // On a JSONException ext stays empty, so "{}" is sent as the extra and the
                    // query still runs.
                    ext.put("dd", DeviceUtil.getDeviceId(appContext));
                } catch (JSONException e) {
                    Lg.e("填充数盟第三个字段出错", e);
                }
                // The returned Map becomes onNext's argument. If this call throws, RxJava routes
                // the error to onError, which only logs it, and nothing is reported.
                return Main.getQueryID(appContext, AppUtil.getChannelName(appContext), ext.toString(), flag, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Map>() {

            @Override
            public void onNext(Map o) {
                // Runs on the main thread because of observeOn(AndroidSchedulers.mainThread()).
                onShumengIdResult(o);
            }

            @Override
            public void onCompleted() {
                Lg.d("数盟ID获取结束");
            }

            @Override
            public void onError(Throwable throwable) {
                Lg.e("数盟ID获取失败", throwable);
            }

            // A null map, or one missing either device_id or valid, is skipped with at most a log
            // line.
            private void onShumengIdResult(final Map map) {
                if (map == null) {
                    Lg.d("数盟ID bundle为空");
                    return;
                }
                Object oDeviceId = map.get("device_id");
                Object oValid = map.get("valid");
                if (oDeviceId != null && oValid != null) {
                    Lg.d(String.format("获取到数盟ID: %s, 校验类型： %s", oDeviceId.toString(), oValid.toString()));
                    // Only the device_id value is reported; valid is only logged.
                    reportShumengId(oDeviceId, appContext);
                }
            }

        });
    }

    /** 数盟初始化标识 */
    public static volatile boolean initialized = false;

    /**
     * Returns at once and never waits for the query. "" means no id is cached, because both a
     * missing key and a null preferences object fall back to the empty string.
     */
    public static String getShumengId(Context context) {
        Context appContext = context.getApplicationContext();
        // No method in this class writes to the <package>_dna file; it is only read here.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getPackageName() + "_dna", Context.MODE_PRIVATE);
        String deviceId = "";
        if(null != sharedPreferences) {
            deviceId = sharedPreferences.getString("device_id", "");
        }
        // Each empty read starts another query, so repeated calls before an id is cached start
        // repeated queries. The caller still gets "" on this call.
        if(TextUtils.isEmpty(deviceId)){
            // 增加一次触发初始化逻辑，尽快上报数盟ID
            Lg.d("数盟ID为空，增加一次初始化");
            initShumeng(appContext);
        }
        Lg.d("同步获取数盟ID " + deviceId);
        return deviceId;
    }

    /**
     * Sends at most once. The key_id_reported flag in <package>_shumeng_id is checked first and
     * set right after sending, so any later id, even a different one, is not sent.
     */
    private static void reportShumengId(Object id, Context context) {
        // An empty id string or a null context ends here. id is not null-checked because
        // onShumengIdResult already checks it.
        if(TextUtils.isEmpty(id.toString()) || context == null) {
            return;
        }
        String prefName = context.getPackageName() + "_shumeng_id";
        String key = "key_id_reported";
        //此ID还没上报，且ID有值，才进行上报
        if(!getBooleanPref(context, prefName, key)) {
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(DataRecordType.Actions.REPORTED_SHUMENG_ID, "shumengID", id.toString());
            // Set only after recordActionKeyValue returns. If that call throws, the flag stays
            // false and a later result tries again.
            putBooleanPref(context, prefName, key, true);
        }
    }

    public static void putBooleanPref(Context context, String prefName, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    public static boolean getBooleanPref(Context context, String prefName, String key) {
        SharedPreferences sf = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A missing key reads as false, meaning the id has not been reported yet.
        return sf.getBoolean(key, false);
    }

}
