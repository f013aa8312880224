/*
 * Keeps the signed-in user's session on the device and drives the server calls that create, renew
 * and end it. Login by phone code, login by token, the WeChat bind check and the periodic renew
 * all follow one path: an Rx request on the IO scheduler, a response handled on the main thread,
 * and, on success, the user records written to encrypted preferences, the heartbeat started, a bus
 * event sent and the tracking uid set. All state is static: appContext plus the preference file
 * that every getter re-reads and decrypts on each call. init must run before any other method,
 * because every path reads appContext.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.RSAHelper;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.lib.bisauth.ICheckBindStateCallback;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisauth.ILoginStateCallback;
import com.sysaren.linkme.lib.bisauth.ILogoutStateCallback;
import com.sysaren.linkme.lib.bisauth.IThirdPartyBindCallback;
import com.sysaren.linkme.lib.bisauth.entity.UserData;
import com.sysaren.linkme.lib.bisauth.entity.UserDataExt;
import com.sysaren.linkme.lib.bisauth.entity.UserInfo;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.BindAccountResponse;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.LogoutResponse;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.PersistLoginResponse;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.RxLoginRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.RxLoginResponse;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.RxUmcLoginRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.WXBindStateData;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.WXBindStateResponse;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.bistracking.ILibBisTrackingContract;
import com.sysaren.linkme.lib.secure.ILibSecureContract;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.storage.ISharedPreference;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.pingan.spartasdk.SpartaHandler;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * All members are static and share appContext, so the class acts as a process-wide singleton
 * rather than an object to construct.
 */
class AuthManager {
    /**
     * Set only by init; it holds the application context, not the caller's, so that a short-lived
     * Activity is not retained by a static field.
     */
    private static Context appContext = null;
    /**
     * Guard that stops a second renew request while one is in flight; it is volatile because it is
     * written from the main-thread callbacks and read by whichever thread calls persistLogin.
     */
    private static volatile boolean persistingLogin = false;

    /**
     * Must be called once at startup, before any getter or request, because each method reads
     * appContext and the heartbeat needs it too.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        HeartBeatManager.init(appContext);
    }

    /**
     * Returns an empty string rather than null when there is no stored session or token, so
     * callers can pass the result straight to tracking; a stored uid is turned into text with
     * String.valueOf.
     */
    public static String getUid() {
        UserData userData = getUserData();
        if (userData != null && userData.loginToken != null) {
            return String.valueOf(userData.loginToken.uid);
        }
        return "";
    }

    /**
     * Reads the "user_data" entry, decrypts it and parses the JSON on every call, with no caching.
     * It returns null when the entry is missing or empty. A session cleared with
     * saveUserData(null) also reads back as null, because Gson writes null as the text null and
     * parses that text back to null.
     */
    public static UserData getUserData() {
        UserData userData = null;
        String value = getPreferences(appContext).get("user_data", null);
        if (!TextUtils.isEmpty(value)) {
            String json = decryptString(value);
            userData = new Gson().fromJson(json, UserData.class);
        }

        return userData;
    }

    /**
     * Same read, decrypt and parse path as getUserData, but for the "user_info" entry holding
     * profile fields such as mobile and nickName.
     */
    public static UserInfo getUserInfo() {
        UserInfo userInfo = null;
        String value = getPreferences(appContext).get("user_info", null);
        if (!TextUtils.isEmpty(value)) {
            String json = decryptString(value);
            userInfo = new Gson().fromJson(json, UserInfo.class);
        }

        return userInfo;
    }

    /**
     * Each of these small getters re-reads and decrypts the preference entry; callers that need
     * several fields can call getUserData once instead.
     */
    public static String getJsessionId() {
        UserData userData = getUserData();
        return userData != null ? userData.jsessionid : "";
    }

    public static String getOpenId() {
        UserData userData = getUserData();
        return userData != null ? userData.openid : "";
    }

    public static String getMobile(){
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.mobile : "";
    }

    public static String getNickName(){
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.nickName : "";
    }

    /**
     * Stores a millisecond-style timestamp chosen by the caller; getSendMessageCodeTime reads it
     * back with 0 as the default when nothing was stored.
     */
    public static void setSendMessageCodeTime(long time){
        getPreferences(appContext).put("send_message_code_time", time);
    }

    /**
     * True only when both records are absent, whereas isLoggedIn looks only at user_data, so the
     * two methods are not exact opposites.
     */
    static boolean isLoggedOut() {
        return getUserData() == null && getUserInfo()==null;
    }

