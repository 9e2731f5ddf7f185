package com.melrerel.internal.badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melrerel.internal.badge.util.BroadcastHelper;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

import java.util.Collections;
import java.util.List;

/**
 * Shows the unread count on the app's launcher icon. The count goes to the app's launcher
 * activity through a Badger; failures are logged and reported as false, never thrown.
 */
public final class ShortcutBadger {

    private static final Logger devLog = LoggerFactory.getDevLogger();

    private static final Badger badger = new DefaultBadger();

    private ShortcutBadger() {
    }

    /**
     * Sets the launcher badge to badgeCount; 0 removes it.
     *
     * @return true if the badge intent was delivered
     */
    public static boolean applyCount(Context context, int badgeCount) {
        try {
            ComponentName component = getLauncherComponent(context);
            if (component == null) {
                throw new ShortcutBadgeException("Unable to find launch intent for package " + context.getPackageName());
            }
            badger.executeBadge(context, component, badgeCount);
            return true;
        } catch (Exception e) {
            devLog.d("Unable to apply badge count", e.getMessage());
            return false;
        }
    }

    /**
     * Removes the launcher badge.
     */
    public static boolean removeCount(Context context) {
        return applyCount(context, 0);
    }

    /**
     * Puts the badge count on the notification itself, which launchers that count notifications
     * (Android O and later) show on the icon.
     */
    public static void applyNotification(Context context, Notification notification, int badgeCount) {
        if (notification != null) {
            notification.number = badgeCount;
        }
    }

    private static ComponentName getLauncherComponent(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launchIntent != null ? launchIntent.getComponent() : null;
    }

    /**
     * Broadcasts the count with the android.intent.action.BADGE_COUNT_UPDATE action that launchers
     * without a badge API of their own take; BroadcastHelper sends it to each receiver found.
     */
    static final class DefaultBadger implements Badger {

        static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
        static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
        static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
        static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

        @Override
        public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
            Intent intent = new Intent(INTENT_ACTION);
            intent.putExtra(INTENT_EXTRA_BADGE_COUNT, badgeCount);
            intent.putExtra(INTENT_EXTRA_PACKAGENAME, componentName.getPackageName());
            intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, componentName.getClassName());
            BroadcastHelper.sendBadgeCount(context, intent);
        }

        @Override
        public List<String> getSupportLaunchers() {
            return Collections.emptyList();
        }
    }
}
