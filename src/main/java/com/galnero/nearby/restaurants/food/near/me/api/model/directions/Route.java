/*
 * Holds one route of a Directions JSON answer as Gson fills it: its summary, its legs with
 * distance and duration texts, and its encoded overview polyline. A field stays null when the
 * answer lacks that member.
 */
package com.galnero.nearby.restaurants.food.near.me.api.model.directions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A route of the Directions answer, with the members that the app reads.
 */
public class Route {

    private String summary;
    private List<Leg> legs;
    /**
     * Maps the JSON name overview_polyline onto the camelCase field; the other fields match their
     * JSON names.
     */
    @SerializedName("overview_polyline")
    private OverviewPolyline overviewPolyline;

    public static class OverviewPolyline {
        private String points;

        /**
         * The route's points in the encoded polyline format.
         */
        public String getPoints() {
            return points;
        }
    }

    public static class Leg {
        private TextValue distance;
        private TextValue duration;

        public TextValue getDistance() {
            return distance;
        }

        public TextValue getDuration() {
            return duration;
        }
    }

    public static class TextValue {
        private String text;

        public String getText() {
            return text;
        }
    }

    public String getSummary() {
        return summary;
    }

    /**
     * RouteSelectionFragment reads element 0 of this list for each route's label, so a shown route
     * needs at least one leg.
     */
    public List<Leg> getLegs() {
        return legs;
    }

    public OverviewPolyline getOverviewPolyline() {
        return overviewPolyline;
    }
}
