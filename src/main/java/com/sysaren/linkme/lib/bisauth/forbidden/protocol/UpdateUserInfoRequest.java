/*
 * User-info update POST. Six annotated parameters carry the session, the signing values and
 * updateData. The chosen Type is sent as an extra "type" field. The reply is parsed into
 * UpdateUserInfoResponse.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class UpdateUserInfoRequest extends PARequest<UpdateUserInfoResponse> {

    @RequestParameter
    public String deviceID;

    @RequestParameter
    public String jsessionid;

    @RequestParameter
    public String nonce;

    @RequestParameter
    public String signature;

    @RequestParameter
    public String timestamp;

    @RequestParameter
    public String updateData;

    /**
     * Must be set before the request is built. buildReqHeaderAndParams calls type.getValue(), so a
     * null type throws a NullPointerException.
     */
    public Type type;

    /**
     * NICKNAME is sent as "1" and AVATAR as "2".
     */
    public static enum Type {
        NICKNAME("1"), AVATAR("2");
        String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public UpdateUserInfoRequest(IRequestCallBack<UpdateUserInfoResponse> callBack) {
        super(UpdateUserInfoResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getUpdateUserInfoUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected void buildReqHeaderAndParams() {
        // type is not annotated @RequestParameter, so it is added here by hand after the base
        // parameters.
        super.buildReqHeaderAndParams();
        addField("type", type.getValue());
    }
}
