/*
 * Shows a video streamed from a URL inside a non-fullscreen dialog, with a MediaController that is
 * kept visible and moved into the dialog's own layout. The dialog registers itself for
 * application-wide activity lifecycle callbacks. These callbacks save the playback position on
 * pause, seek back and hold paused on resume, and stop playback when the owning activity stops.
 * savedPosition is shared between those callbacks and the prepared listener, which starts playback
 * on its own only while no position has been saved. Detaching from the window releases the player,
 * nulls videoView and unregisters the callbacks.
 */
package com.melrerel.push.dialog;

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

public class VideoStreamingDialog extends Dialog implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "VideoStreamingDialog";
    private VideoView videoView;
    private MediaController mediaController;
    private Uri videoUri;
    private int savedPosition;
    private android.content.Context context;
    private Application application;
    private RelativeLayout rootLayout;

    /**
     * The context is kept because the stop and destroy callbacks compare activities against it by
     * identity, so it should be the hosting activity. Registration happens here, before the dialog
     * is shown, so lifecycle events can arrive while videoView is still null; every callback
     * checks for that.
     */
    public VideoStreamingDialog(Context context, String url) {
        super(context, R.style.MyDialogNotFullScreen);
        this.application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
        this.context = context;
        videoUri = Uri.parse(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_streaming_dialog_layout);
        if (videoUri != null) {
            initVideoView(videoUri);
        } else {
            this.dismiss();
        }
    }

    private void initVideoView(Uri videoUri) {
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Zero means playback was never interrupted, so the video starts as soon as it is
                // prepared. Any saved position leaves it paused, and the user resumes it from the
                // controller.
                if (savedPosition == 0) {
                    videoView.start();
                } else {
                    videoView.pause();
                }
                // mediaController is only assigned further down in initVideoView, but preparation
                // begins after setVideoSource at its end, so the field is set by the time this
                // runs.
                mediaController.setAnchorView(videoView);
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        // A tap anywhere on the root layout closes the dialog. That ends in onDetachedFromWindow,
        // which releases the player.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // keeps the controls visible: hiding shows them again
        mediaController = new MediaController(this.context) {
            @Override
            public void hide() {
                super.show();
            }
        };
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

        ((ViewGroup) mediaController.getParent()).removeView(mediaController);
        ((FrameLayout) findViewById(R.id.videoViewWrapper)).addView(mediaController);

        setVideoSource(videoUri);
    }

    private void setVideoSource(Uri videoUri) {
        videoView.setVideoURI(videoUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // videoView stays null if onCreate dismissed the dialog for lack of a URI, and again after
        // detach, so nothing starts in those cases.
        if (videoView != null) {
            videoView.start();
        }
    }

    private void loadAssetVideo(String videoFileName) {
        videoUri = Uri.fromFile(new File("//android_asset/" + videoFileName));
        videoView.setVideoURI(videoUri);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Playback is restarted only when the view reports that it cannot pause.
        if (this.videoView != null && !this.videoView.canPause()) {
            this.videoView.start();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // This runs for any activity in the app, not only the owner. It seeks to the position
        // saved in onActivityPaused and stays paused there.
        if (this.videoView != null) {
            this.videoView.seekTo(savedPosition);
            this.videoView.pause();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (this.videoView != null) {
            // The position is read before pausing, so the following resume can seek back to it.
            savedPosition = this.videoView.getCurrentPosition();
            this.videoView.pause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the owning activity stopping ends playback. Other activities stopping leave the
        // player alone.
        if (this.videoView != null && activity == this.context) {
            this.videoView.stopPlayback();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Stops listening once the owning activity is destroyed, so the application no longer
        // calls back into this dialog.
        if (activity == this.context && this.application != null)
            this.application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.videoView != null) {
            // The position is saved before playback stops. Nulling videoView afterwards turns
            // onStart and every lifecycle callback into no-ops.
            this.savedPosition = this.videoView.getCurrentPosition();
            this.videoView.stopPlayback();
            this.videoView.setVideoURI(null);
            this.videoView.suspend();
            this.videoView = null;
        }
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
    }
}
