package com.sysaren.linkme.lib.bisauth;

/**
 * 描述: 审核第三方绑定的回调
 */

public interface ICheckBindStateCallback {
    /**
     * 第三方审核绑定
     * @param openId 开心号
     */
    void onCheckBindStateBind(String openId);

    /**
     * 第三方审核未绑定
     * @param error 错误码
     * @param reason 错误提示
     */
    void onCheckBindStateNotBind(String error, String reason);

    /**
     * 接口调用失败
     * @param reason 错误提示
     */
    void onCheckBindStateFailed(String reason);
}
