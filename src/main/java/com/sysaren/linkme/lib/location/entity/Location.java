/*
 * Latitude and longitude kept as text and fixed at construction; LibLocationContractImpl fills
 * them with String.valueOf of the platform doubles.
 */
package com.sysaren.linkme.lib.location.entity;

/**
 * 经纬度（文本）
 */
public class Location {
    private final String latitude;
    private final String longitude;

    public Location(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
