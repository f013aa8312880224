/*
 * Login POST to PAWifiConfig's unified-auth URL. It has the same seven annotated parameters and
 * the same lat, lng and did headers as RxLoginRequest. Param carries key, uniqueId and
 * accessToken, the plaintext behind param.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

import java.util.HashMap;

public class RxUmcLoginRequest extends PARequest<RxLoginResponse> {

    /*
{
    "deviceID":"...",
    "nonce":"...",
    "param":"...",
    "imsi":"...",
    "kjSafeKey":"...",
    "signature":"...",
    "timestamp":"..."
}
     */

    @RequestParameter
    public String deviceID;

    @RequestParameter
    public String imsi;

    @RequestParameter
    public String kjSafeKey;

    @RequestParameter
    public String nonce;

    @RequestParameter
    public String param;

    @RequestParameter
    public String signature;

    @RequestParameter
    public String timestamp;

    /**
     * Header values only; set them before headers are built, or they are sent as null.
     */
    public String lat;
    public String lng;
    public String did;


    /**
     * The reply is parsed into RxLoginResponse, not RxUmcLoginResponse, so callers decrypt it with
     * RxLoginResponse.adjust.
     */
    public RxUmcLoginRequest(IRequestCallBack<RxLoginResponse> callBack) {
        super(RxLoginResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getUnifiedAuthLoginUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected void setDefaultReqHeader() {
        // super runs first, so lat, lng and did are added after the default headers.
        super.setDefaultReqHeader();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("lat", lat);
        heads.put("lng", lng);
        heads.put("did", did);
        addHeads(heads);
    }

    /**
     * Plaintext form of param; nothing in this class serializes it.
     */
    public static class Param {
        public String key;
        public String uniqueId;
        public String accessToken;
    }

}
