/*
 * Request outcome in which success means no throwable; PARequest.exec builds it from the exception
 * it caught, or from null.
 */
package com.sysaren.linkme.lib.net;

/**
 * 请求结果状态，失败时带异常
 */
public class BaseStatus {
    private final Throwable throwable;

    public BaseStatus(Throwable throwable) {
        this.throwable = throwable;
    }

    public boolean isSuccessful() {
        return throwable == null;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
