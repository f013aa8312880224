/*
 * Logout reply with no fields beyond PAResponse; the sample below shows its JSON shape.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class LogoutResponse extends PAResponse {

    /*
{
    "createtime":1420795410916,
    "code":"000",
    "corrId":1420795410916,
    "data":{
        "success":true
    }
}
     */


}
