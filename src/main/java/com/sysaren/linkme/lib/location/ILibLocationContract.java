/*
 * Gives the device's most recent location, or null when none is known, through one
 * LibLocationContractImpl that the Factory creates at class initialization and returns to every
 * caller.
 */
package com.sysaren.linkme.lib.location;

import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.location.forbidden.LibLocationContractImpl;

/**
 * 描述: 定位公共库视图
 */
public interface ILibLocationContract {

    /**
     * 设备最近的位置，没有时为 null
     */
    Location getCurrentLocation();

    class Factory {
        private static ILibLocationContract instance = new LibLocationContractImpl();

        public static ILibLocationContract getInstance() {
            return instance;
        }
    }
}
