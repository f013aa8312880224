package com.sysaren.linkme.lib.bisauth.entity;

/**
 * 描述: 第三方标示
 */

public enum ThirdType {
    WX("wx"),
    YZT("yzt");

    String value;

    ThirdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null-safe and case-sensitive, so "WX" returns false and only "wx" matches.
     */
    public static boolean isWX(String type) {
        if (type == null) {
            return false;
        }

        return type.equals(WX.getValue());
    }

    public static boolean isYZT(String type) {
        if (type == null) {
            return false;
        }

        return type.equals(YZT.getValue());
    }
}
