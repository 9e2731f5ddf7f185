package com.melrerel.internal.permission;

import java.util.Map;

/**
 * Receives the answer to a permission request, one entry per asked permission:
 * PackageManager.PERMISSION_GRANTED (0), PackageManager.PERMISSION_DENIED (-1), or 1 when the
 * permission is denied permanently (the system dialog will not be shown again).
 */
@FunctionalInterface
public interface PermissionsCallback {
    void onPermissionsResult(Map<String, Integer> results);
}
