/*
 * Register-or-login POST to PAWifiConfig's verify-message URL, answered with RxLoginResponse.
 * Seven fields annotated @RequestParameter form the parameters and match the JSON sample below.
 * lat, lng and did are added as headers. Param holds key, mobile and vcode, the plaintext that the
 * caller encodes into param.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

import java.util.HashMap;

public class RxLoginRequest extends PARequest<RxLoginResponse> {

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
     * Header values only; they are not among the seven parameters and must be set before headers
     * are built.
     */
    public String lat;
    public String lng;
    public String did;


    public RxLoginRequest(IRequestCallBack<RxLoginResponse> callBack) {
        super(RxLoginResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getVerifyMsgRegOrLoginUrl();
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
     * Plaintext form of param; nothing here serializes it, so the caller fills param itself.
     */
    public static class Param {
        public String key;
        public String mobile;
        public String vcode;
    }

}
