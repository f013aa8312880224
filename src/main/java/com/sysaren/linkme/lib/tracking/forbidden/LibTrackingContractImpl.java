/*
 * One object serves as the contract and as both recording views, so every DataRecord and
 * ZhuGeRecord caller shares the same uid state; records and identify calls go to the log.
 */
package com.sysaren.linkme.lib.tracking.forbidden;

import android.content.Context;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The analytics services are not rebuilt here: every record goes to the log with the uid set.
 */
public class LibTrackingContractImpl implements ILibTrackingContract, ILibTrackingContract.DataRecord, ILibTrackingContract.ZhuGeRecord {
    /**
     * Volatile, so a uid set on one thread appears in records logged on another.
     */
    private volatile String uid = "";

    @Override
    public DataRecord getDataRecord() {
        return this;
    }

    @Override
    public ZhuGeRecord getZhuGeRecord() {
        return this;
    }

    @Override
    public void recordActionKeyValue(DataRecordType.Actions action, String... keyValues) {
        // Arrays.toString prints the pairs flat, as in [k1, v1, k2, v2], and does not check that
        // they pair up.
        Lg.i("record " + action + " uid=" + uid + " " + Arrays.toString(keyValues));
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void identify(Context context, String uid, JSONObject params) {
        // Logs the uid passed here rather than the stored one, and leaves the stored uid
        // unchanged.
        Lg.i("identify uid=" + uid + " " + params);
    }
}
