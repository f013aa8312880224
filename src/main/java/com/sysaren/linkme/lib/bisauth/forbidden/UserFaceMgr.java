/*
 * Loads and changes the user's avatar bitmap through RxJava chains that run on the io scheduler
 * and deliver on the main thread. display takes the first bitmap it finds from three sources: a
 * PNG cached on disk, a download from the profile's albumurl (cached to disk when it succeeds),
 * and a bundled drawable. upload runs four steps in sequence: it fetches an upload token, puts PNG
 * bytes to the CDN, reports the CDN URL as the new avatar, then stores the returned profile and
 * caches the bitmap. The cache file name is built from the current albumurl and uid, so a change
 * in either points at a different file.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.Base64;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.IoUtil;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisauth.IUserFaceMgr;
import com.sysaren.linkme.lib.bisauth.R;
import com.sysaren.linkme.lib.bisauth.entity.UserData;
import com.sysaren.linkme.lib.bisauth.entity.UserInfo;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.UpdateUserInfoRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.UpdateUserInfoResponse;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.UploadTokenRequest;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.UploadTokenResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.OkHttpUtils;
import com.sysaren.linkme.lib.secure.ILibSecureContract;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserFaceMgr implements IUserFaceMgr {
    /**
     * Guards the lazy creation of the single instance in getInstance.
     */
    private static final Object mLock = new Object();

    private static UserFaceMgr mInstance;


    private Context mContext;

    private UserFaceMgr(Context context) {
        this.mContext = context;
    }

    public static UserFaceMgr getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                // Keeps the application context rather than the caller's, so the singleton does
                // not hold on to an Activity.
                mInstance = new UserFaceMgr(context.getApplicationContext());
            }

            return mInstance;
        }
    }

    @Override
    public Subscription display(final DisplayCallback callback) {
        // concat subscribes to the sources one after another, and first() stops after the first
        // emitted item. A readable disk file therefore skips the download and the default
        // drawable. The local and remote sources filter out null, so a miss falls through to the
        // next source.
        return Observable.concat(getLocalFace(), tryGetRemoteFace(), getDefaultFace()).first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (callback != null) {
                            callback.onDisplay(bitmap);
                        }
                    }
                });
    }

    /**
     * 获取默认的用户头像
     */
    public Bitmap getDefaultFaceBySex() {
        // Decodes the ic_setting_avatar drawable without reading any user field. It returns null
        // when the context is null or decoding throws, and getDefaultFace passes that null on
        // without filtering it.
        Bitmap bitmap = null;
        if (mContext == null) {
            Lg.d("getDefaultFaceBySex context is null");
            return null;
        } else {
            try {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_setting_avatar);
            } catch (Exception e) {
                Lg.e("Exception", e);
            }
        }

        return bitmap;
    }

    private Observable<Bitmap> getDefaultFace() {
        // just(null).map defers the decode until subscription, so it runs on the io thread chosen
        // in display rather than at assembly time.
        return Observable.just(null).map(new Func1<Object, Bitmap>() {
            @Override
            public Bitmap call(Object o) {
                return getDefaultFaceBySex();
            }
        });
    }

    private static Observable<Bitmap> getLocalFace() {
        return Observable.just(null).map(new Func1<Object, Bitmap>() {
            @Override
            public Bitmap call(Object o) {
                // A null result, when there is no file or the decode fails, is dropped by the
                // filter below so concat moves on to the remote source.
                return getFaceBitmapFromDisk();
            }
        }).filter(new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap bitmap) {
                return bitmap != null;
            }
        });
    }

    private static Observable<Bitmap> tryGetRemoteFace() {
        return Observable.just(null).flatMap(new Func1<Object, Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call(Object o) {
                UserInfo userInfo = ILibBisAuthContract.Factory.getSingleInstance().getUserInfo();
                // With no profile or an empty albumurl, the empty observable completes at once and
                // concat falls through to the default face.
                if (userInfo == null || TextUtils.isEmpty(userInfo.albumurl)) {
                    return Observable.empty();
                }

                return getRemoteFace(userInfo.albumurl)
                        .subscribeOn(Schedulers.io());
            }
        });
    }

    private static Observable<Bitmap> getRemoteFace(final String albumurl) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber) {
                // A network error or a non-2xx response leaves bitmap null. It is still emitted,
                // then removed by the filter, so the chain completes empty instead of failing.
                Bitmap bitmap = null;
                Response response = null;
                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(albumurl);
                    Request request = builder.build();
                    response = OkHttpUtils.getClient().newCall(request).execute();

                    if (response.isSuccessful()) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                } catch (Exception e) {
                    Lg.e("Exception", e);
                } finally {
                    if (response != null) {
                        // Closes the response in every case, including when decoding or the
                        // request throws.
                        response.close();
                    }
                }

                // Emits only while someone is still subscribed, since the blocking download may
                // finish after display's Subscription was unsubscribed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(bitmap);
                    subscriber.onCompleted();
                }
            }
        }).filter(new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap bitmap) {
                return bitmap != null;
            }
        }).doOnNext(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null) {
                    // Caches the downloaded image under the name derived from the current albumurl
                    // and uid, so the next display can read it from disk.
                    saveFaceBitmapToDisk(bitmap);
                }
            }
        });
    }

    @Override
    public Subscription upload(final Bitmap bitmap, final UploadCallback callback) {
        return uploadToken().flatMap(new Func1<UploadTokenResponse, Observable<String>>() {
            @Override
            public Observable<String> call(UploadTokenResponse uploadToken) {
                // An empty token string turns into an error, which reaches onError and reports
                // "上传头像异常".
                return TextUtils.isEmpty(uploadToken.data) ?
                        Observable.<String>error(new Exception("upload token error")) :
                        uploadCDN(bitmap, uploadToken.data);
            }
        }).flatMap(new Func1<String, Observable<UpdateUserInfoResponse>>() {
            @Override
            public Observable<UpdateUserInfoResponse> call(String cdnUrl) {
                // uploadCDN reports a failed put as a null URL; this converts that null into an
                // error that ends the chain.
                return cdnUrl == null ? Observable.<UpdateUserInfoResponse>error(new Exception("upload cdn error")) :
                        uploadImage(cdnUrl)
                                .subscribeOn(Schedulers.io());
            }
        }).doOnNext(new Action1<UpdateUserInfoResponse>() {
            @Override
            public void call(UpdateUserInfoResponse updateUserInfoResponse) {
                // Stores the profile only for an OK response with both nested data levels present.
                // The bitmap is cached after saveUserInfo because the cache file name is computed
                // from whatever getUserInfo returns at that moment.
                if (updateUserInfoResponse.isOK()
                        && updateUserInfoResponse.data != null
                        && updateUserInfoResponse.data.data != null
                        && mContext != null) {

                    AuthManager.saveUserInfo(mContext, updateUserInfoResponse.data.data.userInfo);
                    saveFaceBitmapToDisk(bitmap);
                }
            }
        }).timeout(20, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UpdateUserInfoResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            // Every failure in the chain, such as token, CDN, update request or
                            // timeout, is reported the same way: a null bitmap, code "0" and this
                            // message.
                            callback.onUpload(null, "0", "上传头像异常");
                        }
                    }

                    @Override
                    public void onNext(UpdateUserInfoResponse resp) {
                        // A completed request whose response is not OK is reported with a null
                        // bitmap and a separate message, not the server's code.
                        if (resp.isOK()) {
                            if (callback != null) {
                                callback.onUpload(bitmap, resp.code, resp.msg);
                            }
                        } else {
                            if (callback != null) {
                                callback.onUpload(null, "0", "上传头像返回空");
                            }
                        }
                    }
                });
    }

    private static Observable<UploadTokenResponse> uploadToken() {
        return Observable.create(new Observable.OnSubscribe<UploadTokenResponse>() {
            @Override
            public void call(final Subscriber<? super UploadTokenResponse> subscriber) {
                UploadTokenRequest request = new UploadTokenRequest(new IRequestCallBack<UploadTokenResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, UploadTokenResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {

                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });

                request.jsessionid = ILibBisAuthContract.Factory.getSingleInstance().getJSessionId();
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // jsessionid, nonce and timestamp must all be set before the signature, which is
                // computed over those three values in that order.
                request.nonce = RSAUtils.nonce(8);

                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        request.jsessionid, request.nonce, request.timestamp);
                // The result arrives later through the callback above, which turns success into
                // onNext plus onCompleted and failure into onError with the status throwable.
                request.exec();
            }
        });
    }

    private static String generateCDNKey() {
        // Joins a random long with the current milliseconds. For example, a random value of -42
        // and a time of 1000 give the key "-421000".
        return String.valueOf(new Random().nextLong()) + String.valueOf(System.currentTimeMillis());
    }

    private static Observable<String> uploadCDN(final Bitmap bitmap, final String uploadToken) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                UploadManager uploadManager = new UploadManager();

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The bitmap is encoded as PNG in memory, and those bytes are what the upload
                // puts.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);

                uploadManager.put(output.toByteArray(), generateCDNKey(), uploadToken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    if (!subscriber.isUnsubscribed()) {
                                        // The resulting URL is the configured CDN base followed by
                                        // the key returned in the completion callback.
                                        subscriber.onNext(PAWifiConfig.getQiniucdnUrl() + key);
                                        subscriber.onCompleted();
                                    }
                                } else {
                                    if (!subscriber.isUnsubscribed()) {
                                        // A failed put emits null and completes rather than
                                        // calling onError; upload's next step turns that null into
                                        // an error.
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    }
                                }
                            }
                        },
                        null
                );
            }
        });
    }

    private Observable<UpdateUserInfoResponse> uploadImage(final String cdnUrl) {
        return Observable.create(new Observable.OnSubscribe<UpdateUserInfoResponse>() {
            @Override
            public void call(final Subscriber<? super UpdateUserInfoResponse> subscriber) {
                UpdateUserInfoRequest request = new UpdateUserInfoRequest(new IRequestCallBack<UpdateUserInfoResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, UpdateUserInfoResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });

                request.jsessionid = ILibBisAuthContract.Factory.getSingleInstance().getJSessionId();
                // updateData is filled only for a non-empty URL: the URL's bytes are
                // Base64-encoded and any spaces are removed from the result.
                if (!TextUtils.isEmpty(cdnUrl)) {
                    String encodeCdnUrl = Base64.encode(cdnUrl.getBytes());
                    if (!TextUtils.isEmpty(encodeCdnUrl)) {
                        request.updateData = encodeCdnUrl.replaceAll(" ", "");
                    }
                }
                request.type = UpdateUserInfoRequest.Type.AVATAR;
                request.deviceID = DeviceUtil.getDeviceId(mContext);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.nonce = RSAUtils.nonce(8);

                // The signature covers updateData, the type value, nonce, deviceID and timestamp
                // in that order, so all of them are set before this call.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        request.updateData, request.type.getValue(), request.nonce,
                        request.deviceID, request.timestamp);
                request.exec();
            }
        });
    }

    private static File getFaceBitmapFile() {
        File file = null;

        UserData userData = ILibBisAuthContract.Factory.getSingleInstance().getUserData();
        if (userData != null) {
            UserData.LoginToken loginToken = userData.loginToken;
            UserInfo userInfo = ILibBisAuthContract.Factory.getSingleInstance().getUserInfo();
            // The method returns null when the user data, login token, profile or albumurl is
            // missing; both the save and the load then do nothing.
            if (loginToken != null && userInfo != null && userInfo.albumurl != null) {
                // The name is the albumurl hash followed by the uid and ".png". For example, hash
                // 12345 and uid "u1" give "12345u1.png", and a negative hash such as -987 gives
                // "-987u1.png".
                file = new File(CACHE_IMAGES_FACE, String.valueOf(userInfo.albumurl.hashCode()) + loginToken.uid + ".png");
            }
        }

        return file;
    }

    private static void saveFaceBitmapToDisk(Bitmap bitmap) {
        File file = getFaceBitmapFile();
        if (file == null) {
            return;
        }
        BufferedOutputStream stream = null;

        try {
            // Creates the cache directory on first use; any failure here or while writing is
            // logged and the bitmap is simply not cached.
            file.getParentFile().mkdirs();
            stream = new BufferedOutputStream(new FileOutputStream(file), 32 * 1024);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            Lg.e("Exception", e);
        } finally {
            // Closes the stream on both the success and the failure path.
            IoUtil.safeClose(stream);
        }
    }

    private static Bitmap getFaceBitmapFromDisk() {
        Bitmap bitmap = null;

        try {
            File file = getFaceBitmapFile();
            if (file != null) {
                // decodeFile returns null for a missing or unreadable file, and getLocalFace's
                // filter drops that null.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (Exception e) {
            Lg.e("Exception", e);
        }

        return bitmap;
    }
}
