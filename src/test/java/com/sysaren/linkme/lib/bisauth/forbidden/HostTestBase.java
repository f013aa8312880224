package com.sysaren.linkme.lib.bisauth.forbidden;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisauth.ICheckBindStateCallback;
import com.sysaren.linkme.lib.bisauth.ILoginStateCallback;
import com.sysaren.linkme.lib.bisauth.ILogoutStateCallback;
import com.sysaren.linkme.lib.bisauth.IThirdPartyBindCallback;
import com.sysaren.linkme.lib.bisauth.IUserFaceMgr;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.RxLoginRequest;
import com.sysaren.linkme.server.AuthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * A host app as the library's users have it: the stand-in server on a free loopback port, the
 * contract from its Factory, init from the Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected AuthServer server;
    protected Application app;
    protected ILibBisAuthContract auth;

    @Before
    public void startHost() throws Exception {
        startServer();
        app = RuntimeEnvironment.getApplication();
        auth = ILibBisAuthContract.Factory.getSingleInstance();
        auth.init(app);
        // A host process has one Application; Robolectric makes one a test, so the avatar
        // singleton, which keeps the first, starts anew.
        Field userFaceMgr = UserFaceMgr.class.getDeclaredField("mInstance");
        userFaceMgr.setAccessible(true);
        userFaceMgr.set(null, null);
    }

    @After
    public void stopHost() {
        HeartBeatManager.stop();
        server.stop();
    }

    /** A new server knows none of the earlier sessions and tokens. */
    protected void startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new AuthServer(0);
        server.start();
        System.setProperty("linkme.server", server.getAddress());
    }

    protected void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The host's callbacks, held strongly as a host activity holds itself: the library keeps
     * them only weakly. Each records its answer in result.
     */
    protected class HostCallbacks implements ILoginStateCallback, ILogoutStateCallback,
            ICheckBindStateCallback, IThirdPartyBindCallback, IUserFaceMgr.UploadCallback, IUserFaceMgr.DisplayCallback {
        public volatile String result;
        public volatile Bitmap bitmap;

        public String await() throws InterruptedException {
            HostTestBase.this.await(() -> result != null);
            return result;
        }

        public void onLoginSuccess(String how) { result = "login:" + how; }
        public void onLoginFailed(String code, String reason) { result = "failed:" + code + ":" + reason; }
        public void onLogout() { result = "logout"; }
        public void onCheckBindStateBind(String type) { result = "bind:" + type; }
        public void onCheckBindStateNotBind(String type, String openId) { result = "notbind:" + type + ":" + openId; }
        public void onCheckBindStateFailed(String reason) { result = "failed:" + reason; }
        public void onBindSuccess(String type) { result = "bound:" + type; }
        public void onBindFailed(String type, String code, String reason) { result = "failed:" + code + ":" + reason; }
        public void onUpload(Bitmap bitmap, String code, String msg) { this.bitmap = bitmap; result = "upload:" + code; }
        public void onDisplay(Bitmap bitmap) { this.bitmap = bitmap; result = "display"; }
    }

    protected HostCallbacks callbacks;

    /** Logs in through the contract and answers as HostCallbacks records it. */
    protected String login(String mobile, String vcode) throws InterruptedException {
        callbacks = new HostCallbacks();
        auth.login(mobile, vcode, false, "test", callbacks);
        return callbacks.await();
    }

    /** The same number logs in on another device, through the library's own request. */
    protected void loginElsewhere(String mobile) {
        RxLoginRequest.Param param = new RxLoginRequest.Param();
        param.mobile = mobile;
        param.vcode = "0000";
        param.key = RSAUtils.nonce(24);
        new LoginApi().getRxLogin("other-device", RSAUtils.encrypt(new Gson().toJson(param)), param.key,
                mobile, "0000", "", "", false).toBlocking().first();
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
