/*
 * Entry point for posting BusEvent messages; its Factory hands every caller the same
 * LibBisBusContractImpl, created when the class initializes.
 */
package com.sysaren.linkme.lib.bisbus;

import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.bisbus.forbidden.LibBisBusContractImpl;

/**
 * 描述: 消息总线公共库视图
 */
public interface ILibBisBusContract {

    void send(BusEvent event);

    class Factory {
        private static ILibBisBusContract instance = new LibBisBusContractImpl();

        public static ILibBisBusContract getSingleInstance() {
            return instance;
        }
    }
}
