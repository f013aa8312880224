/*
 * Upload-token POST signed with nonce, signature and timestamp plus the session id. Unlike most
 * requests here, it sends no deviceID.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class UploadTokenRequest extends PARequest<UploadTokenResponse> {

    @RequestParameter
    public String jsessionid;

    @RequestParameter
    public String nonce;

    @RequestParameter
    public String signature;

    @RequestParameter
    public String timestamp;

    /**
     * The reply is parsed into UploadTokenResponse, whose data is a plain string.
     */
    public UploadTokenRequest(IRequestCallBack<UploadTokenResponse> callBack) {
        super(UploadTokenResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getUploadToken();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
