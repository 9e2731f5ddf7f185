/*
 * Reports a geofence region crossing to the server when a broadcast carrying a RegionStatus
 * arrives. onReceive reads the SDK key, project id and server from shared preferences and builds a
 * Dagger component from them. It then injects this receiver, unpacks the bundle and hands the
 * RegionStatus to sendLocationCrossing. That method turns the command into a NetworkRequest
 * through the factory chosen for it, posts a local notification naming the region id and sends the
 * request. Injection has to finish before sendLocationCrossing runs, because that method uses all
 * three injected fields.
 */
package com.melrerel.internal.geo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.DaggerGeofenceComponent;
import com.melrerel.internal.di.GeofenceComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.di.ReceiverModule;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.sdk.R;

import java.util.UUID;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";

    /**
     * The injected fields are package-visible so AlarmReceiver_MembersInjector can assign them,
     * and they stay null until geoComponent.inject runs in onReceive.
     */
    @Inject
    SSLSocketFactory sslSocketFactory;

    @Inject
    NetworkManager networkManager;

    @Inject
    NetworkRequestFactoryProducer networkRequestProducer;

    private final Logger devLog = LoggerFactory.getDevLogger();

    /**
     * Missing preferences fall back to the empty string for the key and project id; the server
     * enum comes from the stored server value through Server.get.
     */
    private Configuration getConfiguration(Context context) {
        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context.getApplicationContext());
        String apiKey = sharedPreferenceUtil.getSDKKey("");
        String googleProjectId = sharedPreferenceUtil.getGoogleProjectId("");

        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = apiKey;
        options.googleProjectId = googleProjectId;
        options.server = MelrerelOptions.Server.get(SharedPreferenceUtil.getInstance(context).getServer());
        return new Configuration(options);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        devLog.d("Alarm onReceive");

        Configuration configuration = getConfiguration(context);

        // A new component is built on every broadcast, so configuration changes in preferences are
        // picked up on the next alarm.
        GeofenceComponent geoComponent = DaggerGeofenceComponent.builder()
                .receiverModule(new ReceiverModule(context, null))
                .networkModule(new NetworkModule())
                .configurationModule(new ConfigurationModule(configuration))
                .build();

        // Injection runs before the null-intent check, so even a broadcast with no intent goes
        // through preference reads and component setup.
        geoComponent.inject(this);

        if (intent == null) {
            devLog.i("AlarmManager intent error");
            return;
        }

        // Nothing is sent unless the intent has a "RegionStatusBundle" bundle extra holding a
        // non-null "RegionStatus" parcelable.
        Bundle bundle = intent.getBundleExtra("RegionStatusBundle");
        if (bundle != null) {
            RegionStatus regionStatus = bundle.getParcelable("RegionStatus");
            if (regionStatus != null)
                sendLocationCrossing(regionStatus, context.getApplicationContext());
        }
    }

    /**
     * The producer picks a request factory by the command's type, so a RegionStatus yields
     * whatever request its factory builds.
     */
    private void sendLocationCrossing(RegionStatus regionsCommand, Context context) {

        // Create a network request (i.e. the command contains all the required information to create a network request)
        NetworkRequestFactory factory = networkRequestProducer.getNetworkRequestFactory(regionsCommand);
        NetworkRequest networkRequest = factory.createNetworkRequest(regionsCommand);
        try {
            // The notification is posted before the send, so it appears even when sendRequest
            // throws NoNetworkException; in that case the info log below is skipped.
            sendNotification("Geofence id sent to server: id = " + regionsCommand.getRegionId(), context);
            // The returned request id is ignored and no event-bus listener is registered, so the
            // server's response is not observed here.
            networkManager.sendRequest(networkRequest, null, sslSocketFactory);
            devLog.i("Geofence id sent to server: id = " + regionsCommand.getRegionId());
        } catch (NoNetworkException e) {
            e.printStackTrace();
        }
        sslSocketFactory.getDefaultCipherSuites();
        devLog.i("socket factory is" + sslSocketFactory);
        return;
    }

    /**
     * The notification targets channel "CHANNEL_ID" at high priority, with the text repeated in
     * BigTextStyle so long messages are not cut off.
     */
    private void sendNotification(String text, Context context) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "CHANNEL_ID")
                        .setSmallIcon(R.drawable.common_google_signin_btn_icon_dark)
                        .setContentTitle("Geofence Local Notification")
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(text))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "geo";
            String description = "geo_test_description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // On API 26 and above a notification without a registered channel is not shown, so the
            // channel is created on each call before notify.
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            // The id is the low 32 bits of a random UUID's least significant half, so successive
            // notifications almost never share an id and don't replace one another.
            notificationManager.notify((int) UUID.randomUUID().getLeastSignificantBits(), mBuilder.build());
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getSystemService(Class) exists only from API 23, which is why older versions fall
            // through to the string-name lookup with a cast.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.notify((int) UUID.randomUUID().getLeastSignificantBits(), mBuilder.build());
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify((int) UUID.randomUUID().getLeastSignificantBits(), mBuilder.build());
        }
    }
}
