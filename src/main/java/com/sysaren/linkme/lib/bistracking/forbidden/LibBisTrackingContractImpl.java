package com.sysaren.linkme.lib.bistracking.forbidden;

import android.content.Context;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bistracking.ILibBisTrackingContract;

/**
 * The user-info upload service is not rebuilt here: the upload goes to the log.
 */
public class LibBisTrackingContractImpl implements ILibBisTrackingContract {
    @Override
    public void startUploadUserInfo(Context context, String uid) {
        Lg.i("upload user info uid=" + uid);
    }
}
