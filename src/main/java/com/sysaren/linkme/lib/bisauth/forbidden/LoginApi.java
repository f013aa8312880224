/*
 * Builds the login-related network calls as cold RxJava Observables. Each method wraps one request
 * object whose callback emits onNext then onCompleted on success, or onError with the status's
 * Throwable, and does so only while the subscriber is still subscribed. Nothing is sent until
 * subscription, and each subscription fills and executes a fresh request. Every call except logout
 * sets a new timestamp and nonce and a SHA256 signature from ILibSecureContract, while the login,
 * UMC login, persistent login and logout calls also attach location and did when present. The
 * three login replies go through adjust() with the same key that was signed, the WX bind-state
 * reply through a no-argument adjust(), and logout and bindAccount replies pass through unchanged.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.BindAccountRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.BindAccountResponse;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.LogoutRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.LogoutResponse;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.PersistLoginRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.PersistLoginResponse;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.RxLoginRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.RxLoginResponse;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.RxUmcLoginRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.WXBindStateRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.WXBindStateResponse;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 登陆相关的网络请求
 */
public class LoginApi {

    /**
     * Logs in with a mobile number and SMS code. The key argument is both signed into the request
     * and passed to adjust() on the reply, so one value serves both steps.
     */
    public Observable<RxLoginResponse> getRxLogin(final String deviceID,    //用户注册设备号
                                                  final String param,      //保密数据
                                                  final String key,       //加密保密数据的随机密钥
                                                  final String mobile,    //手机号
                                                  final String vcode,     //短信验证码
                                                  final String imsi,      // 当前sim卡的IMSI 若没有则为空
                                                  final String did,       // 数盟返回的id
                                                  final boolean isSafe) {     // 是否进入安全模式

        return Observable.create(new Observable.OnSubscribe<RxLoginResponse>() {
            @Override
            public void call(final Subscriber<? super RxLoginResponse> subscriber) {

                RxLoginRequest request = new RxLoginRequest(new IRequestCallBack<RxLoginResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, RxLoginResponse response) {

                        // Callbacks that arrive after unsubscription are dropped. On success a
                        // null response is still emitted, and the map below passes it through
                        // without calling adjust().
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }

                    }
                });

                // 接口需要的数据
                if (isSafe) {
                    request.kjSafeKey = AuthManager.getSpartaResponse();
                }
                request.deviceID = deviceID;
                request.param = param;
                request.imsi = imsi;
                // The timestamp and nonce are created per subscription, so resubscribing sends a
                // newly signed request rather than repeating the old values.
                final String timestamp = String.valueOf(System.currentTimeMillis());
                request.timestamp = timestamp;
                final String nonce = RSAUtils.nonce(8);
                request.nonce = nonce;
                // The signed inputs, in order, are mobile, vcode, key, deviceID, timestamp and
                // nonce. Mobile and vcode are not assigned to any request field here, only signed,
                // and changing the argument order changes the signature.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        mobile, vcode, key, request.deviceID, timestamp, nonce);
                ILibLocationContract locationContract = ILibLocationContract.Factory.getInstance();
                Location location = locationContract.getCurrentLocation();
                // Latitude and longitude are checked separately, so a location with one empty
                // coordinate still sends the other.
                if (location != null) {
                    String lat = location.getLatitude();
                    String lon = location.getLongitude();
                    if (!TextUtils.isEmpty(lat)) {
                        request.lat = lat;
                    }
                    if (!TextUtils.isEmpty(lon)) {
                        request.lng = lon;
                    }
                }
                // A null or empty did leaves the request field at its default.
                if (!TextUtils.isEmpty(did)) {
                    request.did = did;
                }

                // The request is executed inside the subscription, so every subscriber triggers
                // its own call.
                request.exec();
            }
        }).map(new Func1<RxLoginResponse, RxLoginResponse>() {
            @Override
            public RxLoginResponse call(RxLoginResponse rxLoginResponse) {
                return adjustResponse(rxLoginResponse);
            }

            public RxLoginResponse adjustResponse(RxLoginResponse rxResponse) {
                if (rxResponse != null) {
                    // Runs with the same key that went into the signature; a null reply skips it.
                    rxResponse.adjust(key);
                }
                return rxResponse;
            }
        });
    }

    /**
     * Same flow as getRxLogin, except that the operator's accessToken and uniqueId are signed in
     * place of mobile and vcode.
     */
    public Observable<RxLoginResponse> getRxUmcLogin(final String deviceID,    //用户注册设备号
                                                     final String param,      //保密数据
                                                     final String key,       //加密保密数据的随机密钥
                                                     final String accessToken, //运营商返回的token
                                                     final String uniqueId,  //运营商返回的唯一标识
                                                     final String imsi,      // 当前sim卡的IMSI 若没有则为空
                                                     final String did,       // 数盟返回的id
                                                     final boolean isSafe) {     // 是否进入安全模式

        return Observable.create(new Observable.OnSubscribe<RxLoginResponse>() {
            @Override
            public void call(final Subscriber<? super RxLoginResponse> subscriber) {

                RxUmcLoginRequest request = new RxUmcLoginRequest(new IRequestCallBack<RxLoginResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, RxLoginResponse response) {

                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }

                    }
                });

                // 接口需要的数据
                if (isSafe) {
                    request.kjSafeKey = AuthManager.getSpartaResponse();
                }
                request.deviceID = deviceID;
                request.param = param;
                request.imsi = imsi;
                final String timestamp = String.valueOf(System.currentTimeMillis());
                request.timestamp = timestamp;
                final String nonce = RSAUtils.nonce(8);
                request.nonce = nonce;
                // Signed as accessToken, uniqueId, key, deviceID, timestamp and nonce; only the
                // first two positions differ from the SMS login.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        accessToken, uniqueId, key, request.deviceID, timestamp, nonce);
                ILibLocationContract locationContract = ILibLocationContract.Factory.getInstance();
                Location location = locationContract.getCurrentLocation();
                if (location != null) {
                    String lat = location.getLatitude();
                    String lon = location.getLongitude();
                    if (!TextUtils.isEmpty(lat)) {
                        request.lat = lat;
                    }
                    if (!TextUtils.isEmpty(lon)) {
                        request.lng = lon;
                    }
                }
                if (!TextUtils.isEmpty(did)) {
                    request.did = did;
                }

                request.exec();
            }
        }).map(new Func1<RxLoginResponse, RxLoginResponse>() {
            @Override
            public RxLoginResponse call(RxLoginResponse rxLoginResponse) {
                return adjustResponse(rxLoginResponse);
            }

            public RxLoginResponse adjustResponse(RxLoginResponse rxResponse) {
                if (rxResponse != null) {
                    // Decodes with the caller's key, as getRxLogin does.
                    rxResponse.adjust(key);
                }
                return rxResponse;
            }
        });
    }

    /**
     * 注销
     */
    public Observable<LogoutResponse> logout(final String jsessionid, final String did) {
        // Sends only the session id, location and did. No timestamp, nonce or signature is set,
        // and the reply is emitted without any adjust() step.
        return Observable.create(new Observable.OnSubscribe<LogoutResponse>() {
            @Override
            public void call(final Subscriber<? super LogoutResponse> subscriber) {

                LogoutRequest request = new LogoutRequest(new IRequestCallBack<LogoutResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, LogoutResponse response) {

                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }

                    }
                });

                request.jsessionid = jsessionid;
                ILibLocationContract locationContract = ILibLocationContract.Factory.getInstance();
                Location location = locationContract.getCurrentLocation();
                if (location != null) {
                    String lat = location.getLatitude();
                    String lon = location.getLongitude();
                    if (!TextUtils.isEmpty(lat)) {
                        request.lat = lat;
                    }
                    if (!TextUtils.isEmpty(lon)) {
                        request.lng = lon;
                    }
                }
                if (!TextUtils.isEmpty(did)) {
                    request.did = did;
                }

                request.exec();
            }
        });
    }

    /**
     * Logs in again using the uid and login token held by AuthManager, with no user input.
     */
    public Observable<PersistLoginResponse> persistLogin(final Context context) {

        // The key from RSAUtils.nonce(24) is made once per persistLogin() call, outside create().
        // Every subscription to the returned Observable therefore encrypts, signs and adjusts with
        // that same key.
        final String key = RSAUtils.nonce(24);

        return Observable.create(new Observable.OnSubscribe<PersistLoginResponse>() {
            @Override
            public void call(final Subscriber<? super PersistLoginResponse> subscriber) {

                PersistLoginRequest request = new PersistLoginRequest(new IRequestCallBack<PersistLoginResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, PersistLoginResponse response) {

                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }

                    }
                });

                // uid, key and loginToken reach the request only as one Gson JSON object passed
                // through RSAUtils.encrypt, not as separate plain fields.
                PersistLoginRequest.Param param = new PersistLoginRequest.Param();
                param.uid = AuthManager.getUid();
                param.key = key;
                param.loginToken = AuthManager.getLoginToken();

                request.param = RSAUtils.encrypt(new Gson().toJson(param));
                request.deviceID = DeviceUtil.getDeviceId(context);
                // nonce 8位
                String timestamp = String.valueOf(System.currentTimeMillis());
                request.timestamp = timestamp;
                String nonce = RSAUtils.nonce(8);
                request.nonce = nonce;
                // The signature covers the uid as text and the unencrypted token and key, followed
                // by deviceID, timestamp and nonce.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        String.valueOf(param.uid), param.loginToken, param.key, request.deviceID,
                        timestamp, nonce);
                ILibLocationContract locationContract = ILibLocationContract.Factory.getInstance();
                Location location = locationContract.getCurrentLocation();
                if(location != null){
                    String lat = location.getLatitude();
                    String lon = location.getLongitude();
                    if(!TextUtils.isEmpty(lat)){
                        request.lat = lat;
                    }
                    if(!TextUtils.isEmpty(lon)){
                        request.lng = lon;
                    }
                }
                // Unlike the other calls, did is read here from ShumengIdManager rather than
                // passed in by the caller.
                String did = ShumengIdManager.getShumengId(context) ;
                if (!TextUtils.isEmpty(did)) {
                    request.did = did;
                }

                request.exec();
            }
        }).map(new Func1<PersistLoginResponse, PersistLoginResponse>() {
            @Override
            public PersistLoginResponse call(PersistLoginResponse persistLoginResponse) {
                return adjustResponse(persistLoginResponse);
            }

            public PersistLoginResponse adjustResponse(PersistLoginResponse rxResponse) {
                if (rxResponse != null) {
                    // Uses the key created when persistLogin() was called, the same one placed
                    // inside the encrypted param.
                    rxResponse.adjust(key);
                }
                return rxResponse;
            }
        });
    }

    /**
     * Requests the WX bind state for a code; no session id is sent.
     */
    public Observable<WXBindStateResponse> getWxBindState(final String code, final String deviceID) {

        return Observable.create(new Observable.OnSubscribe<WXBindStateResponse>() {
            @Override
            public void call(final Subscriber<? super WXBindStateResponse> subscriber) {
                WXBindStateRequest request = new WXBindStateRequest(new IRequestCallBack<WXBindStateResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, WXBindStateResponse response) {
                        if(!subscriber.isUnsubscribed()){
                            // A null response counts as failure here and goes to onError, unlike
                            // in the login calls.
                            if (baseStatus.isSuccessful() && response != null) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }

                    }
                });
                request.code = code;
                request.deviceID = deviceID;
                // This call uses nonce(16), where the login calls use nonce(8).
                request.nonce =  RSAUtils.nonce(16);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // Signed as code, deviceID, nonce and timestamp: here nonce comes before
                // timestamp, the reverse of the login calls.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        request.code, request.deviceID, request.nonce, request.timestamp);
                request.exec();
            }
        }).map(new Func1<WXBindStateResponse, WXBindStateResponse>() {
            @Override
            public WXBindStateResponse call(WXBindStateResponse response) {
                return adjustResponse(response);
            }

            public WXBindStateResponse adjustResponse(WXBindStateResponse response) {
                if (response != null) {
                    // This adjust() takes no key, because none was sent with the request.
                    response.adjust();
                }
                return response;
            }
        });
    }

    /**
     * Binds a third-party account to the current session. All five arguments plus the nonce and
     * timestamp are signed, but the session id is sent unsigned.
     */
    public Observable<BindAccountResponse> bindAccount(final String thirdAppType, final String thirdAppOpenid,
                                                       final String thirdAppCode, final String bindScene,
                                                       final String deviceId) {
        return Observable.create(new Observable.OnSubscribe<BindAccountResponse>() {
            @Override
            public void call(final Subscriber<? super BindAccountResponse> subscriber) {
                BindAccountRequest request = new BindAccountRequest(new IRequestCallBack<BindAccountResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, BindAccountResponse response) {
                        if(!subscriber.isUnsubscribed()){
                            if (baseStatus.isSuccessful() && response != null) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }

                    }
                });
                // The session id comes from the ILibBisAuthContract singleton rather than from
                // AuthManager.
                request.jsessionid = ILibBisAuthContract.Factory.getSingleInstance().getJSessionId();
                request.thirdAppCode = thirdAppCode;
                request.deviceID = deviceId;
                request.bindScene = bindScene;
                request.thirdAppOpenid = thirdAppOpenid;
                request.thirdAppType = thirdAppType;
                request.nonce =  RSAUtils.nonce(16);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        request.thirdAppCode, request.deviceID, request.bindScene, request.thirdAppOpenid,
                        request.thirdAppType, request.nonce, request.timestamp);
                // No map follows, so the reply reaches the subscriber without any adjust() step.
                request.exec();
            }
        });
    }
}
