/*
 * Callback contract that passes a Context together with a new Location to its implementer.
 */
package com.galnero.nearby.restaurants.food.near.me.util;

import android.content.Context;
import android.location.Location;

public interface LocationUpdateInterface {

    public void updateLocation(Context context, Location location);

}
