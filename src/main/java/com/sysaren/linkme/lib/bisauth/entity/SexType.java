package com.sysaren.linkme.lib.bisauth.entity;

/**
 * 描述: 性别
 */
public enum SexType {
    Male("1"),
    Female("2");

    String value;

    SexType(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }

    /**
     * Null-safe. A code other than "1" or "2" is neither male nor female.
     */
    public static boolean isMale(String sex) {
        if (sex == null) {
            return false;
        }
        return sex.equals(Male.getValue());
    }

    public static boolean isFemale(String sex) {
        if (sex == null) {
            return false;
        }
        return sex.equals(Female.getValue());
    }
}
