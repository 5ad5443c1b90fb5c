/*
 * Fades each non-null bitmap that the Volley NetworkImageView sets from transparent to opaque over
 * 300 ms; a null bitmap is set without any fade.
 */
package com.galnero.nearby.restaurants.food.near.me.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that fades a loaded bitmap in.
 */
public class AnimatedNetworkImageView extends NetworkImageView {

    private static final int FADE_IN_MILLIS = 300;

    public AnimatedNetworkImageView(Context context) {
        super(context);
    }

    public AnimatedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Alpha is set to 0 first, so each fade starts from fully transparent even after an
        // earlier fade has left the view opaque.
        if (bm != null) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_IN_MILLIS);
        }
    }
}
