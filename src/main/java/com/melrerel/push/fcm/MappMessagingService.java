package com.melrerel.push.fcm;

import androidx.annotation.Keep;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melrerel.internal.push.FcmRender;
import com.melrerel.internal.service.MelrerelServiceAdapter;

/**
 * Firebase entry point. Tokens and messages go to FcmRender, which parses the push, shows it as
 * the notification mode allows and broadcasts it; silent pushes go to the app or the SDK's
 * silent handler. Without Melrerel.engage() both are dropped with an error log.
 */
@Keep
public class MappMessagingService extends FirebaseMessagingService {

    /**
     * Called when a new token is generated; hands it to the service adapter.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        new FcmRender(this).onNewToken(MelrerelServiceAdapter.getInstance(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        new FcmRender(this).onMessageReceived(MelrerelServiceAdapter.getInstance(), message);
    }
}
