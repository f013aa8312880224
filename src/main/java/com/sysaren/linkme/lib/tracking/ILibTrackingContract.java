/*
 * Offers two recording views. One logs actions with key-value pairs under a current uid. The other
 * identifies a user with JSON properties. Both come from one eagerly created
 * LibTrackingContractImpl.
 */
package com.sysaren.linkme.lib.tracking;

import android.content.Context;

import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.tracking.forbidden.LibTrackingContractImpl;

import org.json.JSONObject;

/**
 * 描述: 统计公共库视图
 */
public interface ILibTrackingContract {

    interface DataRecord {
        /**
         * keyValues 依次为 key, value, key, value...
         */
        void recordActionKeyValue(DataRecordType.Actions action, String... keyValues);

        /**
         * Sets the uid attached to later action records.
         */
        void setUid(String uid);
    }

    interface ZhuGeRecord {
        void identify(Context context, String uid, JSONObject params);
    }

    DataRecord getDataRecord();

    ZhuGeRecord getZhuGeRecord();

    class Factory {
        private static ILibTrackingContract instance = new LibTrackingContractImpl();

        public static ILibTrackingContract getSingleInstance() {
            return instance;
        }
    }
}
