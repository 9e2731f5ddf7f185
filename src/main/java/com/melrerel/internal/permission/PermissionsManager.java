package com.melrerel.internal.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks runtime permissions for a FragmentActivity and reports each one as granted, denied or
 * permanently denied. The result launcher is registered in the constructor, so an instance must
 * be created before the activity is started (e.g. in onCreate).
 */
public class PermissionsManager {

    public static final int osVersion = Build.VERSION.SDK_INT;

    /**
     * Value reported for a permission that is denied and whose system dialog will not be shown
     * again.
     */
    private static final int PERMISSION_PERMANENTLY_DENIED = 1;

    private final FragmentActivity activity;
    private final ActivityResultLauncher<String[]> launcher;

    public PermissionsManager(FragmentActivity activity, PermissionsCallback callback) {
        this.activity = activity;
        this.launcher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                    Map<String, Integer> results = new HashMap<>();
                    for (Map.Entry<String, Boolean> entry : granted.entrySet()) {
                        int result;
                        if (Boolean.TRUE.equals(entry.getValue())) {
                            result = PackageManager.PERMISSION_GRANTED;
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, entry.getKey())) {
                            result = PackageManager.PERMISSION_DENIED;
                        } else {
                            result = PERMISSION_PERMANENTLY_DENIED;
                        }
                        results.put(entry.getKey(), result);
                    }
                    callback.onPermissionsResult(results);
                });
    }

    public void requestPermissions(List<String> permissions) {
        launcher.launch(permissions.toArray(new String[0]));
    }

    /**
     * Opens this app's page in the system settings, where permanently denied permissions can be
     * granted.
     */
    public void openPermissionSettings() {
        PermissionHelper.getInstance().openAppSystemSettings(activity);
    }
}
