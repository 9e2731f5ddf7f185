package com.melrerel.internal.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.inapp.model.MessageContext;
import com.melrerel.internal.inapp.model.Tracking;
import com.melrerel.internal.inapp.model.TrackingAttributes;

import java.math.BigDecimal;

/**
 * Helpers shared by the in-app, inbox and push screens: times for the visible-time figure, the
 * statistics object sent for in-app and inbox events, the stored DMC user id in the form the
 * backend's numeric user_id takes, and the host app's launch activity.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Now, in epoch milliseconds.
     */
    public static Long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds between showing and dismissing a message; null when either time is unknown.
     */
    public static Long getMessageVisibleTimeStamp(Long displayTime, Long dismissalTime) {
        if (displayTime == null || dismissalTime == null) {
            return null;
        }
        return dismissalTime - displayTime;
    }

    /**
     * Builds the statistics event for one message: its template id and the id of the event that
     * brought it (message_context), the tracking key, and the visible time, reason and link
     * (tracking_attributes). The sender fills in id, user, device, alias and push state.
     */
    public static InAppStatistics getInAppStatisticsRequestObject(int templateId, String eventId, String trackingKey,
                                                                  Long visibleTime, String reason, String link) {
        MessageContext messageContext = new MessageContext();
        messageContext.setTemplateId(templateId);
        messageContext.setOriginialEventid(eventId);

        Tracking tracking = new Tracking();
        tracking.setTrackingKey(trackingKey);
        tracking.setTrackingAttributes(new TrackingAttributes(visibleTime, reason, link));

        InAppStatistics statistics = new InAppStatistics();
        statistics.setMessageContext(messageContext);
        statistics.setTracking(tracking);
        return statistics;
    }

    /**
     * The stored DMC user id as a plain integer string, which the numeric user_id of the backend
     * takes: a number stored in decimal or exponent form (e.g. "1234.0", "1.234E3") becomes
     * "1234". Any other value is returned unchanged.
     */
    public static String getDmcUserId(String storedDmcUserId) {
        if (storedDmcUserId == null) {
            return null;
        }
        try {
            return new BigDecimal(storedDmcUserId.trim()).toBigIntegerExact().toString();
        } catch (NumberFormatException | ArithmeticException e) {
            return storedDmcUserId;
        }
    }

    /**
     * The intent that opens the host app at its launcher activity, or null if it has none.
     */
    public static Intent getAppOpenIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Class name of the host app's launcher activity, or null if it has none.
     */
    public static String getDefaultActivityName(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        return component != null ? component.getClassName() : null;
    }
}
