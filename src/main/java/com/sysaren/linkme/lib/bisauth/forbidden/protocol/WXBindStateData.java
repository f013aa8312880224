/*
 * Decrypted shape of the bind-state reply, filled by Gson in WXBindStateResponse.adjust. It
 * carries the user, login token, session id, secret key and WX account details.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

public class WXBindStateData {

    public UserInfoBean userInfo;
    public LoginTokenBean loginToken;
    public String sysTime;
    public String bindStatus;
    public String userNum;
    /**
     * jsessionid and secretKey are why adjust keeps the decrypted text out of the log; do not log
     * instances of this class either.
     */
    public String jsessionid;
    public String openid;
    public String secretKey;
    public WxUserInfoBean wxUserInfo;

    public static class UserInfoBean {
        public String diffDays;
        public String mobile;
        public String albumurl;
        public String nickName;
    }

    public static class LoginTokenBean {
        public String loginToken;
        public long uid;
        public long expire;
    }

    public static class WxUserInfoBean {
        public String wxheadimgurl;
        public String wxopenid;
        public String wxnickname;
    }


}
