package com.sysaren.linkme.lib.location.forbidden;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;

/**
 * The device's last known location; null without a fix or without the location permission.
 */
public class LibLocationContractImpl implements ILibLocationContract {
    @Override
    public Location getCurrentLocation() {
        try {
            // The contract takes no context: the running application is asked for.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                android.location.Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    return new Location(String.valueOf(last.getLatitude()), String.valueOf(last.getLongitude()));
                }
            }
        } catch (Exception e) {
            // no location
        }
        return null;
    }
}
