/*
 * Key-value store for text and long values, returning the given default for a missing key.
 */
package com.sysaren.linkme.lib.storage;

public interface ISharedPreference {
    String get(String key, String defValue);

    long get(String key, long defValue);

    void put(String key, String value);

    void put(String key, long value);

    void remove(String key);
}
