/*
 * Runs the runtime location permission flow that geofencing needs and picks the permissions to ask
 * for by OS level. It turns each result map from PermissionsManager into one of three callback
 * outcomes, or into another request. requestPermissions starts the first round. From R on,
 * background location is asked for in a separate second round once fine location is answered. The
 * activity lifecycle is observed so the callbacks are cleared on destroy.
 */
package com.melrerel.internal.permission;

import static com.melrerel.internal.permission.PermissionsManager.osVersion;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class GeofencePermissions implements LifecycleObserver {

    private PermissionsManager permissionsManager;
    private GeofencingPermissionsCallback geofencingPermissionsCallback;
    /**
     * The map is keyed by permission name; a key is missing when that permission was not in the
     * request just answered. Fine location is checked before background, so a denied fine
     * permission is reported even if background was granted.
     */
    private PermissionsCallback permissionCallback = (geofencePermissionsResult) -> {

        Integer geofencePermissionsFine = null;
        Integer geofencePermissionsBackground = null;

        if (geofencePermissionsResult.containsKey(Manifest.permission.ACCESS_FINE_LOCATION)) {
            geofencePermissionsFine = geofencePermissionsResult.get(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (osVersion >= Build.VERSION_CODES.Q && geofencePermissionsResult.containsKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            geofencePermissionsBackground = geofencePermissionsResult.get(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        // Neither key is present, so the first set is asked for again.
        if (geofencePermissionsFine == null && geofencePermissionsBackground == null) {
            /*if user did not respond yet show required permission system dialog*/
            permissionsManager.requestPermissions(geofencePermissionsFirstRequest());
            return;
        }

        if (Objects.equals(geofencePermissionsFine, PackageManager.PERMISSION_DENIED)) {
            /*in case user denied permissions (not permanently)
             * report the required permissions as not granted
             */
            geofencingPermissionsCallback.onPermissionsNotGranted(runtimeGeofencePermissions());

        }

        /*1 marks a permanently denied permission, the system dialog will not be shown again
         * */
        else if (Objects.equals(geofencePermissionsFine, 1)) {
            /*in case user permanently denied the permissions, report them so settings can be opened */
            geofencingPermissionsCallback.onPermanentlyDeniedPermissions(runtimeGeofencePermissions());

        }
        /*fine location is granted; below Q no background location is needed
         * */
        else if (osVersion < Build.VERSION_CODES.Q) {
            geofencingPermissionsCallback.onGranted();
        } else if (Objects.equals(geofencePermissionsBackground, PackageManager.PERMISSION_DENIED)) {
            geofencingPermissionsCallback.onPermissionsNotGranted(runtimeGeofencePermissions());
        } else if (Objects.equals(geofencePermissionsBackground, 1)) {
            geofencingPermissionsCallback.onPermanentlyDeniedPermissions(runtimeGeofencePermissions());
        } else if (geofencePermissionsBackground == null) {

            // On Q, background location belongs to the first set, so the whole set is asked for
            // again. Above Q, geofencePermissionsSecondRequest asks for it alone.
            if (osVersion == Build.VERSION_CODES.Q) {
                permissionsManager.requestPermissions(geofencePermissionsFirstRequest());
            } else {
                permissionsManager.requestPermissions(geofencePermissionsSecondRequest());
            }

        }
        /*in case user granted all the permissions*/
        else {
            geofencingPermissionsCallback.onGranted();
        }

    };
    private Lifecycle lifecycle;

    /**
     * The result lambda field is set before the constructor body runs, so PermissionsManager gets
     * a non-null callback. Registering as an observer lets onDestroy run when the activity is
     * destroyed.
     */
    public GeofencePermissions(@NonNull FragmentActivity activity,
                               @NonNull GeofencingPermissionsCallback geofencingPermissionsCallback) {
        permissionsManager = new PermissionsManager(activity, permissionCallback);
        this.geofencingPermissionsCallback = geofencingPermissionsCallback;
        lifecycle = activity.getLifecycle();
        lifecycle.addObserver(this);
    }

    public void requestPermissions() {
        List<String> requiredPermissions = geofencePermissionsFirstRequest();
        // Below M the first set is empty, so success is reported at once without any dialog.
        if (requiredPermissions.isEmpty()) {
            geofencingPermissionsCallback.onGranted();
            return;
        }

        permissionsManager.requestPermissions(requiredPermissions);
    }

    public void openPermissionSettings() {
        permissionsManager.openPermissionSettings();
    }

    /**
     * This is the full set that a geofence needs at the current OS level, and it is used in denied
     * reports and by isGeoPermissionsGranted. It includes background location on every level from
     * Q up.
     */
    public static List<String> runtimeGeofencePermissions() {

        /*no need to ask for permissions below marshmallow*/
        if (osVersion < Build.VERSION_CODES.M) {
            return new ArrayList<>();
        }

        if (osVersion < Build.VERSION_CODES.Q) {
            return Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
        /*10 (Q) or above also needs ACCESS_BACKGROUND_LOCATION*/
        else {

            return Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

    }


    /**
     * On Q, background location is asked for together with coarse and fine. On R and above it is
     * left for the second request.
     */
    private List<String> geofencePermissionsFirstRequest() {

        /*no need to ask for permissions below marshmallow*/
        if (osVersion < Build.VERSION_CODES.M) {
            return new ArrayList<>();
        }

        if (osVersion < Build.VERSION_CODES.Q) {
            return Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (osVersion == Build.VERSION_CODES.Q) {


            return Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        {

            // Reached only above Q, since both earlier branches return.
            return Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * The lambda calls this only above Q, so the empty branch is never what it receives.
     */
    private List<String> geofencePermissionsSecondRequest() {
        /*no need to ask for permissions below android r*/
        if (osVersion < Build.VERSION_CODES.R) {
            return new ArrayList<>();
        }
        return Collections.singletonList(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }


    /**
     * This needs no activity. It returns true when the required list is empty, as below M, and
     * stops at the first denied permission.
     */
    public static boolean isGeoPermissionsGranted(Context context) {

        List<String> permissions = GeofencePermissions.runtimeGeofencePermissions();

        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clears the callback references and unregisters from the lifecycle so the destroyed
     * activity's lifecycle no longer holds this object.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        geofencingPermissionsCallback = null;
        permissionCallback = null;

        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }

        lifecycle = null;
    }
}
