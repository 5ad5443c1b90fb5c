package com.galnero.nearby.restaurants.food.near.me.api.model.places.search;

import com.google.gson.annotations.SerializedName;

/**
 * A photo of a place in the Places search answer.
 */
public class Photo {

    @SerializedName("photo_reference")
    private String photoReference;

    public String getPhotoReference() {
        return photoReference;
    }
}
