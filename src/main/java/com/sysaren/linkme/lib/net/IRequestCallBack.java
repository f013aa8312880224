/*
 * Receives one request's status together with the parsed response, which is null on failure.
 */
package com.sysaren.linkme.lib.net;

public interface IRequestCallBack<T> {
    void onResponse(BaseStatus baseStatus, T response);
}
