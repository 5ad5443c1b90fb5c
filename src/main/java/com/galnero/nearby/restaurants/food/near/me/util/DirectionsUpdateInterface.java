/*
 * Callback contract that hands an implementer a list of Route objects through setDirectionRoutes.
 */
package com.galnero.nearby.restaurants.food.near.me.util;

import com.galnero.nearby.restaurants.food.near.me.api.model.directions.Route;

import java.util.List;

public interface DirectionsUpdateInterface {

    public void setDirectionRoutes(List<Route> directionRoutes);


}
