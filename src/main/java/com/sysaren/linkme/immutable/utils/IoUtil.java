/*
 * Closes a Closeable when it is non-null and swallows any exception, so cleanup code can call it
 * without its own checks.
 */
package com.sysaren.linkme.immutable.utils;

import java.io.Closeable;

public class IoUtil {
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // 忽略
            }
        }
    }
}
