/*
 * Relays push-notification taps: each intent received at creation or re-delivery goes to a fresh
 * PushOpenIntentHelper, which reports the open or click and starts the target activity, then this
 * activity finishes itself 10 ms later.
 */
package com.melrerel.internal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.PushOpenIntentHelper;

public class TransparentActivity extends AppCompatActivity {
    private static final String TAG = TransparentActivity.class.getName();
    /**
     * Bound to the looper of the thread constructing the activity, so the delayed finish runs on
     * that thread.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private final Logger devLog = LoggerFactory.getDevLogger();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        devLog.d(TAG, "onCreate: ", intent);

        passIntent(intent);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        devLog.d(TAG, "onNewIntent: ", intent);

        passIntent(intent);

    }

    private void passIntent(Intent intent) {
        if (intent != null) {
            // A new helper per intent keeps its clickActionType from carrying over between taps.
            PushOpenIntentHelper helper = new PushOpenIntentHelper();
            helper.handleIntent(this, intent);
            devLog.d(TAG, "called handleIntent()");
        }
        // Posted even for a null intent, so the activity always closes.
        handler.postDelayed(() -> {
            this.finish();
            devLog.d(TAG, "finishedActivity!!!");
        }, 10L);
    }
}
