/*
 * Requests runtime permissions through a helper activity and opens the app's system settings page.
 * requestPermissions stores the caller's callback in a static field, then starts
 * PermissionActivity with the permission list, a fixed action and the app's own package. The
 * activity ignores intents whose package or action do not match. It hands the list to
 * PermissionsManager. When results arrive, it delivers them to the stored callback, clears the
 * callback and finishes. Only one callback is held at a time, so a new request replaces any
 * pending one.
 */
package com.melrerel.internal.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PermissionHelper {

    private static final String ACTION_REQUEST_PERMISSION = "request_permission";
    private static PermissionsCallback permissionsCallback;

    private static final class InstanceHolder {
        private static final PermissionHelper instance = new PermissionHelper();
    }

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        return PermissionHelper.InstanceHolder.instance;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class PermissionActivity extends FragmentActivity {

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            handleAction();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Handles the action again when the running activity receives a new intent;
            // handleAction reads getIntent().
            handleAction();

        }

        private void handleAction() {
            final Intent intent = getIntent();
            String packageName = intent != null ? intent.getPackage() : null;
            String action = intent != null ? intent.getAction() : null;
            Bundle extras = intent != null ? intent.getExtras() : null;

            // Requires the intent's package to equal this app's package, matching what
            // requestPermissions sets.
            if (intent == null || packageName == null || action == null || !Objects.equals(getPackageName(), packageName)) {
                return;
            }

            if (ACTION_REQUEST_PERMISSION.equals(action)) {
                handlePermissionRequest(extras);
            }
        }

        private void handlePermissionRequest(Bundle extras) {
            if (extras == null) {
                return;
            }
            final List<String> permissionsList = extras.getStringArrayList("permissions");

            // With no stored callback, no request is made and the activity is not finished.
            if (permissionsCallback != null) {
                PermissionsManager permissionsManager = new PermissionsManager(this,
                        (results) -> {
                            permissionsCallback.onPermissionsResult(results);
                            // Cleared after one delivery, so a later result cannot reach an old
                            // caller.
                            permissionsCallback = null;
                            finish();
                        });
                permissionsManager.requestPermissions(permissionsList);
            }
        }
    }

    public void requestPermissions(Context ctx, List<String> permissions, PermissionsCallback permissionsCallback) {
        final Intent intent = new Intent(ctx, PermissionActivity.class);
        intent.setAction(ACTION_REQUEST_PERMISSION);
        intent.setPackage(ctx.getPackageName());
        PermissionHelper.permissionsCallback = permissionsCallback;
        // The list is copied into an ArrayList because the extra must be an ArrayList.
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        ctx.startActivity(intent);
    }

    public void openAppSystemSettings(Context ctx) {
        // Uri to open app details
        Uri appSettings = Uri.fromParts("package", ctx.getPackageName(), null);
        final Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-activity context start the settings screen. The other flags keep it
        // out of history and recents.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.setData(appSettings);
        ctx.startActivity(settingsIntent);
    }
}
