/*
 * Estimates server time by storing, in shared preferences, the offset between a server timestamp
 * and elapsedRealtime, then adding the current elapsedRealtime back on read; a volatile flag keeps
 * reads at 0 until this process has saved at least once.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import android.content.Context;
import android.os.SystemClock;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.storage.ILibStorageContract;

/**
 * Server time store manager
 */
public class ServerTimeStore {

    /* Set once an offset between server time and uptime has been saved in this process. */
    private static volatile boolean serverTimeSynced = false;

    public static synchronized void saveServerTime(Context context, long serverTimeStamp) {
        Lg.d("");
        //保存服务器时间与开机时长的差值
        ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "com.sysaren.linkme.lib.bisauth")
                .put("server_time_when_boot", serverTimeStamp - SystemClock.elapsedRealtime());
        serverTimeSynced = true;
    }

    public static synchronized long getServerTime(Context context) {
        long serverTime = 0;
        // The flag resets with the process, so an offset stored by an earlier process is not used
        // until a new save.
        if(serverTimeSynced){
            //获取存储的差值，加上当前开机时长得到服务器时间
            long serverBootTime = ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "com.sysaren.linkme.lib.bisauth")
                    .get("server_time_when_boot", 0L);
            // A zero or negative stored offset returns 0, the same result as no sync.
            if (serverBootTime > 0) {
                serverTime = serverBootTime + SystemClock.elapsedRealtime();
            }
        }

        return serverTime;
    }

}
