/*
 * Opens named key-value stores; the Factory returns the same LibStorageContractImpl to every
 * caller, created when the class initializes.
 */
package com.sysaren.linkme.lib.storage;

import android.content.Context;

import com.sysaren.linkme.lib.storage.forbidden.LibStorageContractImpl;

/**
 * 描述: 存储公共库视图
 */
public interface ILibStorageContract {

    ISharedPreference getSharedPreference(Context context, String name);

    class Factory {
        private static ILibStorageContract instance = new LibStorageContractImpl();

        public static ILibStorageContract getSingleInstance(Context context) {
            return instance;
        }
    }
}
