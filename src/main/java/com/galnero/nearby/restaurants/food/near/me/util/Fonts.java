/*
 * Loads a Roboto typeface from the app's assets by its path and sets it on the given TextView.
 * Each call builds a new Typeface with createFromAsset, and no instance is kept between calls.
 */
package com.galnero.nearby.restaurants.food.near.me.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the app's fonts, kept in assets/fonts, on text views.
 */
public class Fonts {

    public static void setFontRobotoRegular(Context context, TextView textView) {
        // The path is relative to the assets folder; a missing file makes createFromAsset throw a
        // runtime exception.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
    }

    public static void setFontRobotoThin(Context context, TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf"));
    }
}
