/*
 * Message with a final integer type and a final, possibly null Bundle reference; its toString form
 * is what LibBisBusContractImpl logs.
 */
package com.sysaren.linkme.lib.bisbus.entity;

import android.os.Bundle;

/**
 * 总线消息：what 为消息类型，bundle 为数据（可为 null）
 */
public class BusEvent {
    public final int what;
    public final Bundle bundle;

    public BusEvent(int what, Bundle bundle) {
        this.what = what;
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return "BusEvent{what=" + what + ", bundle=" + bundle + "}";
    }
}
