package com.sysaren.linkme.lib.bisauth;

/**
 * 描述: 审核第三方绑定的回调
 */

public interface ICheckBindStateCallback {
    /**
     * 第三方审核绑定
     * @param thirdType 参照ThirdType
     */
    void onCheckBindStateBind(String thirdType);

    /**
     * 第三方审核未绑定
     * @param thirdType 参照ThirdType
     * @param openId 第三方openid
     */
    void onCheckBindStateNotBind(String thirdType, String openId);

    /**
     * 接口调用失败
     * @param reason 错误提示
     */
    void onCheckBindStateFailed(String reason);
}
