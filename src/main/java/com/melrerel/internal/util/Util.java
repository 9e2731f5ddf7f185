package com.melrerel.internal.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melrerel.RequestStatus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.buttons.category.Button;
import com.melrerel.internal.push.buttons.category.Category;
import com.melrerel.internal.push.notification.VideoNotificationCreatorCompat;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.push.NotificationCreatorHelper;

import java.util.Collections;
import java.util.List;

/**
 * Push helpers: the notification categories stored from the app configuration, push sounds,
 * rich push intents and the push topic.
 */
public final class Util {

    private static final Logger devLog = LoggerFactory.getDevLogger();

    /** Key under which a rich push launch intent carries its apx://rich?... link. */
    private static final String RICH_PUSH = "com.mapp.RICH_PUSH";

    private Util() {
    }

    /**
     * The stored category whose name, or else whose id, equals the push's category, or null.
     */
    public static Category getCategory(Context context, String name) {
        List<Category> categories = getCategories(context);
        for (Category category : categories) {
            if (name.equals(category.getName())) {
                return category;
            }
        }
        for (Category category : categories) {
            if (category.getCategoryId() != null && name.equals(String.valueOf(category.getCategoryId()))) {
                return category;
            }
        }
        return null;
    }

    /**
     * The stored category holding the "Play" and "Turn off" buttons of video and GIF pushes, or
     * null when the app configuration has none.
     */
    public static Category getSpecificButton(Context context) {
        for (Category category : getCategories(context)) {
            List<Button> buttons = category.getButtons();
            if (buttons == null) {
                continue;
            }
            boolean play = false;
            boolean turnOff = false;
            for (Button button : buttons) {
                if (VideoNotificationCreatorCompat.PLAY.equalsIgnoreCase(button.getTitle())) {
                    play = true;
                } else if (VideoNotificationCreatorCompat.TURN_OFF.equalsIgnoreCase(button.getTitle())) {
                    turnOff = true;
                }
            }
            if (play && turnOff) {
                return category;
            }
        }
        return null;
    }

    /**
     * Uri of the app's raw resource named by a push sound, or null (see NotificationCreatorHelper).
     */
    public static Uri getSoundResourceUri(String sound, Context context) {
        return new NotificationCreatorHelper(context).getSoundResourceUri(sound);
    }

    /**
     * Shows the media of a rich push intent (action com.mapp.RICH_PUSH). The SDK's own launch
     * intent carries its apx://rich?rich_url=...&type=... link as an extra, an app may pass it as
     * the intent data; both reach the service adapter as data.
     */
    public static RequestStatus handleRichPush(Context context, Intent intent) {
        MelrerelServiceAdapter adapter = MelrerelServiceAdapter.getInstance();
        if (adapter == null) {
            return RequestStatus.NOT_INITIALIZED;
        }
        Intent richIntent = intent;
        if (intent.getData() == null && !TextUtils.isEmpty(intent.getStringExtra(RICH_PUSH))) {
            richIntent = new Intent(intent);
            richIntent.setData(Uri.parse(intent.getStringExtra(RICH_PUSH)));
        }
        return adapter.handleRichPush(context, richIntent);
    }

    /**
     * Subscribes this device's FCM registration to the app's push topic, named by the app id given
     * in the options, on opt-in, and unsubscribes it on opt-out. Nothing happens before the SDK
     * has stored its options or when no app id is set.
     */
    public static void topic(boolean optIn) {
        SharedPreferenceUtil preferences = SharedPreferenceUtil.getInstance();
        String topic = preferences != null ? preferences.getAppId("") : "";
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        try {
            if (optIn) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        } catch (Exception e) {
            devLog.e(e, "Can't change push topic subscription");
        }
    }

    /**
     * Categories saved from the app configuration ("categories" of app_conf, a JSON array); empty
     * when none are stored or they can't be read.
     */
    private static List<Category> getCategories(Context context) {
        String json = SharedPreferenceUtil.getInstance(context).getCategory("");
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyList();
        }
        try {
            List<Category> categories = new Gson().fromJson(json, new TypeToken<List<Category>>() {
            }.getType());
            return categories != null ? categories : Collections.<Category>emptyList();
        } catch (JsonParseException e) {
            devLog.e(e, "Can't read push categories");
            return Collections.emptyList();
        }
    }
}
