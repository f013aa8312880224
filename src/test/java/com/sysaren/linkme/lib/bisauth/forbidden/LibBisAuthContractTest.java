/*
 * Drives the library's auth contract end to end against the local auth server that HostTestBase
 * starts before each test, waiting on HostCallbacks or on log lines for asynchronous answers.
 * Tests cover SMS and unified logins, persistent login and heartbeat reactions to an ended,
 * unknown or replaced session, logout, third-party binding, stored user fields, server time and
 * the device-id report. Some tests replace the server or repoint linkme.server mid-test;
 * HostTestBase points it at a fresh server before the next test.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisauth.entity.UserInfo;
import com.sysaren.linkme.lib.net.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

/** The contract's sign-in, session and account calls, as a host app calls them. */
public class LibBisAuthContractTest extends HostTestBase {

    @Test
    public void smsLoginSavesEncryptedSessionAndSendsBusEvent() throws Exception {
        callbacks = new HostCallbacks();
        // The first login of a number on a fresh server answers regist; the same number logging in
        // again at the end answers login.
        auth.login("13800138000", "123456", true, "test", callbacks);
        assertEquals("login:regist", callbacks.await());
        assertTrue(auth.isLogin());
        String stored = app.getSharedPreferences("com.sysaren.linkme.lib.bisauth", 0).getString("user_data", "");
        assertFalse(stored.isEmpty());
        // The stored preference must not hold the session id in clear text, which is how the test
        // checks that the record is encrypted.
        assertFalse(stored.contains(auth.getJSessionId()));
        assertTrue(logged("bus BusEvent{what=0"));
        assertEquals("login:login", login("13800138000", "123456"));
    }

    @Test
    public void refusedLoginReportsServerCode() throws Exception {
        // An empty code is refused by the server, and the callback text joins the server's code
        // and message as failed:code:reason.
        assertEquals("failed:401:手机号或验证码为空", login("13800138000", ""));
        assertFalse(auth.isLogin());
    }

