/*
 * Declares the contract for setting a launcher badge count and listing the launchers that an
 * implementation supports.
 */
package com.melrerel.internal.badge;

import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Badger {

    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    List<String> getSupportLaunchers();

}
