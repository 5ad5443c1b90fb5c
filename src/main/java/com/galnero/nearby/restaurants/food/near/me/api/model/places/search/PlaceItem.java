/*
 * Gson fills the place fields from one entry of the nearby search results. The distance is not
 * part of the JSON and is set afterwards by the caller. getLocation turns the nested geometry into
 * a fresh Location on each call.
 */
package com.galnero.nearby.restaurants.food.near.me.api.model.places.search;

import android.location.Location;

import java.util.List;

/**
 * A place of the Places nearby search answer, with its distance from the user set by the app.
 */
public class PlaceItem {

    private String name;
    private String vicinity;
    private Double rating;
    private String icon;
    private List<Photo> photos;
    private Geometry geometry;
    /**
     * The transient modifier keeps Gson from reading or writing this field, so it stays null until
     * setDistanceAway is called.
     */
    private transient Float distanceAway;

    static class Geometry {
        LatLng location;
    }

    static class LatLng {
        double lat;
        double lng;
    }

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public Double getRating() {
        return rating;
    }

    public String getIcon() {
        return icon;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * Needs geometry and its nested location to be present. A new Location is built on each call,
     * so changes made to it do not reach this item.
     */
    public Location getLocation() {
        Location location = new Location("places");
        location.setLatitude(geometry.location.lat);
        location.setLongitude(geometry.location.lng);
        return location;
    }

    /**
     * In metres.
     */
    public Float getDistanceAway() {
        return distanceAway;
    }

    public void setDistanceAway(Float distanceAway) {
        this.distanceAway = distanceAway;
    }
}
