package com.sysaren.linkme.lib.bisauth;

/**
 * 描述: 第三方绑定的回调
 */

public interface IThirdPartyBindCallback {
    /**
     * 第三方绑定成功
     * @param thirdType 参照ThirdType
     */
    void onBindSuccess(String thirdType);

    /**
     * 第三方绑定失败
     * @param error 错误码
     * @param reason 错误提示
     * @param thirdType 参照ThirdType
     */
    void onBindFailed(String error, String reason, String thirdType);
}
