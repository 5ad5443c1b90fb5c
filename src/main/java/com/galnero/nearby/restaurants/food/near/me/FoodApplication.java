package com.galnero.nearby.restaurants.food.near.me;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue and the image loader that the place list uses.
 */
public class FoodApplication extends Application {

    private static FoodApplication instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public static FoodApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this);

        // A small memory cache of the last 20 bitmaps, enough for a screen of rows.
        final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(20);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmapCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmapCache.put(url, bitmap);
            }
        });
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
