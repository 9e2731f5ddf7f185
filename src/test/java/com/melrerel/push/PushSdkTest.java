package com.melrerel.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.melrerel.Melrerel;
import com.melrerel.MelrerelOptions;
import com.google.gson.JsonObject;
import com.melrerel.SdkTest;
import com.melrerel.example.RobolectricHost;
import com.melrerel.internal.push.FcmRender;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.internal.util.Util;
import com.melrerel.push.fcm.MappMessagingService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Push tests run against the started SDK: messages reach MappMessagingService as FCM delivers
 * them, notifications are read from the NotificationManager, taps fire the PendingIntents the
 * notifications carry, and the app's receiver (set with Melrerel.setReceiver) records its hooks.
 */
public abstract class PushSdkTest extends SdkTest {

    /** Hooks the app's receiver saw, e.g. "received 4711", "button 4711 Yes 1". */
    static final List<String> appEvents = Collections.synchronizedList(new ArrayList<>());

    /** The app's receiver: a PushDataReceiver subclass, as an app writes it. */
    public static class AppReceiver extends PushDataReceiver {
        @Override
        public void onPushReceived(PushData data) {
            appEvents.add("received " + data.id);
        }

        @Override
        public void onPushOpened(PushData data) {
            appEvents.add("opened " + data.id);
        }

        @Override
        public void onPushDismissed(PushData data) {
            appEvents.add("dismissed " + data.id);
        }

        @Override
        public void onSilentPush(PushData data) {
            appEvents.add("silent " + data.id);
        }

        @Override
        public void onButtonClick(PushData data, String action, int position) {
            appEvents.add("button " + data.id + " " + action + " " + position);
        }
    }

    /** Push categories as the campaign manager defines them; the SDK gets them with the app config. */
    static final String CATEGORIES = "[{\"name\":\"yesno\",\"categoryId\":7,\"buttons\":["
            + "{\"id\":1,\"index\":0,\"title\":\"Yes\",\"titles\":{\"de\":\"Ja\"},\"isDestructive\":false},"
            + "{\"id\":2,\"index\":1,\"title\":\"No\",\"titles\":{\"de\":\"Nein\"},\"isDestructive\":true}]}]";

    /** Buttons of a push of the "yesno" category: Yes opens a deep link and tags the user, No dismisses. */
    static final String BUTTONS = "[{\"fgAction\":{\"apx_dpl\":\"shop/offer\"},\"bgActions\":[{\"name\":\"likes_offer\",\"type\":\"tag\"}]},"
            + "{\"fgAction\":{},\"bgActions\":[]}]";

    /**
     * Options of an app whose server defines the push categories: the categories are put on the
     * stand-in and the stored app config is dropped, so that engage fetches it as on a first start.
     */
    protected MelrerelOptions withCategories(MelrerelOptions options) {
        backend.putCategories(CATEGORIES);
        SharedPreferenceUtil.getInstance(app).setConfigId("");
        return options;
    }

    /** Waits until the SDK holds the categories of the app config. */
    protected void awaitCategories() {
        if (!waitFor(() -> Util.getCategory(app, "yesno") != null)) {
            throw new AssertionError("categories not fetched");
        }
    }

    @Before
    public void registerAppReceiver() {
        appEvents.clear();
        Melrerel.instance().setReceiver(AppReceiver.class);
        // What the app's manifest entry does for its receiver: explicit broadcasts reach it.
        app.registerReceiver(new AppReceiver(), new IntentFilter());
    }

    @After
    public void restoreReceiver() {
        Melrerel.instance().setReceiver(PushDataReceiver.class);
    }

    /** A data message (key, value, key, value...) as FCM builds it. */
    protected static RemoteMessage message(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /** Delivers a data message as FCM does. */
    protected void receive(String... keyValues) {
        MappMessagingService service = Robolectric.setupService(MappMessagingService.class);
        service.onMessageReceived(message(keyValues));
    }

    /** The PushData the SDK makes of a data message. */
    protected PushData parse(String... keyValues) {
        return new FcmRender(app).getData(message(keyValues));
    }

    static List<String> actionTitles(Notification n) {
        List<String> titles = new ArrayList<>();
        if (n.actions != null) {
            for (Notification.Action action : n.actions) titles.add(action.title.toString());
        }
        return titles;
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notification posted under id, waiting for it; null if none comes. */
    protected Notification awaitNotification(int id) {
        waitFor(() -> notifications().getNotification(id) != null);
        return notifications().getNotification(id);
    }

    /** A small PNG in the app's cache, as a file URL Glide can load without a network. */
    protected String imageUrl() throws IOException {
        File file = new File(app.getCacheDir(), "push-image.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    protected int badgeCount() {
        return SharedPreferenceUtil.getInstance(app).getBadgeCount();
    }

    /**
     * Fires a notification's PendingIntent and lets the component it starts run, as the system
     * does: an activity is created and resumed, a service gets the start command.
     */
    protected void fire(PendingIntent pendingIntent) throws PendingIntent.CanceledException {
        Intent target = shadowOf(pendingIntent).getSavedIntent();
        pendingIntent.send();
        if (pendingIntent.isActivity()) {
            Intent started;
            do {
                started = shadowOf(app).getNextStartedActivity();
            } while (started != null && !started.filterEquals(target));
            launch(started != null ? started : target);
        } else if (pendingIntent.isService()) {
            Intent started;
            do {
                started = shadowOf(app).getNextStartedService();
            } while (started != null && !started.filterEquals(target));
            startService(started != null ? started : target);
        }
    }

    /** Runs what is pending for a short while, so that anything sent twice would show. */
    protected static void settle() {
        RobolectricHost.waitFor(() -> false, 500);
    }

    /** Push events (statistics) the server got for the message, oldest first. */
    protected static List<JsonObject> pushEvents(long messageId) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject e : backend.received("statistic")) {
            if (e.has("message_id") && e.get("message_id").getAsLong() == messageId) events.add(e);
        }
        return events;
    }

    /** push_open events the server got for the message. */
    protected static int pushOpens(long messageId) {
        int n = 0;
        for (JsonObject r : backend.received("push_open")) {
            if (r.getAsJsonObject("actions").getAsJsonObject("push_open").get("id").getAsString().equals(String.valueOf(messageId))) n++;
        }
        return n;
    }

    /** Events the app's receiver saw for the message. */
    protected static List<String> appEvents(long messageId) {
        List<String> out = new ArrayList<>();
        synchronized (appEvents) {
            for (String e : appEvents) {
                if (e.split(" ")[1].equals(String.valueOf(messageId))) out.add(e);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    protected Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected void startService(Intent intent) {
        try {
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets an activity of this app handle intents matching the filter, as the host app's manifest would. */
    protected void addActivity(String className, IntentFilter filter) {
        ComponentName component = new ComponentName(app, className);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