    static long getSendMessageCodeTime(Context context){
        return getPreferences(context).get("send_message_code_time", 0);
    }

    /**
     * Returns "" when there is no session or token; otherwise the stored token is converted with
     * String.valueOf.
     */
    static String getLoginToken() {
        String loginToken = "";
        UserData userData = getUserData();
        if (userData != null && userData.loginToken != null) {
            loginToken = String.valueOf(userData.loginToken.loginToken);
        }

        return loginToken;
    }

    /**
     * Renews the session on the server. It does nothing when no session is stored or when a renew
     * is already running. On success it refreshes the stored records and the heartbeat. On code
     * 601 or 607 it ends the local session and shows a dialog; any other failure code leaves the
     * session untouched.
     */
    static void persistLogin() {
        if (!isLoggedIn()) {
            Lg.d("未登录，返回");
            return;
        }

        // Without this check, repeated triggers would send overlapping renew requests whose
        // responses could overwrite each other's saved data.
        if (persistingLogin) {
            Lg.d("正在持续登录，返回");
            return;
        }

        // Set before the request is built; onError, onCompleted and handleResponse all clear it,
        // so a failed request never leaves the guard stuck on.
        persistingLogin = true;

        LoginApi api = new LoginApi();
        Lg.d("开始持续登录");

        // The request runs on the IO scheduler and the results come back on the main thread, which
        // lets the handler start the dialog Activity and post bus events directly.
        api.persistLogin(appContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PersistLoginResponse>() {
                    @Override
                    public void onCompleted() {
                        persistingLogin = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Records code "0" for a transport failure, which keeps it apart from
                        // codes returned by the server.
                        persistingLogin = false;
                        recordAction(DataRecordType.Actions.LOGIN_PERSIST_LOGIN, "code", "0", "msg", "持续登录失败，发送异常");
                    }

                    @Override
                    public void onNext(PersistLoginResponse persistLoginResponse) {
                        handleResponse(persistLoginResponse);
                    }

                    // Clears the guard as soon as a response arrives, before onCompleted, so a
                    // renew started from one of the listeners below is not refused.
                    private void handleResponse(PersistLoginResponse response) {
                        persistingLogin = false;
                        if (response == null) {
                            Lg.d("持续登录失败，返回为null");
                            recordAction(DataRecordType.Actions.LOGIN_PERSIST_LOGIN, "code", "0", "msg", "持续登录失败，返回为null");
                        } else if (response.isOK()) {
                            // An OK response without dataExt saves nothing and does not start the
                            // heartbeat; only the guard is reset.
                            if (response.dataExt != null) {
                                ServerTimeStore.saveServerTime(appContext, response.dataExt.sysTime);
                                saveUserData(appContext, response.dataExt);
                                if (response.dataExt.userInfo != null) {
                                    saveUserInfo(appContext, response.dataExt.userInfo);
                                }

                                // The heartbeat starts only after both records are saved, so
                                // anything it sends reads the renewed session.
                                HeartBeatManager.start();
                                ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(24, null));

                                Lg.d("持续登录成功");
                                recordAction(DataRecordType.Actions.LOGIN_PERSIST_LOGIN, "code", response.code, "msg", response.msg);

                                //zhuge识别
                                JSONObject params = new JSONObject();
                                // putOpt skips a null value, so a missing nickname gives an empty
                                // params object rather than an error; the catch only logs.
                                try {
                                    //put key, value
                                    params.putOpt("nickName", getNickName());
                                } catch (JSONException e) {
                                    Lg.w("persistLogin identify data error", e);
                                }
                                // Identifies the user to the analytics recorder with the uid that
                                // was just saved; it must run after saveUserData or getUid would
                                // still return the old value.
                                ILibTrackingContract.Factory.getSingleInstance()
                                        .getZhuGeRecord()
                                        .identify(appContext, getUid(), params);//用户身份识别
                            }
                        } else {
                            recordAction(DataRecordType.Actions.LOGIN_PERSIST_LOGIN, "code", response.code, "msg", response.msg);

                            // Both special codes follow the same order: clear user_data (user_info
                            // stays), store the code as the logout reason, stop the heartbeat,
                            // show a dialog, and send bus event 23 with the code under "msg".
                            if ("601".equals(response.code)) {
                                Lg.d("持续登录601，用户token过期");
                                // Writing null rather than removing the key still makes isLoggedIn
                                // false, because the stored text parses back to null.
                                saveUserData(appContext, null);
                                saveLogoutReason("601");
                                HeartBeatManager.stop();
                                //用户token失效，弹出提示框
                                showTokenInvalidAlert(appContext);
                                //发送登录失败消息
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", "601");
                                ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(23, bundle));
                            } else if ("607".equals(response.code)) {
                                Lg.d("持续登录607， 用户在他处登录");
                                saveUserData(appContext, null);
                                saveLogoutReason("607");
                                HeartBeatManager.stop();
                                //用户在他处登录。弹出提示框
                                showOtherDeviceAlert(appContext);
                                //发送登出消息
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", "607");
                                ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(23, bundle));
                            } else {
                                // Any other failure code keeps the stored session and the running
                                // heartbeat; the code was already recorded above.
                                Lg.d("持续登录失败，" + response.code);
                            }
                        }
                    }
                });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the caller passes the application context, and
     * Android refuses to start an Activity from a non-Activity context without it.
     */
    private static void showOtherDeviceAlert(Context context) {
        Intent intent = new Intent(context, LoginAlertDialogActivity.class);
        intent.setAction("action_other_devices");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the same dialog Activity as showOtherDeviceAlert; only the intent action differs, and
     * the Activity uses it to choose its message.
     */
    private static void showTokenInvalidAlert(Context context) {
        Intent intent = new Intent(context, LoginAlertDialogActivity.class);
        intent.setAction("action_token_invalid");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The context parameter is not used; the value comes from the cached user_data record, and
     * null is returned when there is no session.
     */
    public static String getUserNum(Context context) {
        UserData userData = getUserData();
        return userData != null ? userData.userNum : null;
    }

    /**
     * Written after each successful login with the caller's registerReason, so it holds the reason
     * from the latest login, which may be null.
     */
    private static void setRegisterReason(Context context, String registerReason){
        getPreferences(context).put("register_reason", registerReason);
    }

    public static String getRegisterReason(Context context){
        return getPreferences(context).get("register_reason", null);
    }

    /**
     * Serializes the object to JSON, encrypts it and overwrites "user_data". A null argument
     * stores the encrypted text null, which getUserData reads back as no session.
     */
    public static void saveUserData(Context context, UserData userData) {
        Gson gson = new Gson();
        String json = gson.toJson(userData);
        String ciphertext = encryptString(json);
        getPreferences(context).put("user_data", ciphertext);
    }

    /**
     * Same pipeline as saveUserData for the profile record; the login handlers call it with
     * dataExt.userInfo even when that field is null.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        Gson gson = new Gson();
        String json = gson.toJson(userInfo);
        String ciphertext = encryptString(json);
        getPreferences(context).put("user_info", ciphertext);
    }

    /**
     * Both records are encrypted with the secure library's 3DES key of type APP_NEW; decryptString
     * must use the same key type or the stored JSON cannot be read back.
     */
    private static String encryptString(String plaintext) {
        return ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.APP_NEW, plaintext);
    }

    private static String decryptString(String ciphertext) {
        return ILibSecureContract.Factory.getSingleInstance().des3Decode(ILibSecureContract.Des3KeyType.APP_NEW, ciphertext);
    }

    /**
     * Every entry in this class lives in one preference file named after the package string, so
     * all of its keys share that namespace.
     */
    private static ISharedPreference getPreferences(Context context) {
        return ILibStorageContract.Factory.getSingleInstance(context)
                .getSharedPreference(context, "com.sysaren.linkme.lib.bisauth");
    }

    /**
     * Decided only by whether user_data parses to a non-null object; token expiry is not checked
     * here.
     */
    public static boolean isLoggedIn() {
        return AuthManager.getUserData() != null;
    }

    /**
     * Logs in with a phone number and SMS code. The parameters are sent RSA-encrypted together
     * with a random key, and an IMSI value is chosen based on the Android version. On success the
     * session is saved and listeners are told; a transport error or a failure code sends bus event
     * 1 and reports through the callback.
     */
    public static void loginByMobile(String mobile, String vcode, boolean isSafe, final String registerReason, ILoginStateCallback loginStateCallback) {
        // A weak reference is used so that an in-flight request does not keep a caller such as an
        // Activity alive. toWeakReference returns null for a null callback, which is why every use
        // checks for null twice.
        final WeakReference<ILoginStateCallback> callbackWeakReference = toWeakReference(loginStateCallback);

        String deviceId = DeviceUtil.getDeviceId(appContext);
        String smId = ShumengIdManager.getShumengId(appContext);
        RxLoginRequest.Param param = new RxLoginRequest.Param();
        param.mobile = mobile;
        param.vcode = vcode;

        // A fresh 24-character nonce is placed inside the encrypted JSON and is also passed to the
        // request as its own argument.
        param.key = RSAUtils.nonce(24);
        String paramJson = new Gson().toJson(param);
        String ciphertext = RSAUtils.encrypt(paramJson);
        String imsi = "";
        // Below Android M the IMSI is read from the device. From M on, it is not read; a fixed
        // value is chosen from the provider code that AppUtil.getProvider derives from the mobile
        // number, and an unknown provider gives "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            imsi = DeviceUtil.getImsi(appContext);
        } else {
            String provider = AppUtil.getProvider(mobile);
            if (TextUtils.equals("LT", provider)) {
                imsi = "46001"; // 中国联通
            } else if (TextUtils.equals("YD", provider)) {
                imsi = "46002"; // 中国移动
            } else if (TextUtils.equals("DX", provider)) {
                imsi = "46003"; // 中国电信
            } else {
                imsi = "";
            }
        }


        // deviceId and smId are read before the call on the calling thread; the request itself
        // then runs on the IO scheduler.
        LoginApi api = new LoginApi();
        api.getRxLogin(deviceId, ciphertext, param.key, mobile, vcode, imsi, smId, isSafe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RxLoginResponse>() {
                    @Override
                    public void onCompleted() {
                        Lg.d("登录结束");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // getCause may be null for many exceptions, so this log line can print
                        // null.
                        Lg.d("登录接口异常：" + e.getCause());
                        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(1, null));
                        if (callbackWeakReference != null) {
                            ILoginStateCallback loginStateCallback = callbackWeakReference.get();
                            if (loginStateCallback != null) {
                                loginStateCallback.onLoginFailed("0", "网络异常，请检查后重试");
                            }
                        }
                    }

                    @Override
                    public void onNext(RxLoginResponse rxLoginResponse) {
                        handleResponse(rxLoginResponse);
                    }

                    private void handleResponse(RxLoginResponse rxLoginResponse) {
                        // Every branch below, including saving the session, sits inside the
                        // callback check. If the caller passed null or the callback has been
                        // garbage-collected, a successful response is neither saved nor announced.
                        if (callbackWeakReference != null) {
                            ILoginStateCallback loginStateCallback = callbackWeakReference.get();
                            if (loginStateCallback != null) {
                                if (rxLoginResponse == null) {
                                    Lg.d("登录失败，信息为空");
                                    loginStateCallback.onLoginFailed("0", "网络异常，请检查后重试");
                                } else {
                                    Lg.d("登录结果返回：" + rxLoginResponse.code);
                                    if (rxLoginResponse.isOK()) {
                                        // An OK response without dataExt skips saving but still
                                        // starts the heartbeat and reports success, so isLoggedIn
                                        // may still be false afterwards.
                                        if(rxLoginResponse.dataExt  != null){
                                            ServerTimeStore.saveServerTime(appContext, rxLoginResponse.dataExt.sysTime);
                                            saveUserData(appContext, rxLoginResponse.dataExt);
                                            saveUserInfo(appContext,rxLoginResponse.dataExt.userInfo);
                                        }

                                        // This order matters: the records are saved first, so the
                                        // uid put in the bus bundle and given to both tracking
                                        // libraries is the new user's.
                                        setRegisterReason(appContext,registerReason);
                                        HeartBeatManager.start();

                                        Bundle bundle = new Bundle();
                                        bundle.putString("userId", ILibBisAuthContract.Factory.getSingleInstance().getUid());
                                        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(0, bundle));

                                        ILibBisTrackingContract.Factory.getSingleInstance().startUploadUserInfo(appContext,getUid());
                                        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().setUid(getUid());

                                        // The result string is chosen from dataExt.isReg: for
                                        // example, isReg "1" gives "regist", while "0", null or a
                                        // missing dataExt gives "login".
                                        loginStateCallback.onLoginSuccess(rxLoginResponse.dataExt != null && TextUtils.equals("1", rxLoginResponse.dataExt.isReg) ? "regist":"login");
                                    } else {
                                        // Bus event 1 is sent on a failure code and on a transport
                                        // error alike, so listeners cannot tell the two apart from
                                        // the event.
                                        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(1, null));
                                        loginStateCallback.onLoginFailed(rxLoginResponse.code, rxLoginResponse.msg);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Token-based login with the same save-and-notify flow as loginByMobile. The loginType
     * argument is not sent. The access token and openId go both inside the encrypted parameters
     * and as plain arguments.
     */
    public static void loginByUmc(String loginType, String token, String openId, String imsi, boolean isSafe, final String registerReason, ILoginStateCallback loginStateCallback) {
        final WeakReference<ILoginStateCallback> callbackWeakReference = toWeakReference(loginStateCallback);
        String clientToken = DeviceUtil.getDeviceId(appContext); //客户端token
        String smId = ShumengIdManager.getShumengId(appContext);
        RxUmcLoginRequest.Param param = new RxUmcLoginRequest.Param();
        param.accessToken = token;
        param.uniqueId = openId;
        param.key = RSAUtils.nonce(24);
        String paramJson = new Gson().toJson(param);
        String ciphertext = "";
        // If encryption throws, the error is only logged and the request is still sent with an
        // empty ciphertext; the server response then decides the outcome.
        try {
            ciphertext = RSAHelper.encryptByPublicKey2(paramJson, PAWifiConfig.getRsaPublicKey());
        } catch (Exception e) {
            Lg.e("umclogin encryptByPublicKey2", e);
        }
        // A caller-supplied IMSI is used as given. The device value is read only when none was
        // passed and the OS is below Android M, so from M on an empty value stays empty.
        if (TextUtils.isEmpty(imsi) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            imsi = DeviceUtil.getImsi(appContext);
        }

        LoginApi api = new LoginApi();
        // Uses the device id as the client token argument, the same value loginByMobile sends as
        // deviceId.
        api.getRxUmcLogin(clientToken, ciphertext, param.key, token, openId, imsi, smId, isSafe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RxLoginResponse>() {
                    @Override
                    public void onCompleted() {
                        Lg.d("umc登录结束");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.d("umc登录接口异常：" + e.getCause());
                        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(1, null));
                        if (callbackWeakReference != null) {
                            ILoginStateCallback loginStateCallback = callbackWeakReference.get();
                            if (loginStateCallback != null) {
                                loginStateCallback.onLoginFailed("0", "网络异常，请检查后重试");
                            }
                        }
                    }

                    @Override
                    public void onNext(RxLoginResponse rxLoginResponse) {
                        handleResponse(rxLoginResponse);
                    }

                    private void handleResponse(RxLoginResponse rxLoginResponse) {
                        // As in loginByMobile, the session is saved only when the callback is
                        // still reachable.
                        if (callbackWeakReference != null) {
                            ILoginStateCallback loginStateCallback = callbackWeakReference.get();
                            if (loginStateCallback != null) {
                                if (rxLoginResponse == null) {
                                    Lg.d("umc登录失败，信息为空");
                                    loginStateCallback.onLoginFailed("0", "网络异常，请检查后重试");
                                } else {
                                    Lg.d("umc登录结果返回：" + rxLoginResponse.code);
                                    if (rxLoginResponse.isOK()) {
                                        if(rxLoginResponse.dataExt  != null){
                                            ServerTimeStore.saveServerTime(appContext, rxLoginResponse.dataExt.sysTime);
                                            saveUserData(appContext, rxLoginResponse.dataExt);
                                            saveUserInfo(appContext,rxLoginResponse.dataExt.userInfo);
                                        }

                                        setRegisterReason(appContext,registerReason);
                                        HeartBeatManager.start();

                                        Bundle bundle = new Bundle();
                                        bundle.putString("userId", ILibBisAuthContract.Factory.getSingleInstance().getUid());
                                        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(0, bundle));

                                        ILibBisTrackingContract.Factory.getSingleInstance().startUploadUserInfo(appContext,getUid());
                                        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().setUid(getUid());

                                        // Same rule for the result string as in loginByMobile:
                                        // isReg "1" gives "regist", anything else gives "login".
                                        loginStateCallback.onLoginSuccess(rxLoginResponse.dataExt != null && TextUtils.equals("1", rxLoginResponse.dataExt.isReg) ? "regist":"login");
                                    } else {
                                        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(1, null));
                                        loginStateCallback.onLoginFailed(rxLoginResponse.code, rxLoginResponse.msg);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns null for a null argument instead of wrapping it, so each holder can tell "no
     * callback given" from "callback collected" before calling get.
     */
    @Nullable
    private static <T> WeakReference<T> toWeakReference(T t) {
        WeakReference<T> weakReference = null;
        if (t != null) {
            weakReference = new WeakReference<>(t);
        }

        return weakReference;
    }

    /**
     * Ends the session locally straight away, then tells the server. The server's reply and any
     * error are only logged, so the local logout stands even when the network call fails.
     */
    public static void logout(String reason, ILogoutStateCallback logoutStateCallback) {
        final WeakReference<ILogoutStateCallback> callbackWeakReference = toWeakReference(logoutStateCallback);
        // Clears the tracking uid first, so no event recorded from here on is linked to the user
        // who is leaving.
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().setUid("");

        LoginApi api = new LoginApi();
        String smId = ShumengIdManager.getShumengId(appContext);
        // The session id must be read before clearSessionAndNotify removes user_data; after that,
        // getJsessionId would return "" and the server request would carry no session.
        String jsessionId = getJsessionId();
        // The callback's onLogout runs synchronously on the calling thread, before the network
        // request is even started.
        clearSessionAndNotify(reason, callbackWeakReference);
        api.logout(jsessionId, smId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LogoutResponse>() {
                    @Override
                    public void onCompleted() {
                        Lg.d("登出结束");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.d("登出错误：" + e.getCause());
                    }

                    @Override
                    public void onNext(LogoutResponse logoutResponse) {
                        handleResponse(logoutResponse);
                    }

                    // The response body is ignored; logout success locally does not depend on it.
                    private void handleResponse(LogoutResponse logoutResponse) {
                    }
                });
    }

    /**
     * Clears the record, stores the reason and stops the heartbeat, in that order, before
     * notifying, so a callback that checks isLoggedIn already sees false.
     */
    private static void clearSessionAndNotify(String reason, WeakReference<ILogoutStateCallback> callbackWeakReference) {
        clearUserData(appContext, reason);
        HeartBeatManager.stop();

        if (callbackWeakReference != null) {
            ILogoutStateCallback logoutStateCallback = callbackWeakReference.get();
            if (logoutStateCallback != null) {
                logoutStateCallback.onLogout();
            }
        }
    }

    /**
     * Only "user_data" is removed; "user_info" and "register_reason" stay in the preference file.
     */
    private static void clearUserData(Context context, String reason) {
        getPreferences(context).remove("user_data");
        saveLogoutReason(reason);
        recordAction(DataRecordType.Actions.CLEAN_USER_DATA, "reason", reason);
    }

    /**
     * Overwrites any earlier reason; persistLogin stores the server codes "601" and "607" here,
     * and logout stores whatever reason its caller passed.
     */
    static void saveLogoutReason(String reason){
        getPreferences(appContext).put("logout_reason", reason);
    }

    /**
     * Reads through appContext, so the context argument has no effect on which file is read.
     */
    static String getLogoutReason(Context context){
        return getPreferences(appContext).get("logout_reason", null);
    }

    /**
     * Checks the WeChat bind state; other login types are ignored.
     */
    static void checkWeChatBind(String loginType, String openId, ICheckBindStateCallback checkBindStateCallback) {
        // For any loginType other than "wx", no request is sent and no callback method is ever
        // called.
        WeakReference<ICheckBindStateCallback> callbackWeakReference = toWeakReference(checkBindStateCallback);
        if ("wx".equals(loginType)) {
            requestWeChatBindState(loginType, openId, callbackWeakReference);
        }
    }

    /**
     * Asks the server whether this WeChat openId is linked to an account. "0" with an openid
     * reports not bound. "1" with full login data saves the session like a login and reports
     * bound. Other well-formed responses report failure. A null reference means nothing is saved
     * or reported.
     */
    private static void requestWeChatBindState(final String type, String openId, final WeakReference<ICheckBindStateCallback> callbackWeakReference) {
        new LoginApi().getWxBindState(openId, DeviceUtil.getDeviceId(appContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WXBindStateResponse>() {
                    @Override
                    public void onCompleted() {
                        Lg.d("检查微信绑定结束");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.d("检查微信绑定异常：" + e.getMessage());
                        recordAction(DataRecordType.Actions.LOGIN_CHECK_WECHAT_BIND_STATE, "code", "0", "msg", "检查微信绑定异常");
                        if (callbackWeakReference != null) {
                            ICheckBindStateCallback checkBindStateCallback = callbackWeakReference.get();
                            if (checkBindStateCallback != null) {
                                checkBindStateCallback.onCheckBindStateFailed(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(WXBindStateResponse wxBindStateResponse) {
                        handleResponse(wxBindStateResponse);
                    }

                    private void handleResponse(WXBindStateResponse response) {
                        Lg.d("微信绑定结果");
                        // Unlike the login handlers, only the reference itself is checked here; a
                        // collected callback still lets a bound response be saved, and only the
                        // callback calls are skipped.
                        if (callbackWeakReference != null) {
                            ICheckBindStateCallback checkBindStateCallback = callbackWeakReference.get();
                            if (response == null) {
                                Lg.d("微信绑定结果为空");
                                recordAction(DataRecordType.Actions.LOGIN_CHECK_WECHAT_BIND_STATE, "code", "0", "msg", "微信绑定结果为空");
                                if (checkBindStateCallback != null) {
                                    checkBindStateCallback.onCheckBindStateFailed("");
                                }
                            } else {
                                recordAction(DataRecordType.Actions.LOGIN_CHECK_WECHAT_BIND_STATE, "code", response.code, "msg", response.msg);
                                if (response.isOK()) {
                                    WXBindStateData data = response.wxBindStateData;
                                    // An OK response with no data or an empty bindStatus reports
                                    // failure with an empty message.
                                    if (data != null && !TextUtils.isEmpty(data.bindStatus)) {
                                        // If bindStatus is "0" but the openid is missing, or if
                                        // bindStatus is any value other than "0" or "1", no branch
                                        // matches and the callback is never called.
                                        if ("0".equals(data.bindStatus) && data.wxUserInfo != null && data.wxUserInfo.wxopenid != null) {
                                            Lg.d("微信未绑定");
                                            if (checkBindStateCallback != null) {
                                                checkBindStateCallback.onCheckBindStateNotBind(type, data.wxUserInfo.wxopenid);
                                            }

                                        } else if ("1".equals(data.bindStatus)) {
                                            Lg.d("微信已经绑定，保存用户信息");
                                            // All three parts are required, because toUserDataExt
                                            // dereferences loginToken and userInfo without
                                            // checking them.
                                            if (response.wxBindStateData != null && response.wxBindStateData.userInfo != null && response.wxBindStateData.loginToken != null) {
                                                // sysTime arrives here as a string and is parsed
                                                // into a long. A missing value skips saving the
                                                // server time but does not stop the login.
                                                if (response.wxBindStateData.sysTime != null) {
                                                    ServerTimeStore.saveServerTime(appContext, Long.parseLong(response.wxBindStateData.sysTime));
                                                }
                                                // The converted object fills both records, and the
                                                // heartbeat starts only after they are saved.
                                                UserDataExt userDataExt = toUserDataExt(response.wxBindStateData);
                                                saveUserData(appContext, userDataExt);
                                                saveUserInfo(appContext,userDataExt.userInfo);
                                                HeartBeatManager.start();

                                                Bundle bundle = new Bundle();
                                                bundle.putString("userId", ILibBisAuthContract.Factory.getSingleInstance().getUid());
                                                ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(0, bundle));
                                                ILibTrackingContract.Factory.getSingleInstance().getDataRecord().setUid(getUid());
                                                ILibBisTrackingContract.Factory.getSingleInstance().startUploadUserInfo(appContext,getUid());
                                                if (checkBindStateCallback != null) {
                                                    checkBindStateCallback.onCheckBindStateBind(type);
                                                }
                                            } else {
                                                Lg.d("微信登录返回登录态数据异常");
                                                if (checkBindStateCallback != null) {
                                                    checkBindStateCallback.onCheckBindStateFailed("");
                                                }
                                            }
                                        }
                                    } else {
                                        // The same empty-message failure is used for missing data,
                                        // so callers cannot tell these cases apart.
                                        if (checkBindStateCallback != null) {
                                            checkBindStateCallback.onCheckBindStateFailed("");
                                        }
                                    }
                                } else {
                                    if (checkBindStateCallback != null) {
                                        checkBindStateCallback.onCheckBindStateFailed(response.msg);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Copies only the fields the session needs from the bind-state payload into the shape that
     * saveUserData and saveUserInfo expect. Callers must check first that loginToken and userInfo
     * are non-null.
     */
    private static UserDataExt toUserDataExt(WXBindStateData wxBindStateData) {
        UserDataExt userDataExt = new UserDataExt();
        UserData.LoginToken loginToken = new UserData.LoginToken();
        loginToken.expire = wxBindStateData.loginToken.expire;
        loginToken.uid = wxBindStateData.loginToken.uid;
        loginToken.loginToken = wxBindStateData.loginToken.loginToken;

        UserInfo userInfo = new UserInfo();
        userInfo.albumurl = wxBindStateData.userInfo.albumurl;
        userInfo.mobile = wxBindStateData.userInfo.mobile;
        userInfo.nickName = wxBindStateData.userInfo.nickName;
        userInfo.diffDays = wxBindStateData.userInfo.diffDays;

        userDataExt.userInfo = userInfo;
        userDataExt.loginToken = loginToken;
        userDataExt.jsessionid = wxBindStateData.jsessionid;
        userDataExt.userNum = wxBindStateData.userNum;
        userDataExt.openid = wxBindStateData.openid;
        userDataExt.secretKey = wxBindStateData.secretKey;
        return userDataExt;
    }

    /**
     * Links a third-party account to a mobile number. A non-null response whose data is present is
     * treated as success and replaces the stored user_info, whatever its code. A null response or
     * missing data is reported as a failure, and user_data is left untouched.
     */
    public static void bindThirdParty(String type, String token, String openId, String mobile, IThirdPartyBindCallback thirdPartyBindCallback) {
        final WeakReference<IThirdPartyBindCallback> callbackWeakReference = toWeakReference(thirdPartyBindCallback);

        new LoginApi().bindAccount(type, token, openId, mobile, DeviceUtil.getDeviceId(appContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BindAccountResponse>() {
                    @Override
                    public void onCompleted() {
                        Lg.d("微信绑定结束");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.d("微信绑定异常: " + e.getMessage());
                        if (callbackWeakReference != null) {
                            IThirdPartyBindCallback thirdPartyBindCallback = callbackWeakReference.get();
                            if (thirdPartyBindCallback != null) {
                                thirdPartyBindCallback.onBindFailed(type, "0", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(BindAccountResponse response) {
                        handleResponse(response);
                    }

                    private void handleResponse(BindAccountResponse response) {
                        Lg.d("微信绑定结果返回");
                        if (callbackWeakReference != null) {
                            IThirdPartyBindCallback thirdPartyBindCallback = callbackWeakReference.get();
                            // A null response is reported with code "0", the same code used for
                            // transport errors in onError.
                            if (response == null) {
                                Lg.d("微信绑定结果为空");
                                if (thirdPartyBindCallback != null) {
                                    thirdPartyBindCallback.onBindFailed(type, "0", "微信绑定结果为空");
                                }
                            } else {
                                Lg.d("微信绑定成功");
                                // Success here depends only on data being present; response.code
                                // is not checked.
                                if(response.data != null){
                                    saveUserInfo(appContext, response.data.userInfo);
                                    if (thirdPartyBindCallback != null) {
                                        thirdPartyBindCallback.onBindSuccess(type);
                                    }
                                }else {
                                    // The server's own code and msg are passed through, so callers
                                    // see the real failure reason.
                                    if (thirdPartyBindCallback != null) {
                                        thirdPartyBindCallback.onBindFailed(type, response.code, response.msg);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns the value that ServerTimeStore keeps; it is updated from sysTime after each
     * successful login, renew or bound WeChat check.
     */
    public static long getServerTime(){
        return ServerTimeStore.getServerTime(appContext);
    }

    /**
     * A new SpartaHandler is built on every call. Any exception from building it or reading its
     * response is logged, and "" is returned in its place.
     */
    public static String getSpartaResponse(){
        Lg.d("安全SDK开关打开");
        String spartaResponse = "";
        try {
            SpartaHandler spartaHandler = new SpartaHandler(appContext);
            spartaResponse = spartaHandler.getResponsed();
        } catch (Exception e) {
            Lg.w("Sparta SDK异常", e);
        }
        return spartaResponse;
    }

    /**
     * keyValues alternate key and value, e.g. ("code", "601", "msg", text) gives two pairs; an odd
     * count leaves a key without its value.
     */
    public static void recordAction(DataRecordType.Actions action, String... keyValues) {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(action, keyValues);
    }

    /**
     * Only restarts the heartbeat; no stored data is changed and no renew request is sent from
     * here.
     */
    public static void refreshSession() {
        HeartBeatManager.start();
    }
}
