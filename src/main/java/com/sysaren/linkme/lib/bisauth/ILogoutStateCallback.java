package com.sysaren.linkme.lib.bisauth;

/**
 * 描述: 退出登录过程的回调
 */

public interface ILogoutStateCallback {
    /**
     * 退出登录
     */
    void onLogout();
}
