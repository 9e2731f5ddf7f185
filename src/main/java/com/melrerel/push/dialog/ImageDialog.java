package com.melrerel.push.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melrerel.sdk.R;

/**
 * Shows the image or GIF of a rich push, loaded from its URL; a tap anywhere closes it.
 */
public class ImageDialog extends Dialog {

    private final String url;

    public ImageDialog(Context context, String url) {
        super(context, R.style.MyDialogNotFullScreen);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_dialog_layout);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // Glide plays an animated GIF as such and shows any other image as a still.
        Glide.with(getContext()).load(url).into(imageView);

        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
