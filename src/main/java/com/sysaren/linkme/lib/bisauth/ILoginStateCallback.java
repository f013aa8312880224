package com.sysaren.linkme.lib.bisauth;

/**
 * 描述: 登录过程的回调
 */

public interface ILoginStateCallback {
    /**
     * 登录成功
     */
    void onLoginSuccess(String type);

    /**
     * 登录失败
     */
    void onLoginFailed(String code, String reason);
}
