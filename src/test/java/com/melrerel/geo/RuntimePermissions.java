// Test stand-in of the system PackageManager's runtime-permission answers for the app itself; test code, not the SDK.
package com.melrerel.geo;

import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * What the system's PackageManager does and Robolectric's does not: it answers checkPermission for
 * the app's own package from the app's runtime grants (ShadowApplication.grantPermissions /
 * denyPermissions), where Robolectric's always answers granted.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class RuntimePermissions extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected int checkPermission(String permName, String pkgName) {
        if (pkgName.equals(RuntimeEnvironment.getApplication().getPackageName()))
            return RuntimeEnvironment.getApplication().checkPermission(permName, Process.myPid(), Process.myUid());
        return super.checkPermission(permName, pkgName);
    }
}
