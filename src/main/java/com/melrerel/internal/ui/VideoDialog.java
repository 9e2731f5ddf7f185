/*
 * The activity only hosts the video dialog, and its lifetime is tied to that dialog. onCreate
 * reads the link extra and shows the dialog. The dialog's dismiss listener ends the activity.
 * onDestroy closes a dialog that is still showing, so it does not outlive the activity's window.
 */
package com.melrerel.internal.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.melrerel.push.dialog.VideoStreamingDialog;

/**
 * Plays the video of a rich push, whose URL comes in the "link" extra, in a
 * VideoStreamingDialog; the activity closes with the dialog.
 */
public class VideoDialog extends Activity {

    public static final String EXTRA_LINK = "link";

    private VideoStreamingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // everything else in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        String link = getIntent().getStringExtra(EXTRA_LINK);
        // With no link there is nothing to play, so the activity ends at once and dialog stays
        // null, which onDestroy checks.
        if (link == null) {
            finish();
            return;
        }
        dialog = new VideoStreamingDialog(this, link);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // This runs when the activity is destroyed by something other than the dialog, e.g. the
        // system. It closes the dialog so it is not left attached to a dead window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
