/*
 * User-info update reply; the updated user sits two levels down, at data.data.userInfo.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.lib.bisauth.entity.UserInfo;
import com.sysaren.linkme.lib.bisnet.PAResponse;

public class UpdateUserInfoResponse extends PAResponse {


    public DataBeanX data;

    public static class DataBeanX {

        public DataBean data;

        public static class DataBean {
            public UserInfo userInfo;

        }
    }
}
