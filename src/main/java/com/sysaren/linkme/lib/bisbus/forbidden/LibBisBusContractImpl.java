package com.sysaren.linkme.lib.bisbus.forbidden;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

/**
 * Nothing in this library subscribes to the bus: each event goes to the log.
 */
public class LibBisBusContractImpl implements ILibBisBusContract {
    @Override
    public void send(BusEvent event) {
        Lg.i("bus " + event);
    }
}
