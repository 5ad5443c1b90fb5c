/* Stand-in for the Google Maps Android API (stubs/maps): the real one needs Google Play services, which Robolectric lacks. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
