/*
 * Copies what the map needs from a PlaceItem into plain fields: the name as title, the vicinity as
 * snippet, and the coordinates. The object can then be serialized without the PlaceItem or a
 * Location. getLocation rebuilds a fresh Location from the stored coordinates.
 */
package com.galnero.nearby.restaurants.food.near.me.util.map;

import android.location.Location;

import com.galnero.nearby.restaurants.food.near.me.api.model.places.search.PlaceItem;

import java.io.Serializable;

/**
 * A place as the map shows it: a titled marker with a snippet at a position.
 */
public class MapObject implements Serializable {

    private String markerTitle;
    private String snippet;
    private double lat;
    private double lng;

    public MapObject(PlaceItem placeItem) {
        markerTitle = placeItem.getName();
        snippet = placeItem.getVicinity();
        // The coordinates are taken once here, so later changes to the PlaceItem do not reach this
        // object.
        Location location = placeItem.getLocation();
        lat = location.getLatitude();
        lng = location.getLongitude();
    }

    public String getMarkerTitle() {
        return markerTitle;
    }

    public String getSnippet() {
        return snippet;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * The provider name is only a label, and each call returns a new Location.
     */
    public Location getLocation() {
        Location location = new Location("map");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }
}
