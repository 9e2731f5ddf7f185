package com.melrerel.internal.badge.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.melrerel.internal.badge.ShortcutBadgeException;

import java.util.Collections;
import java.util.List;

/**
 * Delivers a badge intent separately to each receiver that matches it.
 */
public class BroadcastHelper {

    /**
     * gets a list of ResolveInfo for receivers that can receive the intent.
     *
     * @return list of ResolveInfo objects with information about receivers that can receive the intent. Can be empty if no
     * receivers are found, but can never be {@code null}.
     */
    public static List<ResolveInfo> queryReceivers(Context context, Intent intent) {
        List<ResolveInfo> resInfoList =
                context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // A null from PackageManager becomes an empty list, so callers can check size() without a
        // null check.
        return resInfoList != null ? resInfoList : Collections.<ResolveInfo>emptyList();
    }

    public static void broadcastToReceivers(Context context, Intent intent) throws ShortcutBadgeException {
        List<ResolveInfo> resInfoList = queryReceivers(context, intent);
        // No receivers raises an exception, which sendBadgeCount treats as the signal to fall
        // back.
        if (resInfoList.size() == 0)
            throw new ShortcutBadgeException("unable to resolve intent: " + intent.toString());

        for (ResolveInfo resolveInfo : resInfoList) {
            // A copy per receiver keeps one receiver's setPackage from carrying into the next one
            // or into the caller's intent.
            Intent intentThatWillBeBroadcast = new Intent(intent);
            if (resolveInfo != null) {
                intentThatWillBeBroadcast.setPackage(resolveInfo.resolvePackageName);
                context.sendBroadcast(intentThatWillBeBroadcast);
            }
        }
    }

    public static void sendBadgeCount(Context context, Intent intent) throws ShortcutBadgeException {
        boolean handled = false;
        // From Android O on, the SDK's own action is tried first and counts as handled if any
        // receiver matched. Otherwise the original intent is sent, and its exception reaches the
        // caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent androidOIntent = new Intent(intent);
                androidOIntent.setAction("com.melrerel.sdk.BADGE_COUNT_UPDATE");
                broadcastToReceivers(context, androidOIntent);
                handled = true;
            } catch (ShortcutBadgeException e) {
                // no receiver for this action; fall back to broadcasting the original intent
            }
        }
        if (!handled) {
            broadcastToReceivers(context, intent);
        }
    }

}
