/*
 * Logout POST that sends only jsessionid as a parameter; lat, lng and did are sent as headers
 * instead.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

import java.util.HashMap;

public class LogoutRequest extends PARequest<LogoutResponse> {


    @RequestParameter
    public String jsessionid;


    /**
     * These are not parameters. setDefaultReqHeader copies them into headers, so they must be set
     * before the request builds its headers.
     */
    public String lat;
    public String lng;
    public String did;

    public LogoutRequest(IRequestCallBack<LogoutResponse> callBack) {
        super(LogoutResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getLogoutUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected void setDefaultReqHeader() {
        // super runs first, so these three headers are added after the default ones.
        super.setDefaultReqHeader();
        // HashMap accepts null values, so an unset lat, lng or did is passed to addHeads as null.
        HashMap<String, String> heads = new HashMap<>();
        heads.put("lat", lat);
        heads.put("lng", lng);
        heads.put("did", did);
        addHeads(heads);
    }
}
