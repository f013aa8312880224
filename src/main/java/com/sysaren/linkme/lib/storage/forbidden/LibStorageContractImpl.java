/*
 * Wraps a private Android SharedPreferences file of the given name in an ISharedPreference. Reads
 * return the stored value or the default. Each put or remove commits synchronously, so the change
 * is on disk before the call returns.
 */
package com.sysaren.linkme.lib.storage.forbidden;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.storage.ISharedPreference;

/**
 * ISharedPreference over Android SharedPreferences; writes are committed at once.
 */
public class LibStorageContractImpl implements ILibStorageContract {

    @Override
    public ISharedPreference getSharedPreference(Context context, String name) {
        final SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return new ISharedPreference() {
            @Override
            public String get(String key, String defValue) {
                return preferences.getString(key, defValue);
            }

            @Override
            public long get(String key, long defValue) {
                // getLong throws ClassCastException when the key holds a string, so a key must
                // keep one type across the two overloads.
                return preferences.getLong(key, defValue);
            }

            @Override
            public void put(String key, String value) {
                // commit blocks the calling thread on disk I/O until the write finishes.
                preferences.edit().putString(key, value).commit();
            }

            @Override
            public void put(String key, long value) {
                preferences.edit().putLong(key, value).commit();
            }

            @Override
            public void remove(String key) {
                preferences.edit().remove(key).commit();
            }
        };
    }
}
