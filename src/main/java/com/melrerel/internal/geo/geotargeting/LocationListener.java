package com.melrerel.internal.geo.geotargeting;

/**
 * Listener handed to GeoManager.startGeoTargeting. Geotargeting delivers no updates yet, so
 * nothing is called on it.
 */
public interface LocationListener {
}
