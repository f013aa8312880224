/*
 * Keeps the logged-in session alive by polling a heartbeat endpoint every five minutes on an
 * RxJava interval, for as long as a session id exists. start() works out the first delay from the
 * last successful beat, so repeated calls do not stack timers. Each tick posts synchronously
 * through requestHeartBeat() and hands the parsed reply to a handler that records it for tracking
 * and acts on its code. A success updates lastHeartBeatTime and ServerTimeStore, code 602 calls
 * AuthManager.persistLogin(), and 607 clears user data and opens LoginAlertDialogActivity. init()
 * must run first, because the request and the handler both use appContext.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.HeartBeatResponse;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.OkHttpUtils;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class HeartBeatManager {
    /**
     * Five minutes in milliseconds, used both as the threshold for the first delay and as the
     * period of the interval.
     */
    private static final long HEART_BEAT_INTERVAL = 5 * 60 * 1000;
    private static Context appContext;
    /**
     * Time on the elapsedRealtime clock of the last successful beat, assigned only in the success
     * branch. Because it starts at 0, the first start() after more than five minutes of uptime
     * beats at once.
     */
    private static long lastHeartBeatTime = 0;
    /**
     * The single live timer; start() and stop() check isUnsubscribed() first, so a finished or
     * cancelled timer counts as absent.
     */
    private static Subscription heartBeatSubscription;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * start/run heart beat
     */
    static void start() {
        Lg.d("");

        final String jsessionid = AuthManager.getJsessionId();
        // Without a session id there is nothing to keep alive, so no timer is created.
        if (jsessionid == null || "".equals(jsessionid)) {
            return;
        }

        //if pass 5 minutes, do heart beat immediately, else do heart beat when 5 minutes passed
        long now = SystemClock.elapsedRealtime();
        long delay = now - lastHeartBeatTime;

        // Example: a last beat at 100000 ms and now 220000 ms give a gap of 120000, under 300000,
        // so a running timer is kept, or else a new one waits 180000 ms. At 400000 ms the gap is
        // 300000, so any running timer is cancelled and a new one fires at once.
        if (delay >= HEART_BEAT_INTERVAL) {
            delay = 0;
            if (heartBeatSubscription != null && !heartBeatSubscription.isUnsubscribed()) {
                heartBeatSubscription.unsubscribe();
            }
        } else {
            // A timer already running inside the interval will beat on its own, so a repeated
            // start() returns here.
            if (heartBeatSubscription != null && !heartBeatSubscription.isUnsubscribed()) {
                return;
            }
            delay = HEART_BEAT_INTERVAL - delay;
        }

        Lg.i("heartBeat create :::: ");
        //get heartbeat
        heartBeatSubscription = Observable.interval(delay, HEART_BEAT_INTERVAL, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(new Func1<Long, HeartBeatResponse>() {
                    @Override
                    public HeartBeatResponse call(Long aLong) {
                        Lg.d("#####send heart beat");
                        // Runs on the interval's io scheduler and blocks on the network call; a
                        // failed request arrives here as a null value, not as an error.
                        return requestHeartBeat(appContext);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HeartBeatResponse>() {
                    @Override
                    public void onCompleted() {
                        Lg.d("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.d("");
                        // Reached when any step of the chain throws. The failure is tracked as
                        // code 0, and the interval ends, so beats resume only after another
                        // start().
                        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(DataRecordType.Actions.LOGIN_HEART_BEAT, "code", "0", "msg", "");
                    }

                    @Override
                    public void onNext(HeartBeatResponse response) {
                        handleHeartBeatResponse(response);
                    }

                    public void handleHeartBeatResponse(HeartBeatResponse response) {
                        if (response == null) {
                            Lg.d("心跳结果为空");
                            ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(DataRecordType.Actions.LOGIN_HEART_BEAT, "code", "0", "msg", "心跳结果为空");
                            return;
                        }
                        // Every non-null reply is tracked with its code and message before the
                        // code is examined.
                        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(DataRecordType.Actions.LOGIN_HEART_BEAT, "code", response.code, "msg", response.msg);

                        if (response.isOK()) {
                            //success
                            lastHeartBeatTime = SystemClock.elapsedRealtime();
                            //update server time store
                            if (response.data != null && response.data.sysTime != 0) {
                                // A sysTime of 0 counts as absent and leaves the stored server
                                // time alone.
                                ServerTimeStore.saveServerTime(appContext, response.data.sysTime);
                            }
                            Lg.d("#####heart beat success");
                        } else if ("602".equals(response.code)) {
                            //登陆过期，执行二次登陆
                            Lg.d("#####jsessionid expired, do persist login");
                            // lastHeartBeatTime is not advanced here, so a later start() still
                            // counts from the previous success.
                            AuthManager.persistLogin();
                        } else if ("607".equals(response.code)) {
                            //Equipment has been landed elsewhere.
                            Lg.d("#####Equipment has been landed elsewhere");
                            //clear login info
                            AuthManager.saveUserData(appContext, null);
                            AuthManager.saveLogoutReason("");
                            //start login alert dialog
                            Intent intent = new Intent(appContext, LoginAlertDialogActivity.class);
                            intent.setAction("action_other_devices");
                            // NEW_TASK is required to start an activity from an application
                            // context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                            //send message to bus
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", response.code);
                            // Bus listeners get event 23, with the reply code under the key msg.
                            ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(23, bundle));
                        } else {
                            //failed
                            Lg.d("#####heart beat failed");
                        }
                    }
                });
    }

    private static HeartBeatResponse requestHeartBeat(Context context) {
        HeartBeatResponse result = null;
        String deviceId = DeviceUtil.getDeviceId(context);
        Map<String, String> params = new HashMap<>();
        params.put("jsessionid", AuthManager.getJsessionId());
        params.put("deviceID", deviceId);
        // Blocking POST carrying the current session id and the device id; a null result is
        // returned as null without parsing.
        String response = OkHttpUtils.postSync(PAWifiConfig.getHeartBeatUrl(), PARequest.getPAHeaders(), params, "HeartBeatRequest");
        Lg.i("HeartBeatRequest:::::result:" + response);
        Gson gson = new Gson();
        try {
            if (response != null) {
                result = gson.fromJson(response, HeartBeatResponse.class);
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged and also yields null, which the handler then tracks as an
            // empty result.
            Lg.w(e);
        }
        return result;
    }

    static void stop() {
        // Cancels only the timer; lastHeartBeatTime is kept, so a later start() waits out the rest
        // of the interval.
        if (heartBeatSubscription != null && !heartBeatSubscription.isUnsubscribed()) {
            heartBeatSubscription.unsubscribe();
            Lg.d("");
        }
    }
}
