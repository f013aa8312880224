/*
 * Implements ILibBisAuthContract by forwarding each call to static helpers and adding no logic of
 * its own. Most calls go to AuthManager, the face manager comes from UserFaceMgr, and the ShuMeng
 * id calls go to ShumengIdManager. The class keeps no fields, so all login, session and profile
 * state lives in those helpers. Nothing here enforces an order of calls, such as init before
 * login.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import android.content.Context;

import com.sysaren.linkme.lib.bisauth.ICheckBindStateCallback;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisauth.ILoginStateCallback;
import com.sysaren.linkme.lib.bisauth.ILogoutStateCallback;
import com.sysaren.linkme.lib.bisauth.IThirdPartyBindCallback;
import com.sysaren.linkme.lib.bisauth.IUserFaceMgr;
import com.sysaren.linkme.lib.bisauth.entity.UserData;
import com.sysaren.linkme.lib.bisauth.entity.UserInfo;

/**
 * Because it has no state, any number of instances behave the same; each call reads the helpers'
 * current state.
 */
public class LibBisAuthContractImpl implements ILibBisAuthContract {
    /**
     * 替换User Info
     */
    @Override
    public void saveUserInfo(Context context, UserInfo userInfo) {
        // Hands the profile and context to AuthManager.saveUserInfo; UserFaceMgr.upload also calls
        // that method directly after a successful avatar update.
        AuthManager.saveUserInfo(context, userInfo);
    }

    @Override
    public void init(Context context) {
        AuthManager.init(context);
    }

    @Override
    public void login(String mobile, String vcode, boolean isSafe, String registerReason, ILoginStateCallback callback) {
        // Mobile plus verification-code login; isSafe, registerReason and the callback reach
        // AuthManager.loginByMobile unchanged.
        AuthManager.loginByMobile(mobile, vcode, isSafe, registerReason, callback);
    }

    @Override

    public void umcLogin(String loginType, String token, String openId, String imsi, boolean isSafe, String registerReason, ILoginStateCallback callback) {
        // Same pattern as login, but for a token-based login carrying loginType, openId and imsi
        // to AuthManager.loginByUmc.
        AuthManager.loginByUmc(loginType, token, openId, imsi, isSafe, registerReason, callback);
    }

    /**
     * 获取uid
     */
    @Override
    public String getUid() {
        return AuthManager.getUid();
    }

    @Override
    public UserData getUserData() {
        return AuthManager.getUserData();
    }

    @Override
    public UserInfo getUserInfo() {
        return AuthManager.getUserInfo();
    }


    @Override
    public String getJSessionId() {
        return AuthManager.getJsessionId();
    }

    @Override
    public String getOpenId() {
        return AuthManager.getOpenId();
    }

    @Override
    public String getMobile() {
        return AuthManager.getMobile();
    }

    @Override
    public String getNickName() {
        return AuthManager.getNickName();
    }


    /**
     * 保存发送验证码时间戳
     *
     * @param timeStamp
     */
    @Override
    public void saveSendMessageCodeTime(long timeStamp) {
        AuthManager.setSendMessageCodeTime(timeStamp);
    }

    /**
     * 无登录用户
     */
    @Override
    public boolean noneUser() {
        // Returns AuthManager.isLoggedOut directly, so it and isLogin come from two separate
        // AuthManager queries.
        return AuthManager.isLoggedOut();
    }

    /**
     * 获取发送验证码时间戳
     *
     * @param context
     */
    @Override
    public long getSendMsgCodeTime(Context context) {
      return AuthManager.getSendMessageCodeTime(context);
    }

    @Override
    public void loginAsync() {
        // Only calls AuthManager.persistLogin; this method adds no thread switch of its own.
        AuthManager.persistLogin();
    }

    @Override
    public void logOut(String reason, ILogoutStateCallback callback) {
        AuthManager.logout(reason, callback);
    }

    @Override
    public void checkThirdPartyBindState(String thirdType, String openId, ICheckBindStateCallback callback) {
        // thirdType and openId are passed through unchanged to AuthManager.checkWeChatBind.
        AuthManager.checkWeChatBind(thirdType, openId, callback);
    }

    @Override
    public void bindAccount(String wxName, String wxId, String name, String headimg, IThirdPartyBindCallback callback) {
        // The four profile strings go to AuthManager.bindThirdParty in the order received.
        AuthManager.bindThirdParty(wxName, wxId, name, headimg, callback);
    }

    @Override
    public long getServerTime() {
        return AuthManager.getServerTime();
    }

    @Override
    public IUserFaceMgr getUserFaceMgr(Context context) {
        // Returns the process-wide UserFaceMgr singleton; the context matters only on the first
        // call, which creates it.
        return UserFaceMgr.getInstance(context);
    }

    @Override
    public void sendHeartBeat() {
        // The heartbeat is carried out by AuthManager.refreshSession.
        AuthManager.refreshSession();
    }

    @Override
    public void initShuMengIdAsync(Context context) {
        // Both ShuMeng methods delegate to ShumengIdManager with the caller's context.
        ShumengIdManager.initShumeng(context);
    }

    @Override
    public String getShuMengIdSync(Context context) {
        return ShumengIdManager.getShumengId(context);
    }

    @Override
    public String getUserNum(Context context) {
        return AuthManager.getUserNum(context);
    }

    @Override
    public String getRegisterReason(Context context) {
        return AuthManager.getRegisterReason(context);
    }

    @Override
    public String getLogoutReason(Context context) {
        return AuthManager.getLogoutReason(context);
    }

    @Override
    public boolean isLogin() {
        return AuthManager.isLoggedIn();
    }
}
