/*
 * Plays one audio URI from notification buttons on a background work queue. enqueueAudioWork
 * stores the intent's action, data and context in static fields and queues the intent.
 * onHandleWork reads the action and URI again and maps each action string to play, pause, a
 * 5-second seek back or ahead, or release. The single MediaPlayer and the last action are static,
 * so they outlive any one service instance and are shared with the player callbacks. onPrepared
 * starts playback only when the last action was PLAY, and onCompletion prepares the player again,
 * which brings it back through onPrepared.
 */
package com.melrerel.internal.push.notification.audioPlayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

import java.io.IOException;

public class AudioPlayerJobIntentService extends JobIntentService implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    final String tag = "AudioPlayerService";
    Logger logger = LoggerFactory.getDevLogger();
    /**
     * Each enqueue and each handled work item overwrites mediaUri and action, so the callbacks see
     * whatever was stored last.
     */
    static Uri mediaUri = null;
    /**
     * Every work item uses this one job id, so all of them go through one queue.
     */
    static final int jobId = 1000;
    static MediaPlayer mediaPlayer;
    static Context context;
    static String action;

    public static void enqueueAudioWork(Context context, Intent intent) {
        // onHandleWork reloads action and uri from its intent argument, so each work item uses
        // the values it was enqueued with.
        action = intent.getAction();
        AudioPlayerJobIntentService.context = context;
        mediaUri = intent.getData();
        enqueueWork(context, AudioPlayerJobIntentService.class, jobId, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        action = intent.getAction();
        mediaUri = intent.getData();

        // A null action, or one that matches no case, is ignored.
        if (action != null) {
            switch (action) {
                case "com.melrerel.internal.push.notification.AudioPlayer.PLAY":
                    startPlayback();
                    break;

                case "com.melrerel.internal.push.notification.AudioPlayer.PAUSE":
                    pausePlayback();
                    break;

                case "com.melrerel.internal.push.notification.AudioPlayer.FAST_REWIND":
                    rewind();
                    break;

                case "com.melrerel.internal.push.notification.AudioPlayer.FAST_FORWARD":
                    fastForward();
                    break;

                case "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION":
                    releasePlayer();
                    break;

            }
        }
    }

    /**
     * Clearing the field after release lets the next PLAY build a fresh player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            logger.d("Released media player");
        }

    }

    private void startPlayback() {
        logger.d("AudioService: ", "PLAY");
        // An empty URI string makes PLAY do nothing.
        if (mediaUri.toString().equals("")) {
            return;
        }
        // Only the first PLAY creates and prepares a player. Later PLAYs resume the existing one,
        // so a different URI is loaded only after DISMISS_NOTIFICATION has released the player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            try {
                mediaPlayer.setDataSource(this, mediaUri);
                // Starting is left to onPrepared, which checks the stored action, rather than
                // being done here.
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(this);
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        } else {
            mediaPlayer.start();
            logger.d("Started media player");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void pausePlayback() {
        logger.d("AudioService: ", "PAUSE");
        if (mediaPlayer != null) {
            // Pauses only a playing player; a paused or finished one is left as it is.
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            logger.d("Paused media player");
        }
    }

    /**
     * These accessors call the player directly and need it to be non-null; rewind and fastForward
     * check for null before using them.
     */
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isPlayingState() {
        return mediaPlayer.isPlaying();
    }


    public void rewind() {
        if (mediaPlayer == null) {
            return;
        }
        // At 12000 ms this seeks to 7000 ms. At 4000 ms, inside the first 5 seconds, no seek
        // happens at all.
        if (getCurrentPosition() > 5000) {
            seekTo(getCurrentPosition() - 5000);
        }
    }

    public void fastForward() {
        if (mediaPlayer == null) {
            return;
        }
        // With a duration of 60000 ms, position 50000 moves to 55000. At 56000, inside the last 5
        // seconds, the position stays.
        if (getCurrentPosition() < getDuration() - 5000) {
            seekTo(getCurrentPosition() + 5000);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        logger.d("AudioService: ", action);
        if (action.equals("com.melrerel.internal.push.notification.AudioPlayer.PLAY")) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Stopping and then calling prepareAsync returns the player to a prepared state, and
        // onPrepared then restarts playback if the last stored action was PLAY.
        mediaPlayer.stop();
        mediaPlayer.prepareAsync();
        logger.d("AudioService:", "Media player completed");
    }


}
