/*
 * Bind-account POST whose reply is parsed into BindAccountResponse. Each field annotated
 * @RequestParameter is one named parameter. Those fields are null until the caller sets them, and
 * thirdAppOpenid, thirdAppType, bindScene and thirdAppCode describe the account being bound.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class BindAccountRequest extends PARequest<BindAccountResponse> {

    @RequestParameter
    public String deviceID;

    @RequestParameter
    public String nonce;

    @RequestParameter
    public String jsessionid;

    @RequestParameter
    public String signature;

    @RequestParameter
    public String timestamp;

    @RequestParameter
    public String thirdAppOpenid;

    @RequestParameter
    public String thirdAppType;

    @RequestParameter
    public String bindScene;

    @RequestParameter
    public String thirdAppCode;


    /**
     * The class passed to super tells PARequest which type to build for callBack.
     */
    public BindAccountRequest(IRequestCallBack<BindAccountResponse> callBack) {
        super(BindAccountResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        // The endpoint is read from PAWifiConfig on each call, not cached here.
        return PAWifiConfig.getBindAccountUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

}