    /** A server that answers "000" with no data: both logins still report success. */
    @Test
    public void loginAnsweredWithoutDataSucceeds() throws Exception {
        // A second server answers every path with code 000 and no data. linkme.server is pointed
        // at it so both logins go there, and finally stops it whatever the outcome.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            byte[] body = "{\"code\":\"000\",\"msg\":\"成功\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        System.setProperty("linkme.server", "http://127.0.0.1:" + bare.getAddress().getPort());
        try {
            assertEquals("login:login", login("13800138000", "123456"));
            callbacks = new HostCallbacks();
            auth.umcLogin("umc", "operator-token", "13900001111", "", false, "umc", callbacks);
            assertEquals("login:login", callbacks.await());
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void umcLoginUsesUnifiedAuth() throws Exception {
        callbacks = new HostCallbacks();
        auth.umcLogin("umc", "operator-token", "13900001111", "", false, "umc", callbacks);
        assertEquals("login:regist", callbacks.await());
        assertEquals("13900001111", auth.getMobile());

        callbacks = new HostCallbacks();
        // An empty operator token makes the same unified call fail with 401.
        auth.umcLogin("umc", "", "13900001111", "", false, "umc", callbacks);
        assertEquals("failed:401:token为空", callbacks.await());
    }

    @Test
    public void persistentLoginRefreshesSession() throws Exception {
        login("13800138000", "123456");
        String first = auth.getJSessionId();
        auth.loginAsync();
        // loginAsync gives no callback, so the test polls until the session id differs from the
        // one the SMS login produced.
        await(() -> !first.equals(auth.getJSessionId()));
        assertTrue(auth.isLogin());
    }

    @Test
    public void persistentLoginAfterLoginElsewhereGives607() throws Exception {
        login("13800138000", "123456");
        // Logging in elsewhere replaces the session on the server. The next persistent login then
        // ends the local one with reason 607, starts the other-devices action and posts bus event
        // 23.
        loginElsewhere("13800138000");
        auth.loginAsync();
        await(() -> !auth.isLogin());
        assertEquals("607", auth.getLogoutReason(app));
        assertEquals("action_other_devices", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(logged("bus BusEvent{what=23"));
    }

    @Test
    public void persistentLoginWithUnknownTokenGives601() throws Exception {
        login("13800138000", "123456");
        // A fresh server knows no token, so the persistent login is refused with 601 and the
        // token-invalid dialog is started.
        startServer();
        auth.loginAsync();
        await(() -> !auth.isLogin());
        assertEquals("601", auth.getLogoutReason(app));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginAlertDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("action_token_invalid", intent.getAction());
    }

    /** HeartBeatManager beats at once only 5 minutes after its last beat: the clock is moved. */
    @Test
    public void heartBeatRefreshesEndedSessionThenStopsOnLoginElsewhere() throws Exception {
        login("13800138000", "123456");
        String ended = auth.getJSessionId();
        // The session is ended on the server only; the library still holds it, so the heartbeat
        // meets an ended session.
        new LoginApi().logout(ended, "").toBlocking().first();
        // Six minutes puts the clock past the five-minute gap, so sendHeartBeat beats at once
        // instead of waiting.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        auth.sendHeartBeat();
        // 602 runs a persistent login, whose new session beats at once with "000".
        await(() -> logged("#####heart beat success"));
        assertNotEquals(ended, auth.getJSessionId());
        assertTrue(auth.getServerTime() > 0);

        loginElsewhere("13800138000");
        // The clock is moved again because the refreshed session has just beaten.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        auth.sendHeartBeat();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(auth.isLogin());
        assertEquals("action_other_devices", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void logoutClearsSessionAndEndsItOnServer() throws Exception {
        login("13800138000", "123456");
        String jsessionid = auth.getJSessionId();
        callbacks = new HostCallbacks();
        auth.logOut("user", callbacks);
        // logOut answers its callback before returning, so result is read without awaiting.
        assertEquals("logout", callbacks.result);
        assertFalse(auth.isLogin());
        assertEquals("user", auth.getLogoutReason(app));
        // The server-side end is asynchronous, so the old session id is posted to the heartbeat
        // address until the reply carries 602.
        await(() -> {
            String reply = OkHttpUtils.postSync(PAWifiConfig.getHeartBeatUrl(), Collections.<String, String>emptyMap(),
                    Collections.singletonMap("jsessionid", jsessionid), "test");
            return reply != null && reply.contains("\"602\"");
        });
    }

    @Test
    public void weChatBindThenBindStateLogsIn() throws Exception {
        callbacks = new HostCallbacks();
        auth.bindAccount("wx", "wx-code", "2", "", callbacks);
        // Binding before any login is refused with 602.
        assertEquals("failed:602:未登录", callbacks.await());

        login("13800138000", "123456");
        String uid = auth.getUid();
        callbacks = new HostCallbacks();
        auth.bindAccount("wx", "wx-code", "2", "", callbacks);
        assertEquals("bound:wx", callbacks.await());
        // Logs out with no callback so that the bind-state check below must log in by itself.
        auth.logOut("user", null);

        callbacks = new HostCallbacks();
        auth.checkThirdPartyBindState("wx", "wx-code", callbacks);
        assertEquals("bind:wx", callbacks.await());
        assertTrue(auth.isLogin());
        // The bind-state check signs in as the same user that bound the code.
        assertEquals(uid, auth.getUid());
    }

    @Test
    public void bindStateNotBoundOrRefused() throws Exception {
        callbacks = new HostCallbacks();
        auth.checkThirdPartyBindState("wx", "stranger", callbacks);
        // An unknown code gives not-bound with the openId the server returns, here wx_stranger for
        // code stranger.
        assertEquals("notbind:wx:wx_stranger", callbacks.await());

        callbacks = new HostCallbacks();
        auth.checkThirdPartyBindState("wx", "", callbacks);
        assertEquals("failed:code为空", callbacks.await());
        assertFalse(auth.isLogin());
    }

    @Test
    public void signedInUserReads() throws Exception {
        assertTrue(auth.noneUser());
        assertEquals("", auth.getUid());
        login("13800138000", "123456");
        assertFalse(auth.noneUser());
        assertEquals(String.valueOf(auth.getUserData().loginToken.uid), auth.getUid());
        // Before login uid is the empty string. After it, openId and user number are the uid with
        // the prefixes op and LM, and the nickname ends in the mobile's last four digits, 8000.
        assertEquals("op" + auth.getUid(), auth.getOpenId());
        assertEquals("13800138000", auth.getMobile());
        assertEquals("用户8000", auth.getNickName());
        assertEquals(auth.getUserData().jsessionid, auth.getJSessionId());
        assertEquals("LM" + auth.getUid(), auth.getUserNum(app));
        // The register reason is test, the fourth argument the login helper passes.
        assertEquals("test", auth.getRegisterReason(app));

        UserInfo info = auth.getUserInfo();
        info.nickName = "新昵称";
        auth.saveUserInfo(app, info);
        assertEquals("新昵称", auth.getNickName());

        auth.logOut("expired", null);
        assertNull(auth.getUserData());
        // After logOut the user data is gone, but the nickname still reads the value saved above.
        assertEquals("新昵称", auth.getNickName());
    }

    @Test
    public void serverTimeFollowsLogin() throws Exception {
        login("13800138000", "123456");
        long serverTime = auth.getServerTime();
        assertTrue(Math.abs(serverTime - System.currentTimeMillis()) < 60000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // Moving the shadow clock 30 seconds moves server time by 30000 ms, within 1000 ms, so it
        // advances with the device clock after login rather than staying fixed.
        assertEquals(serverTime + 30000, auth.getServerTime(), 1000);
        assertTrue(SystemClock.elapsedRealtime() >= 30000);
    }

    @Test
    public void sendMessageCodeTimeIsKept() {
        assertEquals(0, auth.getSendMsgCodeTime(app));
        auth.saveSendMessageCodeTime(1234567L);
        assertEquals(1234567L, auth.getSendMsgCodeTime(app));
    }

    @Test
    public void shuMengIdIsReportedOnce() throws Exception {
        auth.initShuMengIdAsync(app);
        // Each initShuMengIdAsync run logs its end once, so counts of 1 and then 2 mark the two
        // runs finishing. The report line is expected only once, and the id is unchanged after the
        // second run.
        await(() -> logCount("数盟ID获取结束") == 1);
        String id = auth.getShuMengIdSync(app);
        assertEquals(33, id.length());
        auth.initShuMengIdAsync(app);
        await(() -> logCount("数盟ID获取结束") == 2);
        assertEquals(1, logCount("record REPORTED_SHUMENG_ID"));
        assertEquals(id, auth.getShuMengIdSync(app));
    }

    private static long logCount(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }
}
