package com.sysaren.linkme.lib.bisauth;

import android.content.Context;
import android.support.annotation.Keep;

import com.sysaren.linkme.lib.bisauth.entity.UserData;
import com.sysaren.linkme.lib.bisauth.entity.UserInfo;
import com.sysaren.linkme.lib.bisauth.forbidden.LibBisAuthContractImpl;

/**
 * 描述: 解耦合公共库视图
 */

public interface ILibBisAuthContract {
    /**
     * Same text as LibBisAuthConstants.USER_ID. Keep the two equal if they name the same stored
     * key.
     */
    final static String USER_ID = "userId";

    /**
     * 发送心跳
     */
    void sendHeartBeat();

    /**
     * 得到用户uid
     */
    String getUid();

    /**
     * 得到用户openId
     */
    String getOpenId();

    /**
     * 得到用户手机号
     */
    String getMobile();

    /**
     * 得到用户昵称
     */
    String getNickName();

    /**
     * 用户是否登录了
     */
    boolean isLogin();

    UserData getUserData();

    String getUserNum(Context context);

    long getServerTime();

    void saveSendMessageCodeTime(long time);
    long getSendMsgCodeTime(Context context);

    @Deprecated
    void saveUserInfo(Context context, UserInfo userInfo);

    UserInfo getUserInfo();

    String getJSessionId();

    String getShuMengIdSync(Context context);

    void initShuMengIdAsync(Context context);

    IUserFaceMgr getUserFaceMgr(Context context);

    void umcLogin(String loginType, String token, String openId, String imsi, boolean isSafe, String registerReason, ILoginStateCallback loginCallback);
    void login(String mobile, String vcode, boolean isSafe, String registerReason, ILoginStateCallback loginCallback);

    void logOut(String reason, ILogoutStateCallback logoutCallback);

    void bindAccount(String thirdType, String code, String sceneType, String objectId, IThirdPartyBindCallback bindCallback);

    void checkThirdPartyBindState(String thirdType, String openId, ICheckBindStateCallback checkBindStateCallback);

    void init(Context context);

    /**
     * 异步登录
     */
    void loginAsync();

    /**
     * 返回退出登录的原因
     */
    String getLogoutReason(Context context);
    String getRegisterReason(Context context);

    boolean noneUser();

    @Keep
    class Factory {
        /**
         * Built eagerly when Factory is first loaded. Every caller shares this one instance, and
         * there is no way to replace it.
         */
        private static ILibBisAuthContract instance = new LibBisAuthContractImpl();
        public static ILibBisAuthContract getSingleInstance() {
            return instance;
        }
    }
}
