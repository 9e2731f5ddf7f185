package com.melrerel.internal.geo.geotargeting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.util.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.TimeUnit;

/**
 * Gets one location fix from the fused location provider. The current location is asked first;
 * if it is not there, the last known one is used. The callback gets null when neither is had
 * (no permission, no Play services, timeout).
 */
public class MappLocationProvider {

    private final Logger devLog = LoggerFactory.getDevLogger();
    private final FusedLocationProviderClient client;

    public MappLocationProvider(Context context) {
        this.client = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
    }

    /**
     * On a worker thread this blocks until the location is had or the timeout passed, and calls
     * back on that thread, so a caller such as a JobIntentService can use the result before its
     * work ends. On the main thread it calls back when the task completes.
     */
    @SuppressLint("MissingPermission")
    public void requestSingleLocation(LocationRequestOptions options, ResultCallback<Location> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CancellationTokenSource cancellation = new CancellationTokenSource();
            try {
                client.getCurrentLocation(options.getPriority(), cancellation.getToken())
                        .addOnCompleteListener(task -> {
                            Location location = task.isSuccessful() ? task.getResult() : null;
                            if (location != null) {
                                callback.onResult(location);
                            } else {
                                client.getLastLocation().addOnCompleteListener(last ->
                                        callback.onResult(last.isSuccessful() ? last.getResult() : null));
                            }
                        });
            } catch (Exception e) {
                devLog.e(e, "Location request failed");
                callback.onResult(null);
            }
            return;
        }

        long deadline = System.currentTimeMillis() + options.getTimeoutMillis();
        CancellationTokenSource cancellation = new CancellationTokenSource();
        Location location = await(() -> client.getCurrentLocation(options.getPriority(), cancellation.getToken()), deadline);
        if (location == null) {
            cancellation.cancel();
            location = await(client::getLastLocation, deadline);
        }
        callback.onResult(location);
    }

    private interface TaskSource {
        Task<Location> get();
    }

    /**
     * Null when the task fails, throws, or does not finish before the deadline.
     */
    private Location await(TaskSource source, long deadline) {
        try {
            long wait = Math.max(0, deadline - System.currentTimeMillis());
            return Tasks.await(source.get(), wait, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            devLog.e(e, "Location request failed");
            return null;
        }
    }
}
