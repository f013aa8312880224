/*
 * Starts the upload of user information for a uid; the Factory returns one shared
 * LibBisTrackingContractImpl, created when the class initializes.
 */
package com.sysaren.linkme.lib.bistracking;

import android.content.Context;

import com.sysaren.linkme.lib.bistracking.forbidden.LibBisTrackingContractImpl;

/**
 * 描述: 业务统计公共库视图
 */
public interface ILibBisTrackingContract {

    void startUploadUserInfo(Context context, String uid);

    class Factory {
        private static ILibBisTrackingContract instance = new LibBisTrackingContractImpl();

        public static ILibBisTrackingContract getSingleInstance() {
            return instance;
        }
    }
}
