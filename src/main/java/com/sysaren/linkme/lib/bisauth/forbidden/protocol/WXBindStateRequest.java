/*
 * POST that sends a code plus deviceID, nonce, signature and timestamp to PAWifiConfig's
 * bind-account-state URL. The reply is parsed into WXBindStateResponse.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class WXBindStateRequest extends PARequest{

    @RequestParameter
    public String deviceID;

    @RequestParameter
    public String signature ;

    @RequestParameter
    public String timestamp;

    @RequestParameter
    public String nonce;

    @RequestParameter
    public String code ;


    /**
     * The class extends a raw PARequest, so the compiler does not tie callBack to
     * WXBindStateResponse; only the class passed to super names the reply type.
     */
    public WXBindStateRequest(IRequestCallBack callBack) {
        super(WXBindStateResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getBindAccountStateUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
