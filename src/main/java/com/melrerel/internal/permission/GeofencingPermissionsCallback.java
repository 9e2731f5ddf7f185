/*
 * Receives the three outcomes of the geofence permission flow, with the required permissions
 * passed on failure.
 */
package com.melrerel.internal.permission;

import java.util.List;

public interface GeofencingPermissionsCallback {

    void onGranted();

    void onPermissionsNotGranted(List<String> runtimeGeoPermissionRequires);

    void onPermanentlyDeniedPermissions(List<String> runtimeGeoPermissionRequires);

}
