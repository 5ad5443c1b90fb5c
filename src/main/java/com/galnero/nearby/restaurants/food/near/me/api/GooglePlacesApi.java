package com.galnero.nearby.restaurants.food.near.me.api;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.galnero.nearby.restaurants.food.near.me.FoodApplication;
import com.galnero.nearby.restaurants.food.near.me.R;

import java.util.List;

/**
 * Builds the addresses of the Google web services that the app calls. The base address is the
 * system property places.api.url, so that runs and tests can point it at another server.
 */
public class GooglePlacesApi {

    public static final int SEARCH_RADIUS_METRES = 15000;

    private static Uri.Builder service(String path) {
        String baseUrl = System.getProperty("places.api.url", "https://maps.googleapis.com/maps/api/");
        return Uri.parse(baseUrl + path).buildUpon()
                .appendQueryParameter("key", FoodApplication.getInstance().getString(R.string.places_api_key));
    }

    private static String latLng(Location location) {
        return location.getLatitude() + "," + location.getLongitude();
    }

    public static Uri getNearbySearchUri(Location location, int radius, List<String> types) {
        return service("place/nearbysearch/json")
                .appendQueryParameter("location", latLng(location))
                .appendQueryParameter("radius", String.valueOf(radius))
                .appendQueryParameter("types", TextUtils.join("|", types))
                .build();
    }

    /**
     * The photo is limited to maxSize pixels in width, or in height when useMaxWidth is false.
     */
    public static Uri getPlacePhotoUri(String photoReference, boolean useMaxWidth, int maxSize) {
        return service("place/photo")
                .appendQueryParameter("photoreference", photoReference)
                .appendQueryParameter(useMaxWidth ? "maxwidth" : "maxheight", String.valueOf(maxSize))
                .build();
    }

    public static Uri getDirectionsUri(Location origin, Location destination, boolean alternatives) {
        return service("directions/json")
                .appendQueryParameter("origin", latLng(origin))
                .appendQueryParameter("destination", latLng(destination))
                .appendQueryParameter("alternatives", String.valueOf(alternatives))
                .build();
    }
}
