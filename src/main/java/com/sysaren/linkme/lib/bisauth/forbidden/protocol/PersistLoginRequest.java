/*
 * Keep-logged-in POST answered with PersistLoginResponse. deviceID, nonce, signature, timestamp
 * and param are sent as parameters. lat, lng and did are copied into headers by
 * setDefaultReqHeader. Param names the key, loginToken and uid that, per the comment below, are
 * turned into JSON and encrypted into param.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

import java.util.HashMap;

public class PersistLoginRequest extends PARequest<PersistLoginResponse> {

    /*
     * 重叠参数
     * deviceID : $deviceID
     * nonce : $nonce
     * signature : $signature
     * timestamp : $timestamp
     * 普通参数
     * param : 请求参数转换为 JSON 字符串再加密
     * 请求头
     * lat, lng, did
     */
    @RequestParameter
    public String deviceID;

    @RequestParameter
    public String nonce;

    @RequestParameter
    public String signature;

    @RequestParameter
    public String timestamp;

    @RequestParameter
    public String param;

    /**
     * Header values, not parameters; set them before the headers are built, or they are sent as
     * null.
     */
    public String lat;
    public String lng;
    public String did;

    public PersistLoginRequest(IRequestCallBack<PersistLoginResponse> callBack) {
        super(PersistLoginResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getPersistLoginUrl();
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
     * Plaintext shape of param. Nothing in this class serializes or encrypts it; the caller must
     * do that and store the result in param.
     */
    public static class Param {
        public String key;
        public String loginToken;
        public String uid;
    }

}
