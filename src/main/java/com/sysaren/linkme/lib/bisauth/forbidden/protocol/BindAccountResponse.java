/*
 * Bind-account reply; the bound user's info sits one level down, at data.userInfo.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.lib.bisauth.entity.UserInfo;
import com.sysaren.linkme.lib.bisnet.PAResponse;

public class BindAccountResponse extends PAResponse {

    public DataBean data;

    public static class DataBean {

        public UserInfo userInfo;

    }
}
