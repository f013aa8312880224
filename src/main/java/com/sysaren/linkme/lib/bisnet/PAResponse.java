/*
 * Fields common to API replies, filled by Gson; isOK is true only for code "000", and false for a
 * null or any other code.
 */
package com.sysaren.linkme.lib.bisnet;

import java.io.Serializable;

/**
 * 接口返回的公共部分，code 为 "000" 表示成功
 */
public class PAResponse implements Serializable {
    public String code;
    public String msg;

    public boolean isOK() {
        return "000".equals(code);
    }
}
