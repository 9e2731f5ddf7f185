/*
 * Sends one RegionStatus report to the server as a WorkManager job. enqueueWork stores the report
 * as JSON in the input data and requires a connected network. When WorkManager creates the worker,
 * the constructor builds a GeofenceComponent from settings saved in SharedPreferenceUtil and
 * injects the network fields. startWork then parses the JSON back and hands the command to
 * sendLocationCrossing. That method builds a request through the producer and sends it with the
 * injected socket factory. It then completes the future with success or with the
 * NoNetworkException.
 */
package com.melrerel.internal.geo.geofencing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.ContextModule;
import com.melrerel.internal.di.DaggerGeofenceComponent;
import com.melrerel.internal.di.GeofenceComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.sdk.R;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

public class GeofencingWorker extends ListenableWorker {

	public static final String REGION_STATUS = "com.melrerel.regionStatus";
	private final Logger devLog = LoggerFactory.getDevLogger();

	/**
	 * Each call enqueues its own one-time request. Two crossings produce two jobs that are not
	 * chained to each other.
	 */
	public static void enqueueWork(Context context, RegionStatus regionsCommand) {
		String regionStatus = regionsCommand.toJson();
		Data data = new Data.Builder().putString(REGION_STATUS, regionStatus).build();
		// The job is held back until some network is connected, so startWork runs only after that.
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(GeofencingWorker.class)
				.setInputData(data)
				.setConstraints(constraints)
				.build();
		WorkManager.getInstance(context).enqueue(workRequest);
	}

	private ListenableFuture<Result> future;

	@Inject
	SSLSocketFactory sslSocketFactory;

	@Inject
	NetworkManager networkManager;

	@Inject
	NetworkRequestFactoryProducer networkRequestProducer;

	@Inject
	EventBus eventBus;


	public GeofencingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		devLog.d("GeofencingWorker created!");
		GeofenceComponent geofenceComponent = DaggerGeofenceComponent.builder()
				.contextModule(new ContextModule(context))
				.networkModule(new NetworkModule())
				.configurationModule(new ConfigurationModule(getConfiguration(context)))
				.build();

		geofenceComponent.inject(this);
	}

	@NonNull
	@Override
	public ListenableFuture<Result> startWork() {
		// The future is completed inside sendLocationCrossing. The value this lambda returns
		// serves only as the future's debug tag.
		return CallbackToFutureAdapter.getFuture(completer -> {
			String regionStatus = getInputData().getString(REGION_STATUS);
			RegionStatus regionsCommand = new RegionStatus().fromJson(regionStatus);
			if (regionsCommand != null) {
				sendLocationCrossing(regionsCommand, getApplicationContext(), completer);
			}
			return completer;
		});
	}


	private void sendLocationCrossing(@NonNull RegionStatus regionsCommand, @NonNull Context context, @NonNull CallbackToFutureAdapter.Completer<Result> completer) {

		// The producer chooses a factory suited to this command, and that factory turns the
		// command into a network request.
		NetworkRequestFactory requestFactory = networkRequestProducer.getNetworkRequestFactory(regionsCommand);

		//create network request
		final NetworkRequest regionsRequest = requestFactory.createNetworkRequest(regionsCommand);
		//send the request
		try {
			// Only NoNetworkException is caught here. CallbackToFutureAdapter turns any other
			// exception that escapes the lambda into a failed future.
			networkManager.sendRequest(regionsRequest, null, sslSocketFactory);
			devLog.i("Geofence id sent to server: id = " + regionsCommand.getRegionId());
			completer.set(Result.success());
		} catch (NoNetworkException e) {
			e.printStackTrace();
			// WorkManager treats a future that fails with an exception as a failed result, not as
			// a request to retry.
			completer.setException(e);
		}

		sslSocketFactory.getDefaultCipherSuites();

		devLog.i("socket factory is" + sslSocketFactory);

	}

	/**
	 * On API 26 and later, the channel is created before posting; repeating the call with the same
	 * channel id does not create a second channel. Each post uses a random int taken from a UUID's
	 * low bits as its id, so notifications rarely replace one another.
	 */
	private void sendNotification(String msg, Context context) {
		final String CHANNEL_ID = "CHANNEL_ID";

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.common_google_signin_btn_icon_dark)
				.setContentTitle("Geofence Local Notification")
				.setContentText(msg)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(msg))
				.setPriority(NotificationCompat.PRIORITY_HIGH);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence nchannelname = "geo";
			String description = "geo_test_description";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, nchannelname, importance);
			channel.setDescription(description);
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
			notificationManager.notify((int) UUID.randomUUID().getLeastSignificantBits(), builder.build());

		} else {
			// Context.getSystemService(Class) exists from API 23, so older levels look the service
			// up by its string name and cast the result.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
				notificationManager.notify((int) UUID.randomUUID().getLeastSignificantBits(), builder.build());

			} else {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify((int) UUID.randomUUID().getLeastSignificantBits(), builder.build());
			}
		}
	}


	/**
	 * Builds the worker's configuration from values persisted in preferences instead of from
	 * in-memory SDK state. A missing SDK key or project id becomes an empty string.
	 */
	private Configuration getConfiguration(Context context) {
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context.getApplicationContext());
		String sdkKey = sharedPreferenceUtil.getSDKKey("");
		String googleProjectId = sharedPreferenceUtil.getGoogleProjectId("");
		MelrerelOptions melrerelOptions = new MelrerelOptions();
		melrerelOptions.sdkKey = sdkKey;
		melrerelOptions.googleProjectId = googleProjectId;
		melrerelOptions.server = MelrerelOptions.Server.get(SharedPreferenceUtil.getInstance(context).getServer());
		return new Configuration(melrerelOptions);
	}

}
