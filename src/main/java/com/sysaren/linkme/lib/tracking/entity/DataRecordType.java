/*
 * Names the action kinds that DataRecord.recordActionKeyValue can record.
 */
package com.sysaren.linkme.lib.tracking.entity;

public class DataRecordType {
    public enum Actions {
        LOGIN_PERSIST_LOGIN,
        LOGIN_HEART_BEAT,
        LOGIN_CHECK_WECHAT_BIND_STATE,
        CLEAN_USER_DATA,
        REPORTED_SHUMENG_ID
    }
}
