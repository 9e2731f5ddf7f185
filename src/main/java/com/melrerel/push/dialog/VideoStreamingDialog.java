/*
 * Plays a video from a URI string inside a dialog and ties its playback to application-wide
 * activity lifecycle events. The constructor parses the URI and registers for callbacks. onCreate
 * then builds the views through init, which starts loading the video. When any activity pauses,
 * the position is saved and playback pauses; when one resumes, playback seeks back to that
 * position and stays paused. Stopping the owner activity stops playback. Detaching from the window
 * releases the player and unregisters the callbacks.
 */
package com.melrerel.push.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.melrerel.sdk.R;

import java.io.File;

@SuppressLint("InflateParams")
public class VideoStreamingDialog extends Dialog implements Application.ActivityLifecycleCallbacks{
	private static final String TAG = VideoStreamingDialog.class.getSimpleName();
	private MediaController mediacontroller;
	private VideoView videoView;
	private Uri uri;
	/**
	 * Playback offset in milliseconds, saved on every activity pause and on detach.
	 */
	private int lastPosition;
	private Context context;
	private RelativeLayout root;
	private Application application;
	
	public VideoStreamingDialog(Context context, String uri) {
		super(context, R.style.MyDialogNotFullScreen);
		application = (Application) context.getApplicationContext();
		// Listens to every activity in the application, not just the owner; detaching the
		// dialog from its window or destroying the owner activity unregisters it.
		application.registerActivityLifecycleCallbacks(this);
		this.context = context;
		this.uri = Uri.parse(uri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_streaming_dialog_layout);		
		if(uri != null)
			init(uri);
		else
			dismiss();
	}

	private void init(Uri uri) {
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A saved position of 0 counts as a first play and starts at once; any other value
				// leaves the video paused.
				if(lastPosition != 0){
					videoView.pause();
				}else{
					videoView.start();
				}
				mediacontroller.setAnchorView(videoView);
			}
		});	
		root = (RelativeLayout)findViewById(R.id.root);
		// Tapping anywhere on the root layout closes the dialog.
		root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Keeps the playback controls visible at all times
		mediacontroller = new MediaController(context) {

			@Override
			public void hide() {
				super.show();
			}
		};
		
		mediacontroller.setMediaPlayer(videoView);
		videoView.setMediaController(mediacontroller);
		((ViewGroup) mediacontroller.getParent()).removeView(mediacontroller);
		((FrameLayout) findViewById(R.id.videoViewWrapper)).addView(mediacontroller);
		playVideoFromUri(uri);	
	}

	private void playVideoFromUri(Uri uri) {
		videoView.setVideoURI(uri);
	}
	
    @Override
    protected void onStart() 
    {
        super.onStart();
        // The field is null when onCreate dismissed for a null uri, or after onDetachedFromWindow
        // cleared it.
        if(videoView != null)
        	videoView.start();
    }
	
	private void playVideoFromResource(String path) {
		uri = Uri.fromFile(new File("//android_asset/" + path));			
		videoView.setVideoURI(uri);
	}

	@Override
	public void onActivityCreated(Activity activity,
			Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if(videoView != null && !videoView.canPause())
		videoView.start();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if(videoView != null){
			// Restores the position that onActivityPaused recorded, for example 0 on a first
			// resume, then holds playback paused.
			videoView.seekTo(lastPosition);
			videoView.pause();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if(videoView != null){
			lastPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Only the activity that created the dialog, compared by reference, stops playback.
		if(videoView != null && activity == context){
			videoView.stopPlayback();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if(activity == context && application != null)
			application.unregisterActivityLifecycleCallbacks(this);
	}
    
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(videoView!=null){
			lastPosition = videoView.getCurrentPosition();
			videoView.stopPlayback();
			// Clearing the URI and suspending frees the media before the field is nulled, which
			// turns every later lifecycle callback into a no-op.
			videoView.setVideoURI(null);
			videoView.suspend();
			videoView = null;
		}
		if(application != null)
			application.unregisterActivityLifecycleCallbacks(this);
	}

	

}
