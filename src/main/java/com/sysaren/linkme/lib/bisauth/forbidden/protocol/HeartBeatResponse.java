/*
 * Heartbeat reply carrying a success flag and the server time in data.sysTime.
 */
package com.sysaren.linkme.lib.bisauth.forbidden.protocol;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class HeartBeatResponse extends PAResponse {

    public boolean success;
    public Data data;

    public class Data {
        public long sysTime;
    }
}
