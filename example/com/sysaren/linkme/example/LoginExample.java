/*
 * Drives the auth library end to end against a local AuthServer under Robolectric. The server's
 * address goes into the linkme.server property that PAWifiConfig reads, so every request reaches
 * it. The test then prints the login result, uid and nickname, logs out and prints the logout
 * reason. The class is its own login and logout callback, and the login result reaches the test
 * through the answer field, which the test polls while running the main looper.
 */
package com.sysaren.linkme.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisauth.ILoginStateCallback;
import com.sysaren.linkme.lib.bisauth.ILogoutStateCallback;
import com.sysaren.linkme.server.AuthServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A host app's use of the library, run under Robolectric as the Android host:
 * mvn test -Dtest=LoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample implements ILoginStateCallback, ILogoutStateCallback {
    /**
     * Written by either login callback and polled by the test; volatile so the loop sees a write
     * made on another thread, and null means no result yet.
     */
    private volatile String answer;

    @Test
    public void loginAndLogout() throws Exception {
        AuthServer server = new AuthServer(0);
        server.start();
        // Must be set before any request, because each PAWifiConfig URL reads this property on
        // every call and otherwise falls back to its built-in local default.
        System.setProperty("linkme.server", server.getAddress());

        Application application = RuntimeEnvironment.getApplication();
        ILibBisAuthContract auth = ILibBisAuthContract.Factory.getSingleInstance();
        auth.init(application);

        auth.login("13800138000", "246810", false, "example", this);
        // Callbacks come on the main thread: let its looper run until one arrives.
        for (int i = 0; answer == null && i < 1500; i++) {
            // At most 1500 passes with 10 ms of sleep each, about 15 seconds; if no callback
            // arrives, answer stays null and the line below prints null.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("login: " + answer);
        System.out.println("uid: " + auth.getUid());
        System.out.println("nickname: " + auth.getNickName());

        auth.logOut("user_logout", this);
        System.out.println("logout reason: " + auth.getLogoutReason(application));
        server.stop();
    }

    @Override
    public void onLoginSuccess(String how) {
        answer = how;
    }

    @Override
    public void onLoginFailed(String code, String reason) {
        answer = "failed " + code + " " + reason;
    }

    @Override
    public void onLogout() {
        System.out.println("logged out");
    }
}
